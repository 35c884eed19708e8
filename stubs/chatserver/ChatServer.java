/*
 * Stand-in for the chat service's server (a server that can't be had here): a small WebSocket
 * chat server on 127.0.0.1 that keeps sessions in memory, stores and relays messages.
 * Frames are JSON objects {"event": name, "data": {..}}. session:join answers session:joined and
 * website:settings; then session:set_user/set_data/set_segments/push_events and push:token update
 * the session, message:send is stored and answered by message:sent. An operator's
 * message (sendOperatorMessage) goes out as message:received, an edit of it (editOperatorMessage) as
 * message:updated {fingerprint, content}. bucket:url:upload:generate {id} is answered by
 * bucket:url:upload:generated {id, url}: a URL of its own HTTP server on 127.0.0.1, which stores
 * the bytes PUT there and serves them back on GET. Anything else is ignored.
 */
package chatserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class ChatServer extends WebSocketServer {

    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, JsonObject> settings = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private final ScheduledExecutorService flusher = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "chat-server-flusher");
        thread.setDaemon(true);
        return thread;
    });
    private volatile HttpServer fileServer;
    private volatile Exception startError;

    public ChatServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
        setDaemon(true);
    }

    /** Starts listening (and its file server) and waits (up to 10 s) until the port is bound. */
    @Override
    public void start() {
        super.start();
        try {
            fileServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            fileServer.createContext("/files/", this::onFileRequest);
            fileServer.start();
            flusher.scheduleWithFixedDelay(this::flushQueuedFrames, 100, 100, TimeUnit.MILLISECONDS);
            if (!started.await(10, TimeUnit.SECONDS) || startError != null) {
                throw new IllegalStateException("chat server did not start", startError);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException("file server did not start", e);
        }
    }

    @Override
    public void stop() {
        flusher.shutdownNow();
        fileServer.stop(0);
        try {
            super.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Java-WebSocket's selector can lose a write wakeup: a frame queued while it ends an earlier
     * write stays queued until the next write. Frames still queued are handed to it again.
     */
    private void flushQueuedFrames() {
        for (WebSocket conn : getConnections()) {
            if (conn.hasBufferedData()) onWriteDemand(conn);
        }
    }

    public String getUrl() {
        return "ws://127.0.0.1:" + getPort();
    }

    public synchronized void setWebsiteSettings(String websiteId, JsonObject websiteSettings) {
        settings.put(websiteId, websiteSettings.deepCopy());
    }

    /** A copy of the session's state (session_id, website_id, token, user, data, segments, events,
     *  messages, push_token), or null when there is none. */
    public synchronized JsonObject getSession(String sessionId) {
        JsonObject session = sessions.get(sessionId);
        return session == null ? null : session.deepCopy();
    }

    /** Stores an operator's text message and sends it to every connection bound to the session. */
    public synchronized void sendOperatorMessage(String sessionId, String text) {
        JsonObject session = sessions.get(sessionId);
        if (session == null) throw new IllegalArgumentException("no session " + sessionId);
        JsonObject message = new JsonObject();
        message.addProperty("fingerprint", ThreadLocalRandom.current().nextLong(1, 1L << 53));
        message.addProperty("type", "text");
        message.addProperty("content", text);
        message.addProperty("from", "operator");
        message.addProperty("origin", "chat");
        message.addProperty("timestamp", System.currentTimeMillis());
        message.addProperty("read", false);
        JsonObject user = new JsonObject();
        user.addProperty("user_id", "operator");
        user.addProperty("nickname", "Operator");
        message.add("user", user);
        session.getAsJsonArray("messages").add(message);
        for (WebSocket conn : getConnections()) {
            if (sessionId.equals(conn.getAttachment())) send(conn, "message:received", message);
        }
    }

    /** Replaces the text of an operator's message it sent and sends the edit to the session's connections. */
    public synchronized void editOperatorMessage(String sessionId, long fingerprint, String text) {
        JsonObject session = sessions.get(sessionId);
        if (session == null) throw new IllegalArgumentException("no session " + sessionId);
        for (JsonElement element : session.getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            if (message.get("fingerprint").getAsLong() != fingerprint || !"operator".equals(string(message, "from"))) continue;
            message.addProperty("content", text);
            JsonObject update = new JsonObject();
            update.addProperty("fingerprint", fingerprint);
            update.addProperty("content", text);
            for (WebSocket conn : getConnections()) {
                if (sessionId.equals(conn.getAttachment())) send(conn, "message:updated", update);
            }
            return;
        }
        throw new IllegalArgumentException("no operator message " + fingerprint + " in " + sessionId);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("chat server: " + ex);
        if (conn == null) {
            startError = ex;
            started.countDown();
        }
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
        String event = frame.get("event").getAsString();
        JsonObject data = frame.getAsJsonObject("data");
        if (event.equals("session:join")) {
            join(conn, data);
            return;
        }
        JsonObject session = sessions.get((String) conn.getAttachment());
        if (session == null) return;
        switch (event) {
            case "session:set_user":
                merge(session.getAsJsonObject("user"), data);
                break;
            case "session:set_data":
                if (data.has("data")) merge(session.getAsJsonObject("data"), data.getAsJsonObject("data"));
                break;
            case "session:set_segments": {
                boolean overwrite = data.has("overwrite") && data.get("overwrite").getAsBoolean();
                JsonArray segments = overwrite ? new JsonArray() : session.getAsJsonArray("segments");
                session.add("segments", segments);
                if (data.has("segments")) {
                    for (JsonElement segment : data.getAsJsonArray("segments")) {
                        if (!segments.contains(segment)) segments.add(segment);
                    }
                }
                break;
            }
            case "session:push_events":
                if (data.has("events")) session.getAsJsonArray("events").addAll(data.getAsJsonArray("events"));
                break;
            case "push:token":
                session.add("push_token", data.get("token"));
                break;
            case "message:send": {
                JsonObject message = data.deepCopy();
                if (!message.has("timestamp")) message.addProperty("timestamp", System.currentTimeMillis());
                session.getAsJsonArray("messages").add(message);
                send(conn, "message:sent", message);
                break;
            }
            case "bucket:url:upload:generate": {
                JsonObject answer = new JsonObject();
                answer.add("id", data.get("id"));
                answer.addProperty("url", "http://127.0.0.1:" + fileServer.getAddress().getPort() + "/files/" + UUID.randomUUID());
                send(conn, "bucket:url:upload:generated", answer);
                break;
            }
        }
    }

    /** A PUT stores the body at its path; a GET answers what is stored there (404 if nothing). */
    private void onFileRequest(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("PUT")) files.put(path, exchange.getRequestBody().readAllBytes());
        byte[] body = exchange.getRequestMethod().equals("GET") ? files.get(path) : new byte[0];
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
        if (body != null) exchange.getResponseBody().write(body);
        exchange.close();
    }

    private void join(WebSocket conn, JsonObject data) {
        String websiteId = string(data, "website_id");
        String token = string(data, "token");
        String sessionId = string(data, "session_id");
        JsonObject session = sessionId == null ? null : sessions.get(sessionId);
        if (session == null && token != null) {
            for (JsonObject candidate : sessions.values()) {
                if (token.equals(string(candidate, "token")) && websiteId != null
                        && websiteId.equals(string(candidate, "website_id"))) {
                    session = candidate;
                }
            }
        }
        if (session == null) {
            session = new JsonObject();
            session.addProperty("session_id", "session_" + UUID.randomUUID());
            session.addProperty("website_id", websiteId);
            session.addProperty("token", token);
            session.add("user", new JsonObject());
            session.add("data", new JsonObject());
            session.add("segments", new JsonArray());
            session.add("events", new JsonArray());
            session.add("messages", new JsonArray());
            sessions.put(session.get("session_id").getAsString(), session);
        }
        conn.setAttachment(session.get("session_id").getAsString());
        JsonObject joined = new JsonObject();
        for (String key : new String[] {"session_id", "website_id", "token", "user", "data", "segments", "messages"}) {
            joined.add(key, session.get(key).deepCopy());
        }
        send(conn, "session:joined", joined);
        String website = string(session, "website_id");
        JsonObject websiteSettings = website == null ? null : settings.get(website);
        JsonObject reply = websiteSettings == null ? new JsonObject() : websiteSettings.deepCopy();
        reply.add("website_id", session.get("website_id").deepCopy());
        send(conn, "website:settings", reply);
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> entry : from.entrySet()) {
            into.add(entry.getKey(), entry.getValue().deepCopy());
        }
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static void send(WebSocket conn, String event, JsonObject data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("event", event);
        frame.add("data", data);
        conn.send(frame.toString());
    }
}
