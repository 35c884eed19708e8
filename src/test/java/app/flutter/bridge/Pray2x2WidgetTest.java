/*
 * Places the 2x2 prayer widget with the clock at hour 12 and a logged-in user, then reads the
 * texts and visibilities of that widget's views. Prayer data comes from prayers(...), from a cache
 * file or from nothing at all, and an updatePrayWidget call over the widget channel makes the
 * widget redraw after the data or the login changes.
 */
package app.flutter.bridge;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.example.wdiget.widget.Pray2x2Widget;

import org.junit.Before;
import org.junit.Test;

public class Pray2x2WidgetTest extends AppHarness {
    @Before
    public void start() throws Exception {
        clock(12);
        login(true);
        launch(launchIntent());
    }

    @Test
    public void showsLocationCurrentAndNextPrayer() throws Exception {
        // At 12:00 the nearest prayer is Dhuhr at 12:30, so it is shown as current and Asr as the
        // single next line; no location has been sent yet, hence N/A.
        prayers(DAY);
        int id = place(Pray2x2Widget.class, R.layout.pray_2x2_layout);
        assertEquals("N/A", text(id, R.id.tv_location));
        assertEquals("Dhuhr", text(id, R.id.tv_current_prayer));
        assertEquals("12:30", text(id, R.id.tv_current_prayer_time));
        assertEquals("next Asr 15:45", text(id, R.id.tv_next_1));
        assertEquals(View.GONE, visibility(id, R.id.tv_now_label));
        assertEquals(View.GONE, visibility(id, R.id.tv_notlogin));
    }

    @Test
    public void remindWindowShowsNowAndNextLabelsAndTheAppIcon() throws Exception {
        // The extra field on Dhuhr switches the widget to the layout with now and next labels and
        // the app icon, hiding the location and the one-line next text.
        prayers("Dhuhr 12:30 45", "Asr 15:45");
        int id = place(Pray2x2Widget.class, R.layout.pray_2x2_layout);
        assertEquals("Dhuhr", text(id, R.id.tv_current_prayer));
        assertEquals("Asr 15:45", text(id, R.id.tv_next_prayer));
        assertEquals(View.INVISIBLE, visibility(id, R.id.tv_location));
        for (int shown : new int[]{R.id.tv_now_label, R.id.tv_next_label, R.id.tv_next_prayer, R.id.iv_app_icon}) {
            assertEquals(View.VISIBLE, visibility(id, shown));
        }
        assertEquals(View.GONE, visibility(id, R.id.tv_next_1));
    }

    @Test
    public void missingOrEmptyDataShowsDashesAndLoggedOutTheNotice() throws Exception {
        int id = place(Pray2x2Widget.class, R.layout.pray_2x2_layout);
        assertEquals("-", text(id, R.id.tv_current_prayer));
        assertEquals("next - -", text(id, R.id.tv_next_1));
        // An empty cache file also redraws with dashes.
        cacheFile("widget_prayer_times.json", "");
        call(WIDGET, "updatePrayWidget", null);
        assertEquals("-", text(id, R.id.tv_current_prayer_time));
        login(false);
        call(WIDGET, "updatePrayWidget", null);
        assertEquals(View.VISIBLE, visibility(id, R.id.tv_notlogin));
    }
}
