package im.crisp.client.internal.payload;

import im.crisp.client.external.Crisp;
import im.crisp.client.external.Logger;
import im.crisp.client.external.data.message.content.AudioContent;
import im.crisp.client.external.data.message.content.Content;

import java.net.MalformedURLException;
import java.net.URL;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of an Audio event.
 */
public final class AudioPayload extends ContentPayload {

    @SerializedName(value = "duration")
    private int duration;

    @SerializedName(value = "type")
    private String type;

    @SerializedName(value = "url")
    private URL url;

    /**
     * The argument order (url, type, duration) differs from the field declaration order. Callers
     * must follow the constructor.
     */
    private AudioPayload(URL url, String type, int duration) {
        this.type = type;
        this.url = url;
        this.duration = duration;
    }

    /**
     * Convert external format {@link AudioContent}.
     *
     * @param external the content to be used for creating the payload
     * @return audio payload adapter, or null when the URL cannot be parsed
     */
    public static AudioPayload fromExternal(AudioContent external) {
        String audioUrl = external.getUrl();
        try {
            return new AudioPayload(new URL(audioUrl), external.getType(), external.getDuration());
        } catch (MalformedURLException e) {
            Crisp.log(Logger.Level.ERROR, "Crisp", "Audio message: unable to parse url " + audioUrl + ". Ignoring...");
            // A bad URL drops the message with a log entry and no exception.
            return null;
        }
    }

    @Override
    public Content toExternal() {
        // Unlike AnimationPayload there is no null check: url must be non-null or this throws.
        return new AudioContent(url.toExternalForm(), type, duration);
    }

    /**
     * Get the audio content playback duration.
     *
     * @return duration
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Get the audio content URL.
     *
     * @return URL
     */
    public URL getUrl() {
        return url;
    }

}
