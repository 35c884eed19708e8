/*
 * Carries a file message's name, URL and MIME type as immutable fields, serialized by Gson under
 * the keys name, url and type. toString tags them with the FILE message type.
 */
package im.crisp.client.external.data.message.content;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.external.data.message.Message;

/**
 * Represents the content of a file message: its name, URL and MIME type.
 */
public final class FileContent extends Content {

    @SerializedName("name")
    private final String name;

    @SerializedName("url")
    private final String url;

    @SerializedName("type")
    private final String type;

    public FileContent(String name, String url, String type) {
        this.name = name;
        this.url = url;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getURL() {
        return url;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        // A file named a.pdf prints as [FILE, {name: "a.pdf", url: "…", type: "…"}]. Null fields
        // print as null inside the quotes.
        return "[" + Message.Type.FILE + ", {" +
            "name: \"" + name + "\", " +
            "url: \"" + url + "\", " +
            "type: \"" + type + "\"" +
            "}]";
    }
}
