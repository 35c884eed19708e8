package resources;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class DrawableLoader {

    /**
     * A drawable of its own (mutated), so tinting it leaves the shared resource alone.
     */
    public static Drawable load(Context context, int resId) {
        // An id that names no drawable makes getDrawable throw.
        return context.getDrawable(resId).mutate();
    }
}
