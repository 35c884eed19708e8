/*
 * Runs PermissionManager against a Robolectric FragmentActivity holding a fragment that is
 * registered with the manager before it is added. A request whose permissions are all granted
 * answers at once. Otherwise the system prompt is launched for a result, and answer() plays the
 * user's reply back to the activity. When a permission needs a rationale and a title and message
 * are given, a dialog shows instead. Its Settings button defers the answer until
 * notifyPermissionResults, or it relaunches the prompt, and Ignore answers at once. Each delivered
 * answer is one map in answers, in delivery order.
 */
package im.crisp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.button.MaterialButton;

import im.crisp.client.external.Crisp;
import im.crisp.client.internal.permission.PermissionManager;
import im.crisp.client.internal.permission.PermissionManager.RationaleAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** PermissionManager checks, asks through the fragment's launcher, and shows its rationale dialog. */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final String[] BOTH = {CAMERA, AUDIO};

    private final PermissionManager manager = PermissionManager.getInstance();
    private final List<Map<String, Boolean>> answers = new ArrayList<>();
    /**
     * Appends every result map, so answers.get(n) is the n-th answer delivered in the test.
     */
    private final PermissionManager.PermissionCallback callback = answers::add;
    private FragmentActivity activity;
    private Fragment fragment;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new Fragment();
        manager.registerFragment(fragment);
        activity.getFragmentManager().beginTransaction().add(fragment, "chat").commitNow();
    }

    /** The user's answer to the system prompt, handed back to the activity as Android does. */
    private void answer(boolean grantAudio) {
        // The prompt is the next activity started for a result; its permission names are read from
        // the request extra.
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        if (grantAudio) shadowOf(activity.getApplication()).grantPermissions(AUDIO);
        int[] results = new int[names.length];
        // Results come from the real grant state after the optional grant, so with only camera
        // granted and grantAudio false the map becomes camera true, audio false.
        for (int i = 0; i < results.length; i++) results[i] = activity.checkSelfPermission(names[i]);
        // Replies with RESULT_OK and the names and results under the permission-request extras.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void deniedAreAskedThroughTheLauncherAndGrantedAnswerAtOnce() {
        // Camera alone is granted, so the prompt still opens and no answer arrives until answer()
        // replies.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        manager.requestPermissions(fragment, BOTH, callback);
        assertTrue(answers.isEmpty());
        answer(false);
        assertEquals(Map.of(CAMERA, true, AUDIO, false), answers.get(0));

        // Camera stays granted from before; only audio is granted during this reply.
        manager.requestPermissions(fragment, BOTH, callback);
        answer(true);
        assertEquals(Map.of(CAMERA, true, AUDIO, true), answers.get(1));

        manager.requestPermissions(fragment, BOTH, callback);   // all granted: no prompt
        // No activity was started for a result.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Map.of(CAMERA, true, AUDIO, true), answers.get(2));
    }

    /**
     * Marks audio as needing a rationale, requests with a title, message, colour and action, and
     * returns the dialog shown; with a null action the positive button opens the app's settings
     * page.
     */
    private AlertDialog rationale(RationaleAction action) {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO, true);
        manager.requestPermissions(fragment, BOTH, "Camera and microphone", "To send photos and voice",
                Color.RED, action, callback);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rationaleDialogOpensSettingsAsksAgainOrIgnores() {
        // Without a title and message no dialog appears and the current results come back, both
        // false because nothing is granted yet.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO, true);
        manager.requestPermissions(fragment, BOTH, callback);   // no title nor message: current results
        assertEquals(Map.of(CAMERA, false, AUDIO, false), answers.get(0));
        assertNull(ShadowDialog.getLatestDialog());

        AlertDialog dialog = rationale(null);
        MaterialButton settings = (MaterialButton) dialog.getButton(Dialog.BUTTON_POSITIVE);
        MaterialButton ignore = (MaterialButton) dialog.getButton(Dialog.BUTTON_NEGATIVE);
        assertEquals("Settings", settings.getText().toString());
        assertEquals("Ignore", ignore.getText().toString());
        // The chosen colour tints the Settings text.
        assertEquals(Color.RED, settings.getCurrentTextColor());
        // The Ignore background is drawn into a 10 by 10 bitmap; pixel (0, 5), on the left edge at
        // mid height, falls on the stroke.
        Bitmap drawn = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        ignore.getBackground().setBounds(0, 0, 10, 10);
        ignore.getBackground().draw(new Canvas(drawn));
        assertEquals(Color.RED, drawn.getPixel(0, 5));   // the stroke
        settings.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:" + activity.getPackageName(), started.getDataString());
        assertEquals(1, answers.size());   // pending until the user comes back
        // Camera is granted while the user is in settings, so the deferred answer reports camera
        // true and audio still false.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        manager.notifyPermissionResults(fragment);
        assertEquals(Map.of(CAMERA, true, AUDIO, false), answers.get(1));
        manager.notifyPermissionResults(fragment);   // delivered once
        assertEquals(2, answers.size());

        // LAUNCH_PERMISSION makes the positive button relaunch the system prompt, which answer()
        // then replies to.
        rationale(RationaleAction.LAUNCH_PERMISSION).getButton(Dialog.BUTTON_POSITIVE).performClick();
        answer(true);
        assertEquals(Map.of(CAMERA, true, AUDIO, true), answers.get(2));

        // Audio is denied again, so Ignore answers at once with the current state instead of
        // prompting.
        shadowOf(activity.getApplication()).denyPermissions(AUDIO);
        rationale(null).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        assertEquals(Map.of(CAMERA, true, AUDIO, false), answers.get(3));
    }

    @Test
    public void closingTheChatDropsPendingAndUnregisterForgetsTheFragment() {
        Context context = activity.getApplication();
        // The declaration check reports POST_NOTIFICATIONS as declared and CAMERA as not.
        assertTrue(manager.isPermissionDeclared(context, Manifest.permission.POST_NOTIFICATIONS));
        assertFalse(manager.isPermissionDeclared(context, CAMERA));

        // Opening settings leaves an answer pending; closing the chat drops it, so
        // notifyPermissionResults has nothing to deliver.
        rationale(null).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Crisp.closeChat(context);
        manager.notifyPermissionResults(fragment);
        assertTrue(answers.isEmpty());

        manager.unregister(fragment);
        shadowOf(activity.getApplication()).grantPermissions(BOTH);
        // Both permissions are granted, which in the first test answered at once; after unregister
        // no answer comes at all.
        manager.requestPermissions(fragment, BOTH, callback);
        assertTrue(answers.isEmpty());
    }
}
