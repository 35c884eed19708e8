/*
 * Stand-in for androidx.appcompat's AppCompatImageView (androidx is not served): the platform's
 * ImageView.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.ImageView;

public class AppCompatImageView extends ImageView {
    public AppCompatImageView(Context context) {
        super(context);
    }
}
