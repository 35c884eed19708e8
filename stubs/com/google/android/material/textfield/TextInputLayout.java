/*
 * Stand-in for Material's TextInputLayout (Material components are not served), on the platform's
 * LinearLayout: its EditText is the child EditText; the cursor colour tints that field's cursor.
 */
package com.google.android.material.textfield;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.LinearLayout;

public class TextInputLayout extends LinearLayout {
    public TextInputLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public EditText getEditText() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) return (EditText) getChildAt(i);
        }
        return null;
    }

    public void setCursorColor(ColorStateList cursorColor) {
        EditText editText = getEditText();
        Drawable cursor = editText != null ? editText.getTextCursorDrawable() : null;
        if (cursor != null) {
            cursor = cursor.mutate();
            cursor.setTintList(cursorColor);
            editText.setTextCursorDrawable(cursor);
        }
    }
}
