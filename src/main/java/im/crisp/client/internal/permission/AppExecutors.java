/*
 * Provides static entry points for running work on four fixed places. Two separate single-thread
 * executors each run their tasks one at a time in submission order. A cached pool runs tasks in
 * parallel and grows as needed. A handler bound to the main looper posts work to the UI thread.
 */
package im.crisp.client.internal.permission;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.os.HandlerCompat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class AppExecutors {

    /**
     * createAsync makes the posted messages asynchronous, so synchronization barriers on the main
     * looper do not hold them back.
     */
    private static final Handler mainHandler = HandlerCompat.createAsync(Looper.getMainLooper());
    private static final ExecutorService serialExecutor = Executors.newSingleThreadExecutor();
    private static final ExecutorService secondaryExecutor = Executors.newSingleThreadExecutor();
    private static final ExecutorService cachedExecutor = Executors.newCachedThreadPool();

    public static boolean postToMainDelayed(@NonNull Runnable runnable, long delayMillis) {
        // Returns false when the runnable could not be queued, for example because the main looper
        // is quitting.
        return mainHandler.postDelayed(runnable, delayMillis);
    }

    @NonNull
    public static Future<?> runSerial(@NonNull Runnable runnable) {
        return serialExecutor.submit(runnable);
    }

    @NonNull
    public static Future<?> runCached(@NonNull Runnable runnable) {
        return cachedExecutor.submit(runnable);
    }

    @NonNull
    public static Future<?> runSecondary(@NonNull Runnable runnable) {
        return secondaryExecutor.submit(runnable);
    }

    public static boolean postToMain(@NonNull Runnable runnable) {
        return mainHandler.post(runnable);
    }

}
