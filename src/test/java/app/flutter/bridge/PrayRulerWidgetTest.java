/*
 * Draws the ruler widget at a chosen hour and inspects single pixels of the bitmap it puts into
 * iv_bg. The pixels checked imply 75 px per hour around the middle column. At 12:00, for example,
 * Dhuhr at 12:30 sits 37 px to the right at x 337, and 10:00 sits 150 px to the left at x 150, so
 * the 600 px width spans four hours either side of now.
 */
package app.flutter.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.example.wdiget.widget.Pray4x2RulerWidget;

import org.junit.Before;
import org.junit.Test;

/** A 200 x 100 widget draws a 600 x 300 timeline: now at x 300, the ground line at y 219. */
public class PrayRulerWidgetTest extends AppHarness {
    int id;

    @Before
    public void start() throws Exception {
        login(true);
        launch(launchIntent());
    }

    /**
     * Sets the clock and the data before placing, sizes the widget to 200 x 100 and redraws it,
     * then pulls out the bitmap; the widget id is kept in a field for later checks.
     */
    Bitmap ruler(int hour) throws Exception {
        clock(hour);
        prayers(DAY);
        id = place(Pray4x2RulerWidget.class, R.layout.pray_4x2_ruler_layout);
        resize(id, 200, 100);
        call(WIDGET, "updatePrayWidget", null);
        return ((BitmapDrawable) this.<ImageView>view(id, R.id.iv_bg).getDrawable()).getBitmap();
    }

    /**
     * Gives the solid fill colour of a shape drawable, used to match the pixel of the sun or moon
     * icon.
     */
    int iconColour(int res) {
        return ((GradientDrawable) app.getDrawable(res)).getColor().getDefaultColor();
    }

    static boolean nowLineHas(Bitmap bitmap, int colour) {
        // Scans the now column only above the ground line, where the marker line runs.
        for (int y = 140; y < 219; y++) if (bitmap.getPixel(300, y) == colour) return true;
        return false;
    }

    @Test
    public void noonShowsTheSunOrangeNowLineAndThePrayersAroundNow() throws Exception {
        Bitmap bitmap = ruler(12);
        assertEquals(600, bitmap.getWidth());
        assertEquals(300, bitmap.getHeight());
        assertEquals(colour(R.drawable.bg_ruler_day), bitmap.getPixel(300, 30));
        assertEquals(iconColour(R.drawable.svg_day), bitmap.getPixel(300, 105));
        assertTrue(nowLineHas(bitmap, 0xFFFF9B00));
        assertEquals(Color.WHITE, bitmap.getPixel(337, 226)); // Dhuhr 12:30
        assertEquals(Color.BLACK, bitmap.getPixel(150, 226)); // 10:00, no prayer
    }

    @Test
    public void nightShowsTheMoonWhiteNowLineAndPrayersPastMidnightAndInTheEvening() throws Exception {
        Bitmap bitmap = ruler(2);
        assertEquals(colour(R.drawable.bg_ruler_night), bitmap.getPixel(300, 30));
        assertEquals(iconColour(R.drawable.svg_night), bitmap.getPixel(300, 105));
        assertTrue(nowLineHas(bitmap, Color.WHITE));
        // At 02:00, Fajr at 04:30 is 2.5 hours ahead: 300 + 2.5 × 75 = 487.
        assertEquals(Color.WHITE, bitmap.getPixel(487, 226)); // Fajr 04:30

        // At 22:00 the background and the moon are still the night ones.
        Bitmap evening = ruler(22);
        assertEquals(colour(R.drawable.bg_ruler_night), evening.getPixel(300, 30));
        assertEquals(iconColour(R.drawable.svg_night), evening.getPixel(300, 105));
        assertTrue(nowLineHas(evening, Color.WHITE));
    }

    @Test
    public void loggedOutShowsTheNoticeInsteadOfTheTimeline() throws Exception {
        ruler(12);
        login(false);
        call(WIDGET, "updatePrayWidget", null);
        assertEquals(View.VISIBLE, visibility(id, R.id.tv_notlogin));
        assertEquals(View.INVISIBLE, visibility(id, R.id.iv_bg));
    }
}
