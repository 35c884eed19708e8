/*
 * Stand-in for androidx.core's ViewCompat (androidx is not served), handing on to the platform's
 * View; the listener and callback are the platform's own types.
 */
package androidx.core.view;

import android.view.View;
import android.view.WindowInsetsAnimation;

public class ViewCompat {
    public static void setOnApplyWindowInsetsListener(View view, View.OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
    }

    public static void setWindowInsetsAnimationCallback(View view, WindowInsetsAnimation.Callback callback) {
        view.setWindowInsetsAnimationCallback(callback);
    }
}
