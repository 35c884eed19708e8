/*
 * Stand-in for the Flutter embedding's FlutterActivity (the Flutter engine is a host program that
 * no registry serves). It creates its engine and hands it to configureFlutterEngine, as the real
 * activity does, so the app's plug-in code runs; no Dart code runs.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    /**
     * Empty here; Flutter's default registers the generated plug-ins.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
