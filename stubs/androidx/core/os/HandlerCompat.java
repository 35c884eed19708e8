/*
 * Stand-in for androidx.core's HandlerCompat (androidx is not served), handing on to the
 * platform's Handler.
 */
package androidx.core.os;

import android.os.Handler;
import android.os.Looper;

public final class HandlerCompat {
    public static Handler createAsync(Looper looper) {
        return Handler.createAsync(looper);
    }
}
