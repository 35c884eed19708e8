package im.crisp.client.external.data.message.content;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.external.data.message.Message;

/**
 * Represents the content of an animated message.
 * This class provides details about the animation, including its type and URL.
 *
 * Example usage:
 * <pre>
 * AnimationContent content = AnimationContent.gif("https://example.com/animation.gif");
 * String type = content.getType(); // Returns "image/gif"
 * String url = content.getUrl();   // Returns "https://example.com/animation.gif"
 * </pre>
 */
public final class AnimationContent extends Content {

    /**
     * The annotation value is the serialized key, so renaming the field does not change the wire
     * format but editing the string does.
     */
    @SerializedName("type")
    private final String type;

    @SerializedName("url")
    private final String url;

    /**
     * Constructs a new {@code AnimationContent} instance with the specified type and URL.
     *
     * @param url  The URL of the animation.
     * @param type The MIME type of the animation (e.g., "image/gif").
     */
    public AnimationContent(String url, String type) {
        // No argument is checked, so a null type or URL is stored as given and prints as "null" in
        // toString.
        this.type = type;
        this.url = url;
    }

    /**
     * Creates an {@code AnimationContent} instance for a GIF animation.
     *
     * @param url The URL of the GIF animation.
     * @return A new {@code AnimationContent} instance with the type set to "image/gif".
     */
    public static AnimationContent gif(String url) {
        // Only the GIF MIME type has a factory; any other type must go through the constructor.
        return new AnimationContent(url, "image/gif");
    }

    /**
     * Retrieves the MIME type of the animation.
     *
     * @return The MIME type (e.g., "image/gif").
     */
    public String getType() {
        return type;
    }

    /**
     * Retrieves the URL of the animation.
     *
     * @return The URL of the animation.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Returns a string representation of this animation content.
     *
     * @return A string containing the message content type, MIME type, and URL of the animation.
     */
    @Override
    public String toString() {
        return "[" + Message.Type.ANIMATION + ", {" +
            "type: \"" + type + "\", " +
            "url: \"" + url + "\"" +
            "}]";
    }
}
