/*
 * Carries the immutable text of a text message, serialized by Gson under the text key. toString
 * prints the text tagged with the TEXT type.
 */
package im.crisp.client.external.data.message.content;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.external.data.message.Message;

/**
 * Represents the content of a text message.
 */
public final class TextContent extends Content {

    @SerializedName("text")
    private final String text;

    public TextContent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        // A null text prints as null inside the quotes.
        return "[" + Message.Type.TEXT + ", {" +
            "text: \"" + text + "\"" +
            "}]";
    }
}
