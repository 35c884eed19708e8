/*
 * Keeps one process-wide list of listeners. For each changed message it posts one task to the main
 * thread, and that task calls every listener registered at the moment it runs.
 */
package im.crisp.client.internal.bus;

import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.permission.AppExecutors;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the chat's listeners, on the main thread, that a stored message changed.
 */
public final class MessageEventBus {

    public interface Listener {
        void onMessageUpdated(ChatMessage message);
    }

    private static final MessageEventBus INSTANCE = new MessageEventBus();

    /**
     * Copy-on-write, so listeners can be added or removed, even from inside a callback, while a
     * delivery loop walks its own snapshot.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public static MessageEventBus getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        // addIfAbsent stops a listener from being registered twice, so it is called once per
        // update.
        listeners.addIfAbsent(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void notifyMessageUpdated(ChatMessage message) {
        AppExecutors.postToMain(() -> {
            for (Listener listener : listeners) {
                listener.onMessageUpdated(message);
            }
        });
    }
}
