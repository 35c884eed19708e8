/*
 * Renders the whole ruler widget as one bitmap for iv_bg. The bitmap is a horizontal timeline
 * spanning 480 minutes, centred on the current time. A day and a night sky image slide along it,
 * each placed by its distance from a fixed centre hour. Below them a black band with a white rule
 * carries a marker, name and time for each of today's prayers falling within four hours either
 * side of now. A dashed vertical line with a sun or moon icon marks now at the centre. When the
 * user is not logged in, only the not-logged-in text is shown.
 */
package com.example.wdiget.widget;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.example.wdiget.R;
import com.example.wdiget.widget.mode.PrayUpdateResult;
import com.example.wdiget.widget.mode.Prayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import androidx.core.content.ContextCompat;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

//小部件类的外观
public class Pray4x2RulerWidget extends PrayWidget {
    private final String TAG = "ruler";
    private final int layout = R.layout.pray_4x2_ruler_layout;
    private final WidgetEnum type = WidgetEnum.PrayRuler;

    public int getLayout() {
        return layout;
    }

    @Override
    public WidgetEnum getType() {
        return type;
    }

    private final void translateX(Rect rect, int x) {
        rect.left += x;
        rect.right += x;
    }

    /**
     * Returns the same value as sp.
     */
    private final float dp(Number value, float height) {
        return sp(value, height);
    }

    /**
     * Scales design units so that 155 of them equal the bitmap height; with height 300, sp(16) is
     * 16 * 300 / 155, about 31 pixels.
     */
    private final float sp(Number value, float height) {
        return value.floatValue() * height / 155;
    }

