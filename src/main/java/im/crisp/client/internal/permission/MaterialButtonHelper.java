package im.crisp.client.internal.permission;

import android.content.res.ColorStateList;

import com.google.android.material.button.MaterialButton;

public final class MaterialButtonHelper {

    /**
     * Colours the button's stroke (1dp) with the colour and its ripple with a light shade of it.
     */
    public static void applyColor(MaterialButton button, int color) {
        // density is pixels per dp, so this is 1dp rounded, e.g. 2.75 gives 3 pixels.
        button.setStrokeWidth(Math.round(button.getResources().getDisplayMetrics().density));
        button.setStrokeColor(ColorStateList.valueOf(color));
        // Keeps the colour's RGB with alpha 0x33 (51 of 255, about 20%).
        button.setRippleColor(ColorStateList.valueOf((color & 0x00FFFFFF) | 0x33000000));
    }
}
