package im.crisp.client.internal.network.events.outbound;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.net.URL;

/**
 * A file upload: its id, the file's name and type (sent to ask the chat server for an upload URL,
 * bucket:url:upload:generate) and, once the server gave it, the URL to upload to.
 */
public final class BucketUrlUploadGenerateEvent implements Serializable {

    /**
     * A random UUID, set by CrispManager.sendFile for each upload.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private String type;

    /**
     * Null until the server answers. As a java.net.URL it is among the classes
     * SafeObjectInputStream reads back.
     */
    @SerializedName("url")
    private URL url;

    /**
     * The URL is left out; it is only known once the server answers.
     */
    public BucketUrlUploadGenerateEvent(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }
}
