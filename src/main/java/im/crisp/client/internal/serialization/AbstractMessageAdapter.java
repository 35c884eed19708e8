/*
 * Turns a JSON message object into a message-like value of type T, so chat messages and message
 * events share one parsing path. deserialize reads the common fields and picks the payload class
 * from the parsed type through TYPE_TO_CLASS. It then builds the content and only afterwards hands
 * every value to the subclass's createMessage. Subclasses set logTag in their constructors so log
 * lines name the source. Malformed input ends in a logged error and a null result rather than a
 * thrown exception, so callers must handle null.
 */
package im.crisp.client.internal.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import im.crisp.client.external.Crisp;
import im.crisp.client.external.Logger;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.User;
import im.crisp.client.internal.payload.ContentPayload;
import im.crisp.client.internal.payload.TextPayload;
import im.crisp.client.internal.preview.MessagePreview;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

/**
 * Abstract adapter to unify different message-like serialized objects, for example a {@link ChatMessage} and message events.
 *
 * @param <T> The message type created by the subclass.
 */
abstract class AbstractMessageAdapter<T> implements JsonDeserializer<T> {
    /**
     * Called at most once per deserialize call, and only after content has been parsed to a
     * non-null payload; preview, timestamp and user can still be null here.
     */
    public abstract T createMessage(ContentPayload contentPayload, long fingerprint, ChatMessage.Sender from, boolean isMine,
                                    ChatMessage.MessageOrigin origin, List<MessagePreview> preview, Date timestamp,
                                    ChatMessage.MessageType type, boolean read, User user, boolean removed);

    /**
     * Supported logging tag to use to output relevant log messages.
     */
    protected String logTag;

    /**
     * Missing is_me, read and removed keys default to false. A missing fingerprint makes
     * getAsJsonPrimitive return null, and the resulting NullPointerException is caught below and
     * becomes a null result.
     */
    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            // Go to metadata fields
            JsonObject jsonObject = json.getAsJsonObject();

            // Parse fingerprint
            long fingerprint = jsonObject.getAsJsonPrimitive("fingerprint").getAsLong();

            // Parse from
            ChatMessage.Sender from = context.deserialize(jsonObject.getAsJsonPrimitive("from"), ChatMessage.Sender.class);

            // Parse minor data
            boolean isMine = jsonObject.has("is_me") ? jsonObject.getAsJsonPrimitive("is_me").getAsBoolean() : false;
            ChatMessage.MessageOrigin origin = context.deserialize(jsonObject.getAsJsonPrimitive("origin"), ChatMessage.MessageOrigin.class);

            List<MessagePreview> preview;
            // An absent key and an explicit JSON null both give a null preview; a present
            // non-array value makes getAsJsonArray throw ClassCastException, which is caught
            // below.
            if (jsonObject.has("preview") && !jsonObject.get("preview").isJsonNull()) {
                preview = context.deserialize(jsonObject.getAsJsonArray("preview"), ChatMessage.PREVIEW_LIST_TYPE);
            } else {
                preview = null;
            }

            boolean read = jsonObject.has("read") ? jsonObject.getAsJsonPrimitive("read").getAsBoolean() : false;
            Date timestamp = context.deserialize(jsonObject.getAsJsonPrimitive("timestamp"), Date.class);

            // Parse user (if it exists)
            User user = context.deserialize(jsonObject.getAsJsonObject("user"), User.class);

            // "removed" is passed as the last createMessage argument.
            boolean deleted = jsonObject.has("removed") ? jsonObject.getAsJsonPrimitive("removed").getAsBoolean() : false;

            // Parse type
            ChatMessage.MessageType type = context.deserialize(jsonObject.getAsJsonPrimitive("type"), ChatMessage.MessageType.class);

            // Parse content, based on type
            Class<?> contentType = ChatMessage.MessageType.TYPE_TO_CLASS.get(type);
            // A type with no entry in TYPE_TO_CLASS stops parsing here, and the message is dropped
            // with an error log.
            if (contentType == null) {
                Crisp.log(Logger.Level.ERROR, "Crisp", logTag + ": type field - expected one of [text, file, animation, audio, picker, field, carousel] found " + type + ", ignoring...");
                return null;
            }

            JsonElement contentJson = jsonObject.get("content");

            // For non-text types, getAsJsonObject throws IllegalStateException when content is not
            // an object, so those payloads must be JSON objects.
            ContentPayload content;
            if (type == ChatMessage.MessageType.TEXT) {
                // Text content is accepted only as a JSON string: "content":"hi" gives a
                // TextPayload holding hi, while an object or number yields null and the whole
                // message is dropped. A missing content key leaves contentJson null, and the
                // NullPointerException is caught below.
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
                return createMessage(content, fingerprint, from, isMine, origin, preview, timestamp, type,
                        read, user, deleted);
            }

            // Textual content was invalid
            return null;
        } catch (ClassCastException | IllegalArgumentException | IllegalStateException | NullPointerException | JsonParseException e) {
            String exceptionMsg = e.getLocalizedMessage();
            // The full raw JSON is logged with the exception text, or with a fixed fallback when
            // the exception has no message.
            Crisp.log(Logger.Level.ERROR, "Crisp", logTag + ": " + json + "\n" + (exceptionMsg != null ? exceptionMsg : "Error while parsing message") + " ignoring...");
        }

        return null;
    }
}
