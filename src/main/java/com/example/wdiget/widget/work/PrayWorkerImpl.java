/*
 * Renders every placed widget of one kind in a single pass. load builds one PrayUpdateResult from
 * the stored prayer JSON, the clock, the location and the login state. update hands that same
 * result to one newly created widget instance for each id, then pushes the filled views. Widgets
 * that need bounds also get their current size; the others get only the data. Any exception ends
 * the pass, is logged, and makes update return false; ids drawn before the failure keep their new
 * views.
 */
package com.example.wdiget.widget.work;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SizeF;
import android.widget.RemoteViews;

import com.example.wdiget.widget.PrayWidget;
import com.example.wdiget.widget.WidgetEnum;
import com.example.wdiget.widget.manager.WidgetManager;
import com.example.wdiget.widget.mode.PrayUpdateResult;
import com.example.wdiget.widget.mode.Prayer;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Draws the placed pray widgets of one type from what WidgetManager offers: the prayer records of
 * widget_prayer_times.json, the location and the login state.
 */
public final class PrayWorkerImpl {
    private static final String TAG = "PrayWorker";
    private final Context context;

    public PrayWorkerImpl(Context context) {
        this.context = context;
    }

    /** False when the data can't be parsed or a widget fails to draw. */
    public boolean update(WidgetEnum e, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            PrayUpdateResult data = load();
            // The widget class is built reflectively through its no-argument constructor, so each
            // class that WidgetEnum names needs one. The cast fails unless it is a PrayWidget. A
            // single instance draws all the ids.
            PrayWidget widget = (PrayWidget) e.getClz().getDeclaredConstructor().newInstance();
            for (int id : appWidgetIds) {
                // Each id gets a new RemoteViews, so views filled for one widget are never pushed
                // to the next.
                RemoteViews views = new RemoteViews(context.getPackageName(), e.getLayoutRes());
                if (e.getNeedBounds()) {
                    // The size as PrayWidget.onAppWidgetOptionsChanged reads it, else the portrait
                    // bounds.
                    Bundle options = appWidgetManager.getAppWidgetOptions(id);
                    // When this list is present and non-empty, its first entry is the size.
                    // Otherwise the size is built from the minimum width and maximum height; for
                    // example, 110 and 180 give SizeF(110, 180).
                    List<SizeF> sizes = (List) options.getParcelableArrayList(
                            AppWidgetManager.OPTION_APPWIDGET_SIZES);
                    SizeF size = sizes != null && !sizes.isEmpty() ? sizes.get(0) : new SizeF(
                            options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
                            options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));
                    widget.onPrayUpdate(
                            context, views, data, id, size.getWidth(), size.getHeight());
                } else {
                    widget.onPrayUpdate(context, views, data);
                }
                // The views are pushed only after onPrayUpdate has filled them.
                appWidgetManager.updateAppWidget(id, views);
            }
            return true;
        } catch (Exception ex) {
            // One failing id or a parse failure aborts the remaining ids, and the whole pass
            // reports false.
            Log.e(TAG, "更新" + e + "失败", ex);
            return false;
        }
    }

    /**
     * today: the records dated today; current: the first prayer still to come (its reminder window
     * lies before it); next: the one after it.
     */
    private PrayUpdateResult load() {
        WidgetManager manager = WidgetManager.INSTANCE;
        String json = manager.getPrayData(context);
        // An empty stored string yields no prayers and never reaches Gson. A non-empty one must be
        // a JSON array of Prayer objects.
        Prayer[] prayers =
                json.isEmpty() ? new Prayer[0] : new Gson().fromJson(json, Prayer[].class);
        // A record counts as today when its fullTime starts with this yyyy-MM-dd text, formatted
        // in the default time zone.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        long now = System.currentTimeMillis();
        List<Prayer> today = new ArrayList<>();
        Prayer current = null, next = null;
        for (Prayer p : prayers) {
            if (p.getFullTime().startsWith(day)) today.add(p);
        }
        // The copy is sorted so the stored array is left as it is; today was already collected in
        // stored order.
        Prayer[] byTime = prayers.clone();
        Arrays.sort(byTime, Comparator.comparingLong(Prayer::getTimestamp));
        for (Prayer p : byTime) {
            // A timestamp equal to now counts as past. With timestamps 100, 200 and 300 and now at
            // 200, current is 300 and next stays null.
            if (p.getTimestamp() <= now) continue;
            if (current == null) current = p;
            else if (next == null) next = p;
        }
        // current and next can each be null when fewer than two prayers lie ahead, and today can
        // be empty.
        return new PrayUpdateResult(
                manager.getLocation(context), current, next, today, manager.isLogin(context));
    }
}
