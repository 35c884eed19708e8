/*
 * Follows the periodic prayer update job as widgets are placed, removed and stopped, with the
 * clock at hour 12 and a logged-in user. Runs are counted from the log, since each run writes a
 * message under the PrayWorker tag, and idleFor moves time forward so that any runs due in that
 * span happen.
 */
package app.flutter.bridge;

import static org.junit.Assert.assertEquals;

import com.example.wdiget.widget.Pray2x2Widget;
import com.example.wdiget.widget.Study2x2Widget;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The periodic job, run by the WorkManager stand-in on the main looper. */
public class PrayWorkerTest extends AppHarness {
    @Before
    public void start() throws Exception {
        clock(12);
        login(true);
        prayers(DAY);
        launch(launchIntent());
    }

    /**
     * Counts the log lines under a tag whose message starts with the given text, so any detail
     * appended after that text does not matter.
     */
    static long logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.startsWith(message)).count();
    }

    static long jobRuns() {
        return logged("PrayWorker", "执行祈祷挂件更新任务");
    }

    @Test
    public void enablingSchedulesTheJobWhichRefreshesEvery15MinutesUntilStopped() throws Exception {
        int id = place(Pray2x2Widget.class, R.layout.pray_2x2_layout);
        assertEquals(List.of("onWidgetEnabled {widgetType=pray}"), toDart);
        // Placing the first widget runs the job once straight away.
        assertEquals(1, jobRuns());
        assertEquals("success true", call(WIDGET, "startPrayWidgetUpdates", null)); // KEEP
        prayers("Dhuhr 12:20", "Asr 15:45");
        // New data is only seen when the next run comes, 15 minutes later.
        idleFor(Duration.ofMinutes(15));
        assertEquals(2, jobRuns());
        assertEquals("12:20", text(id, R.id.tv_current_prayer_time));
        assertEquals("success true", call(WIDGET, "stopPrayWidgetUpdates", null));
        prayers("Dhuhr 12:40", "Asr 15:45");
        // After stopping, 30 minutes pass with no run, and the widget keeps the old time.
        idleFor(Duration.ofMinutes(30));
        assertEquals(2, jobRuns());
        assertEquals("12:20", text(id, R.id.tv_current_prayer_time));
    }

    @Test
    public void removingOneKindKeepsTheJobUntilNoWidgetIsLeft() throws Exception {
        int study = place(Study2x2Widget.class, R.layout.study_2x2_layout);
        int pray = place(Pray2x2Widget.class, R.layout.pray_2x2_layout);
        long runs = jobRuns();
        // While a pray widget is left, the job keeps running after the study widget is removed.
        removeLast(study);
        idleFor(Duration.ofMinutes(15));
        assertEquals(runs + 1, jobRuns());
        removeLast(pray);
        idleFor(Duration.ofMinutes(30));
        assertEquals(runs + 1, jobRuns());
    }

    @Test
    public void aFailedUpdateIsRetriedAfterTheBackoff() throws Exception {
        // Truncated JSON makes the first run fail; the test expects a rerun within 30 seconds that
        // picks up the good data set just after.
        cacheFile("widget_prayer_times.json", "[{\"name\":");
        int id = place(Pray2x2Widget.class, R.layout.pray_2x2_layout);
        assertEquals(1, jobRuns());
        prayers(DAY);
        idleFor(Duration.ofSeconds(30));
        assertEquals(2, jobRuns());
        assertEquals("Dhuhr", text(id, R.id.tv_current_prayer));
    }

    @Test
    public void aStudyWidgetTellsDartStudyAndTheJobRefreshesIt() throws Exception {
        place(Study2x2Widget.class, R.layout.study_2x2_layout);
        assertEquals(List.of("onWidgetEnabled {widgetType=study}"), toDart);
        long updates = logged("Study2x2Widget", "已响应更新广播");
        idleFor(Duration.ofMinutes(15));
        assertEquals(updates + 1, logged("Study2x2Widget", "已响应更新广播"));
    }
}
