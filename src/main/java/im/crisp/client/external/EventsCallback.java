package im.crisp.client.external;

import androidx.annotation.NonNull;

import im.crisp.client.external.data.message.Message;

/**
 * Listener for events of the chat library; add one with {@link Crisp#addCallback(EventsCallback)}.
 * Override only the events you need.
 */
public interface EventsCallback {

    /**
     * Every default does nothing, so adding an event here doesn't break existing implementers.
     */
    default void onChatOpened() {
    }

    default void onChatClosed() {
    }

    default void onSessionLoaded(@NonNull String sessionId) {
    }

    default void onMessageSent(@NonNull Message message) {
    }

    default void onMessageReceived(@NonNull Message message) {
    }
}
