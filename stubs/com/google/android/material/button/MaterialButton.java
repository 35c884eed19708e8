/*
 * Stand-in for Material's MaterialButton (Material components are not served), on the platform's
 * Button: stroke and ripple colours make its background, a stroked shape inside a ripple.
 */
package com.google.android.material.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.widget.Button;

public class MaterialButton extends Button {
    private ColorStateList strokeColor;
    private int strokeWidth;
    private ColorStateList rippleColor;

    public MaterialButton(Context context) {
        super(context);
    }

    public void setStrokeColor(ColorStateList strokeColor) {
        this.strokeColor = strokeColor;
        updateBackground();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        updateBackground();
    }

    public void setRippleColor(ColorStateList rippleColor) {
        this.rippleColor = rippleColor;
        updateBackground();
    }

    private void updateBackground() {
        // No fill colour or rounded corners here, unlike Material's default button.
        GradientDrawable shape = new GradientDrawable();
        shape.setStroke(strokeWidth, strokeColor);
        setBackground(rippleColor != null ? new RippleDrawable(rippleColor, shape, null) : shape);
    }
}