    @Override
    public void onPrayUpdate(Context context, RemoteViews views, PrayUpdateResult data, int appWidgetId, float widgetWidth, float widgetHeight) {
        Drawable sunSvg;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(views, "views");
        Intrinsics.checkNotNullParameter(data, "data");

        Log.d(this.TAG, "rule更新->" + widgetWidth + " * " + widgetHeight);
        if (!data.isLogin()) {
            views.setViewVisibility(R.id.tv_notlogin, View.VISIBLE);
            views.setViewVisibility(R.id.iv_bg, View.INVISIBLE);
            return;
        }
        views.setViewVisibility(R.id.tv_notlogin, View.GONE);
        views.setViewVisibility(R.id.iv_bg, View.VISIBLE);
        // Each prayer becomes a minute of the day in the device's time zone paired with its name;
        // for example, 13:05 becomes 785.
        List<Pair<Integer, String>> pts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(data.getToday(), 10));
        for (Prayer prayer : data.getToday()) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(prayer.getTimestamp());
            String name = prayer.getName();
            pts.add(kotlin.TuplesKt.to((c.get(Calendar.HOUR_OF_DAY) * 60) + c.get(Calendar.MINUTE), name));
        }
        views.setTextViewText(R.id.tv_location, data.getAddress());
        // The bitmap is three times the widget width and half as tall, so x = height is the
        // horizontal centre; a 200-wide widget gives 600 x 300.
        float width = widgetWidth * 3f;
        float height = width / 2;

        Drawable dayLayer = ContextCompat.getDrawable(context, R.drawable.bg_ruler_day);
        Intrinsics.checkNotNull(dayLayer);
        Drawable nightLayer = ContextCompat.getDrawable(context, R.drawable.bg_ruler_night);
        Intrinsics.checkNotNull(nightLayer);

        Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        Path path = new Path();
        float radius = sp(16, height);
        path.addRoundRect(new RectF(0, 0, width, height), radius, radius, Path.Direction.CW);
        // The clip applies to everything drawn afterwards, giving the bitmap rounded corners.
        canvas.clipPath(path);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);

        //日出日落图片的底部
        float imageBottomY = height * 0.73f;
        // The images are scaled to imageWidth, which is 1.5 times the bitmap width; for width 600
        // that is 900 pixels.
        int imageBottom = (int) (imageBottomY);

        Calendar calendar = Calendar.getInstance();
        int nowMinute = (calendar.get(Calendar.HOUR_OF_DAY) * 60) + calendar.get(Calendar.MINUTE);

        //日出日落图片的宽高比
        float dayRatio = ((float) dayLayer.getIntrinsicWidth()) / ((float) dayLayer.getIntrinsicHeight());
        float nightRatio = ((float) nightLayer.getIntrinsicWidth()) / ((float) nightLayer.getIntrinsicHeight());

        //日出日落图片中心居中，显示宽度对应12小时
        float imageWidth = (width * 12 * 60) / 480;
        float halfImageWidth = imageWidth / 2;

        // 计算日出日落的显示区域
        Rect dayRect = new Rect((int) (height - halfImageWidth), imageBottom - ((int) (imageWidth / dayRatio)), (int) (height + halfImageWidth), imageBottom);
        Rect nightRect = new Rect((int) (height - halfImageWidth), imageBottom - ((int) (imageWidth / nightRatio)), (int) (height + halfImageWidth), imageBottom);

        //白天图片以14:00为中心，夜晚图片以02:00为中心
        int dayDist = 840 - nowMinute;
        int nightDist = 120 - nowMinute;

        //日出日落临界点，需要的特殊处理
        if (dayDist > ((12 * 60))) {
            dayDist -= (12 * 60) * 2;
        } else if (dayDist < (-720)) {
            dayDist += (720 * 2);//夜猫子
        }

        if (nightDist > 720) {
            nightDist -= 1440;
        } else if (nightDist < -720) {
            nightDist += 1440;//夜猫子
        }


        // The shift is minutes times width / 480 pixels; with width 600, a dayDist of -540 moves
        // the day image 675 pixels left.
        int dayShift = (int) ((dayDist * width) / 480);
        int nightShift = (int) ((width * nightDist) / 480);

        Log.d(this.TAG, "绘制区域" + width + " x " + imageBottom);
        Log.d(this.TAG, "图片大小" + dayLayer.getIntrinsicWidth() + "x" + dayLayer.getIntrinsicHeight() + ",缩放到区域" + dayRect + ",宽" + dayRect.width() + ",高" + dayRect.height() + ",现需位移" + dayShift);
        translateX(dayRect, dayShift);
        translateX(nightRect, nightShift);

        dayLayer.setBounds(dayRect);
        dayLayer.draw(canvas);

        // The night image is drawn after the day image, so it covers the day image where the two
        // overlap.
        nightLayer.setBounds(nightRect);
        nightLayer.draw(canvas);

        // Translation changes only x, so this is still imageBottom; the black band fills
        // everything below it.
        float top = dayRect.bottom;
        paint.setColor(Color.BLACK);
        Paint.Style style = Paint.Style.FILL;
        paint.setStyle(style);
        canvas.drawRect(0, top, width, height, paint);

        paint.setColor(Color.WHITE);
        paint.setStyle(style);
        canvas.drawRect(0, top, width, top + dp(2, height), paint);


            // The window runs from four hours before now to four hours after, and may wrap past
            // midnight. At 01:00 (60) it is 1260 to 300. A prayer at 23:30 (1410) lands at x =
            // 150/480 of the width. One at 04:00 (240) is measured as 240 + 1440 - 1260 = 420
            // minutes, at 420/480 of the width.
            for (Pair<Integer, String> part : pts) {
            int minute = part.component1();
            String name = part.component2();
            int windowStart = (nowMinute + 1200) % 1440;
            int windowEnd = (nowMinute + 240) % 1440;
            if (windowStart <= windowEnd) {
                if (windowStart > minute || minute > windowEnd) {
                    continue;
                }
            } else if (!(minute >= windowStart || minute <= windowEnd)) {
                continue;
            }
            float x = ((float) (minute >= windowStart ? minute - windowStart : (minute + 1440) - windowStart)) / 480 * width;

            paint.setColor(Color.WHITE);
            Paint.Style style2 = Paint.Style.FILL;
            paint.setStyle(style2);
            // A white filled dot is drawn and then outlined in black at the same centre, sitting
            // on the white rule.
            canvas.drawCircle(x, top + (sp(2, height) / 2), sp(4, height), paint);

            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(sp(1, height));
            canvas.drawCircle(x, top + (sp(2, height) / 2), sp(4, height), paint);

            paint.setColor(Color.WHITE);
            paint.setStyle(style2);
            paint.setTextSize(sp(11, height));
            canvas.drawText(name, x, top + sp(16, height), paint);

            // The label is rebuilt from minute of day, so 785 prints as 13:05.
            String time = String.format("%02d:%02d", minute / 60, minute % 60);
            paint.setColor(context.getColor(R.color.white80));
            paint.setTextSize(sp(10, height));
            canvas.drawText(time, x, top + sp(28, height), paint);
        }

        // The day image is centred on 14:00 and spans twelve hours, so this holds from 08:00 until
        // 20:00.
        boolean isDay = (480 <= nowMinute && nowMinute < 1200);

        // The dashed now line runs along the centre x from 35% of the height down to the image
        // bottom.
        paint.setColor(isDay ? -25856 : Color.WHITE);
        paint.setStrokeWidth(sp(2, height));
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(new DashPathEffect(new float[]{sp(5, height), sp(5, height)}, 0));
        canvas.drawLine(height, 0.35f * height, height, imageBottomY, paint);

        paint.setPathEffect(null);

        if (isDay) {
            sunSvg = ContextCompat.getDrawable(context, R.drawable.svg_day);
        } else {
            sunSvg = ContextCompat.getDrawable(context, R.drawable.svg_night);
        }
        if (sunSvg != null) {
            float cy = height * 0.35f;
            // The icon is a 32-unit square centred at the top end of the dashed line.
            sunSvg.setBounds((int) (height - dp(16, height)), (int) (cy - dp(16, height)), (int) (dp(16, height) + height), (int) (cy + dp(16, height)));
            sunSvg.draw(canvas);
        }

        views.setImageViewBitmap(R.id.iv_bg, bitmap);
    }
}
