package im.crisp.client.internal.L;

import android.content.res.ColorStateList;

public final class b_2 {

    /**
     * A colour state list of the one colour.
     */
    public static ColorStateList c(int color) {
        return ColorStateList.valueOf(color);
    }
}
