/*
 * Parses a message update into a MessageUpdatedEvent that holds only the fingerprint and the new
 * content. The message type is not read from the JSON. It comes from the message already cached
 * under the same fingerprint, and that type decides how the content is parsed. A message missing
 * from the cache, an unknown type, non-string text content or a parse error each end in an error
 * log and a null result.
 */
package im.crisp.client.internal.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import im.crisp.client.external.Crisp;
import im.crisp.client.external.Logger;
import im.crisp.client.internal.cache.CrispCache;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.event.MessageUpdatedEvent;
import im.crisp.client.internal.payload.ContentPayload;
import im.crisp.client.internal.payload.TextPayload;

import java.lang.reflect.Type;

public final class MessageUpdatedAdapter implements JsonDeserializer<MessageUpdatedEvent> {
    @Override
    public MessageUpdatedEvent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            // Go to metadata fields
            JsonObject jsonObject = json.getAsJsonObject();

            // Parse fingerprint
            long fingerprint = jsonObject.getAsJsonPrimitive("fingerprint").getAsLong();

            // The fingerprint has to be parsed first because it is the cache key, and the message
            // must already be cached before its update arrives.
            ChatMessage stored = CrispCache.peekInstance().getMessage(fingerprint);

            if (stored == null) {
                Crisp.log(Logger.Level.ERROR, "Crisp", "message:updated: message with fingerprint " + fingerprint + " not found, ignoring...");
                return null;
            }

            // Taking the type from the stored message keeps the update's content in the original
            // payload class, so a text message can only be updated with text.
            ChatMessage.MessageType type = stored.getType();

            Class<?> contentType = ChatMessage.MessageType.TYPE_TO_CLASS.get(type);
            if (contentType == null) {
                Crisp.log(Logger.Level.ERROR, "Crisp", "message:updated: type field - expected one of [text, file, animation, audio, picker, field, carousel] found " + type + ", ignoring...");
                return null;
            }

            JsonElement contentJson = jsonObject.get("content");

            ContentPayload content;
            if (type == ChatMessage.MessageType.TEXT) {
                // As for new messages, text content must be a JSON string; object-shaped text
                // content gives null and the update is dropped.
                if (contentJson.isJsonPrimitive() && contentJson.getAsJsonPrimitive().isString()) {
                    // Manually deserialize TextPayload as it can come as string instead of object
                    String text = contentJson.getAsString();
                    content = new TextPayload(text);
                } else {
                    content = null;
                }
            } else {
                // Use normal deserialization as result
                content = context.deserialize(contentJson.getAsJsonObject(), contentType);
            }

            if (content != null) {
                return new MessageUpdatedEvent(fingerprint, content);
            }

            // Textual content was invalid
            return null;
        } catch (ClassCastException | IllegalArgumentException | IllegalStateException | JsonParseException e) {
            // The raw JSON goes into the log so a rejected update can be matched to its payload.
            String exceptionMsg = e.getLocalizedMessage();
            Crisp.log(Logger.Level.ERROR, "Crisp", "message:updated: " + json + "\n" + (exceptionMsg != null ? exceptionMsg : "Error while parsing message") + " ignoring...");
        }

        return null;
    }
}
