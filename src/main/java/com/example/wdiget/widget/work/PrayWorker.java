package com.example.wdiget.widget.work;

import Cd.f_2;

import Md.o_2;
import Md.p_2;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;
import androidx.work.c_2;

import com.example.wdiget.widget.WidgetEnum;
import com.example.wdiget.widget.manager.WidgetManager;

import java.util.ArrayList;
import java.util.Iterator;

import yd.h_2;
import yd.i_2;
import yd.l_2;
import yd.r_2;

import zd.z_2;

/**
 * Periodic job. It first refreshes the study widget by broadcast, then updates each placed pray
 * widget type, and asks for a retry if any update fails.
 */
public final class PrayWorker extends CoroutineWorker {
    private final h_2 blockDelegate;
    private final Context context;
    private final String tag;

    public PrayWorker(final Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        o_2.f(context, "context");
        o_2.f(workerParameters, "params");
        this.context = context;
        this.tag = "PrayWorker";
        // 延迟创建 PrayWorkerImpl
        final class BlockInitializer extends p_2 implements Ld.a_2 {
            BlockInitializer() {
                super(0);
            }

            @Override
            public final PrayWorkerImpl invoke() {
                return new PrayWorkerImpl(PrayWorker.this.getContext());
            }
        }
        this.blockDelegate = i_2.a(new BlockInitializer());
    }

    public final Context getContext() {
        return this.context;
    }

    public final PrayWorkerImpl getBlock() {
        return (PrayWorkerImpl) this.blockDelegate.getValue();
    }

    @Override
    public Object doWork(f_2<? super c_2.a_2> continuation) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.context);
        Log.d(this.tag, "执行祈祷挂件更新任务");
        WidgetEnum[] widgetEnums = WidgetEnum.values();
        ArrayList activeWidgets = new ArrayList();
        for (WidgetEnum widgetEnum : widgetEnums) {
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this.context, widgetEnum.getClz()));
            o_2.e(appWidgetIds, "widgetIds");
            // Only types with at least one placed widget are kept, each paired with its ids.
            l_2 pair = appWidgetIds.length == 0 ? null : r_2.a(widgetEnum, appWidgetIds);
            if (pair != null) {
                activeWidgets.add(pair);
            }
        }
        ArrayList studyWidgets = new ArrayList();
        Iterator it = activeWidgets.iterator();
        while (it.hasNext()) {
            Object item = it.next();
            if (!((WidgetEnum) ((l_2) item).c()).isPray()) {
                studyWidgets.add(item);
            }
        }
        // The study refresh is only a broadcast, so its outcome never affects the job result.
        if (!studyWidgets.isEmpty()) {
            WidgetManager.INSTANCE.updateStudy(this.context);
        }

        ArrayList prayWidgets = new ArrayList();
        Iterator it2 = activeWidgets.iterator();
        while (it2.hasNext()) {
            Object item = it2.next();
            if (((WidgetEnum) ((l_2) item).c()).isPray()) {
                prayWidgets.add(item);
            }
        }
        // Having no pray widgets counts as success, so the job does not retry.
        if (prayWidgets.isEmpty()) {
            Log.d(this.tag, "没有活跃的祈祷挂件，跳过更新");
            c_2.a_2 result = c_2.a_2.c();
            o_2.e(result, "success()");
            return result;
        }
        Log.d(this.tag, "活跃的挂件有" + z_2.l0(prayWidgets, null, null, null, 0, null, WidgetNameFormatter.INSTANCE, 31, null));
        if (!prayWidgets.isEmpty()) {
            Iterator it3 = prayWidgets.iterator();
            while (it3.hasNext()) {
                l_2 pair = (l_2) it3.next();
                WidgetEnum widgetEnum = (WidgetEnum) pair.a();
                int[] ids = (int[]) pair.b();
                PrayWorkerImpl block = getBlock();
                o_2.e(appWidgetManager, "appWidgetManager");
                o_2.e(ids, "ids");
                // The job stops at the first failing type. Later types are skipped this run, and
                // the types before it are updated again on the retry.
                if (!block.update(widgetEnum, appWidgetManager, ids)) {
                    c_2.a_2 result2 = c_2.a_2.b();
                    o_2.e(result2, "retry()");
                    return result2;
                }
            }
        }
        c_2.a_2 result3 = c_2.a_2.c();
        o_2.e(result3, "success()");
        return result3;
    }
}
