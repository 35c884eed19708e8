package im.crisp.client.internal.helpers;

import im.crisp.client.internal.data.ChatMessage;

public final class MessageUtils {

    /**
     * A message is hidden when it was removed or its content is not shown.
     */
    public static boolean isHidden(ChatMessage message) {
        // A removed message is hidden whatever its content; content is read only otherwise.
        return message.isRemoved() || !message.getContent().isVisible();
    }
}
