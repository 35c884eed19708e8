/*
 * Stand-in for androidx.work's ListenableWorker: a unit of work that WorkManager creates with
 * (Context, WorkerParameters) and starts; it hands back its Result when done.
 */
package androidx.work;

import android.content.Context;

import java.util.function.Consumer;

public abstract class ListenableWorker {
    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
    }

    /** Runs the work and hands its result to onResult (the real API returns a future). */
    public abstract void startWork(Consumer<Result> onResult);

    public static final class Result {
        private static final Result SUCCESS = new Result();
        private static final Result RETRY = new Result();
        private static final Result FAILURE = new Result();

        private Result() {
        }

        public static Result success() {
            return SUCCESS;
        }

        public static Result retry() {
            return RETRY;
        }

        public static Result failure() {
            return FAILURE;
        }
    }
}
