package im.crisp.client.internal.network.events.outbound;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.net.URL;

/**
 * A file upload: its id and, once the server gave it, the URL to upload to.
 */
public final class BucketUrlUploadGenerateEvent implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("url")
    private URL url;

    public String getId() {
        return id;
    }

    public void setUrl(URL url) {
        this.url = url;
    }
}
