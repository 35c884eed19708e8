/*
 * Sends each log level over the log channel and reads Robolectric's captured log to see the
 * Android priority, the tag used and what is dropped.
 */
package app.flutter.bridge;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class NativeLogChannelTest extends AppHarness {
    @Test
    public void levelsLogUnderTheTagAndOtherLevelsStillSucceed() throws Exception {
        launch(launchIntent());
        for (String level : new String[]{"v", "d", "i", "w", "e"}) {
            assertEquals("success null", call(LOG, level, Map.of("tag", "quran", "message", "m" + level)));
        }
        // The five calls above map one to one, in order, onto these priorities.
        assertEquals(List.of(Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR),
                ShadowLog.getLogsForTag("quran").stream().map(item -> item.type).toList());
        // Without a tag the message lands under the tag global.
        assertEquals("success null", call(LOG, "i", Map.of("message", "untagged")));
        assertEquals("untagged", ShadowLog.getLogsForTag("global").get(0).msg);
        // An unknown level still answers success but writes nothing.
        assertEquals("success null", call(LOG, "x", Map.of("tag", "other", "message", "lost")));
        assertEquals(List.of(), ShadowLog.getLogsForTag("other"));
    }
}
