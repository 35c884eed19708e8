/*
 * A data holder with no methods; Gson fills each field from the JSON key named in its
 * SerializedName annotation.
 */
package im.crisp.client.internal.preview;

import com.google.gson.annotations.SerializedName;

/**
 * A link preview attached to a message.
 */
public final class MessagePreview {

    @SerializedName("url")
    private String url;

    @SerializedName("title")
    private String title;

    @SerializedName("excerpt")
    private String excerpt;

    @SerializedName("image")
    private String image;
}
