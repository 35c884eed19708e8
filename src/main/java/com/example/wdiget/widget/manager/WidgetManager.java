/*
 * Single shared entry point for the app's home-screen widgets. It schedules and cancels the
 * periodic WorkManager job that runs PrayWorker. It asks widget providers to redraw by sending
 * ACTION_APPWIDGET_UPDATE broadcasts, and it stores or reads the data those widgets show. Study
 * progress and the location string live in the private SharedPreferences file "widget_sp", while
 * prayer data and login state are read from JSON files in the cache directory. Writers call
 * commit() before broadcasting, and a static listener receives the widget type whenever
 * onWidgetEnable matches a provider class.
 */
package com.example.wdiget.widget.manager;

import kotlin.jvm.functions.Function1;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.example.wdiget.widget.Study2x2Widget;
import com.example.wdiget.widget.WidgetEnum;
import com.example.wdiget.widget.mode.Study;
import com.example.wdiget.widget.work.PrayWorker;
import com.example.wdiget.widget.work.PrayWorkerImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

public final class WidgetManager {
    /**
     * Unique work name shared by checkPrayWork and stopPrayUpdates; both must use the same value
     * so that cancelling reaches the job that was enqueued.
     */
    private static final String PRAY_WIDGET_UPDATE_WORK = "pray_widget_update_work";
    private static final String TAG = "PrayWorker";
    /**
     * Held statically, so one callback serves the whole process; while it is null, onWidgetEnable
     * finds the type and does nothing more.
     */
    private static Function1<? super WidgetEnum, kotlin.Unit> listener;
    public static final WidgetManager INSTANCE = new WidgetManager();

    private WidgetManager() {}

    public final void checkPrayWork(Context context) {
        // NOT_REQUIRED lets the job run with or without network connectivity.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(androidx.work.NetworkType.NOT_REQUIRED)
                .build();

        // 15 minutes is the shortest period WorkManager accepts for periodic work.
        PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(PrayWorker.class, 15L, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .build();

        // KEEP leaves an already enqueued job with this name untouched and drops this request, so
        // repeated calls neither reset the schedule nor add duplicates.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                PRAY_WIDGET_UPDATE_WORK,
                ExistingPeriodicWorkPolicy.KEEP,
                workRequest
        );

        Log.d(TAG, "已启动祈祷挂件周期性更新任务");
    }

    public final void stopPrayUpdates(Context context) {
        // Cancels by the unique name used in checkPrayWork; if no such job is enqueued, the call
        // has no effect.
        WorkManager.getInstance(context).cancelUniqueWork(PRAY_WIDGET_UPDATE_WORK);
    }

    public final void updatePrayOnce(
            Context context,
            WidgetEnum e,
            AppWidgetManager appWidgetManager,
            int[] appWidgetIds
    ) {
        // Runs the update directly on the calling thread instead of through WorkManager; the
        // boolean result of update is discarded, so a failure here is neither retried nor
        // reported.
        new PrayWorkerImpl(context).update(e, appWidgetManager, appWidgetIds);
        Log.d(TAG, "已触发祈祷挂件立即更新");
    }

