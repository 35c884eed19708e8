package chatserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ChatServerTest {

    private ChatServer server;
    private final List<Client> clients = new ArrayList<>();

    @Before
    public void setUp() {
        server = new ChatServer(0);
        server.start();
    }

    @After
    public void tearDown() throws InterruptedException {
        for (Client client : clients) client.closeBlocking();
        server.stop();
    }

    @Test
    public void joinsSessionsStoresStateAndRelaysOperatorMessages() throws Exception {
        Client first = connect();
        first.emit("session:set_user", "{\"email\":\"early@example.com\"}");
        first.send("not json");
        first.emit("session:join", "{\"website_id\":\"site\",\"token\":\"tok\"}");
        JsonObject joined = first.next("session:joined");
        String sessionId = joined.get("session_id").getAsString();
        assertTrue(sessionId.startsWith("session_"));
        assertEquals(0, joined.getAsJsonObject("user").size());
        assertEquals("site", first.next("website:settings").get("website_id").getAsString());

        first.emit("session:set_user", "{\"email\":\"ada@example.com\",\"nickname\":\"Ada\"}");
        assertEquals("session:set_user", first.next("ack").get("event").getAsString());
        first.emit("session:set_data", "{\"data\":{\"plan\":\"pro\"}}");
        first.next("ack");
        first.emit("message:send", "{\"fingerprint\":7,\"type\":\"text\",\"content\":\"hi\",\"from\":\"user\",\"origin\":\"chat\"}");
        JsonObject sent = first.next("message:sent");
        assertEquals(7, sent.get("fingerprint").getAsLong());
        assertTrue(sent.has("timestamp"));

        JsonObject settings = new JsonObject();
        settings.addProperty("name", "Site");
        server.setWebsiteSettings("site", settings);
        Client second = connect();
        second.emit("session:join", "{\"website_id\":\"site\",\"token\":\"tok\"}");
        joined = second.next("session:joined");
        assertEquals(sessionId, joined.get("session_id").getAsString());
        assertEquals("Ada", joined.getAsJsonObject("user").get("nickname").getAsString());
        assertEquals("hi", joined.getAsJsonArray("messages").get(0).getAsJsonObject().get("content").getAsString());
        assertEquals("Site", second.next("website:settings").get("name").getAsString());

        server.sendOperatorMessage(sessionId, "Hello!");
        JsonObject received = second.next("message:received");
        assertEquals("Hello!", received.get("content").getAsString());
        assertEquals("operator", received.get("from").getAsString());
        assertFalse(received.get("read").getAsBoolean());
        assertEquals("Hello!", first.next("message:received").get("content").getAsString());

        JsonObject session = server.getSession(sessionId);
        assertEquals("ada@example.com", session.getAsJsonObject("user").get("email").getAsString());
        assertEquals("pro", session.getAsJsonObject("data").get("plan").getAsString());
        assertEquals(2, session.getAsJsonArray("messages").size());
    }

    private Client connect() throws InterruptedException {
        Client client = new Client(URI.create(server.getUrl()));
        clients.add(client);
        assertTrue(client.connectBlocking(5, TimeUnit.SECONDS));
        return client;
    }

    private static class Client extends WebSocketClient {
        private final BlockingQueue<JsonObject> frames = new LinkedBlockingQueue<>();

        Client(URI uri) {
            super(uri);
        }

        void emit(String event, String data) {
            send("{\"event\":\"" + event + "\",\"data\":" + data + "}");
        }

        /** The next frame, which must be the given event; returns its data. */
        JsonObject next(String event) throws InterruptedException {
            JsonObject frame = frames.poll(5, TimeUnit.SECONDS);
            assertNotNull("no " + event, frame);
            assertEquals(event, frame.get("event").getAsString());
            return frame.getAsJsonObject("data");
        }

        @Override
        public void onMessage(String message) {
            frames.add(JsonParser.parseString(message).getAsJsonObject());
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
