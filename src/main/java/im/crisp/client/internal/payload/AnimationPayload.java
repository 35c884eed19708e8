package im.crisp.client.internal.payload;

import im.crisp.client.external.Crisp;
import im.crisp.client.external.Logger;
import im.crisp.client.external.data.message.content.AnimationContent;
import im.crisp.client.external.data.message.content.Content;

import java.net.MalformedURLException;
import java.net.URL;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of an Animation event.
 */
public final class AnimationPayload extends ContentPayload {

    @SerializedName(value = "type")
    private String type;

    @SerializedName(value = "url")
    private URL url;

    /**
     * Built only by fromExternal, so the URL has already been parsed when the instance is created.
     */
    private AnimationPayload(String type, URL url) {
        this.type = type;
        this.url = url;
    }

    /**
     * Convert external format {@link AnimationContent}.
     *
     * @param external the content to be used for creating the payload
     * @return animation payload adapter, or null when the URL cannot be parsed
     */
    public static AnimationPayload fromExternal(AnimationContent external) {
        // The raw string is kept so that a parse failure can log exactly what was received.
        String animationUrl = external.getUrl();
        try {
            return new AnimationPayload(external.getType(), new URL(animationUrl));
        } catch (MalformedURLException e) {
            Crisp.log(Logger.Level.ERROR, "Crisp", "Animation message: unable to parse url " + animationUrl + ". Ignoring...");
            // A null return tells ContentPayload.fromExternal's caller that the content was
            // dropped; no exception is raised.
            return null;
        }
    }

    @Override
    public Content toExternal() {
        // A null url yields no external content, not a NullPointerException.
        return url != null ? new AnimationContent(url.toExternalForm(), type) : null;
    }

    /**
     * Get the animation content type.
     *
     * @return type
     */
    public String getType() {
        return type;
    }

    /**
     * Get the animation content URL.
     *
     * @return URL
     */
    public URL getUrl() {
        return url;
    }

}
