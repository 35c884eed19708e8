/*
 * Stand-in for the Flutter engine's DartExecutor. The app's Dart side is absent, so this
 * in-process messenger is both ends: native code registers method handlers per channel, and the
 * stand-in "Dart side" (callNative, setDartMethodCallHandler) calls them or receives invokeMethod.
 */
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> nativeHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();
    private final Map<String, List<Runnable>> pending = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) nativeHandlers.remove(channel);
        else nativeHandlers.put(channel, handler);
    }

    @Override
    public void invokeDart(String channel, MethodCall call, MethodChannel.Result result) {
        // Flutter answers a call on an unheard Dart channel with notImplemented; this stub holds
        // it until a listener comes.
        MethodChannel.MethodCallHandler handler = dartHandlers.get(channel);
        // A call reaching a channel that Dart doesn't listen on yet waits for its listener.
        if (handler == null) pending.computeIfAbsent(channel, c -> new ArrayList<>()).add(() -> invokeDart(channel, call, result));
        else dispatch(handler, call, result);
    }

    /** The Dart side listens on a channel, as Dart's setMethodCallHandler does. */
    public void setDartMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
        List<Runnable> waiting = pending.remove(channel);
        if (waiting != null) waiting.forEach(Runnable::run);
    }

    /**
     * The Dart side calls a method on a channel, as Dart's invokeMethod does; a handler's
     * RuntimeException is answered with an error reply ("error", the exception's message).
     */
    public void callNative(String channel, String method, Object arguments, MethodChannel.Result result) {
        try {
            dispatch(nativeHandlers.get(channel), new MethodCall(method, arguments), result);
        } catch (RuntimeException e) {
            // Flutter also sends the stack trace as details; null here.
            result.error("error", e.getMessage(), null);
        }
    }

    private static void dispatch(MethodChannel.MethodCallHandler handler, MethodCall call,
                                 MethodChannel.Result result) {
        if (handler != null) {
            handler.onMethodCall(call, result);
        } else if (result != null) {
            result.notImplemented();
        }
    }
}
