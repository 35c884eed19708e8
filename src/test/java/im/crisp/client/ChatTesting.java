/*
 * Test helpers for the chat SDK. start and stop wire a ChatServer into CrispManager through a
 * system property, start doing so after a cache reset. await polls a condition while draining the
 * Robolectric main looper, and contentOfEachType supplies sample message contents. start runs
 * before a test uses the client and stop after it, since both touch process-wide singletons and
 * properties.
 */
package im.crisp.client;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import im.crisp.client.external.data.message.content.AnimationContent;
import im.crisp.client.external.data.message.content.AudioContent;
import im.crisp.client.external.data.message.content.CarouselContent;
import im.crisp.client.external.data.message.content.Content;
import im.crisp.client.external.data.message.content.FieldContent;
import im.crisp.client.external.data.message.content.FileContent;
import im.crisp.client.external.data.message.content.PickerContent;
import im.crisp.client.external.data.message.content.TextContent;
import chatserver.ChatServer;
import im.crisp.client.internal.cache.CrispCache;
import im.crisp.client.internal.manager.CrispManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared by the chat SDK's tests: a fresh cache (a restart), waiting on the main looper, one content of each type. */
final class ChatTesting {

    /** Forgets the cache instance and the manager's context, as a restarted process would. */
    static void restartCache() throws ReflectiveOperationException {
        // Clearing the private static INSTANCE makes the next CrispCache.getInstance build a new
        // object that must read persisted data back. A renamed field makes getDeclaredField throw
        // NoSuchFieldException.
        Field instance = CrispCache.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        // The CrispManager singleton itself is kept, so only its context field is cleared.
        Field context = CrispManager.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(CrispManager.getInstance(), null);
    }

    /** A fresh cache and the chat server started, its address the setting CrispManager reads. */
    static ChatServer start(ChatServer server) throws ReflectiveOperationException {
        restartCache();
        server.start();
        // Set only once the server has started, and cleared again in stop, so the URL does not
        // outlive this test's server.
        System.setProperty(CrispManager.SERVER_URL_PROPERTY, server.getUrl());
        return server;
    }

    static void stop(ChatServer server) {
        CrispManager.getInstance().disconnect();
        System.clearProperty(CrispManager.SERVER_URL_PROPERTY);
        server.stop();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // idle runs every task already queued on the main looper, so work that network threads
            // posted there is applied before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The deadline is checked only after the condition has failed, so a condition that
            // holds on the last pass still passes; fail throws and ends the loop.
            if (System.currentTimeMillis() > end) fail("timed out");
            // A 20 ms sleep between passes gives background threads time to post work, which makes
            // roughly 500 passes at most within 10 s.
            Thread.sleep(20);
        }
    }

    /**
     * One instance of each of seven content types, with optional builder fields such as icon,
     * selected, required, value and image set, so a round trip must carry them too.
     */
    static List<Content> contentOfEachType() {
        PickerContent.Choice link = new PickerContent.Choice.Builder("docs", "Docs")
                .setAction(new PickerContent.Choice.Action(PickerContent.Choice.Action.Type.LINK, "https://example.com/docs"))
                .build();
        PickerContent.Choice frame = new PickerContent.Choice.Builder("demo", "Demo").setIcon("*").setSelected(true)
                .setAction(new PickerContent.Choice.Action(PickerContent.Choice.Action.Type.FRAME, "https://example.com/demo"))
                .build();
        CarouselContent.Target target = new CarouselContent.Target.Builder("Plan", "The pro plan",
                Collections.singletonList(new CarouselContent.Target.Action("Buy", "https://example.com/buy")))
                .setImage("https://example.com/plan.png").build();
        return Arrays.asList(
                new TextContent("Hello"),
                new FileContent("report.pdf", "https://example.com/report.pdf", "application/pdf"),
                AnimationContent.gif("https://example.com/wave.gif"),
                new AudioContent("https://example.com/note.mp3", "audio/mpeg", 12),
                new PickerContent.Builder("picker-1", "Pick one", Arrays.asList(link, frame)).setRequired(true).build(),
                new FieldContent.Builder("field-1", "Your company", "Its name").setRequired(true).setValue("ACME").build(),
                new CarouselContent("Our plans", Collections.singletonList(target)));
    }

    private ChatTesting() {
    }
}
