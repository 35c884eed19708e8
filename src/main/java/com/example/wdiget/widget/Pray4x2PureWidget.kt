/*
 * Renders the 4x2 prayer widget, with a header for the location and the highlighted prayer and up
 * to six slots filled from today's prayers. The layout depends on height: at 140 or less the title
 * row and spacer are hidden and the 4x1 background is used. onSizeChanged applies that choice as a
 * partial update, and onPrayUpdate repeats the same check so a full redraw agrees with it. The
 * class is open, and its ComponentName and TAG use the runtime class, so a subclass gets its own
 * update broadcast and log tag and can override updateIcon and REQUEST_CODE.
 */
package com.example.wdiget.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import com.example.wdiget.R
import com.example.wdiget.widget.mode.PrayUpdateResult
import com.example.wdiget.widget.mode.Prayer
import com.google.gson.Gson

open class Pray4x2PureWidget : PrayWidget() {
    open val REQUEST_CODE = 292
    override fun getType() = WidgetEnum.Pray4x2Pure
    private val TAG: String
        get() = this::class.java.simpleName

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


    /**
     * Fills one slot from the sorted list: index 2 writes list[2] into tv_name_3, tv_time_3 and
     * iv_icon_3. An index past the end of the list returns early, so with four prayers slots 5 and
     * 6 are left unchanged. A prayer whose prayType equals type is drawn in white with its
     * selected icon, and the rest in white80.
     */
    private fun updatePrayerItem(
        views: RemoteViews, context: Context, index: Int, list: List<Prayer>,
        type: PrayType?
    ) {
        if (index >= list.size) return
        val prayer = list[index]
        val textViewId = when (index) {
            0 -> R.id.tv_name_1
            1 -> R.id.tv_name_2
            2 -> R.id.tv_name_3
            3 -> R.id.tv_name_4
            4 -> R.id.tv_name_5
            5 -> R.id.tv_name_6
            else -> return
        }
        val timeViewId = when (index) {
            0 -> R.id.tv_time_1
            1 -> R.id.tv_time_2
            2 -> R.id.tv_time_3
            3 -> R.id.tv_time_4
            4 -> R.id.tv_time_5
            5 -> R.id.tv_time_6
            else -> return
        }
        val iconImageViewId = when (index) {
            0 -> R.id.iv_icon_1
            1 -> R.id.iv_icon_2
            2 -> R.id.iv_icon_3
            3 -> R.id.iv_icon_4
            4 -> R.id.iv_icon_5
            5 -> R.id.iv_icon_6
            else -> return
        }
        try {
            views.setTextViewText(textViewId, prayer.name)
            views.setTextViewText(timeViewId, prayer.dateStr)
            val isSelected = prayer.prayType == type
            val textColor = context.getColor(if (isSelected) R.color.white else R.color.white80)
            views.setTextColor(textViewId, textColor)
            views.setTextColor(timeViewId, textColor)
            updateIcon(isSelected, views, iconImageViewId, prayer.prayType)
        } catch (e: Exception) {
            Log.e(TAG, "Error updating prayer item $index", e)
        }
    }

    fun getLayout(): Int {
        return type.layoutRes
    }

    override fun onSizeChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        width: Int,
        height: Int
    ) {
        // Inflates the same layout as a full update, so the view IDs toggled here exist in it.
        val views = RemoteViews(context.packageName, getLayout())
        if (height <= 140) {
            views.setViewVisibility(R.id.rl_title, View.GONE)
            views.setViewVisibility(R.id.tv_space, View.GONE)
            views.setImageViewResource(
                R.id.iv_bounds, R.drawable.shape_bg_4x1
            )
        } else {
            views.setViewVisibility(R.id.rl_title, View.VISIBLE)
            views.setViewVisibility(R.id.tv_space, View.VISIBLE)
            views.setImageViewResource(
                R.id.iv_bounds, R.drawable.shape_bg_4x2
            )
        }
        // partiallyUpdateAppWidget merges only these changes, so the prayer text from the last
        // full update stays in place.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views)
    }

    fun getUpdateIntent(context: Context): Intent {
        return Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).apply {
            component = ComponentName(context, this@Pray4x2PureWidget::class.java)
            // 获取当前小部件的所有实例 ID 并附加为 Extra
            putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_IDS,
                AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(ComponentName(context, this@Pray4x2PureWidget::class.java))
            )
            Log.d("update", "创建祈祷2x2挂件更新广播，将刷新所有实例")
        }
    }

    override fun onPrayUpdate(
        context: Context,
        views: RemoteViews,
        data: PrayUpdateResult,
        appWidgetId: Int,
        width: Float,
        height: Float
    ) {
        if (height <= 140) {
            views.setViewVisibility(R.id.rl_title, View.GONE)
            views.setViewVisibility(R.id.tv_space, View.GONE)
            views.setImageViewResource(
                R.id.iv_bounds, R.drawable.shape_bg_4x1
            )
        } else {
            views.setViewVisibility(R.id.rl_title, View.VISIBLE)
            views.setViewVisibility(R.id.tv_space, View.VISIBLE)
            views.setImageViewResource(
                R.id.iv_bounds, R.drawable.shape_bg_4x2
            )
        }
        // The location is written even when logged out.
        views.setTextViewText(R.id.tv_location, data.address)
        if (data.isLogin.not()) {
            views.setViewVisibility(R.id.tv_notlogin, View.VISIBLE)
            views.setViewVisibility(R.id.lv, View.GONE)
        } else {
            views.setViewVisibility(R.id.tv_notlogin, View.GONE)
            views.setViewVisibility(R.id.lv, View.VISIBLE)
            // Highlights the current prayer, or the next one when there is no current. If both are
            // null, the header reads " start in" and no slot is selected, because no prayType
            // equals null.
            val updateData = data.current ?: data.next
            views.setTextViewText(
                R.id.tv_current_prayer,
                "${updateData?.name ?: " "} start in"
            )
            // Sorting by getTimestamp() makes slot order ascend by timestamp, whatever order today
            // arrives in.
            val list = data.today.sortedBy { it.getTimestamp() }
            for (i in 0..5) {
                updatePrayerItem(views, context, i, list, updateData?.prayType)
            }
            Log.d(TAG, "更新挂件 今日-> ${Gson().toJson(data.today)}")
        }
    }

    /**
     * Picks selRes for the highlighted prayer and res for the others; it is open so a subclass can
     * choose icons differently.
     */
    open fun updateIcon(
        isSelected: Boolean,
        views: RemoteViews,
        iconImageViewId: Int,
        prayer: PrayType
    ) {
        views.setImageViewResource(
            iconImageViewId,
            if (isSelected) prayer.selRes else prayer.res
        )
    }
}
