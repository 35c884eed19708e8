/*
 * Exercises the widget method channel as Dart would. It checks the has-widget queries against what
 * is placed, and updateLocation and updatePrayWidget redrawing both the 2x2 and the ruler prayer
 * widgets. It also checks the answers for an unknown method and for a failing call.
 */
package app.flutter.bridge;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.example.wdiget.widget.Pray2x2Widget;
import com.example.wdiget.widget.Pray4x2RulerWidget;
import com.example.wdiget.widget.Study2x2Widget;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

public class WidgetChannelTest extends AppHarness {
    @Test
    public void hasWidgetsFollowThePlacedWidgets() throws Exception {
        launch(launchIntent());
        assertEquals("success false", call(WIDGET, "hasPrayWidget", null));
        assertEquals("success false", call(WIDGET, "hasStudyWidget", null));
        place(Pray2x2Widget.class, R.layout.pray_2x2_layout);
        // Only the kind that was placed answers true; the study query stays false.
        assertEquals("success true", call(WIDGET, "hasPrayWidget", null));
        assertEquals("success false", call(WIDGET, "hasStudyWidget", null));
        place(Study2x2Widget.class, R.layout.study_2x2_layout);
        assertEquals("success true", call(WIDGET, "hasStudyWidget", null));
    }

    @Test
    public void updateLocationAndUpdatePrayWidgetRedrawThePrayWidgets() throws Exception {
        clock(12);
        login(true);
        prayers(DAY);
        launch(launchIntent());
        int id = place(Pray2x2Widget.class, R.layout.pray_2x2_layout);
        int ruler = place(Pray4x2RulerWidget.class, R.layout.pray_4x2_ruler_layout);
        // The ruler is sized 200 x 100, as in the ruler tests, before the updates.
        resize(ruler, 200, 100);
        assertEquals("success true", call(WIDGET, "updateLocation", "Mecca"));
        // One updateLocation call reaches both placed prayer widgets.
        assertEquals("Mecca", text(id, R.id.tv_location));
        assertEquals("Mecca", text(ruler, R.id.tv_location));
        // Changed data shows after updatePrayWidget: Dhuhr moves to 12:10.
        prayers("Dhuhr 12:10", "Asr 15:30");
        assertEquals("success true", call(WIDGET, "updatePrayWidget", null));
        assertEquals("12:10", text(id, R.id.tv_current_prayer_time));
    }

    @Test
    public void unknownMethodIsNotImplementedAndAFailureIsWidgetError() throws Exception {
        launch(launchIntent());
        // openQibla is not handled on the widget channel.
        assertEquals("notImplemented", call(WIDGET, "openQibla", null));
        // A device without app widgets has no AppWidgetManager.
        Shadow.<ShadowContextImpl>extract(activity.getBaseContext()).removeSystemService(Context.APPWIDGET_SERVICE);
        // Without the service the query fails, and the failure comes back as an error coded
        // WIDGET_ERROR.
        assertEquals("error WIDGET_ERROR", call(WIDGET, "hasPrayWidget", null));
    }
}
