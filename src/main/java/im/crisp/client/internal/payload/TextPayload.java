package im.crisp.client.internal.payload;

import im.crisp.client.external.data.message.content.Content;
import im.crisp.client.external.data.message.content.TextContent;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of a Text event.
 */
public final class TextPayload extends ContentPayload {

    /**
     * Type identifier for text content.
     */
    public static final String TEXT_TYPE = "text";

    @SerializedName(value = "text")
    private String text;

    public TextPayload(String text) {
        this.text = text;
    }

    /**
     * Convert external format {@link TextContent}.
     *
     * @param external the content to be used for creating the payload
     * @return text payload adapter
     */
    public static TextPayload fromExternal(TextContent external) {
        return new TextPayload(external.getText());
    }

    /**
     * Get the text content.
     *
     * @return display text
     */
    public String getText() {
        return text;
    }

    @Override
    public Content toExternal() {
        return new TextContent(text);
    }

}
