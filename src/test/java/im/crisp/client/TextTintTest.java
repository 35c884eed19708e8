/*
 * Checks TextTintHelper by drawing the resulting drawables into bitmaps under native graphics,
 * where drawing produces real pixels. setCursorColor on a TextInputLayout must tint its EditText's
 * cursor, and setSelectionHandleColor must tint the centre, left and right handles of a TextView.
 * It also checks that SetHelper.unmodifiableCopy drops duplicates, rejects null and refuses
 * changes, and that ListHelper.singletonList keeps an array as one element.
 */
package im.crisp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import im.crisp.client.internal.z.TextTintHelper;
import im.crisp.client.internal.z.SetHelper;
import im.crisp.client.internal.z.ListHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** z.TextTintHelper tints the cursor and the selection handles; z.SetHelper and z.ListHelper make unmodifiable collections. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTintTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The colour of the most opaque pixel the drawable draws. */
    private static int drawnColour(Drawable drawable) {
        // Draws at intrinsic size, which must be positive or createBitmap throws.
        int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        int best = 0;
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            // The strict > keeps the first of equally opaque pixels in row-major order; best
            // starts at 0, whose alpha is 0.
            if (Color.alpha(bitmap.getPixel(x, y)) > Color.alpha(best)) best = bitmap.getPixel(x, y);
        }
        // Forcing full alpha makes a partly opaque red such as 0x80FF0000 equal Color.RED; a
        // drawable that draws nothing yields opaque black.
        return best | 0xFF000000;
    }

    @Test
    public void cursorAndSelectionHandlesTakeTheColour() {
        TextInputLayout layout = new TextInputLayout(context);
        // The EditText is added so that getEditText returns it.
        layout.addView(new EditText(context));
        TextTintHelper.setCursorColor(layout, Color.RED);
        assertEquals(Color.RED, drawnColour(layout.getEditText().getTextCursorDrawable()));

        TextView text = new TextView(context);
        TextTintHelper.setSelectionHandleColor(text, Color.BLUE);
        assertEquals(Color.BLUE, drawnColour(text.getTextSelectHandle()));
        assertEquals(Color.BLUE, drawnColour(text.getTextSelectHandleLeft()));
        assertEquals(Color.BLUE, drawnColour(text.getTextSelectHandleRight()));
    }

    @Test
    public void setCopiesAndSingletonList() {
        // Three inputs with one duplicate give a two-element set.
        Set<String> set = SetHelper.unmodifiableCopy(Arrays.asList("ada", "bob", "ada"));
        assertEquals(Set.of("ada", "bob"), set);
        assertThrows(UnsupportedOperationException.class, () -> set.add("eve"));
        assertThrows(NullPointerException.class, () -> SetHelper.unmodifiableCopy(Arrays.asList("ada", null)));

        String[] pair = {"ada", "bob"};
        List<Object> one = ListHelper.singletonList(pair);   // the array is one element, not spread
        assertEquals(1, one.size());
        // Arrays compare by reference, so this passes only if the list holds the very array passed
        // in.
        assertEquals(pair, one.get(0));
        assertThrows(UnsupportedOperationException.class, () -> one.add("eve"));
    }
}
