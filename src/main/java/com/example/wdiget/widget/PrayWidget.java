/*
 * Base provider for the prayer-time widgets: on first enable it registers the concrete subclass
 * with the shared WidgetManager singleton, asks it to check the periodic work, and refreshes every
 * existing instance. Each system update is handed to WidgetManager.updatePrayOnce together with
 * the value of getType. The onPrayUpdate, onLocationUpdate and onSizeChanged hooks are empty here,
 * so a subclass overrides the ones it needs. Resize events reach onSizeChanged through
 * onAppWidgetOptionsChanged.
 */
package com.example.wdiget.widget;

import kotlin.text.StringsKt;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SizeF;
import android.widget.RemoteViews;

import com.example.wdiget.widget.manager.WidgetManager;
import com.example.wdiget.widget.mode.PrayUpdateResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

abstract public class PrayWidget extends AppWidgetProvider {

    final private String TAG = getClass().getSimpleName();

    /**
     * Always Pray2x2 here; getType is not final, so a subclass can report another WidgetEnum, and
     * that value is what updatePrayOnce receives.
     */
    private final WidgetEnum type = WidgetEnum.Pray2x2;

    public void onPrayUpdate(Context context, RemoteViews views, PrayUpdateResult data) {

    }

    public void onPrayUpdate(Context context, RemoteViews views, PrayUpdateResult data, int appWidgetId, float width, float height) {

    }

    public void onLocationUpdate() {

    }

    public WidgetEnum getType() {
        return type;
    }

    public final boolean nowIsDay(PrayUpdateResult data) {
        // Today's Sunrise time, or 0 when the list has no Sunrise entry; the stream runs twice,
        // once to test for the entry and once to read it.
        int sunrise = data.getToday().stream().filter(it -> it.getPrayType() == PrayType.Sunrise).findFirst().orElse(null) != null ? data.getToday().stream().filter(it -> it.getPrayType() == PrayType.Sunrise).findFirst().orElse(null).getHhmmSum() : 0;
        // Maghrib also falls back to 0, which makes now < maghrib false, so without a Maghrib
        // entry the method returns false.
        int maghrib = data.getToday().stream().filter(it -> it.getPrayType() == PrayType.Maghrib).findFirst().orElse(null) != null ? data.getToday().stream().filter(it -> it.getPrayType() == PrayType.Maghrib).findFirst().orElse(null).getHhmmSum() : 0;
        String hhmm = new SimpleDateFormat("HH:mm").format(new Date());
        List<Integer> split = StringsKt.split(hhmm, new String[]{":"}, false, 0).stream().map(Integer::parseInt).toList();
        // Current time as minutes since midnight in the device time zone, e.g. 13:45 gives 825,
        // which with Sunrise 360 and Maghrib 1110 is day; Sunrise itself counts as day and Maghrib
        // as night.
        int now = split.size() == 2 ? split.get(0) * 60 + split.get(1) : 0;
        return sunrise <= now && now < maghrib;
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // getClass() is the runtime subclass, so the concrete widget class is registered here and
        // looked up below, not PrayWidget.
        WidgetManager.INSTANCE.onWidgetEnable(getClass());
        WidgetManager.INSTANCE.checkPrayWork(context);

        Log.d(TAG, "挂件已启用");

        // 立即触发更新
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));

        WidgetManager.INSTANCE.updatePrayOnce(context, getType(), appWidgetManager, widgetIds);
    }

    public void onSizeChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int width, int height) {

    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        if (context == null) return;
        if (appWidgetManager == null) return;
        if (newOptions == null) return;
        // Only the first entry of the reported size list is used, truncated to whole units; a null
        // at any step ends the call without effect.
        List<SizeF> mSizes = newOptions.getParcelableArrayList(AppWidgetManager.OPTION_APPWIDGET_SIZES);
        if (mSizes == null) return;
        SizeF mSize = kotlin.collections.CollectionsKt.firstOrNull(mSizes);
        if (mSize == null) return;
        onSizeChanged(context, appWidgetManager, appWidgetId, (int) mSize.getWidth(), (int) mSize.getHeight());
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Log.d(TAG, "挂件已禁用");
        // The job is shared: it stops only when no pray or study widget is left.
        if (!WidgetManager.INSTANCE.isPrayEnable(context)
                && !WidgetManager.INSTANCE.isStudyEnable(context)) {
            WidgetManager.INSTANCE.stopPrayUpdates(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.d(TAG, "挂件正在更新");

        // Only the ids the system passed are refreshed here, whereas onEnabled looks up every id
        // of the class.
        WidgetManager.INSTANCE.updatePrayOnce(context, getType(), appWidgetManager, appWidgetIds);
    }


}
