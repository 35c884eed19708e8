/*
 * Stand-in for androidx.work's WorkManager (androidx.work is not served). Unique periodic work
 * really runs: a Handler on the main looper starts the worker at once, then every interval; a
 * retry runs it again after the 30 s backoff. KEEP leaves existing unique work in place.
 */
package androidx.work;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class WorkManager {
    /**
     * Every retry waits this fixed time; androidx's default backoff is exponential, starting at 30
     * s.
     */
    private static final long BACKOFF_MILLIS = 30_000L;
    private static WorkManager instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> uniqueWork = new HashMap<>();

    private WorkManager(Context context) {
        this.context = context;
    }

    public static synchronized WorkManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new WorkManager(app);
        return instance;
    }

    public void enqueueUniquePeriodicWork(String name, ExistingPeriodicWorkPolicy policy,
                                          PeriodicWorkRequest request) {
        if (uniqueWork.containsKey(name)) return; // KEEP
        Runnable run = new Runnable() {
            @Override
            public void run() {
                Runnable self = this;
                try {
                    ListenableWorker worker = request.workerClass
                            .getConstructor(Context.class, WorkerParameters.class)
                            .newInstance(context, new WorkerParameters());
                    worker.startWork(result -> {
                        if (uniqueWork.get(name) == self) handler.postDelayed(self,
                                result == ListenableWorker.Result.retry() ? BACKOFF_MILLIS : request.intervalMillis);
                    });
                } catch (ReflectiveOperationException e) {
                    Log.e("WorkManager", "cannot create " + request.workerClass, e);
                }
            }
        };
        uniqueWork.put(name, run);
        handler.post(run);
    }

    public void cancelUniqueWork(String name) {
        Runnable run = uniqueWork.remove(name);
        if (run != null) handler.removeCallbacks(run);
    }
}
