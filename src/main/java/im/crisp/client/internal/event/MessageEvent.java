/*
 * Builds one ChatMessage at construction from a message event's fields and always marks it as not
 * removed. getFingerprint and toChatMessage both read that single stored message, and subclasses
 * only pass their fields through.
 */
package im.crisp.client.internal.event;

import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.User;
import im.crisp.client.internal.payload.ContentPayload;
import im.crisp.client.internal.preview.MessagePreview;

import java.util.Date;
import java.util.List;

/**
 * A message carried by a server event (message:received, message:sent).
 */
public abstract class MessageEvent {

    private final ChatMessage message;

    MessageEvent(ContentPayload content, long fingerprint, ChatMessage.Sender from, boolean isMine,
                 ChatMessage.MessageOrigin origin, List<MessagePreview> preview, Date timestamp,
                 ChatMessage.MessageType type, boolean read, User user) {
        message = new ChatMessage(content, fingerprint, from, isMine, origin, preview, timestamp, type, read, user, false);
    }

    public long getFingerprint() {
        return message.getId();
    }

    /**
     * Returns the same instance on every call, so later callers see any change made to it.
     */
    public ChatMessage toChatMessage() {
        return message;
    }
}
