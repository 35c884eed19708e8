package im.crisp.client.external.data.message.content;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.external.data.message.Message;

/**
 * Represents the content of an audio message.
 * This class provides details about the audio file, including its type, URL, and duration.
 *
 * Example usage:
 * <pre>
 * AudioContent audio = new AudioContent("https://example.com/audio.mp3", "audio/mpeg", 180);
 * String audioType = audio.getType();     // Returns "audio/mpeg"
 * String audioUrl = audio.getUrl();       // Returns "https://example.com/audio.mp3"
 * int duration = audio.getDuration();     // Returns 180
 * </pre>
 */
public final class AudioContent extends Content {

    /**
     * The annotation value is the serialized key; editing the string changes what is read and
     * written.
     */
    @SerializedName("type")
    private final String type;

    @SerializedName("url")
    private final String url;

    /**
     * The unit of duration is not fixed here; it is stored and printed exactly as passed.
     */
    @SerializedName("duration")
    private final int duration;

    /**
     * Constructs a new {@code AudioContent} instance with the specified URL, type, and duration.
     *
     * @param url      The URL of the audio file.
     * @param type     The MIME type of the audio file (e.g., "audio/mpeg").
     * @param duration The duration of the audio.
     */
    public AudioContent(String url, String type, int duration) {
        // The constructor takes the URL first but assigns the type first; argument order is url,
        // type, duration.
        this.type = type;
        this.url = url;
        this.duration = duration;
    }

    /**
     * Retrieves the duration of the audio.
     *
     * @return The duration of the audio.
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Retrieves the MIME type of the audio file.
     *
     * @return The MIME type of the audio (e.g., "audio/mpeg").
     */
    public String getType() {
        return type;
    }

    /**
     * Retrieves the URL of the audio file.
     *
     * @return The URL of the audio file.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Returns a string representation of this audio content.
     *
     * @return A string containing the message content type, MIME type, URL, and duration of the audio.
     */
    @Override
    public String toString() {
        return "[" + Message.Type.AUDIO + ", {" +
            "type: \"" + type + "\", " +
            "url: \"" + url + "\", " +
            "duration: " + duration +
            "}]";
    }
}
