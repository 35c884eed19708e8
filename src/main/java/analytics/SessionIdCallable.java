/*
 * Wraps a lookup on the given analytics instance as a Callable, so it can run on an executor and
 * its result be read through a Future.
 */
package analytics;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Objects;
import java.util.concurrent.Callable;

public final class SessionIdCallable implements Callable {

  public final FirebaseAnalytics analytics;

  public SessionIdCallable(FirebaseAnalytics analytics) {
    // Fails fast, so call never runs against a null instance.
    Objects.requireNonNull(analytics);
    this.analytics = analytics;
  }

  @Override
  public final Object call() {
    return analytics.k().h();
  }
}
