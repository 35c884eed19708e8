/*
 * Checks how GsonProvider serializes ChatMessage and reads server events. The first test writes
 * one message per MessageType with the compact Gson and compares it with the tree from getGson. In
 * that tree, text content is a bare string and "delivering" is absent; it appears only in the
 * compact output, and picker content is typed "frame". Reading the compact JSON back keeps id,
 * type, user and timestamp but not the sent state. The second test parses an operator's message
 * event and expects null for an unknown type, content of the wrong shape, or a missing type or
 * fingerprint.
 */
package im.crisp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import im.crisp.client.external.data.message.content.Content;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.User;
import im.crisp.client.internal.event.MessageReceivedEvent;
import im.crisp.client.internal.payload.ContentPayload;
import im.crisp.client.internal.serialization.GsonProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** GsonProvider and its adapters read and write messages and events. */
@RunWith(RobolectricTestRunner.class)
public class GsonProviderTest {

    @Test
    public void eachMessageTypeIsWrittenAndReadBack() {
        Gson gson = GsonProvider.getCompactGson();
        // Serves as message id, date seed and 1-based index into MessageType.values(), so
        // contentOfEachType must yield its contents in that enum's order.
        long fingerprint = 1;
        // One content per type, in the order of MessageType.
        for (Content content : ChatTesting.contentOfEachType()) {
            ContentPayload payload = ContentPayload.fromExternal(content);
            // The (int) cast binds before the minus: fingerprint 1 picks values()[0] and a date of
            // 1000 ms.
            ChatMessage.MessageType type = ChatMessage.MessageType.values()[(int) fingerprint - 1];
            ChatMessage message = new ChatMessage(payload, fingerprint, ChatMessage.Sender.USER, true,
                    new ChatMessage.MessageOrigin("chat"), null, new Date(1000 * fingerprint), type, false,
                    new User("session_1", "Ada", null), false);
            message.setDelivering(true);

            String json = gson.toJson(message);
            JsonObject wire = GsonProvider.getGson().toJsonTree(message).getAsJsonObject();
            assertEquals(type == ChatMessage.MessageType.TEXT, wire.get("content").isJsonPrimitive());
            // The compact JSON is the failure message, so a mismatch prints what was written.
            assertTrue(json, !wire.has("delivering") && json.contains("\"delivering\":true"));
            assertEquals(type == ChatMessage.MessageType.PICKER, json.contains("\"type\":\"frame\""));

            ChatMessage read = gson.fromJson(json, ChatMessage.class);
            // Post-increment compares the current id, then advances it for the next content type.
            assertEquals(fingerprint++, read.getId());
            assertEquals(type, read.getType());
            assertEquals("Ada", read.getUser().getNickname());
            assertEquals(message.getTimestamp(), read.getTimestamp());
            assertEquals(false, read.isSent());
        }
    }

    @Test
    public void serverMessagesAreReadAndMalformedOnesDropped() {
        Gson gson = GsonProvider.getGson();
        // The preview array mixes a valid entry with a bare string, yet a message is still
        // returned.
        String operator = "{\"fingerprint\":42,\"type\":\"text\",\"content\":\"Hi\",\"from\":\"operator\",\"origin\":\"chat\","
                + "\"timestamp\":5000,\"read\":false,\"user\":{\"user_id\":\"op_1\",\"nickname\":\"Grace\"},"
                + "\"preview\":[{\"url\":\"https://example.com\",\"title\":\"Example\"},\"not a preview\"]}";
        ChatMessage message = gson.fromJson(operator, MessageReceivedEvent.class).toChatMessage();
        assertEquals(42, message.getId());
        assertEquals("op_1", message.getUser().getUserId());
        assertEquals(ChatMessage.MessageOrigin.Kind.CHAT, message.getOrigin().getKind());
        assertEquals(new Date(5000), message.getDate());
        assertTrue(!message.isFromUser() && message.isSent());

        // Each variant changes one part of the valid message, so each null comes from that change
        // alone.
        assertNull(gson.fromJson(operator.replace("\"text\"", "\"video\""), ChatMessage.class));
        assertNull(gson.fromJson(operator.replace("\"Hi\"", "{\"text\":\"Hi\"}"), ChatMessage.class));
        assertNull(gson.fromJson(operator.replace("\"type\":\"text\",", ""), MessageReceivedEvent.class));
        assertNull(gson.fromJson(operator.replace("\"fingerprint\":42,", ""), MessageReceivedEvent.class));
    }
}
