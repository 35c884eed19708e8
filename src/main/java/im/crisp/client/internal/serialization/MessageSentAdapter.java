/*
 * Builds a MessageSentEvent from a message JSON object through the shared parsing in
 * AbstractMessageAdapter, matching the received-event adapter except for the event class and the
 * log tag.
 */
package im.crisp.client.internal.serialization;

import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.User;
import im.crisp.client.internal.event.MessageSentEvent;
import im.crisp.client.internal.payload.ContentPayload;
import im.crisp.client.internal.preview.MessagePreview;

import java.util.Date;
import java.util.List;

public final class MessageSentAdapter extends AbstractMessageAdapter<MessageSentEvent> {
    public MessageSentAdapter() {
        // Prefix for the shared parser's error and log lines.
        logTag = "message:sent";
    }

    /**
     * Receives values only after content parsing has succeeded.
     */
    @Override
    public MessageSentEvent createMessage(ContentPayload contentPayload, long fingerprint, ChatMessage.Sender from, boolean isMine,
                                          ChatMessage.MessageOrigin origin, List<MessagePreview> preview, Date timestamp,
                                          ChatMessage.MessageType type, boolean read, User user, boolean removed) {
        // Like the received event, this drops the removed flag.
        return new MessageSentEvent(contentPayload, fingerprint, from, isMine, origin, preview, timestamp, type, read, user);
    }
}
