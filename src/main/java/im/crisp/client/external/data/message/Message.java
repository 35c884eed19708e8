package im.crisp.client.external.data.message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.client.external.data.message.content.Content;

/**
 * A message of the Chat Session, as handed to {@link im.crisp.client.external.EventsCallback}.
 */
public final class Message {

    /**
     * The same seven kinds as ChatMessage.MessageType.
     */
    public enum Type {
        TEXT,
        FILE,
        ANIMATION,
        AUDIO,
        PICKER,
        FIELD,
        CAROUSEL
    }

    /**
     * Where a message comes from: the chat itself, or shown locally by the app.
     */
    public enum Origin {
        CHAT("chat"),
        LOCAL("local");

        private final String value;

        Origin(String value) {
            this.value = value;
        }

        /**
         * Returns the origin written as the given value, or null for an unknown one.
         */
        @Nullable
        public static Origin fromString(String value) {
            // Case-sensitive match on the wire value; null or unknown input returns null instead
            // of throwing.
            for (Origin origin : values()) {
                if (origin.value.equals(value)) return origin;
            }
            return null;
        }

        @NonNull
        public String getValue() {
            return value;
        }
    }

    private final Type type;
    private final Content content;
    /**
     * origin may be null; type and content are always given.
     */
    private final Origin origin;

    public Message(@NonNull Type type, @NonNull Content content, @Nullable Origin origin) {
        this.type = type;
        this.content = content;
        this.origin = origin;
    }

    @NonNull
    public Type getType() {
        return type;
    }

    @NonNull
    public Content getContent() {
        return content;
    }

    @Nullable
    public Origin getOrigin() {
        return origin;
    }
}
