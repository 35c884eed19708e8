/*
 * Periodic background job that refreshes every placed home-screen widget. doWork pairs each widget
 * type with the ids of its placed instances. It sends one study refresh through WidgetManager when
 * any non-pray type is active, then hands each active pray type to a PrayWorkerImpl that is
 * created lazily and shared across the loop. A failed update ends the run with retry so
 * WorkManager reschedules it; otherwise the run reports success.
 */
package com.example.wdiget.widget.work;

import kotlin.coroutines.Continuation;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;
import androidx.work.ListenableWorker;

import com.example.wdiget.widget.WidgetEnum;
import com.example.wdiget.widget.manager.WidgetManager;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.CollectionsKt;

public final class PrayWorker extends CoroutineWorker {
    /**
     * Holds the PrayWorkerImpl until it is first needed; a run with no active pray widgets never
     * creates it.
     */
    private final Lazy blockDelegate;
    private final Context context;
    private final String tag;

    public PrayWorker(final Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(workerParameters, "params");
        this.context = context;
        this.tag = "PrayWorker";
        // 延迟创建 PrayWorkerImpl
        final class BlockInitializer extends Lambda implements kotlin.jvm.functions.Function0 {
            BlockInitializer() {
                super(0);
            }

            @Override
            public final PrayWorkerImpl invoke() {
                return new PrayWorkerImpl(PrayWorker.this.getContext());
            }
        }
        // Kotlin's default lazy is synchronized, so the impl is built at most once per worker even
        // if several threads read it.
        this.blockDelegate = LazyKt.lazy(new BlockInitializer());
    }

    public final Context getContext() {
        return this.context;
    }

    public final PrayWorkerImpl getBlock() {
        return (PrayWorkerImpl) this.blockDelegate.getValue();
    }

    @Override
    public Object doWork(Continuation<? super ListenableWorker.Result> continuation) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.context);
        Log.d(this.tag, "执行祈祷挂件更新任务");
        WidgetEnum[] widgetEnums = WidgetEnum.values();
        ArrayList activeWidgets = new ArrayList();
        for (WidgetEnum widgetEnum : widgetEnums) {
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this.context, widgetEnum.getClz()));
            Intrinsics.checkNotNullExpressionValue(appWidgetIds, "widgetIds");
            // Types with no placed instance are dropped here, so the later steps see only widgets
            // that are on a home screen.
            Pair pair = appWidgetIds.length == 0 ? null : TuplesKt.to(widgetEnum, appWidgetIds);
            if (pair != null) {
                activeWidgets.add(pair);
            }
        }
        ArrayList studyWidgets = new ArrayList();
        Iterator it = activeWidgets.iterator();
        while (it.hasNext()) {
            Object item = it.next();
            if (!((WidgetEnum) ((Pair) item).getFirst()).isPray()) {
                studyWidgets.add(item);
            }
        }
        // One broadcast covers all non-pray types, however many are active.
        if (!studyWidgets.isEmpty()) {
            WidgetManager.INSTANCE.updateStudy(this.context);
        }

        ArrayList prayWidgets = new ArrayList();
        Iterator it2 = activeWidgets.iterator();
        while (it2.hasNext()) {
            Object item = it2.next();
            if (((WidgetEnum) ((Pair) item).getFirst()).isPray()) {
                prayWidgets.add(item);
            }
        }
        if (prayWidgets.isEmpty()) {
            Log.d(this.tag, "没有活跃的祈祷挂件，跳过更新");
            // Returns success rather than retry, since nothing failed.
            return ListenableWorker.Result.success();
        }
        // joinToString with limit -1 lists every pair. WidgetNameFormatter renders each pair as
        // its provider's simple class name, and the names are joined by ", ".
        Log.d(this.tag, "活跃的挂件有" + CollectionsKt.joinToString(prayWidgets, ", ", "", "", -1, "...", WidgetNameFormatter.INSTANCE));
        if (!prayWidgets.isEmpty()) {
            Iterator it3 = prayWidgets.iterator();
            while (it3.hasNext()) {
                Pair pair = (Pair) it3.next();
                WidgetEnum widgetEnum = (WidgetEnum) pair.component1();
                int[] ids = (int[]) pair.component2();
                PrayWorkerImpl block = getBlock();
                Intrinsics.checkNotNullExpressionValue(appWidgetManager, "appWidgetManager");
                Intrinsics.checkNotNullExpressionValue(ids, "ids");
                // The first failing type stops the loop and asks for a retry. Later types are not
                // updated in this run, and types already updated are done again when the job
                // reruns.
                if (!block.update(widgetEnum, appWidgetManager, ids)) {
                    return ListenableWorker.Result.retry();
                }
            }
        }
        return ListenableWorker.Result.success();
    }
}
