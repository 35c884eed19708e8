/*
 * Stand-in for androidx.core's ContextCompat (androidx is not served): the members the code calls,
 * handed on to the platform's Context.
 */
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {
    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
