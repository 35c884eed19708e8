package im.crisp.client.internal.manager;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

import im.crisp.client.external.Crisp;
import im.crisp.client.external.Logger;
import im.crisp.client.external.data.Company;
import im.crisp.client.external.data.SessionEvent;
import im.crisp.client.external.data.message.Message;
import im.crisp.client.external.data.message.content.Content;
import im.crisp.client.internal.bus.MessageEventBus;
import im.crisp.client.internal.cache.CrispCache;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.User;
import im.crisp.client.internal.event.MessageReceivedEvent;
import im.crisp.client.internal.event.MessageSentEvent;
import im.crisp.client.internal.event.MessageUpdatedEvent;
import im.crisp.client.internal.model.HelpdeskArticle;
import im.crisp.client.internal.model.PurgeRequest;
import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;
import im.crisp.client.internal.network.events.inbound.SettingsEvent;
import im.crisp.client.internal.network.events.outbound.BucketUrlUploadGenerateEvent;
import im.crisp.client.internal.payload.ContentPayload;
import im.crisp.client.internal.payload.FilePayload;
import im.crisp.client.internal.permission.AppExecutors;
import im.crisp.client.internal.permission.UrlHelper;
import im.crisp.client.internal.serialization.GsonProvider;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * The connection to the chat server: a WebSocket carrying JSON frames {"event": name, "data": {..}}.
 * It joins the session of the configured website (and token), keeps CrispCache up to date with
 * the server's answers and calls back into Crisp, which then flushes what it staged. The server's
 * address is the system property {@value #SERVER_URL_PROPERTY} (e.g. ws://127.0.0.1:8080):
 * nothing connects while it is unset. Socket events are handled on the main thread.
 */
public final class CrispManager {

    public static final String SERVER_URL_PROPERTY = "chat.server.url";

    /**
     * Created with the class; its context is only set by the first connect.
     */
    private static final CrispManager INSTANCE = new CrispManager();

    /**
     * The application context, so holding it does not keep an activity alive. Null until connect.
     */
    private Context context;
    /**
     * The live socket. Callbacks from any other socket, e.g. one already closed, are dropped by
     * comparing against it.
     */
    @Nullable
    private Socket socket;
    /**
     * The joined session; null until session:joined, and again once disconnected.
     */
    @Nullable
    private String sessionId;
    /**
     * The file of the upload CrispCache tracks.
     */
    private File uploadFile;

    public static CrispManager getInstance() {
        return INSTANCE;
    }

    /**
     * Connects to the chat server for the configured website, unless already connected, no
     * website is configured or no server address is set.
     */
    public void connect(@NonNull Context context) {
        // Stored before the checks, so sendContents and purge have a context even when nothing
        // connects.
        this.context = context.getApplicationContext();
        String url = System.getProperty(SERVER_URL_PROPERTY);
        // A connect while a socket exists does nothing; disconnect or a close clears it first.
        if (socket != null || url == null || CrispCache.getInstance(this.context).getWebsite() == null) return;
        // The server address is logged only when the log level is at least DEBUG.
        Crisp.log(Logger.Level.INFO, Crisp.TAG, "Connecting to chat server" + (Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG) ? " " + url : "") + "...");
        socket = new Socket(URI.create(url));
        // Daemon, so the socket's thread does not keep the JVM from exiting.
        socket.setDaemon(true);
        socket.connect();
    }

    /**
     * Closes the socket and resets the session state at once, without waiting for the close
     * callback.
     */
    public void disconnect() {
        // onClosed runs before close. Its later onClose callback then sees a different socket and
        // is ignored.
        Socket closing = socket;
        if (closing != null) {
            onClosed(closing);
            closing.close();
        }
    }

    public void openHelpdesk() {
        UrlHelper.openUrl(Crisp.getContext(), CrispCache.getInstance(Crisp.getContext()).getSettings().getHelpdeskUrl());
    }

    public void openHelpdeskArticle(@NonNull HelpdeskArticle.Request article) {
        String helpdeskUrl = CrispCache.getInstance(Crisp.getContext()).getSettings().getHelpdeskUrl();
        // E.g. locale en and slug hello give <helpdesk>/en/article/hello. appendPath encodes each
        // segment.
        UrlHelper.openUrl(Crisp.getContext(), Uri.parse(helpdeskUrl).buildUpon().appendPath(article.getLocale())
                .appendPath("article").appendPath(article.getSlug()).build().toString());
    }

    public boolean setSessionSegments(@NonNull List<String> segments, boolean overwrite) {
        JsonObject data = new JsonObject();
        data.add("segments", gson().toJsonTree(segments));
        data.addProperty("overwrite", overwrite);
        return send("session:set_segments", data);
    }

    public boolean setSessionBool(@NonNull String key, boolean value) {
        JsonObject sessionData = new JsonObject();
        sessionData.addProperty(key, value);
        return setSessionData(sessionData);
    }

    public boolean setSessionInt(@NonNull String key, int value) {
        JsonObject sessionData = new JsonObject();
        sessionData.addProperty(key, value);
        return setSessionData(sessionData);
    }

    public boolean setSessionString(@NonNull String key, @NonNull String value) {
        JsonObject sessionData = new JsonObject();
        sessionData.addProperty(key, value);
        return setSessionData(sessionData);
    }

    public boolean setSessionData(@NonNull JsonObject sessionData) {
        JsonObject data = new JsonObject();
        // Copied so the caller's object is not made part of this frame's tree.
        data.add("data", sessionData.deepCopy());
        return send("session:set_data", data);
    }

    public boolean pushSessionEvents(@NonNull List<SessionEvent> events) {
        JsonObject data = new JsonObject();
        data.add("events", gson().toJsonTree(events));
        return send("session:push_events", data);
    }

    public boolean setUserEmail(@NonNull String email, @Nullable String signature) {
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        // The signature is sent only when given; otherwise the field is left out.
        if (signature != null) user.addProperty("email_signature", signature);
        return send("session:set_user", user);
    }

    public boolean setUserAvatar(@NonNull URL avatar) {
        return setUser("avatar", avatar.toExternalForm());
    }

    public boolean setUserCompany(@NonNull Company company) {
        JsonObject user = new JsonObject();
        user.add("company", gson().toJsonTree(company));
        return send("session:set_user", user);
    }

    public boolean setUserNickname(@NonNull String nickname) {
        return setUser("nickname", nickname);
    }

    public boolean setUserPhone(@NonNull String phone) {
        return setUser("phone", phone);
    }

    /**
     * Shows the contents as local messages: stored in CrispCache and handed to the callbacks, not
     * sent to the server.
     */
    public void sendContents(@NonNull List<Content> contents) {
        CrispCache cache = CrispCache.getInstance(context);
        for (Content content : contents) {
            ContentPayload payload;
            try {
                // Content that cannot be converted is logged and skipped, and the rest are still
                // shown.
                payload = ContentPayload.fromExternal(content);
            } catch (IllegalArgumentException e) {
                Crisp.logError(Crisp.TAG, e);
                continue;
            }
            if (payload == null) continue;
            // New random fingerprint; the message is shown as an operator message of LOCAL origin,
            // dated now.
            ChatMessage message = new ChatMessage(payload, newFingerprint(), ChatMessage.Sender.OPERATOR, false,
                    new ChatMessage.MessageOrigin(ChatMessage.MessageOrigin.LOCAL), null, new Date(), typeOf(payload),
                    false, new User(null, null, null), false);
            // The callbacks only hear of messages the cache accepted.
            if (cache.addMessage(message)) Crisp.receiveMessage(toExternal(message));
        }
    }

    /**
     * Uploads the file at the path, then sends it as a file message of the user, its URL the one
     * the server serves it at: asks the server for an upload URL (bucket:url:upload:generated
     * answers). One upload at a time: a file sent while another uploads is refused.
     */
    public void sendFile(@NonNull Context context, @NonNull String filePath) {
        File file = new File(filePath);
        // Type guessed from the file name. Unknown extensions are sent as
        // application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        BucketUrlUploadGenerateEvent upload = new BucketUrlUploadGenerateEvent(UUID.randomUUID().toString(),
                file.getName(), type != null ? type : "application/octet-stream");
        // The cache tracks one upload, so false means another is in progress.
        if (!CrispCache.getInstance(this.context).setUpload(upload)) {
            Crisp.log(Logger.Level.WARN, Crisp.TAG, "Another file is uploading, ignoring " + file.getName() + "...");
            return;
        }
        // Kept here because the upload event holds only the name. It is read when the upload URL
        // arrives.
        uploadFile = file;
        // With no joined session or a closed socket, the upload is released so a later file can be
        // sent.
        if (!send("bucket:url:upload:generate", gson().toJsonTree(upload).getAsJsonObject())) CrispCache.getInstance(this.context).clearUpload();
    }

    /**
     * Sends a message of the user. It is stored first, as delivering: it stays among the pending
     * messages (and is sent again on the next join) until the server confirms it (message:sent).
     */
    public void sendMessage(@NonNull ContentPayload content) {
        // One timestamp serves as both the message date and its send time.
        Date now = new Date();
        ChatMessage message = new ChatMessage(content, newFingerprint(), ChatMessage.Sender.USER, true,
                new ChatMessage.MessageOrigin("chat"), null, now, typeOf(content), false,
                new User(sessionId, null, null), false);
        message.setSendTimestamp(now);
        message.setDelivering(true);
        // Sent only if the cache accepted it. If send fails, the message stays pending and is sent
        // on the next join.
        if (CrispCache.getInstance(context).addMessage(message)) {
            send("message:send", gson().toJsonTree(message).getAsJsonObject());
        }
    }

    /**
     * Sends the device's push token on the joined session (null clears the session's); a token
     * stored before the join is sent when it joins, or null while notifications are disabled.
     */
    public boolean sendPushToken(@Nullable String token) {
        JsonObject data = new JsonObject();
        // A null token is written as JSON null.
        data.addProperty("token", token);
        return send("push:token", data);
    }

    /**
     * Leaves the session: the cached session is reset and a new one joined.
     */
    public void purge(@NonNull PurgeRequest request) {
        // Captured before the socket is closed. The reset comes between close and connect, and
        // connect opens a new socket because none is left.
        Context context = this.context;
        disconnect();
        Crisp.resetSession(context);
        connect(context);
    }

    private void onOpened(Socket socket) {
        // Events of a replaced or closed socket are dropped.
        if (socket != this.socket) return;
        Crisp.markSocketConnected();
        CrispCache cache = CrispCache.getInstance(context);
        SessionJoinedEvent session = cache.getSession();
        JsonObject data = new JsonObject();
        data.addProperty("website_id", cache.getWebsite());
        data.addProperty("token", cache.getToken());
        // Rejoins the cached session when there is one.
        if (session != null) data.addProperty("session_id", session.getSessionId());
        // emit, not send: sessionId is still null until session:joined.
        emit("session:join", data);
    }

    private void onFrame(Socket socket, String text) {
        if (socket != this.socket) return;
        JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
        String event = frame.get("event").getAsString();
        JsonObject data = frame.getAsJsonObject("data");
        // Unknown events are only logged at DEBUG.
        switch (event) {
            case "session:joined":
                onSessionJoined(data);
                break;
            case "website:settings":
                SettingsEvent settings = gson().fromJson(data, SettingsEvent.class);
                CrispCache.getInstance(context).setSettings(settings);
                Crisp.onSettingsReceived(settings);
                break;
            case "message:received":
                MessageReceivedEvent received = gson().fromJson(data, MessageReceivedEvent.class);
                if (received != null) {
                    ChatMessage message = received.toChatMessage();
                    // Passed to Crisp only when the cache accepts the message.
                    if (CrispCache.getInstance(context).addMessage(message)) Crisp.receiveMessage(toExternal(message));
                }
                break;
            case "message:sent":
                MessageSentEvent sent = gson().fromJson(data, MessageSentEvent.class);
                // Unknown fingerprints are ignored.
                ChatMessage message = sent != null ? CrispCache.getInstance(context).getMessage(sent.getFingerprint()) : null;
                if (message != null) {
                    markDelivered(message);
                    Crisp.dispatchMessageSent(toExternal(message));
                }
                break;
            case "bucket:url:upload:generated":
                onUploadUrl(gson().fromJson(data, BucketUrlUploadGenerateEvent.class));
                break;
            case "message:updated":
                MessageUpdatedEvent updated = gson().fromJson(data, MessageUpdatedEvent.class);
                ChatMessage edited = updated != null ? CrispCache.getInstance(context).getMessage(updated.getFingerprint()) : null;
                if (edited != null) {
                    // The cached message is changed in place. It is then written back, and the
                    // update is announced only if the cache accepts it.
                    edited.setContent(updated.getContent());
                    if (CrispCache.getInstance(context).replaceMessage(edited, true)) MessageEventBus.getInstance().notifyMessageUpdated(edited);
                }
                break;
            default:
                Crisp.log(Logger.Level.DEBUG, Crisp.TAG, "Chat server: " + event + " " + data);
        }
    }

    /**
     * Stores the session (a new one replaces the cached one) with the messages the server holds,
     * lets Crisp load it, then sends the user's messages the server has not confirmed yet.
     */
    private void onSessionJoined(JsonObject data) {
        CrispCache cache = CrispCache.getInstance(context);
        SessionJoinedEvent joined = gson().fromJson(data, SessionJoinedEvent.class);
        SessionJoinedEvent cached = cache.getSession();
        // A different session id means a new session, so the old session's cached data is reset
        // before it is stored.
        if (cached == null || !cached.getSessionId().equals(joined.getSessionId())) {
            if (cached != null) cache.resetSession();
            cache.setSession(joined);
        }
        // Ids the server already holds, used below to confirm pending messages instead of
        // resending them.
        Set<Long> stored = new HashSet<>();
        if (data.has("messages")) {
            for (JsonElement element : data.getAsJsonArray("messages")) {
                ChatMessage message = gson().fromJson(element, ChatMessage.class);
                if (message == null) continue;
                stored.add(message.getId());
                // Only unknown ids are added, so a rejoin does not duplicate cached messages.
                if (!cache.hasMessage(message.getId())) cache.addMessage(message);
            }
        }
        // Set before the sends below, which go through send and need a session id.
        sessionId = joined.getSessionId();
        Crisp.loadSession(sessionId);
        String pushToken = cache.getNotificationToken();
        // While notifications are disabled, the session's token is cleared by sending null.
        if (pushToken != null) sendPushToken(cache.isNotificationEnabled() ? pushToken : null);
        // Iterates a copy, so changes to the pending list during the loop do not affect it.
        for (ChatMessage message : new ArrayList<>(cache.getPendingMessages())) {
            if (message.isSent()) continue;
            // The server already has it, so it is confirmed locally and not sent twice.
            if (stored.contains(message.getId())) {
                markDelivered(message);
            } else {
                send("message:send", gson().toJsonTree(message).getAsJsonObject());
            }
        }
    }

    /**
     * Stores the server's upload URL for the tracked upload and puts the file's bytes there, off
     * the main thread; back on it, the file message is sent with that URL.
     */
    private void onUploadUrl(BucketUrlUploadGenerateEvent answer) {
        CrispCache cache = CrispCache.getInstance(context);
        // Stops when the cache does not take the URL, leaving the tracked upload as it was.
        if (!cache.updateUploadUrl(answer, answer.getUrl())) return;
        BucketUrlUploadGenerateEvent upload = cache.getUploadEvent();
        // Captured on the main thread, so the background upload uses this upload's file even if
        // the field changes.
        File file = uploadFile;
        AppExecutors.runCached(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) upload.getUrl().openConnection();
                connection.setRequestMethod("PUT");
                connection.setDoOutput(true);
                // The stream is closed before the response code is read, which completes the
                // request.
                try (OutputStream out = connection.getOutputStream()) {
                    Files.copy(file.toPath(), out);
                }
                // Any status but 200 counts as a failure, e.g. 201 or 204.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("Upload answered HTTP " + connection.getResponseCode());
                // Results go back to the main thread, where socket and cache state are handled.
                AppExecutors.postToMain(() -> onUploaded(upload, null));
            } catch (IOException e) {
                AppExecutors.postToMain(() -> onUploaded(upload, e));
            }
        });
    }

    private void onUploaded(BucketUrlUploadGenerateEvent upload, @Nullable IOException error) {
        if (error != null) {
            Crisp.logError(Crisp.TAG, error);
        } else {
            sendMessage(new FilePayload(upload.getName(), upload.getType(), upload.getUrl()));
        }
        // Cleared on success and on failure, so the next file can be sent.
        CrispCache.getInstance(context).clearUpload();
    }

    private void onClosed(Socket socket) {
        if (socket != this.socket) return;
        // Clearing the session makes send refuse until the next join.
        this.socket = null;
        sessionId = null;
        Crisp.onSocketDisconnected();
    }

    private void markDelivered(ChatMessage message) {
        message.setDelivering(false);
        // A delivered message is also marked read, and the change is announced.
        CrispCache.getInstance(context).setMessageRead(message, true);
        MessageEventBus.getInstance().notifyMessageUpdated(message);
    }

    private boolean setUser(String key, String value) {
        JsonObject user = new JsonObject();
        user.addProperty(key, value);
        return send("session:set_user", user);
    }

    /**
     * Sends on the joined session only; returns whether it was sent.
     */
    private boolean send(String event, JsonObject data) {
        // Nothing is emitted before session:join is answered.
        return sessionId != null && emit(event, data);
    }

    private boolean emit(String event, JsonObject data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("event", event);
        frame.add("data", data);
        try {
            // A closed socket makes send throw, which is reported as not sent.
            socket.send(frame.toString());
            return true;
        } catch (WebsocketNotConnectedException e) {
            return false;
        }
    }

    private static Gson gson() {
        return GsonProvider.getGson();
    }

    private static long newFingerprint() {
        // A value from 1 to 2^53 - 1, so 0 is never used. Every value fits exactly in a JSON
        // number read as a double (2^53 = 9007199254740992).
        return ThreadLocalRandom.current().nextLong(1, 1L << 53);
    }

    private static ChatMessage.MessageType typeOf(ContentPayload payload) {
        for (Map.Entry<ChatMessage.MessageType, Class<? extends ContentPayload>> entry : ChatMessage.MessageType.TYPE_TO_CLASS.entrySet()) {
            // Exact class match, so a subclass of a mapped payload class is not found.
            if (entry.getValue() == payload.getClass()) return entry.getKey();
        }
        throw new IllegalArgumentException("Unknown payload " + payload.getClass().getSimpleName());
    }

    private static Message toExternal(ChatMessage message) {
        // Mapped by enum name, so internal and external type names must match, or valueOf throws.
        return new Message(Message.Type.valueOf(message.getType().name()), message.getContent().toExternal(),
                Message.Origin.fromString(message.getOrigin().getValue()));
    }

    /**
     * Each callback posts itself to the main thread, so the manager can drop events of stale
     * sockets.
     */
    private final class Socket extends WebSocketClient {

        Socket(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            AppExecutors.postToMain(() -> onOpened(this));
        }

        @Override
        public void onMessage(String message) {
            AppExecutors.postToMain(() -> onFrame(this, message));
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            AppExecutors.postToMain(() -> onClosed(this));
        }

        @Override
        public void onError(Exception error) {
            // Only logged; state is reset by onClose, not here.
            Crisp.logError(Crisp.TAG, error);
        }
    }
}
