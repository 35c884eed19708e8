/*
 * Places the 2x2 study widget for a logged-in user before each test and drives it through
 * updateStudyWidget on the widget channel. Progress and goal come from the map argument, or
 * otherwise from what is saved under __study in the widget_sp preferences.
 */
package app.flutter.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import com.example.wdiget.widget.Study2x2Widget;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class Study2x2WidgetTest extends AppHarness {
    int id;

    @Before
    public void start() throws Exception {
        login(true);
        launch(launchIntent());
        id = place(Study2x2Widget.class, R.layout.study_2x2_layout);
    }

    @Test
    public void showsTheSavedStudyAndATapOpensTheAppAtStudy() throws Exception {
        assertEquals("success true", call(WIDGET, "updateStudyWidget", Map.of("progress", 25, "total", 60)));
        assertEquals("25 min", text(id, R.id.tv_min));
        assertEquals("Goal 60 min", text(id, R.id.tv_total));
        assertEquals(colour(R.drawable.progress_6), image(id, R.id.iv_progress)); // 41 %
        // A tap on the widget starts an activity whose intent carries navToPath study.
        shadowOf(widgets).getViewFor(id).performClick();
        assertEquals("study", shadowOf(app).getNextStartedActivity().getStringExtra("navToPath"));
    }

    @Test
    public void studyOfAnotherDayIsEmptyAndANonMapArgumentOnlyRefreshes() throws Exception {
        app.getSharedPreferences("widget_sp", Context.MODE_PRIVATE).edit().putString("__study",
                "{\"progress\":30,\"total\":40,\"time\":" + (System.currentTimeMillis() - 86_400_000L) + "}").commit();
        // A string instead of a map is not applied; the widget only redraws from what is saved.
        assertEquals("success true", call(WIDGET, "updateStudyWidget", "30"));
        assertEquals("0 min", text(id, R.id.tv_min));
        assertEquals("Goal 10 min", text(id, R.id.tv_total));
        assertEquals(colour(R.drawable.progress_1), image(id, R.id.iv_progress));
    }

    @Test
    public void loggedOutShowsTheNotice() throws Exception {
        assertEquals(View.GONE, visibility(id, R.id.tv_notlogin));
        login(false);
        call(WIDGET, "updateStudyWidget", null);
        assertEquals(View.VISIBLE, visibility(id, R.id.tv_notlogin));
    }
}
