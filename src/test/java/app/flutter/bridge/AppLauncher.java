package app.flutter.bridge;

import android.content.Intent;

import com.example.wdiget.widget.Pray2x2Widget;

import java.util.Map;

import org.junit.Test;

/**
 * The start command (README), not a test: Robolectric starts MainActivity from the package
 * manager's launch intent (with -DnavToPath=… as a widget tap sets it), the stand-in Dart side
 * calls the channels, a Pray 2x2 widget is placed, and what comes back and what reaches Dart is
 * printed.
 */
public class AppLauncher extends AppHarness {
    @Test
    public void start() throws Exception {
        Intent intent = launchIntent();
        // The extra is added only when -DnavToPath is set. Without it the launch carries no
        // navToPath, and Dart is expected to get no navigateTo call.
        if (System.getProperty("navToPath") != null) intent.putExtra("navToPath", System.getProperty("navToPath"));
        System.out.println("launch: " + intent + " navToPath=" + intent.getStringExtra("navToPath"));
        launch(intent);
        System.out.println("started: " + activity.getClass().getName());
        System.out.println("Dart -> native_log i: " + call(LOG, "i", Map.of("tag", "dart", "message", "hello")));
        System.out.println("Dart -> hasPrayWidget: " + call(WIDGET, "hasPrayWidget", null));
        // hasPrayWidget answers false before this placement and true after it, so the two calls
        // around it show the change.
        place(Pray2x2Widget.class, R.layout.pray_2x2_layout);
        System.out.println("(a Pray 2x2 widget is placed)");
        System.out.println("Dart -> hasPrayWidget: " + call(WIDGET, "hasPrayWidget", null));
        System.out.println("Dart -> hasStudyWidget: " + call(WIDGET, "hasStudyWidget", null));
        System.out.println("Dart -> updateLocation: " + call(WIDGET, "updateLocation", "Mecca"));
        // openQibla has no handler on this channel, so it comes back notImplemented.
        System.out.println("Dart -> openQibla: " + call(WIDGET, "openQibla", null));
        System.out.println("reached Dart: " + toDart);
    }
}
