/*
 * Colourful variant of the pure 4x2 prayer widget. It keeps the parent's update, then picks a day
 * or night background from the same PrayUpdateResult and half-dims the panel. Selected prayer
 * icons switch to their colourful artwork.
 */
package com.example.wdiget.widget;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.widget.RemoteViews;

import com.example.wdiget.R;
import com.example.wdiget.widget.mode.PrayUpdateResult;

//小部件类的外观

public final class Pray4x2ColorfulWidget extends Pray4x2PureWidget {
    private final WidgetEnum type = WidgetEnum.Pray4x2Colorful;

    /**
     * Value returned by getREQUEST_CODE.
     */
    private final int REQUEST_CODE = 293;

    @Override
    public int getREQUEST_CODE() {
        return REQUEST_CODE;
    }

    @Override
    public WidgetEnum getType() {
        return type;
    }

    @Override
    public void onPrayUpdate(Context context, RemoteViews views, PrayUpdateResult data, int appWidgetId, float widgetWidth, float widgetHeight) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(views, "views");
        Intrinsics.checkNotNullParameter(data, "data");
        // The parent update runs first. The background and alpha actions queued after it are
        // applied later, so they override anything it set on those views.
        super.onPrayUpdate(context, views, data, appWidgetId, widgetWidth, widgetHeight);
        boolean isDay = nowIsDay(data);
        views.setImageViewResource(R.id.iv_bg, isDay ? R.mipmap.bg_colorful : R.mipmap.bg_colorful_night);
        // The pure layout's dark panel at half strength, so that the background shows through.
        views.setInt(R.id.iv_bounds, "setImageAlpha", 128);
    }

    //小部件中每个礼拜icon的选中状态
    @Override
    public void updateIcon(boolean sel, RemoteViews views, int id, PrayType prayer) {
        Intrinsics.checkNotNullParameter(views, "views");
        Intrinsics.checkNotNullParameter(prayer, "prayer");
        // A selected prayer shows its colourful selected icon; an unselected one shows its plain
        // icon.
        views.setImageViewResource(id, sel ? prayer.getSelColorful() : prayer.getRes());
    }
}
