package im.crisp.client.internal.L;

import android.content.res.ColorStateList;

public final class ColorHelper {

    /**
     * A colour state list of the one colour.
     */
    public static ColorStateList stateListOf(int color) {
        // The same colour in every state, pressed and disabled included.
        return ColorStateList.valueOf(color);
    }
}
