package im.crisp.client.internal.lifecycle;

import android.content.Context;

/**
 * Whether the chat screen is in the foreground.
 */
public final class LifecycleTracker {

    /**
     * True between onResume and onPause, and false before the first onResume.
     */
    private static boolean resumed;

    public static void onPause(Context context) {
        resumed = false;
    }

    public static void onResume(Context context) {
        resumed = true;
    }
}
