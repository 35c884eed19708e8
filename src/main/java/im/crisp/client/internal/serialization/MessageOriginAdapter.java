/*
 * Converts Message.Origin to its string value and back, handing the string-to-origin lookup to
 * Message.Origin.fromString.
 */
package im.crisp.client.internal.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import im.crisp.client.external.data.message.Message;

import java.lang.reflect.Type;

public final class MessageOriginAdapter implements JsonSerializer<Message.Origin>, JsonDeserializer<Message.Origin> {
    @Override
    public Message.Origin deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        String value = json.getAsString();
        // Whatever fromString returns for a given string is passed back unchanged.
        return Message.Origin.fromString(value);
    }

    @Override
    public JsonElement serialize(Message.Origin src, Type typeOfSrc, JsonSerializationContext context) {
        // Writes getValue(), the same string form that deserialize hands to fromString.
        return new JsonPrimitive(src.getValue());
    }
}
