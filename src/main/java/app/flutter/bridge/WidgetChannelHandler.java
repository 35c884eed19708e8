/*
 * Connects Dart with home-screen widget management over one method channel. Incoming calls are
 * dispatched to WidgetManager, and widget-enabled events and navigation requests are sent back to
 * Dart. setupChannel must run before navigateTo or notifyFlutterWidgetEnabled, because both use
 * the channel field it assigns. Outgoing calls run on the main thread: through the Activity when
 * the context is one, otherwise through a main-looper Handler.
 */
package app.flutter.bridge;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import android.content.Context;
import android.util.Log;

import com.example.wdiget.widget.WidgetEnum;
import com.example.wdiget.widget.manager.WidgetManager;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.Collections;
import java.util.Map;

import kotlin.Unit;

public final class WidgetChannelHandler {
    public final Context context;
    public final String tag = "WidgetMethodChannel";
    
    /**
     * Assigned only in setupChannel and null until then.
     */
    public MethodChannel channel;
    
    // 通道名与方法名
    public final String CHANNEL_NAME = "com.quran.teacher.name/widget";
    public final String WIDGET_ENABLED_METHOD = "onWidgetEnabled";
    
    public WidgetChannelHandler(Context context) {
        this.context = context;
    }

    // ===================== 主初始化 =====================
    public void setupChannel(FlutterEngine flutterEngine) {
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_NAME);
        // 注册方法调用处理器
        channel.setMethodCallHandler((call, result) -> {
            handleMethodCall(call, result);
        });


        // Each widget event WidgetManager reports is forwarded to Dart. The lambda returns
        // Unit.INSTANCE because the listener's type returns Kotlin Unit.
        WidgetManager.INSTANCE.setListener((widget) -> {
            notifyFlutterWidgetEnabled(widget);
            return Unit.INSTANCE;
        });
        
        Log.d(tag, "Widget方法通道已注册");
    }
    
    // ===================== 方法调用处理 =====================
    public void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        try {
            // A null method name becomes an empty string, which falls to default and answers
            // notImplemented.
            switch (call.method != null ? call.method : "") {
                case "hasStudyWidget":
                    boolean studyEnabled = WidgetManager.INSTANCE.isStudyEnable(context);
                    result.success(studyEnabled);
                    break;
                case "updateStudyWidget":
                    Object args = call.arguments;
                    // With map arguments, a missing or non-Integer progress becomes 0 and total
                    // becomes 50, so {progress: 12} updates with 12 of 50. Any other argument
                    // shape, null included, uses the no-argument updateStudy.
                    if (args instanceof Map) {
                        Object progressArg = ((Map<?, ?>) args).get("progress");
                        int progress = progressArg instanceof Integer ? (Integer) progressArg : 0;
                        Object totalArg = ((Map<?, ?>) args).get("total");
                        int total = totalArg instanceof Integer ? (Integer) totalArg : 50;
                        WidgetManager.INSTANCE.updateStudy(context,progress, total);
                    }else{
                        WidgetManager.INSTANCE.updateStudy(context);
                    }


                    result.success(true);
                    break;

                case "hasPrayWidget":
                    boolean prayEnabled = WidgetManager.INSTANCE.isPrayEnable(context);
                    result.success(prayEnabled);
                    break;
                case "updatePrayWidget":
                    WidgetManager.INSTANCE.updatePrayOnce(context);
                    result.success(true);
                    break;
                case "startPrayWidgetUpdates":
                    WidgetManager.INSTANCE.checkPrayWork(context);
                    result.success(true);
                    break;
                case "stopPrayWidgetUpdates":
                    WidgetManager.INSTANCE.stopPrayUpdates(context);
                    result.success(true);
                    break;
                case "updateLocation":
                    // Non-string arguments, including null, are sent as "N/A".
                    String location = call.arguments instanceof String ? (String) call.arguments : null;
                    WidgetManager.INSTANCE.updateLocation(context, location != null ? location : "N/A");
                    result.success(true);
                    break;
                default:
                    result.notImplemented();
            }
        } catch (Exception e) {
            Log.e(tag, "处理Widget方法调用出错", e);
            result.error("WIDGET_ERROR", e.getMessage(), null);
        }
    }
    
    // ===================== 公共方法 =====================
    
    /**
     * 导航到指定页面
     * @param path 页面路径
     */
    public void navigateTo(String path) {
        // The invocation runs later on the main thread, so a failure there can only be logged; the
        // caller has already returned.
        runOnUiThread(context,() -> {
            try {
                channel.invokeMethod("navigateTo", java.util.Collections.singletonMap("path", path));
                Log.d(tag, "已发送导航请求到 Flutter: " + path);
            } catch (Exception e) {
                Log.e(tag, "发送导航请求失败: " + e.getMessage());
            }
            return Unit.INSTANCE;
        });
    }

    // ===================== Widget事件通知 =====================
    public void notifyFlutterWidgetEnabled(WidgetEnum widget) {
        String widgetType;
        // Only Study2x2 maps to "study"; every other WidgetEnum value is reported as "pray".
        switch (widget) {
            case Study2x2:
                widgetType = "study";
                break;
            default:
                widgetType = "pray";
        }
        
        Map<String, Object> params = Collections.singletonMap("widgetType", widgetType);
        
        runOnUiThread(context, () -> {
            channel.invokeMethod(WIDGET_ENABLED_METHOD, params);
            return Unit.INSTANCE;
        });
        
        // This log runs at once, possibly before the posted invocation has been sent.
        Log.d(tag, "通知Flutter挂件已启用: " + widgetType);
    }
    
    // ===================== 辅助方法 =====================
    public void runOnUiThread(Context context, kotlin.jvm.functions.Function0<Unit> action) {
        // Activity.runOnUiThread runs the action at once when already on the UI thread. Other
        // contexts always post to the main looper, so there the action runs afterward even when
        // called from the main thread.
        if (context instanceof android.app.Activity) {
            ((android.app.Activity) context).runOnUiThread(() -> {
                action.invoke();
            });
        } else {
            android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
            mainHandler.post(() -> {
                action.invoke();
            });
        }
    }
}
