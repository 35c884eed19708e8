package im.crisp.client.internal.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.payload.TextPayload;

/**
 * This hooked type adapter writes the text of a text {@link ChatMessage} into the 'content' field
 * of its serialized form.
 *
 * @see HookedTypeAdapterFactory
 * @hide
 */
public final class ChatMessageContentAdapter extends HookedTypeAdapterFactory<ChatMessage> {
    /**
     * Hooks only the exact ChatMessage raw type; subclasses get no hook.
     */
    public ChatMessageContentAdapter() {
        super(ChatMessage.class);
    }

    /**
     * Serialized text payloads become a plain "content" string, which is the form
     * AbstractMessageAdapter reads back for TEXT messages. The cast assumes TEXT messages always
     * carry a TextPayload.
     */
    @Override
    public void onSerialized(ChatMessage chatMessage, JsonElement serializedValue) {
        ChatMessage.MessageType messageType = chatMessage.getType();
        if (messageType == ChatMessage.MessageType.TEXT) {
            // Adding it into content for text message
            JsonObject contentObject = serializedValue.getAsJsonObject();
            contentObject.add("content", new JsonPrimitive(((TextPayload) chatMessage.getContent()).getText()));
        }
    }

    @Override
    public void onDeserialized(JsonElement deserializedObj, ChatMessage deserializedValue) { /* NOOP */ }
}
