package im.crisp.client.internal.permission;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class DrawableHelper {

    /**
     * A drawable can be shown unless it is missing or a bitmap that is gone.
     */
    public static boolean isValid(Drawable drawable) {
        // A bitmap drawable whose bitmap is missing or recycled cannot be drawn.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            return bitmap != null && !bitmap.isRecycled();
        }
        return drawable != null;
    }
}
