/*
 * Exercises CrispNotificationService as the push service would start it, against a local
 * ChatServer that counts push:token frames. setUp grants the notification permission, configures
 * website-15 and enables notifications. Tests join sessions and deliver message or token intents.
 * The checks cover one merged notification per website with its channel and intents, filtering by
 * sender and session, nothing posted without permission or with notifications off, tokens sent
 * only when new, a cleared token after disabling, and openChatbox accepting only a known session.
 */
package im.crisp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import org.java_websocket.WebSocket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import app.flutter.bridge.MainActivity;
import chatserver.ChatServer;
import im.crisp.client.external.ChatActivity;
import im.crisp.client.external.Crisp;
import im.crisp.client.external.notification.CrispNotificationClient;
import im.crisp.client.external.notification.CrispNotificationService;
import im.crisp.client.internal.cache.CrispCache;
import im.crisp.client.internal.manager.CrispManager;

/** Push messages and tokens reach CrispNotificationService as the push service starts it. */
@RunWith(RobolectricTestRunner.class)
public class CrispNotificationServiceTest {

    private static final String WEBSITE = "website-15";

    private final Application context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);
    private final AtomicInteger tokenFrames = new AtomicInteger();
    private ChatServer server;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Counts each inbound frame naming push:token before the server handles it as usual, so a
        // test can tell how many token updates were sent.
        server = ChatTesting.start(new ChatServer(0) {
            @Override
            public void onMessage(WebSocket conn, String text) {
                if (text.contains("\"push:token\"")) tokenFrames.incrementAndGet();
                super.onMessage(conn, text);
            }
        });
        // Granted up front so posting is allowed; one test revokes it.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Crisp.configure(context, WEBSITE);
        Crisp.enableNotifications(context, true);
    }

    @After
    public void tearDown() {
        ChatTesting.stop(server);
    }

    /**
     * Connects explicitly and returns the session id once one is known.
     */
    private String join() throws InterruptedException {
        CrispManager.getInstance().connect(context);
        ChatTesting.await(() -> Crisp.getSessionIdentifier(context) != null);
        return Crisp.getSessionIdentifier(context);
    }

    /** Starts the service with the intent, as the push service does. */
    private static void deliver(Intent intent) {
        // Runs the service through create, one start command with flags 0 and start id 1, and
        // destroy.
        Robolectric.buildService(CrispNotificationService.class, intent).create().startCommand(0, 1).destroy();
    }

    /**
     * Builds the extras a chat push carries; in the first test only sender "crisp" with a known
     * session leads to a notification.
     */
    private static Intent message(String sender, String sessionId, String body) {
        return new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("sender", sender)
                .putExtra("website_id", WEBSITE).putExtra("session_id", sessionId)
                .putExtra("title", "Operator").putExtra("body", body);
    }

    private static Intent newToken(String token) {
        return new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token);
    }

    @Test
    public void messagesOfTheKnownSessionPostOneNotificationThatOpensItsChat() throws Exception {
        String sessionId = join();
        FirebaseApp.initializeApp(context);
        CrispNotificationClient.init(context, WEBSITE, "Shop");
        CrispNotificationClient.init(context, WEBSITE, "Renamed");
        // The second init, with another name, leaves the name of the existing channel as it was.
        assertEquals("Chat with Shop", notifications.getNotificationChannel("chat_" + WEBSITE).getName());

        deliver(message("crisp", sessionId, "Hello"));
        deliver(message("crisp", sessionId, "Are you there?"));
        // A different sender and an unknown session are both dropped, so only the two chat
        // messages count.
        deliver(message("another-app", sessionId, "Not for the chat"));
        deliver(message("crisp", "session_unknown", "Lost"));

        StatusBarNotification[] shown = notifications.getActiveNotifications();
        assertEquals(1, shown.length);
        assertEquals(WEBSITE, shown[0].getTag());
        Notification notification = shown[0].getNotification();
        assertEquals("chat_" + WEBSITE, notification.getChannelId());
        assertEquals("Operator", notification.extras.getString(Notification.EXTRA_TITLE));
        // Both chat messages share one notification tagged with the website; its text shows the
        // latest body below a bracketed ellipsis line standing for the earlier one.
        assertEquals("[…]\nAre you there?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.crisp_sdk_notification_icon, notification.getSmallIcon().getResId());
        assertEquals(context.getColor(R.color.crisp_sdk_theme_blue_regular), notification.color);

        // Sending the content intent starts two activities: the chat for this session, read first
        // here, and the host app's MainActivity, read second.
        notification.contentIntent.send();
        Intent chat = shadowOf(context).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(sessionId, CrispNotificationClient.getSessionId(chat));
        assertFalse(Robolectric.buildActivity(ChatActivity.class, chat).setup().get().isFinishing());
    }

    @Test
    public void notificationsOfTwoWebsitesEachOpenTheirOwnSession() throws Exception {
        String first = join();
        // Disconnecting and configuring a second website gives a second session, so two
        // notifications with different tags are posted.
        CrispManager.getInstance().disconnect();
        Crisp.configure(context, "website-20");
        String second = join();
        deliver(message("crisp", first, "Hello"));
        deliver(message("crisp", second, "Hi").putExtra("website_id", "website-20"));
        StatusBarNotification[] shown = notifications.getActiveNotifications();
        assertEquals(2, shown.length);
        for (StatusBarNotification notification : shown) {
            Intent[] opened = shadowOf(notification.getNotification().contentIntent).getSavedIntents();
            // The last saved intent opens the chat, and its website must equal the notification's
            // tag.
            assertEquals(notification.getTag(), CrispNotificationClient.getWebsite(opened[opened.length - 1]));
        }
    }

    @Test
    public void nothingIsPostedWithNotificationsDisabledOrWithoutThePermission() throws Exception {
        String sessionId = join();
        // The two off switches are tried in turn, notifications disabled and then the permission
        // denied; neither delivery may post.
        shadowOf(notifications).setNotificationsEnabled(false);
        deliver(message("crisp", sessionId, "Hello"));
        shadowOf(notifications).setNotificationsEnabled(true);
        shadowOf(context).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        deliver(message("crisp", sessionId, "Hello"));
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void aNewTokenIsStoredAndReachesTheServerOnce() throws Exception {
        // A token that arrives before any session is stored and sent on the next join.
        deliver(newToken("token-1"));
        String sessionId = join();
        ChatTesting.await(() -> server.getSession(sessionId).has("push_token"));
        deliver(newToken("token-1"));
        deliver(newToken("token-2"));
        ChatTesting.await(() -> "token-2".equals(server.getSession(sessionId).get("push_token").getAsString()));
        // Repeating token-1 sends no frame, so the two frames are the first send and token-2.
        assertEquals(2, tokenFrames.get());
        assertEquals("token-2", CrispCache.getInstance(context).getNotificationToken());
    }

    @Test
    public void withNotificationsDisabledTheNextJoinLeavesTheServerNoToken() throws Exception {
        deliver(newToken("token-12"));
        String sessionId = join();
        ChatTesting.await(() -> server.getSession(sessionId).has("push_token"));
        assertEquals("token-12", server.getSession(sessionId).get("push_token").getAsString());
        CrispManager.getInstance().disconnect();
        // After notifications are disabled, the next join must clear the token the server holds
        // for the same session, leaving a JSON null.
        Crisp.enableNotifications(context, false);
        join();
        ChatTesting.await(() -> server.getSession(sessionId).get("push_token").isJsonNull());
    }

    @Test
    public void openChatboxOpensTheChatOfANotificationsKnownSessionOnly() throws Exception {
        String sessionId = join();
        CrispNotificationClient.handleNotification(context, new RemoteMessage(message("crisp", sessionId, "Hello").getExtras()), false);
        // The first saved intent is the launcher intent, and it carries the push extras.
        Intent launcher = shadowOf(notifications.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntents()[0];
        Activity host = Robolectric.buildActivity(Activity.class, launcher).setup().get();
        // An intent without the push extras is refused, and the launcher intent is accepted and
        // starts ChatActivity. The same extras with an unknown session are refused.
        assertFalse(CrispNotificationClient.openChatbox(host, new Intent(host, MainActivity.class)));
        assertTrue(CrispNotificationClient.openChatbox(host, host.getIntent()));
        assertEquals(ChatActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertFalse(CrispNotificationClient.openChatbox(host, launcher.putExtra("session_id", "session_unknown")));
    }
}
