/*
 * Stand-in for androidx.work's CoroutineWorker: its suspending doWork runs as a coroutine and its
 * result (failure when it throws) goes back to WorkManager.
 */
package androidx.work

import android.content.Context
import java.util.function.Consumer
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

abstract class CoroutineWorker(appContext: Context, params: WorkerParameters) :
    ListenableWorker(appContext, params) {

    abstract suspend fun doWork(): Result

    override fun startWork(onResult: Consumer<Result>) {
        // This starts doWork on the calling thread, not on Dispatchers.Default as androidx does.
        suspend { doWork() }.startCoroutine(Continuation(EmptyCoroutineContext) {
            onResult.accept(it.getOrElse { Result.failure() })
        })
    }
}
