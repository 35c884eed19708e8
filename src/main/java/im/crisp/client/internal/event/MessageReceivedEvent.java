/*
 * Passes every field of a received message unchanged to MessageEvent, which builds the
 * ChatMessage. It adds no state or behaviour, so its type alone sets a received message apart from
 * a sent one.
 */
package im.crisp.client.internal.event;

import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.User;
import im.crisp.client.internal.payload.ContentPayload;
import im.crisp.client.internal.preview.MessagePreview;

import java.util.Date;
import java.util.List;

/**
 * The message of a message:received event.
 */
public final class MessageReceivedEvent extends MessageEvent {

    public MessageReceivedEvent(ContentPayload content, long fingerprint, ChatMessage.Sender from, boolean isMine,
                         ChatMessage.MessageOrigin origin, List<MessagePreview> preview, Date timestamp,
                         ChatMessage.MessageType type, boolean read, User user) {
        super(content, fingerprint, from, isMine, origin, preview, timestamp, type, read, user);
    }
}
