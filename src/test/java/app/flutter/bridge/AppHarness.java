package app.flutter.bridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.SizeF;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/** The app in its host: MainActivity, the stand-in Dart side, placed widgets and Dart's data files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppHarness {
    static final String WIDGET = "com.quran.teacher.name/widget";
    static final String LOG = "com.munabook/native_log";
    /** Today's prayers, "name hh:mm [minutes of reminder ahead]". */
    static final String[] DAY = {"Asr 15:45", "Fajr 04:30", "Isha 20:00", "Dhuhr 12:30", "Sunrise 06:00", "Maghrib 18:30"};

    final Application app = RuntimeEnvironment.getApplication();
    final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    /** What reached the Dart side: "method arguments". */
    final List<String> toDart = new ArrayList<>();
    MainActivity activity;
    /**
     * Taken when the harness is built, so restoreClock can undo clock(), which changes the zone
     * for the whole JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * Robolectric hands an explicit broadcast to each receiver whose filter takes its action;
     * Android hands it to the named receiver only. Each receiver is left reachable by name only.
     */
    @Before
    public void explicitBroadcastsReachTheNamedReceiverOnly() {
        // Copied first, since unregistering changes the list being walked.
        for (ShadowApplication.Wrapper wrapper : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            app.unregisterReceiver(receiver);
            // The only action is the receiver's class name, so just an intent with that action
            // reaches it.
            app.registerReceiver(receiver, new IntentFilter(receiver.getClass().getName()), Context.RECEIVER_EXPORTED);
        }
    }

    @After
    public void restoreClock() {
        TimeZone.setDefault(zone);
    }

    Intent launchIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the activity the intent names, the Dart side listening on both channels. */
    @SuppressWarnings("unchecked")
    void launch(Intent intent) throws ClassNotFoundException {
        // Needs an intent with a component; the cast below fails for any activity but
        // MainActivity.
        Class<? extends Activity> clz = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        activity = (MainActivity) Robolectric.buildActivity(clz, intent).setup().get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        for (String channel : new String[]{WIDGET, LOG}) {
            // Calls are only recorded as "method arguments"; Dart never answers them.
            dart.setDartMethodCallHandler(channel, (call, result) -> toDart.add(call.method + " " + call.arguments));
        }
    }

    /** The Dart side calls a method; the answer as "success value", "error CODE" or "notImplemented". */
    String call(String channel, String method, Object args) {
        // An array so the callback can write to it; it stays null if no answer comes while the
        // looper idles.
        String[] answer = {null};
        activity.getFlutterEngine().getDartExecutor().callNative(channel, method, args, new MethodChannel.Result() {
            public void success(Object result) { answer[0] = "success " + result; }
            public void error(String code, String message, Object details) { answer[0] = "error " + code; }
            public void notImplemented() { answer[0] = "notImplemented"; }
        });
        idle();
        return answer[0];
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The user places a widget on the home screen. */
    int place(Class<? extends AppWidgetProvider> provider, int layout) {
        int id = shadowOf(widgets).createWidget(provider, layout);
        idle();
        return id;
    }

    /** The user removes the last widget of its kind: the host forgets it and disables its provider. */
    void removeLast(int id) {
        AppWidgetProvider provider = shadowOf(widgets).getAppWidgetProviderFor(id);
        // Removing the entry from the shadow's private map is how the host forgets the widget; the
        // field name must match that shadow.
        ReflectionHelpers.<Map<Integer, ?>>getField(shadowOf(widgets), "widgetInfos").remove(id);
        // Sent straight to this provider rather than broadcast, so no other receiver sees it.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
    }

    /** The launcher reports the widget's size, as it does on a resize. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void resize(int id, float width, float height) {
        Bundle options = new Bundle();
        // One size in dp, in the list form of the size options.
        options.putParcelableArrayList(AppWidgetManager.OPTION_APPWIDGET_SIZES, (ArrayList) new ArrayList<>(List.of(new SizeF(width, height))));
        widgets.updateAppWidgetOptions(id, options);
    }

    <T extends View> T view(int widget, int id) {
        return shadowOf(widgets).getViewFor(widget).findViewById(id);
    }

    String text(int widget, int id) {
        return this.<TextView>view(widget, id).getText().toString();
    }

    int visibility(int widget, int id) {
        return view(widget, id).getVisibility();
    }

    /** The colour a placeholder drawable shows. */
    static int colour(Drawable drawable) {
        // Draws onto one pixel and reads it back, which only means something for a one-colour
        // drawable; real pixels need the native graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 1, 1);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(0, 0);
    }

    int colour(int drawableRes) {
        return colour(app.getDrawable(drawableRes));
    }

    int image(int widget, int id) {
        return colour(this.<ImageView>view(widget, id).getDrawable());
    }

    /** The device's clock reads hour:00 now (through its time zone). */
    void clock(int hour) {
        long day = 86_400_000L;
        // The offset is kept in [-12h, 12h). At 10:20 UTC with hour 15: 15:00 - 10:20 = 4:40, plus
        // 12:00 is 16:40, mod 24:00 stays 16:40, minus 12:00 gives +4:40, and 10:20 + 4:40 reads
        // 15:00.
        long offset = Math.floorMod(hour * 3_600_000L - System.currentTimeMillis() % day + day / 2, day) - day / 2;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
    }

    /** The Dart side leaves today's prayer times. */
    void prayers(String... prayers) throws IOException {
        // Formatted in the default zone, so call clock() first or "today" may be a day off.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        StringBuilder json = new StringBuilder("[");
        for (String prayer : prayers) {
            String[] p = prayer.split(" ");
            // "Asr 15:45" gives name Asr, prayType asr, 0 reminder minutes and fullTime "<today>
            // 15:45:00"; a third part sets the minutes.
            json.append(json.length() > 1 ? "," : "").append(String.format(
                    "{\"name\":\"%s\",\"aheadRemindMinutes\":%s,\"prayType\":\"%s\",\"dateStr\":\"%s\",\"day\":\"%s\",\"fullTime\":\"%s %s:00\"}",
                    p[0], p.length > 2 ? p[2] : "0", p[0].toLowerCase(), p[1], today, today, p[1]));
        }
        cacheFile("widget_prayer_times.json", json.append("]").toString());
    }

    /** The Dart side leaves the login state. */
    void login(boolean in) throws IOException {
        // Logged out is an empty token, not a missing key.
        cacheFile("login_data.json", "{\"accessToken\":\"" + (in ? "token" : "") + "\"}");
    }

    void cacheFile(String name, String content) throws IOException {
        // FileWriter replaces any earlier file of that name.
        try (FileWriter writer = new FileWriter(new File(app.getCacheDir(), name))) {
            writer.write(content);
        }
    }
}
