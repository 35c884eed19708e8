/*
 * Immutable pair of a message fingerprint and its replacement content, both set once by the
 * constructor and only read back through the getters.
 */
package im.crisp.client.internal.event;

import im.crisp.client.internal.payload.ContentPayload;

/**
 * The new content of a known message (message:updated).
 */
public final class MessageUpdatedEvent {

    private final long fingerprint;
    private final ContentPayload content;

    public MessageUpdatedEvent(long fingerprint, ContentPayload content) {
        this.fingerprint = fingerprint;
        this.content = content;
    }

    public long getFingerprint() {
        return fingerprint;
    }

    public ContentPayload getContent() {
        return content;
    }
}
