package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;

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
    assertEquals(client.N(), executor.submit(new AppInstanceIdCallable(analytics)).get());
    assertEquals(client.h(), executor.submit(new SessionIdCallable(analytics)).get());
    executor.shutdown();

    AppMeasurementApi api = new AppMeasurementAdapter(client);
    api.setUserId("u1");
    Bundle defaults = new Bundle();
    defaults.putString("plan", "free");
    api.setDefaultEventParameters(defaults);
    Bundle item = new Bundle();
    item.putString("item", "book");
    api.logEvent("app", "view_item", item);
    api.logEventWithParams("app", "purchase", new Bundle());
    assertEquals("u1", client.userId);
    assertEquals(2, client.events.size());
    assertEquals("book", client.events.get(0).params.getString("item"));
    assertEquals("purchase", client.events.get(1).name);
    assertEquals("free", client.events.get(1).params.getString("plan"));
    assertEquals("com.example.app", api.getAppId());

    assertThrows(NullPointerException.class, () -> new AppInstanceIdCallable(null));
    assertThrows(NullPointerException.class, () -> new AnalyticsExecutor(
        null, 1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue()));
  }
}
