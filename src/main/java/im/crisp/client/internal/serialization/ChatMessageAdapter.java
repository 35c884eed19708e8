/*
 * Deserializes a ChatMessage by first running the shared parsing in AbstractMessageAdapter and
 * then filling transient fields on the result. Each of those fields is optional: a missing flag
 * becomes false, and a missing sendTimestamp falls back to the message timestamp. A failure while
 * reading them is logged as a warning and the message is still returned, so only failures in the
 * shared part discard a message.
 */
package im.crisp.client.internal.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import im.crisp.client.external.Crisp;
import im.crisp.client.external.Logger;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.User;
import im.crisp.client.internal.payload.ContentPayload;
import im.crisp.client.internal.preview.MessagePreview;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public final class ChatMessageAdapter extends AbstractMessageAdapter<ChatMessage> {
    public ChatMessageAdapter() {
        // The simple class name becomes the prefix of the shared parser's log lines.
        logTag = ChatMessage.class.getSimpleName();
    }

    /**
     * Passes every parsed value, removed included, straight to the ChatMessage constructor.
     */
    @Override
    public ChatMessage createMessage(ContentPayload content, long fingerprint, ChatMessage.Sender from, boolean isMine,
                                     ChatMessage.MessageOrigin origin, List<MessagePreview> preview, Date timestamp,
                                     ChatMessage.MessageType type, boolean read, User user, boolean removed) {
        return new ChatMessage(content, fingerprint, from, isMine, origin, preview, timestamp, type, read, user, removed);
    }

    @Override
    public ChatMessage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        ChatMessage instance = super.deserialize(json, typeOfT, context);

        // Null means the shared parser already rejected and logged the message, so no transient
        // parsing is attempted.
        if (instance == null) return null;

        // All values are read before any setter runs, so an exception while reading leaves every
        // transient field as the constructor set it.
        try {
            JsonObject jsonObject = json.getAsJsonObject();

            JsonElement sendTimestampElement = jsonObject.has("sendTimestamp") ? jsonObject.get("sendTimestamp") : null;
            // An absent key and a JSON null both yield null, and the setter below then uses
            // getTimestamp() instead, so both timestamps hold the same value.
            Date sendTimestamp = (sendTimestampElement == null || sendTimestampElement.isJsonNull()) ? null : context.deserialize(sendTimestampElement.getAsJsonPrimitive(), Date.class);

            // Transient fields
            boolean delivering = jsonObject.has("delivering") ? jsonObject.getAsJsonPrimitive("delivering").getAsBoolean() : false;
            boolean deliveryFailed = jsonObject.has("deliveryFailed") ? jsonObject.getAsJsonPrimitive("deliveryFailed").getAsBoolean() : false;

            // Message streak and read mark transient fields
            boolean isFirstMessageStreak = jsonObject.has("isFirstMessageStreak") ? jsonObject.getAsJsonPrimitive("isFirstMessageStreak").getAsBoolean() : false;
            boolean isLastMessageStreak = jsonObject.has("isLastMessageStreak") ? jsonObject.getAsJsonPrimitive("isLastMessageStreak").getAsBoolean() : false;
            boolean shouldDisplayReadMark = jsonObject.has("displayReadMark") ? jsonObject.getAsJsonPrimitive("displayReadMark").getAsBoolean() : false;

            // Set transient fields
            instance.setSendTimestamp(sendTimestamp != null ? sendTimestamp : instance.getTimestamp());
            instance.setDelivering(delivering);
            instance.setDeliveryFailed(deliveryFailed);
            instance.setFirstMessageStreak(isFirstMessageStreak);
            instance.setLastMessageStreak(isLastMessageStreak);
            instance.setDisplayReadMark(shouldDisplayReadMark);
        } catch (IllegalStateException | JsonParseException e) {
            String exceptionMsg = e.getLocalizedMessage();
            Crisp.log(Logger.Level.WARN, "Crisp", logTag + ": " + json + "\n" + (exceptionMsg != null ? exceptionMsg : "Error while parsing transient fields of message") + " ignoring...");
        }

        return instance;
    }
}
