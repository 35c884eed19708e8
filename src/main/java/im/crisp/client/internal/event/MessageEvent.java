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

    private final ContentPayload content;
    private final long fingerprint;
    private final ChatMessage.Sender from;
    private final boolean isMine;
    private final ChatMessage.MessageOrigin origin;
    private final List<MessagePreview> preview;
    private final Date timestamp;
    private final ChatMessage.MessageType type;
    private final boolean read;
    private final User user;

    MessageEvent(ContentPayload content, long fingerprint, ChatMessage.Sender from, boolean isMine,
                 ChatMessage.MessageOrigin origin, List<MessagePreview> preview, Date timestamp,
                 ChatMessage.MessageType type, boolean read, User user) {
        this.content = content;
        this.fingerprint = fingerprint;
        this.from = from;
        this.isMine = isMine;
        this.origin = origin;
        this.preview = preview;
        this.timestamp = timestamp;
        this.type = type;
        this.read = read;
        this.user = user;
    }

    public long getFingerprint() {
        return fingerprint;
    }

    public ChatMessage toChatMessage() {
        return new ChatMessage(content, fingerprint, from, isMine, origin, preview, timestamp, type, read, user, false);
    }
}
