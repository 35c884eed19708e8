/*
 * Runs queued analytics tasks on at most one worker thread, created when work arrives and ended
 * after thirty idle units of the given time unit.
 */
package analytics;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AnalyticsExecutor extends ThreadPoolExecutor {
  public AnalyticsExecutor(
      FirebaseAnalytics analytics,
      int corePoolSize,
      int maximumPoolSize,
      long keepAliveTime,
      TimeUnit unit,
      BlockingQueue queue) {
    super(0, 1, 30L, unit, queue);
    // Throws NullPointerException for a null analytics instance once the pool is already built.
    Objects.requireNonNull(analytics);
  }
}
