/*
 * Builds a MessageReceivedEvent from a message JSON object through the shared parsing in
 * AbstractMessageAdapter, so invalid input yields a logged error and a null event.
 */
package im.crisp.client.internal.serialization;

import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.User;
import im.crisp.client.internal.event.MessageReceivedEvent;
import im.crisp.client.internal.payload.ContentPayload;
import im.crisp.client.internal.preview.MessagePreview;

import java.util.Date;
import java.util.List;

public final class MessageReceivedAdapter extends AbstractMessageAdapter<MessageReceivedEvent> {
    public MessageReceivedAdapter() {
        // Prefixes the shared parser's log lines, as in "message:received: type field - ...".
        logTag = "message:received";
    }

    /**
     * Called only with non-null content; the other parsed values go to the event constructor in
     * the same order.
     */
    @Override
    public MessageReceivedEvent createMessage(ContentPayload contentPayload, long fingerprint, ChatMessage.Sender from, boolean isMine,
                                              ChatMessage.MessageOrigin origin, List<MessagePreview> preview, Date timestamp,
                                              ChatMessage.MessageType type, boolean read, User user, boolean removed) {
        // The removed flag is not passed to the event.
        return new MessageReceivedEvent(contentPayload, fingerprint, from, isMine, origin, preview, timestamp, type, read, user);
    }
}
