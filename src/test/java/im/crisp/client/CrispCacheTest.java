/*
 * Checks CrispCache persistence by writing through one instance, dropping it with
 * ChatTesting.restartCache and reading through a new one. Website, token, settings, session,
 * notification state and messages must come back, and a pending message keeps its unsent state.
 * The unsent and unread flags follow each stored message. Reading many messages must not leave
 * files open, and an object of the wrong type under a key reads back as null.
 */
package im.crisp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.jakewharton.disklrucache.DiskLruCache;

import im.crisp.client.external.notification.CrispNotificationClient;
import im.crisp.client.internal.cache.CrispCache;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.Contacts;
import im.crisp.client.internal.data.User;
import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;
import im.crisp.client.internal.network.events.inbound.SettingsEvent;
import im.crisp.client.internal.payload.TextPayload;
import im.crisp.client.internal.serialization.GsonProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What CrispCache stores survives a restart. */
@RunWith(RobolectricTestRunner.class)
public class CrispCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Each test starts from a new cache instance rather than one left by an earlier test.
        ChatTesting.restartCache();
    }

    @Test
    public void aRestartedCacheReadsBackWebsiteSettingsSessionTokenAndMessages() throws Exception {
        Gson gson = GsonProvider.getGson();
        CrispCache cache = CrispCache.getInstance(context);
        cache.setWebsite("Website-12");
        cache.setToken("token-12");
        // Settings and session are parsed with the shared Gson from snake_case JSON, so their
        // deserialization is exercised as well.
        cache.setSettings(gson.fromJson("{\"website_id\":\"Website-12\",\"website\":\"Shop\",\"color\":\"red\","
                + "\"contacts\":{\"enabled\":true,\"types\":[\"email\",\"phone\"]}}", SettingsEvent.class));
        cache.setSession(gson.fromJson("{\"session_id\":\"session_12\"}", SessionJoinedEvent.class));
        cache.setNotificationEnabled(true);
        cache.setNotificationToken("push-12");
        cache.setNotificationStatus(CrispNotificationClient.NotificationPromptState.ASKED);
        ChatMessage received = gson.fromJson("{\"fingerprint\":1,\"type\":\"text\",\"content\":\"Hi\",\"from\":\"operator\","
                + "\"origin\":\"chat\",\"timestamp\":1000,\"user\":{\"user_id\":\"op\"}}", ChatMessage.class);
        ChatMessage sending = new ChatMessage(new TextPayload("Hello"), 2, ChatMessage.Sender.USER, true,
                new ChatMessage.MessageOrigin("chat"), null, new Date(2000), ChatMessage.MessageType.TEXT, false,
                new User("session_12", null, null), false);
        // Marking the user message as delivering is what makes it pending; the received operator
        // message is not.
        sending.setDelivering(true);
        // && short-circuits, so a false from the first add skips the second and fails the
        // assertion.
        assertTrue(cache.addMessage(received) && cache.addMessage(sending));

        // Everything below is read through a new instance, so it must come from disk.
        ChatTesting.restartCache();
        CrispCache restarted = CrispCache.getInstance(context);

        assertNotSame(cache, restarted);
        assertEquals("Website-12", restarted.getWebsite());
        assertEquals("token-12", restarted.getToken());
        assertEquals("session_12", restarted.getSession().getSessionId());
        SettingsEvent settings = restarted.getSettings();
        assertEquals("Shop", settings.getWebsite());
        assertEquals(List.of(Contacts.Type.EMAIL, Contacts.Type.PHONE), settings.contacts.getTypes());
        assertTrue(restarted.isNotificationEnabled());
        assertEquals("push-12", restarted.getNotificationToken());
        assertEquals(CrispNotificationClient.NotificationPromptState.ASKED, restarted.getNotificationStatus());
        List<ChatMessage> messages = restarted.getMessages();
        assertEquals(2, messages.size());
        assertEquals("Hi", ((TextPayload) messages.get(0).getContent()).getText());
        assertEquals("op", messages.get(0).getUser().getUserId());
        // Only the delivering message, id 2, is pending after the restart, and it is reported as
        // not sent.
        assertEquals(2, restarted.getPendingMessages().get(0).getId());
        assertFalse(restarted.getPendingMessages().get(0).isSent());
        assertEquals(1, restarted.getPendingMessages().size());
    }

    /**
     * The id also sets the timestamp at 1000 ms per id, so id 3 is dated 3000 ms after the epoch;
     * the user id session_20 matches the session that sessionCache sets.
     */
    private static ChatMessage userMessage(long id, boolean read) {
        return new ChatMessage(new TextPayload("Hello " + id), id, ChatMessage.Sender.USER, true,
                new ChatMessage.MessageOrigin("chat"), null, new Date(1000 * id), ChatMessage.MessageType.TEXT, read,
                new User("session_20", null, null), false);
    }

    private CrispCache sessionCache() {
        CrispCache cache = CrispCache.getInstance(context);
        cache.setWebsite("website-20");
        cache.setSession(GsonProvider.getGson().fromJson("{\"session_id\":\"session_20\"}", SessionJoinedEvent.class));
        return cache;
    }

    @Test
    public void unsentAndUnreadFollowEachMessagesOwnState() {
        CrispCache cache = sessionCache();
        // A read message that is not delivering turns on neither flag.
        assertTrue(cache.addMessage(userMessage(1, true)));
        assertFalse(cache.hasUnsentMessages());
        assertFalse(cache.hasUnreadMessages());
        ChatMessage sending = userMessage(2, false);
        // One unread message that is still delivering turns on both flags.
        sending.setDelivering(true);
        assertTrue(cache.addMessage(sending));
        assertTrue(cache.hasUnsentMessages());
        assertTrue(cache.hasUnreadMessages());
    }

    @Test
    public void aRestartReadingManyMessagesLeavesNoFileOpen() throws Exception {
        CrispCache cache = sessionCache();
        for (long id = 1; id <= 50; id++) assertTrue(cache.addMessage(userMessage(id, true)));
        ChatTesting.restartCache();
        // /proc/self/fd lists this process's open file descriptors on Linux. Comparing the count
        // before and after the read allows at most nine new ones, far fewer than one per message
        // of the 50.
        File fds = new File("/proc/self/fd");
        int before = fds.list().length;
        assertEquals(50, CrispCache.getInstance(context).getMessages().size());
        assertTrue(fds.list().length - before < 10);
    }

    @Test
    public void aForeignObjectStoredUnderAKeyReadsBackAsNull() throws Exception {
        CrispCache cache = CrispCache.getInstance(context);
        cache.setWebsite("website-12b");
        // The private diskCache field is reached by reflection in order to write under the key the
        // cache reads this website's session from, session_ plus the website id.
        Field disk = CrispCache.class.getDeclaredField("diskCache");
        disk.setAccessible(true);
        DiskLruCache.Editor editor = ((DiskLruCache) disk.get(cache)).edit("session_website-12b");
        // Index 0 of the entry gets a Java-serialized HashMap in place of a session; commit makes
        // it readable.
        try (ObjectOutputStream out = new ObjectOutputStream(editor.newOutputStream(0))) {
            out.writeObject(new HashMap<>(Map.of("a", "b")));
        }
        editor.commit();
        // loadSession must turn the wrong object type into null rather than throw.
        assertNull(cache.loadSession(true));
    }
}
