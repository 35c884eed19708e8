/*
 * Sets up the Flutter engine for the app: after the default setup it registers the widget channel
 * and the native log channel on this engine.
 */
package app.flutter.bridge;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

public class MainActivity extends FlutterActivity {
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        WidgetChannelHandler widgetChannel = new WidgetChannelHandler(this);
        widgetChannel.setupChannel(flutterEngine);
        NativeLogChannel.INSTANCE.register(flutterEngine);
        String path = getIntent().getStringExtra("navToPath");
        // navigateTo runs only after setupChannel has been called on this engine. Without the
        // navToPath extra, no navigation is requested.
        if (path != null) widgetChannel.navigateTo(path);
    }
}
