/*
 * Writes log calls sent from Dart over a method channel to Android's Log, picking the level from
 * the call's method name. register installs handleLog on the engine's binary messenger, and
 * handleLog replies success with null for any method name.
 */
package app.flutter.bridge;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

public final class NativeLogChannel {
    public static final NativeLogChannel INSTANCE = new NativeLogChannel();

    public final void register(FlutterEngine flutterEngine) {
        MethodChannel channel = new MethodChannel(
            flutterEngine.getDartExecutor().getBinaryMessenger(),
            "com.munabook/native_log"
        );
        channel.setMethodCallHandler((call, result) -> handleLog(call, result));
    }

    public static void handleLog(MethodCall call, MethodChannel.Result result) {
        String tag = call.argument("tag");
        // A missing tag logs under "global", and a missing message logs as an empty string.
        if (tag == null) tag = "global";
        String message = call.argument("message");
        if (message == null) message = "";

        // A null or unrecognised method name matches no case, so nothing is logged, but the call
        // still succeeds below.
        switch (call.method != null ? call.method : "") {
            case "v":
                Log.v(tag, message);
                break;
            case "d":
                Log.d(tag, message);
                break;
            case "i":
                Log.i(tag, message);
                break;
            case "w":
                Log.w(tag, message);
                break;
            case "e":
                Log.e(tag, message);
                break;
        }

        result.success(null);
    }
}