    public final void updatePrayOnce(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Only types whose isPray() is true get a broadcast, and each provider class receives the
        // ids of its own placed instances.
        for (WidgetEnum e : WidgetEnum.values()) {
            if (!e.isPray()) {
                continue;
            }
            // When no instance of a type is placed, this is an empty array and the broadcast is
            // still sent.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                    new ComponentName(
                            context,
                            e.getClz()
                    )
            );
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // Setting the component makes the broadcast explicit, so only this provider class
            // receives it rather than every receiver listening for the action.
            intent.setComponent(new ComponentName(context, e.getClz()));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            context.sendBroadcast(intent);
            Log.d(TAG, "已发送祈祷小部件更新广播，小部件将会自动更新数据");
        }
    }

    public final void updateStudy(Context context, int count, int target) {
        // Save first: commit() writes synchronously, so the record is stored before the broadcast
        // asks the widget to refresh.
        saveStudy(context, count, target);
        updateStudy(context);
    }

    public final void updateStudy(Context context) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setComponent(new ComponentName(context, Study2x2Widget.class));
        intent.putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_IDS,
                AppWidgetManager.getInstance(context).getAppWidgetIds(
                        new ComponentName(context, Study2x2Widget.class)
                )
        );
        context.sendBroadcast(intent);
        Log.d(TAG, "已发送学习小部件更新广播，小部件将从SharedPreferences读取最新数据");
    }

    public final void updateLocation(Context context, String json) {
        // commit() blocks until the value is written, so the broadcasts below run only after the
        // new location is stored.
        context
                .getSharedPreferences("widget_sp", Context.MODE_PRIVATE)
                .edit()
                .putString("__location", json)
                .commit();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // This list is fixed, while updatePrayOnce filters by isPray(), so a new pray widget type
        // that shows the location must be added here as well.
        WidgetEnum[] prayWidgets = new WidgetEnum[]{
                WidgetEnum.Pray2x2,
                WidgetEnum.Pray4x2Pure,
                WidgetEnum.Pray4x2Colorful,
                WidgetEnum.PrayRuler,
        };
        for (WidgetEnum e : prayWidgets) {
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                    new ComponentName(
                            context,
                            e.getClz()
                    )
            );
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.setComponent(new ComponentName(context, e.getClz()));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            context.sendBroadcast(intent);
            Log.d(TAG, "已发送祈祷小部件更新广播，小部件将会自动更新数据");
        }
    }

    /**
     * Finds the first type whose provider class is the very same Class object as clz; an unknown
     * class or an unset listener makes the call a no-op.
     */
    public final void onWidgetEnable(Class<?> clz) {
        WidgetEnum found = null;
        for (WidgetEnum e : WidgetEnum.values()) {
            if (e.getClz() == clz) {
                found = e;
                break;
            }
        }
        if (found == null) {
            return;
        }
        // Read into a local so that a concurrent setListener(null) between the check and the call
        // cannot lead to invoking null.
        Function1 current = listener;
        if (current != null) {
            current.invoke(found);
        }
    }

    public final String getLocation(Context context) {
        String location = context
                .getSharedPreferences("widget_sp", Context.MODE_PRIVATE)
                .getString("__location", "N/A");
        // Falls back to "N/A" both when the key is absent and if getString yields null.
        return location != null ? location : "N/A";
    }

    /**
     * Returns the whole text of widget_prayer_times.json from the cache directory. It returns an
     * empty string when the file is missing, empty or unreadable, so callers cannot tell these
     * cases apart.
     */
    public final String getPrayData(Context context) {
        try {
            File cacheDir = context.getCacheDir();
            File cacheFile = new File(cacheDir, "widget_prayer_times.json");
            Log.e(TAG, "读取文件: " + cacheFile.getAbsolutePath());
            if (cacheFile.exists()) {
                // InputStreamReader without a charset decodes with the platform default, which is
                // UTF-8 on Android; try-with-resources closes both streams.
                try (FileInputStream fis = new FileInputStream(cacheFile);
                     InputStreamReader isr = new InputStreamReader(fis)) {
                    String result = kotlin.io.TextStreamsKt.readText(isr);
                    if (result.length() > 0) {
                        Log.d(TAG, "成功从文件读取祈祷数据->" + result);
                        return result;
                    }
                }
            }
            return "";
        } catch (Exception e) {
            Log.e(TAG, "读取祈祷数据错误: " + e.getMessage());
            return "";
        }
    }

    public final Study getStudy(Context context) {
        String json = context
                .getSharedPreferences("widget_sp", Context.MODE_PRIVATE)
                .getString("__study", "");
        // No saved record yields a fresh default Study.
        if (json == null || json.length() == 0) {
            return new Study();
        }
        try {
            // If the stored JSON is the literal null, fromJson returns null and getTime() throws;
            // the catch below turns that, and any parse error, into a fresh Study.
            Study study = new com.google.gson.Gson().fromJson(json, Study.class);
            Calendar today = Calendar.getInstance();
            Calendar timeForJson = Calendar.getInstance();
            // Compares year, month and day of month in the device's default time zone. For
            // example, a record saved at 23:50 yesterday fails the check at 00:10 today, so
            // progress starts again from a fresh Study.
            timeForJson.setTimeInMillis(study.getTime());
            // 只有当天的记录有效，否则重置
            if (today.get(Calendar.YEAR) == timeForJson.get(Calendar.YEAR)
                    && today.get(Calendar.MONTH) == timeForJson.get(Calendar.MONTH)
                    && today.get(Calendar.DATE) == timeForJson.get(Calendar.DATE)) {
                return study;
            }
            return new Study();
        } catch (Exception e) {
            e.printStackTrace();
            return new Study();
        }
    }

    /**
     * True only when login_data.json exists, parses as a JSON object and holds an accessToken that
     * is a non-empty string. Any read or parse failure, including JSON that parses to a null map,
     * gives false.
     */
    public final boolean isLogin(
            Context context
    ) {
        try {
            File cacheFile = new File(context.getCacheDir(), "login_data.json");
            if (cacheFile.exists()) {
                try (FileInputStream fis = new FileInputStream(cacheFile);
                     InputStreamReader isr = new InputStreamReader(fis)) {
                    String result = kotlin.io.TextStreamsKt.readText(isr);
                    if (result != null && result.length() != 0) {
                        // The TypeToken subclass carries the Map<String, ?> generic type to Gson,
                        // which a plain Map.class could not express.
                        Type type = new LoginMapType().getType();
                        Map jsonMap = new com.google.gson.Gson().fromJson(result, type);
                        Object accessToken = jsonMap.get("accessToken");
                        // A token stored as a number, boolean or nested object fails the
                        // instanceof check and counts as not logged in.
                        return accessToken instanceof String && ((String) accessToken).length() > 0;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean isPrayEnable(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        for (WidgetEnum e : WidgetEnum.values()) {
            // Skips only Study2x2 rather than testing isPray(), so every other type counts here.
            // The loop returns true at the first type with a placed instance.
            if (e == WidgetEnum.Study2x2) {
                continue;
            }
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                    new ComponentName(
                            context,
                            e.getClz()
                    )
            );
            if (appWidgetIds.length != 0) {
                return true;
            }
        }
        return false;
    }

    public final boolean isStudyEnable(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                new ComponentName(
                        context,
                        WidgetEnum.Study2x2.getClz()
                )
        );
        // True when at least one Study2x2 instance is placed on a home screen.
        return appWidgetIds.length != 0;
    }

    public final void saveStudy(Context context, int count, int target) {
        // The timestamp is the save time, which getStudy compares with the current day to discard
        // progress from earlier days.
        String json = new com.google.gson.Gson().toJson(
                new Study(count, target, System.currentTimeMillis())
        );
        context
                .getSharedPreferences("widget_sp", Context.MODE_PRIVATE).edit().putString(
                        "__study",
                        json
                ).commit();
    }

    public final Function1<? super WidgetEnum, kotlin.Unit> getListener() {
        return listener;
    }

    /**
     * 注入的监听
     */
    public final void setListener(Function1<? super WidgetEnum, kotlin.Unit> listener) {
        // Replaces any earlier listener; passing null stops onWidgetEnable from notifying anyone.
        WidgetManager.listener = listener;
    }
}
