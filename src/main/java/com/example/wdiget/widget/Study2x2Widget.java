/*
 * Home-screen widget that shows the user's study minutes against a goal, with a progress image
 * chosen by percentage, and opens the app's study tab when tapped. WidgetManager.isLogin decides
 * between a not-logged-in notice and the progress view, and WidgetManager.getStudy supplies the
 * minutes and goal. Enabling and disabling go through the same WidgetManager work calls as the
 * prayer widgets, and size changes are ignored.
 */
package com.example.wdiget.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.example.wdiget.R;
import com.example.wdiget.widget.manager.WidgetManager;
import com.example.wdiget.widget.mode.Study;

public final class Study2x2Widget extends AppWidgetProvider {

    private final String TAG = Study2x2Widget.class.getSimpleName();

    private final int layoutRes = R.layout.study_2x2_layout;

    public final int getLayoutRes() {
        return this.layoutRes;
    }

    /**
     * Maps a percentage to one of eleven images; the ranges overlap at their edges and the first
     * matching test wins, so 2 gives progress_1 and 10 gives progress_2, while values below 0 or
     * above 100 fall through to progress_11.
     */
    private final int getProgressDrawable(int progress) {
        if (progress >= 0 && progress < 3) return R.drawable.progress_1;
        if (2 <= progress && progress < 11) return R.drawable.progress_2;
        if (10 <= progress && progress < 21) return R.drawable.progress_3;
        if (20 <= progress && progress < 31) return R.drawable.progress_4;
        if (30 <= progress && progress < 41) return R.drawable.progress_5;
        if (40 <= progress && progress < 51) return R.drawable.progress_6;
        if (50 <= progress && progress < 61) return R.drawable.progress_7;
        if (60 <= progress && progress < 71) return R.drawable.progress_8;
        if (70 <= progress && progress < 81) return R.drawable.progress_9;
        if (80 <= progress && progress < 91) return R.drawable.progress_10;
        return (90 <= progress && progress < 101) ? R.drawable.progress_11 : R.drawable.progress_11;
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        WidgetManager.INSTANCE.onWidgetEnable(getClass());
        WidgetManager.INSTANCE.checkPrayWork(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Log.d(TAG, "Study2x2Widget已禁用");
        // The job is shared: it stops only when no pray or study widget is left.
        if (!WidgetManager.INSTANCE.isPrayEnable(context)
                && !WidgetManager.INSTANCE.isStudyEnable(context)) {
            WidgetManager.INSTANCE.stopPrayUpdates(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        super.onReceive(context, intent);

        // 明确处理系统级别的更新广播
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent != null ? intent.getAction() : null) && context != null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName widgetComponent = new ComponentName(context, Study2x2Widget.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);

            onUpdate(context, appWidgetManager, appWidgetIds);

            Log.d(TAG, "已响应更新广播，触发小部件更新");
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        Log.d(TAG, "Study2x2Widget正在更新");

        // 创建RemoteViews对象
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutRes);

        // 设置点击事件 - 点击小部件跳转到应用的"学习"tab
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("navToPath", "study");

            // A fixed request code with the same intent yields one shared PendingIntent whose
            // extras FLAG_UPDATE_CURRENT replaces on each update; FLAG_IMMUTABLE keeps the
            // launcher from changing it.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    2578,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            // The click handler is attached before the login check, so the logged-out notice also
            // opens the app.
            views.setOnClickPendingIntent(R.id.root, pendingIntent);
        } else {
            Log.e(TAG, "无法获取应用启动 Intent");
        }

        WidgetManager widgetManager = WidgetManager.INSTANCE;
        
        // 检查用户是否登录
        boolean isLoggedIn = widgetManager.isLogin(context);

        if (!isLoggedIn) {
            // 未登录状态：显示"未登录"提示
            views.setViewVisibility(R.id.tv_notlogin, View.VISIBLE);
            // The logged-out path pushes these views to all ids at once and returns before any
            // study data is read.
            appWidgetManager.updateAppWidget(appWidgetIds, views);
            return;
        }
        
        // 用户已登录，隐藏提示
        views.setViewVisibility(R.id.tv_notlogin, View.GONE);

        // 获取学习进度数据
        int now;
        int goal;
        Study study = widgetManager.getStudy(context);
        goal = study.getTotal();
        now = study.getProgress();
        // Integer division rounds down, e.g. 7 of 30 minutes gives 23 and so progress_4; a goal of
        // 0 or less counts as 100, and passing the goal gives more than 100, both ending on
        // progress_11.
        int percent = goal > 0 ? (now * 100 / goal) : 100;
        int progressDrawable = getProgressDrawable(percent);

        // 遍历更新所有小部件
        for (int widgetId : appWidgetIds) {
            // 更新学习时长
            CharSequence minText = TextUtils.replace(
                    context.getText(R.string.min),
                    new String[]{"%s"},
                    new String[]{String.valueOf(now)}
            );
            // One RemoteViews object gets the same values on every pass, so all instances show
            // identical data.
            views.setTextViewText(R.id.tv_min, minText);
            views.setImageViewResource(R.id.iv_progress, progressDrawable);

            // 更新目标时长
            String totalText = context.getString(R.string.goal, String.valueOf(goal));
            views.setTextViewText(R.id.tv_total, totalText);

            // 应用更新
            appWidgetManager.updateAppWidget(widgetId, views);
        }

        Log.d(TAG, "Study2x2Widget更新完成，进度: " + now + "/" + goal + " (" + percent + "%)");
    }
}
