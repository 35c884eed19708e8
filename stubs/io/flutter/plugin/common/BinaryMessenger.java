/*
 * Stand-in for Flutter's BinaryMessenger: in process, method calls pass as objects, not bytes.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void invokeDart(String channel, MethodCall call, MethodChannel.Result result);
}
