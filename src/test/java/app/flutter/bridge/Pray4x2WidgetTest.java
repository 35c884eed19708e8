/*
 * Covers the pure and the colourful 4x2 prayer widgets, each placed, resized and redrawn through
 * placeSized. Rows are checked by position through the NAMES and ICONS id tables, and icons and
 * backgrounds by comparing drawables with the harness's colour helper. The day or night look of
 * the colourful widget is checked by drawing it into a single pixel and comparing brightness.
 */
package app.flutter.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.example.wdiget.widget.Pray4x2ColorfulWidget;
import com.example.wdiget.widget.Pray4x2PureWidget;

import org.junit.Before;
import org.junit.Test;

/** The pure and the colourful 4x2 widgets. */
public class Pray4x2WidgetTest extends AppHarness {
    /**
     * Index i is the i-th row from the top; the tests expect the rows in time order, with Fajr
     * first.
     */
    static final int[] NAMES = {R.id.tv_name_1, R.id.tv_name_2, R.id.tv_name_3, R.id.tv_name_4, R.id.tv_name_5, R.id.tv_name_6};
    static final int[] ICONS = {R.id.iv_icon_1, R.id.iv_icon_2, R.id.iv_icon_3, R.id.iv_icon_4, R.id.iv_icon_5, R.id.iv_icon_6};

    @Before
    public void start() throws Exception {
        login(true);
        launch(launchIntent());
    }

    /**
     * Resizes the widget to 250 wide and the given height before asking for a redraw, because the
     * layout depends on the size: 200 high gives the full layout and 140 the compact one.
     */
    int placeSized(Class<? extends Pray4x2PureWidget> provider, int layout, float height) throws Exception {
        int id = place(provider, layout);
        resize(id, 250, height);
        call(WIDGET, "updatePrayWidget", null);
        return id;
    }

    @Test
    public void pureShowsSixRowsInTimeOrderWithTheCurrentSelected() throws Exception {
        clock(12);
        prayers(DAY);
        int id = placeSized(Pray4x2PureWidget.class, R.layout.pray_4x2_pure_layout, 200);
        assertEquals("Dhuhr start in", text(id, R.id.tv_current_prayer));
        String[] order = {"Fajr", "Sunrise", "Dhuhr", "Asr", "Maghrib", "Isha"};
        for (int i = 0; i < 6; i++) {
            assertEquals(order[i], text(id, NAMES[i]));
            // Only the third row, Dhuhr, is selected at 12:00 and drawn in white; the other rows
            // use white80.
            assertEquals(app.getColor(i == 2 ? R.color.white : R.color.white80), this.<TextView>view(id, NAMES[i]).getCurrentTextColor());
        }
        assertEquals(colour(R.drawable.svg_dhuhr_sel), image(id, ICONS[2]));
        assertEquals(colour(R.drawable.svg_fajr), image(id, ICONS[0]));
        assertEquals(View.VISIBLE, visibility(id, R.id.rl_title));
        assertEquals(colour(R.drawable.shape_bg_4x2), image(id, R.id.iv_bounds));
    }

    @Test
    public void compactAtHeight140AndNoticeWhenLoggedOut() throws Exception {
        clock(12);
        prayers(DAY);
        int id = placeSized(Pray4x2PureWidget.class, R.layout.pray_4x2_pure_layout, 140);
        // At 140 high the title and the spacer are gone and the 4x1 background drawable is used.
        assertEquals(View.GONE, visibility(id, R.id.rl_title));
        assertEquals(View.GONE, visibility(id, R.id.tv_space));
        assertEquals(colour(R.drawable.shape_bg_4x1), image(id, R.id.iv_bounds));
        // Once logged out, the list is hidden in favour of the notice.
        login(false);
        call(WIDGET, "updatePrayWidget", null);
        assertEquals(View.VISIBLE, visibility(id, R.id.tv_notlogin));
        assertEquals(View.GONE, visibility(id, R.id.lv));
    }

    @Test
    public void colorfulHasDayBackgroundAndColourfulSelectedIcon() throws Exception {
        clock(12);
        prayers(DAY);
        int id = placeSized(Pray4x2ColorfulWidget.class, R.layout.pray_4x2_colorful_layout, 200);
        assertEquals(colour(R.mipmap.bg_colorful), image(id, R.id.iv_bg));
        assertEquals(colour(R.drawable.svg_dhuhr_sel_colorful), image(id, ICONS[2]));
        assertEquals(colour(R.drawable.svg_asr), image(id, ICONS[3]));
        assertEquals("Fajr", text(id, NAMES[0]));
    }

    /** The widget drawn on a 1 x 1 px screen: the colour its background shows. */
    int shown(int widget) {
        // The host view that Robolectric keeps for this widget id.
        View view = shadowOf(widgets).getViewFor(widget);
        // An EXACTLY spec forces both dimensions to one pixel, whatever the layout asks for.
        int onePixel = View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY);
        view.measure(onePixel, onePixel);
        view.layout(0, 0, 1, 1);
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // A fresh ARGB_8888 bitmap starts out transparent, so a pixel that nothing draws reads as
        // zero.
        return bitmap.getPixel(0, 0);
    }

    @Test
    public void colorfulHasNightBackgroundAfterMaghribAndBothShow() throws Exception {
        clock(12);
        prayers(DAY);
        int day = shown(placeSized(Pray4x2ColorfulWidget.class, R.layout.pray_4x2_colorful_layout, 200));
        // Hour 23 is after Maghrib in DAY, so the widget switches to the night background; the
        // prayers are set again before the second widget is placed.
        clock(23);
        prayers(DAY);
        int id = placeSized(Pray4x2ColorfulWidget.class, R.layout.pray_4x2_colorful_layout, 200);
        assertEquals(colour(R.mipmap.bg_colorful_night), image(id, R.id.iv_bg));
        // By day over 4 times as bright as by night (the bare backgrounds: 9 times; under the full panel: 2).
        assertTrue(Color.luminance(day) > 4 * Color.luminance(shown(id)));
    }
}
