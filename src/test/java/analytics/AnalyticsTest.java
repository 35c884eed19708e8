/*
 * Checks, under Robolectric, that two id callables submitted to AnalyticsExecutor return the same
 * values as direct calls on the measurement client, and that AppMeasurementAdapter passes
 * setUserId and getAppId through to that client.
 */
package analytics;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.internal.measurement.D1_2;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import measurement.AppMeasurementApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
  @Test
  public void idsAreReadOnTheExecutorAndCallsReachTheMeasurementClient() throws Exception {
    D1_2 client = new D1_2("com.example.app", "1:42:android:ab");
    FirebaseAnalytics analytics = new FirebaseAnalytics(client);
    AnalyticsExecutor executor =
        new AnalyticsExecutor(analytics, 4, 8, 1, TimeUnit.SECONDS, new LinkedBlockingQueue());
    // get() blocks until the callable ends, and an exception inside it surfaces as
    // ExecutionException, which fails the test.
    assertEquals(client.N(), executor.submit(new AppInstanceIdCallable(analytics)).get());
    assertEquals(client.h(), executor.submit(new SessionIdCallable(analytics)).get());
    executor.shutdown();

    AppMeasurementApi api = new AppMeasurementAdapter(client);
    api.setUserId("u1");
    assertEquals("u1", client.userId);
    assertEquals("com.example.app", api.getAppId());
  }
}
