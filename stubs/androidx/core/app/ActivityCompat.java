/*
 * Stand-in for androidx.core's ActivityCompat (androidx is not served): the members the code calls,
 * handed on to the platform's Activity.
 */
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
