/*
 * Stand-in for androidx.appcompat's AlertDialog (androidx is not served), on the platform's Dialog:
 * title, message and a row of MaterialButtons; a button calls its listener, then dismisses.
 */
package androidx.appcompat.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

public class AlertDialog extends Dialog {
    private final LinearLayout buttonBar;
    private final Button positiveButton;
    private final Button negativeButton;

    AlertDialog(Builder builder) {
        super(builder.context);
        setTitle(builder.title);
        setCancelable(builder.cancelable);
        Context context = getContext();
        int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding / 2, padding, padding / 3);
        if (builder.message != null) {
            TextView message = new TextView(context);
            message.setText(builder.message);
            root.addView(message);
        }
        buttonBar = new LinearLayout(context);
        buttonBar.setGravity(Gravity.END);
        root.addView(buttonBar);
        negativeButton = addButton(BUTTON_NEGATIVE, builder.negativeText, builder.negativeListener);
        positiveButton = addButton(BUTTON_POSITIVE, builder.positiveText, builder.positiveListener);
        setContentView(root);
    }

    private Button addButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        if (text == null) return null;
        MaterialButton button = new MaterialButton(getContext());
        button.setText(text);
        button.setOnClickListener(view -> {
            if (listener != null) listener.onClick(this, which);
            dismiss();
        });
        buttonBar.addView(button);
        return button;
    }

    /**
     * Gives null for a button whose text was never set, since addButton then builds none, and for
     * BUTTON_NEUTRAL, which this stub never builds; appcompat's AlertDialog instead returns its
     * buttons once the dialog is created and only hides one that has no text.
     */
    public Button getButton(int whichButton) {
        return whichButton == BUTTON_POSITIVE ? positiveButton
                : whichButton == BUTTON_NEGATIVE ? negativeButton : null;
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialog show() {
            AlertDialog dialog = new AlertDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
