/*
 * Renders the 2x2 prayer widget from the PrayUpdateResult handed to the onPrayUpdate override, and
 * builds the broadcast that asks this widget to redraw. onPrayUpdate switches one RemoteViews
 * between two arrangements: a reminder layout when the current prayer asks to be reminded, and a
 * default layout otherwise. getUpdateIntent sends ACTION_APPWIDGET_UPDATE straight to this
 * provider with the IDs of every placed instance, so one broadcast refreshes all copies.
 */
package com.example.wdiget.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews

import com.example.wdiget.R
import com.example.wdiget.widget.mode.PrayUpdateResult

class Pray2x2Widget : PrayWidget() {
    companion object {
        val REQUEST_CODE = 291
    }

    override fun getType() = WidgetEnum.Pray2x2

    private fun scheduleNextUpdate(context: Context, triggerAtMillis: Long) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val pendingIntent = PendingIntent.getBroadcast(
            context, REQUEST_CODE, getUpdateIntent(context),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        try {
            alarmManager.cancel(pendingIntent)
        } catch (e: Exception) {
            Log.e("PrayWidget", "取消已有闹钟失败: ${e.message}")
        }

        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            triggerAtMillis,
            pendingIntent
        )
    }

    fun getUpdateIntent(context: Context): Intent {
        return Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).apply {
            // An explicit component routes the broadcast only to this provider class.
            component = ComponentName(context, Pray2x2Widget::class.java)
            // 获取当前小部件的所有实例 ID 并附加为 Extra
            putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_IDS,
                AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(ComponentName(context, Pray2x2Widget::class.java))
            )
            Log.d("update", "创建祈祷2x2挂件更新广播，将刷新所有实例")
        }
    }

    override fun onPrayUpdate(context: Context, views: RemoteViews, data: PrayUpdateResult) {
        // Destructuring follows the declaration order of PrayUpdateResult's components, so
        // reordering that class would shift what these names receive.
        val (location, current, next, today, isLogin) = data
        // When logged out only the notice is made visible; this branch changes no prayer view.
        if (isLogin.not()) {
            views.setViewVisibility(R.id.tv_notlogin, View.VISIBLE)
        } else {
            views.setViewVisibility(R.id.tv_notlogin, View.GONE)
            views.setTextViewText(R.id.tv_location, location)
            // Reminder layout: the prayer name grows to 28dip, its time shrinks to 14dip, and the
            // next prayer moves to its own labelled row beside the app icon. Both branches set the
            // same views and sizes, so switching between layouts leaves nothing stale.
            if (current?.getShouldRemind() == true) {
                views.setViewVisibility(R.id.tv_location, View.INVISIBLE)
                views.setViewVisibility(R.id.tv_next_1, View.GONE)
                views.setViewVisibility(R.id.tv_now_label, View.VISIBLE)
                views.setViewVisibility(R.id.tv_next_label, View.VISIBLE)
                views.setViewVisibility(R.id.tv_next_prayer, View.VISIBLE)
                views.setViewVisibility(R.id.iv_app_icon, View.VISIBLE)
                views.setViewVisibility(R.id.space, View.GONE)
                views.setTextViewTextSize(R.id.tv_current_prayer, TypedValue.COMPLEX_UNIT_DIP, 28f)
                views.setTextViewTextSize(
                    R.id.tv_current_prayer_time,
                    TypedValue.COMPLEX_UNIT_DIP,
                    14f
                )
                views.setTextViewText(R.id.tv_current_prayer, current.name)
                views.setTextViewText(R.id.tv_current_prayer_time, current.dateStr)
                // Shows "-" when next is null.
                views.setTextViewText(R.id.tv_next_prayer, next?.getSimple() ?: "-")
            } else {
                views.setViewVisibility(R.id.tv_location, View.VISIBLE)
                views.setViewVisibility(R.id.tv_next_1, View.VISIBLE)
                views.setViewVisibility(R.id.tv_now_label, View.GONE)
                views.setViewVisibility(R.id.tv_next_label, View.GONE)
                views.setViewVisibility(R.id.tv_next_prayer, View.GONE)
                views.setViewVisibility(R.id.iv_app_icon, View.GONE)
                views.setViewVisibility(R.id.space, View.VISIBLE)
                views.setTextViewTextSize(R.id.tv_current_prayer, TypedValue.COMPLEX_UNIT_DIP, 16f)
                views.setTextViewTextSize(
                    R.id.tv_current_prayer_time,
                    TypedValue.COMPLEX_UNIT_DIP,
                    42f
                )
                views.setTextViewText(R.id.tv_current_prayer, current?.name ?: "-")
                views.setTextViewText(R.id.tv_current_prayer_time, current?.dateStr ?: "-")
                views.setTextViewText(R.id.tv_next_1, "next ${next?.name ?: "-"} ${next?.dateStr ?: "-"}")
            }
        }
    }
}
