/*
 * Drives Crisp's static API against a ChatServer started fresh for each test, with Robolectric
 * supplying the Android application. Most tests configure a website id and stage user data,
 * session data, events or messages while nothing is connected. They then call CrispManager.connect
 * and poll with ChatTesting.await until the callback or the server's stored session shows the
 * outcome. Events records what the SDK reports, and serverSession looks up the server's copy of
 * the session under the id Events captured, so it can only be used once that id is set. Other
 * tests cover one-at-a-time file uploads, log filtering, a flush that fails, and helpdesk links
 * built from the website settings the server hands out.
 */
package im.crisp.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import chatserver.ChatServer;
import im.crisp.client.external.Crisp;
import im.crisp.client.external.EventsCallback;
import im.crisp.client.external.Logger;
import im.crisp.client.external.data.SessionEvent;
import im.crisp.client.external.data.message.Message;
import im.crisp.client.external.data.message.content.FileContent;
import im.crisp.client.external.data.message.content.TextContent;
import im.crisp.client.internal.cache.CrispCache;
import im.crisp.client.internal.manager.CrispManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Crisp's configuration and staging API, through CrispManager to the chat server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CrispTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * A fresh Events for each test instance, registered in setUp and removed in tearDown, so its
     * lists hold only this test's callbacks.
     */
    private final Events events = new Events();
    /**
     * A new server is started in setUp and stopped in tearDown for every test.
     */
    private ChatServer server;

    /**
     * Keeps each callback's data in arrival order: "opened" in log for each chat open, the latest
     * loaded session id, and the sent and received messages.
     */
    private static final class Events implements EventsCallback {
        final List<String> log = new ArrayList<>();
        final List<Message> received = new ArrayList<>();
        final List<Message> sent = new ArrayList<>();
        /**
         * Null until a session loads; later loads overwrite it, so in the failed-flush test it
         * first holds the id passed to loadSession and later the server's own id.
         */
        String sessionId;

        @Override
        public void onChatOpened() {
            log.add("opened");
        }

        @Override
        public void onSessionLoaded(String sessionId) {
            this.sessionId = sessionId;
        }

        @Override
        public void onMessageSent(Message message) {
            sent.add(message);
        }

        @Override
        public void onMessageReceived(Message message) {
            received.add(message);
        }
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        server = ChatTesting.start(new ChatServer(0));
        // Registered before any test calls configure, so callbacks fired while staging or opening
        // the chat are not missed.
        Crisp.addCallback(events);
    }

    @After
    public void tearDown() {
        Crisp.removeCallback(events);
        ChatTesting.stop(server);
    }

    /**
     * Calling this before onSessionLoaded would pass a null id; the await lambdas test
     * events.sessionId first, and the && short-circuit keeps this from running early.
     */
    private JsonObject serverSession() {
        return server.getSession(events.sessionId);
    }

    @Test
    public void stagedCallsReachTheServerOnceTheSessionLoadsAndMessagesComeBack() throws Exception {
        // Everything from here to the connect call runs with no session, so each value is only
        // staged and should reach the server once the session loads.
        Crisp.configure(context, "website-10");
        // A string without an at sign is refused with false and not kept; the accepted address is
        // the one the server later shows.
        assertFalse(Crisp.setUserEmail("ada.example.com"));
        assertTrue(Crisp.setUserEmail("ada@example.com"));
        Crisp.setUserNickname("Ada");
        Crisp.setSessionString("plan", "pro");
        Crisp.setSessionInt("seats", 3);
        Crisp.setSessionSegment("vip");
        Crisp.pushSessionEvent(new SessionEvent("signup"));
        // The staged welcome comes back through onMessageReceived with Origin.LOCAL, ahead of the
        // operator's message.
        Crisp.showMessage(new TextContent("Welcome!"));

        CrispManager.getInstance().connect(context);
        // Polls until the id is known and the one staged event is stored on the server.
        ChatTesting.await(() -> events.sessionId != null && serverSession().getAsJsonArray("events").size() == 1);

        JsonObject session = serverSession();
        assertEquals("website-10", session.get("website_id").getAsString());
        assertEquals("ada@example.com", session.getAsJsonObject("user").get("email").getAsString());
        assertEquals("Ada", session.getAsJsonObject("user").get("nickname").getAsString());
        assertEquals("pro", session.getAsJsonObject("data").get("plan").getAsString());
        assertEquals(3, session.getAsJsonObject("data").get("seats").getAsInt());
        // Segments are stored as a JSON array, here holding the single staged segment.
        assertEquals("[\"vip\"]", session.getAsJsonArray("segments").toString());
        assertEquals("signup", session.getAsJsonArray("events").get(0).getAsJsonObject().get("name").getAsString());
        // getSessionIdentifier reports the same id the callback received.
        assertEquals(events.sessionId, Crisp.getSessionIdentifier(context));

        server.sendOperatorMessage(events.sessionId, "Hello Ada");
        // Two received messages are expected: the local welcome first, then the operator's text.
        ChatTesting.await(() -> events.received.size() == 2);
        assertEquals(Message.Origin.LOCAL, events.received.get(0).getOrigin());
        assertEquals("Welcome!", ((TextContent) events.received.get(0).getContent()).getText());
        assertEquals(Message.Origin.CHAT, events.received.get(1).getOrigin());
        assertEquals("Hello Ada", ((TextContent) events.received.get(1).getContent()).getText());
        // The cache keeps both messages, and getLocalMessages counts only the welcome.
        assertEquals(2, CrispCache.getInstance(context).getMessages().size());
        assertEquals(1, CrispCache.getInstance(context).getLocalMessages().size());
    }

    @Test
    public void sentFilesAreUploadedToTheServerOneAtATime() throws Exception {
        Crisp.configure(context, "website-13");
        CrispManager.getInstance().connect(context);
        // Files are sent only after a session exists, so both uploads land in that session's
        // stored messages.
        ChatTesting.await(() -> events.sessionId != null);
        File dir = context.getCacheDir();
        // Known bytes are written to the cache directory so the downloads below can be compared
        // byte for byte.
        Path report = Files.write(new File(dir, "report.pdf").toPath(), "%PDF report".getBytes(StandardCharsets.UTF_8));
        Path notes = Files.write(new File(dir, "notes.txt").toPath(), "my notes".getBytes(StandardCharsets.UTF_8));

        Crisp.sendFile(context, report.toString());
        Crisp.sendFile(context, notes.toString());   // refused: the report is still uploading
        // Only one sent message arrives and the call is repeated below, so the refused call was
        // dropped rather than queued; the server ends with two stored messages, not three.
        ChatTesting.await(() -> events.sent.size() == 1);
        Crisp.sendFile(context, notes.toString());
        ChatTesting.await(() -> events.sent.size() == 2);

        JsonArray stored = serverSession().getAsJsonArray("messages");
        assertEquals(2, stored.size());
        // Index 0 must be the report and index 1 the notes, so upload order follows call order;
        // each URL points at the local server over loopback, equals the url stored in that
        // message's content, and serves back the exact file bytes.
        for (int i = 0; i < 2; i++) {
            FileContent file = (FileContent) events.sent.get(i).getContent();
            assertEquals(i == 0 ? "report.pdf" : "notes.txt", file.getName());
            assertTrue(file.getURL().startsWith("http://127.0.0.1:"));
            assertEquals(file.getURL(), stored.get(i).getAsJsonObject().getAsJsonObject("content").get("url").getAsString());
            try (InputStream served = new URL(file.getURL()).openStream()) {
                assertArrayEquals(Files.readAllBytes(i == 0 ? report : notes), served.readAllBytes());
            }
        }
        // No message is left pending once both uploads have finished.
        assertTrue(CrispCache.getInstance(context).getPendingMessages().isEmpty());
    }

    @Test
    public void theLogLevelLetsThroughWhatIsAtLeastAsSevere() {
        List<String> lines = new ArrayList<>();
        // WARN is the threshold, and it is set before the logger is added.
        Crisp.setLogLevel(Logger.Level.WARN);
        Crisp.addLogger(new Logger() {
            @Override
            public void log(Logger.Level level, String tag, String message) {
                // The level prints by its enum name, so a WARN line starts with "WARN".
                lines.add(level + " " + message);
            }

            @Override
            public void log(String message, Throwable error) {
                lines.add(message + " " + error.getMessage());
            }
        });
        Crisp.log(Logger.Level.INFO, Crisp.TAG, "quiet");
        Crisp.log(Logger.Level.WARN, Crisp.TAG, "heard");
        // logError reaches the two-argument log even at the WARN threshold; the expected "Crisp
        // failed" is its message, a space, then the exception's text.
        Crisp.logError(Crisp.TAG, new IllegalStateException("failed"));
        // The INFO line is filtered out; only the WARN line and the error remain, in call order.
        assertEquals(List.of("WARN heard", "Crisp failed"), lines);
    }

    @Test
    public void aFailedFlushKeepsStagedDataButNotEventsUntilTheNextSessionLoads() throws Exception {
        Crisp.configure(context, "website-10b");
        Crisp.setUserNickname("Grace");
        Crisp.setSessionString("plan", "team");
        Crisp.pushSessionEvent(new SessionEvent("lost"));
        // Loading a session id the server does not know, then disconnecting, makes the first flush
        // fail after the nickname, data and event were staged.
        Crisp.loadSession("not-connected");
        Crisp.onSocketDisconnected();

        CrispManager.getInstance().connect(context);
        // The first load reports "not-connected", so the wait needs a different id whose stored
        // data already has the plan key.
        ChatTesting.await(() -> events.sessionId != null && !events.sessionId.equals("not-connected")
                && serverSession().getAsJsonObject("data").has("plan"));

        assertEquals("Grace", serverSession().getAsJsonObject("user").get("nickname").getAsString());
        assertEquals("team", serverSession().getAsJsonObject("data").get("plan").getAsString());
        // The nickname and data survive the failed flush but the staged event does not, so the
        // server stores none.
        assertEquals(0, serverSession().getAsJsonArray("events").size());
    }

    @Test
    public void aHelpdeskArticleOpensOnceTheChatIsOpenAndTheSettingsArrive() throws Exception {
        // Settings are placed on the server for this website before configure, so the connect
        // below fetches them.
        JsonObject settings = new JsonObject();
        settings.addProperty("helpdesk_url", "https://help.example.com");
        server.setWebsiteSettings("website-10c", settings);
        Crisp.configure(context, "website-10c");
        // Asked for before the chat is open and before any settings are known, so nothing starts
        // yet.
        Crisp.openHelpdeskArticle(context, "en", "setup");
        Crisp.openChat(context);
        // openChat reports opened at once, without any connect.
        assertEquals(List.of("opened"), events.log);

        CrispManager.getInstance().connect(context);
        // Once settings are cached, the queued article opens: helpdesk_url, then the locale,
        // "article" and the slug, here "/en/article/setup".
        ChatTesting.await(() -> CrispCache.getInstance(context).getSettings() != null);

        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://help.example.com/en/article/setup", opened.getDataString());
        Crisp.closeChat(context);
    }

    /**
     * One connect stores the settings; after disconnect and ChatTesting.restartCache the helpdesk
     * still opens with no new connect, so the settings are expected to come from the cache.
     */
    @Test
    public void theHelpdeskOpensFromCachedSettingsBeforeAnyConnect() throws Exception {
        JsonObject settings = new JsonObject();
        settings.addProperty("helpdesk_url", "https://help.example.com");
        server.setWebsiteSettings("website-12", settings);
        Crisp.configure(context, "website-12");
        CrispManager.getInstance().connect(context);
        ChatTesting.await(() -> CrispCache.getInstance(context).getSettings() != null);
        CrispManager.getInstance().disconnect();
        ChatTesting.restartCache();

        Crisp.searchHelpdesk(context);
        Crisp.openChat(context);
        // searchHelpdesk opens the bare helpdesk_url; its start is checked only after openChat.
        assertEquals("https://help.example.com", shadowOf(context).getNextStartedActivity().getDataString());
        Crisp.openHelpdeskArticle(context, "fr", "billing");
        // With the chat open the article opens at once, built the same way: locale "fr" and slug
        // "billing" give "/fr/article/billing" after the base.
        assertEquals("https://help.example.com/fr/article/billing", shadowOf(context).getNextStartedActivity().getDataString());
        Crisp.closeChat(context);
    }
}
