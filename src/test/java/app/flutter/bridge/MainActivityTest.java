/*
 * Launches the activity through the harness and checks what reaches Dart: a navToPath extra
 * becomes one navigateTo call, a plain launch sends nothing, and both method channels answer once
 * launched.
 */
package app.flutter.bridge;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MainActivityTest extends AppHarness {
    @Test
    public void launchRegistersBothChannelsAndHandsNavToPathToDart() throws Exception {
        launch(launchIntent().putExtra("navToPath", "study"));
        assertEquals(List.of("navigateTo {path=study}"), toDart);
        // Answers come back as the result kind followed by its value.
        assertEquals("success false", call(WIDGET, "hasPrayWidget", null));
        assertEquals("success null", call(LOG, "i", Map.of("message", "started")));
    }

    @Test
    public void plainLaunchNavigatesNowhere() throws Exception {
        launch(launchIntent());
        assertEquals(List.of(), toDart);
    }
}
