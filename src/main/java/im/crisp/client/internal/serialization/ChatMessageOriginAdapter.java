/*
 * Maps ChatMessage.MessageOrigin to a bare JSON string and back, wrapping any string it reads in a
 * new MessageOrigin without checking it against known values.
 */
package im.crisp.client.internal.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import im.crisp.client.internal.data.ChatMessage;

import java.lang.reflect.Type;

/**
 * Converts a {@link ChatMessage.MessageOrigin} to and from its string value.
 */
public class ChatMessageOriginAdapter implements JsonSerializer<ChatMessage.MessageOrigin>, JsonDeserializer<ChatMessage.MessageOrigin> {
    @Override
    public ChatMessage.MessageOrigin deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        String value = json.getAsString();
        return new ChatMessage.MessageOrigin(value);
    }

    @Override
    public JsonElement serialize(ChatMessage.MessageOrigin src, Type typeOfSrc, JsonSerializationContext context) {
        // Writes only getValue(), the same string form that deserialize wraps again.
        return new JsonPrimitive(src.getValue());
    }
}
