/*
 * Drives the chat screen under Robolectric against a local ChatServer. Each test configures a
 * website, builds ChatActivity and waits until a session is joined. It then checks messages sent
 * from the compose box, operator messages and edits shown in the list and kept in the cache,
 * switching sessions from a notification intent, and the cases where the activity finishes at
 * once. The helpers find views by resource id, and every wait goes through ChatTesting.await so
 * queued main-looper work runs.
 */
package im.crisp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonArray;

import chatserver.ChatServer;
import im.crisp.client.external.ChatActivity;
import im.crisp.client.external.Crisp;
import im.crisp.client.external.Logger;
import im.crisp.client.internal.cache.CrispCache;
import im.crisp.client.internal.error.ConfigurationException;
import im.crisp.client.internal.manager.CrispManager;
import im.crisp.client.internal.payload.TextPayload;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** ChatActivity shows the chat in its sheet, talking to the chat server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private ChatServer server;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // ChatTesting.start drops the cache instance and points CrispManager at this server's URL,
        // so each test begins with a new cache object.
        server = ChatTesting.start(new ChatServer(0));
    }

    @After
    public void tearDown() {
        ChatTesting.stop(server);
    }

    private static FrameLayout sheetOf(ChatActivity activity) {
        return activity.findViewById(R.id.crisp_sdk_bottomsheet);
    }

    /**
     * Renders each adapter row with a null convert view and reads its text, so every row view must
     * be a TextView; the list follows adapter order.
     */
    private static List<String> shown(ChatActivity activity) {
        ListView list = activity.findViewById(R.id.crisp_sdk_fragment_messages);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            shown.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return shown;
    }

    private static void send(ChatActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.crisp_sdk_compose_input_edittext)).setText(text);
        activity.findViewById(R.id.crisp_sdk_send).performClick();
    }

    @Test
    public void theUserTalksWithTheOperatorInTheSheet() throws Exception {
        Crisp.configure(context, "website-11");
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // The session identifier stays null until a session has been joined, so the sends below go
        // to an existing session.
        ChatTesting.await(() -> Crisp.getSessionIdentifier(context) != null);
        assertEquals(View.VISIBLE, sheetOf(activity).getVisibility());

        String sessionId = Crisp.getSessionIdentifier(context);
        send(activity, "Hello");
        send(activity, "Is anyone there?");
        // Sending is asynchronous, so the server's copy of the session is polled until its
        // messages array holds both entries, which are then expected in send order.
        ChatTesting.await(() -> server.getSession(sessionId).getAsJsonArray("messages").size() == 2);
        JsonArray stored = server.getSession(sessionId).getAsJsonArray("messages");
        assertEquals("Hello", stored.get(0).getAsJsonObject().get("content").getAsString());
        assertEquals("Is anyone there?", stored.get(1).getAsJsonObject().get("content").getAsString());

        server.sendOperatorMessage(sessionId, "Hi, how can I help?");
        ChatTesting.await(() -> shown(activity).size() == 3);
        assertEquals(List.of("Hello", "Is anyone there?", "Hi, how can I help?"), shown(activity));
    }

    @Test
    public void theConnectionFollowsTheScreenSoAnotherWebsitesNotificationShowsItsChat() throws Exception {
        Crisp.configure(context, "website-12a");
        ActivityController<ChatActivity> first = Robolectric.buildActivity(ChatActivity.class).setup();
        ChatTesting.await(() -> Crisp.getSessionIdentifier(context) != null);
        // With the first screen destroyed, the manager is connected by hand for website-12b, and
        // the operator message must still reach the cache without any activity.
        first.pause().stop().destroy();
        Crisp.configure(context, "website-12b");
        assertEquals("website-12b", CrispCache.getInstance(context).getWebsite());
        CrispManager.getInstance().connect(context);
        ChatTesting.await(() -> Crisp.getSessionIdentifier(context) != null);
        String sessionB = Crisp.getSessionIdentifier(context);
        server.sendOperatorMessage(sessionB, "Hello from b");
        ChatTesting.await(() -> CrispCache.getInstance(context).getMessages().size() == 1);
        CrispManager.getInstance().disconnect();

        Crisp.configure(context, "website-12a");
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class).setup();
        ChatTesting.await(() -> Crisp.getSessionIdentifier(context) != null);
        Intent notification = new Intent(context, ChatActivity.class).putExtra("sender", "crisp")
                .putExtra("website_id", "website-12b").putExtra("session_id", sessionB);
        // Pausing, delivering the new intent and resuming is the lifecycle a running activity goes
        // through for onNewIntent. The screen must then switch to website-12b's session and list
        // only its message.
        chat.pause().newIntent(notification).resume();
        ChatTesting.await(() -> sessionB.equals(Crisp.getSessionIdentifier(context)));
        assertEquals(List.of("Hello from b"), shown(chat.get()));
    }

    @Test
    public void anOperatorsEditReachesTheCacheAndTheScreen() throws Exception {
        Crisp.configure(context, "website-12c");
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ChatTesting.await(() -> Crisp.getSessionIdentifier(context) != null);
        String sessionId = Crisp.getSessionIdentifier(context);
        server.sendOperatorMessage(sessionId, "We open at 9");
        ChatTesting.await(() -> shown(activity).size() == 1);
        // The edit targets the id of the first cached message, which is the operator message just
        // shown.
        server.editOperatorMessage(sessionId, CrispCache.getInstance(context).getMessages().get(0).getId(), "We open at 10");
        ChatTesting.await(() -> shown(activity).equals(List.of("We open at 10")));
        // Dropping the cache instance forces the next read to come from disk, so the edit must
        // have been stored and not only held in memory.
        ChatTesting.restartCache();
        assertEquals("We open at 10", ((TextPayload) CrispCache.getInstance(context).getMessages().get(0).getContent()).getText());
    }

    @Test
    public void theActivityClosesUnconfiguredForAnUnknownSessionAndOnceTheSheetIsHidden() throws Exception {
        List<Throwable> errors = new ArrayList<>();
        // Collects every Throwable passed to the logger so the error behind the first close can be
        // checked.
        Crisp.addLogger(new Logger() {
            @Override
            public void log(Logger.Level level, String tag, String message) {
            }

            @Override
            public void log(String message, Throwable error) {
                errors.add(error);
            }
        });
        // No website is configured yet in this test, so the activity finishes during setup and the
        // first logged error is a ConfigurationException.
        assertTrue(Robolectric.buildActivity(ChatActivity.class).setup().get().isFinishing());
        assertTrue(errors.get(0) instanceof ConfigurationException);

        Crisp.configure(context, "website-11b");
        Intent notification = new Intent(context, ChatActivity.class).putExtra("sender", "crisp")
                .putExtra("website_id", "website-11b").putExtra("session_id", "session_unknown");
        // A notification intent naming a session the client does not know also closes the activity
        // during setup.
        assertTrue(Robolectric.buildActivity(ChatActivity.class, notification).setup().get().isFinishing());

        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ChatTesting.await(() -> sheetOf(activity).getVisibility() == View.VISIBLE);
        assertFalse(activity.isFinishing());
        // Hiding the bottom sheet is enough to finish the activity; the check follows at once,
        // with no wait.
        BottomSheetBehavior.from(sheetOf(activity)).setState(BottomSheetBehavior.STATE_HIDDEN);
        assertTrue(activity.isFinishing());
    }
}
