/*
 * Connects PluginPurchaseListener to a DartExecutor whose handler on the callback channel records
 * each MethodCall. A purchase update must arrive as "onPurchasesUpdated" with a billingResult map
 * and a purchases list, and a null list must arrive as an empty one. An error reply from the
 * handler must only be logged under IN_APP_PURCHASE.
 */
package io.flutter.plugins.inapppurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {
  static final String CHANNEL = Messages.InAppPurchaseCallbackApi.CHANNEL;

  @Test
  public void purchaseUpdatesReachDartAndFailuresAreOnlyLogged() {
    DartExecutor dart = new DartExecutor();
    List<MethodCall> calls = new ArrayList<>();
    // Replies success; the error below is expected to be the first log under that tag, so these
    // replies log nothing there.
    dart.setDartMethodCallHandler(CHANNEL, (call, result) -> { calls.add(call); result.success(null); });
    PluginPurchaseListener listener = new PluginPurchaseListener(new Messages.InAppPurchaseCallbackApi(dart));

    // Purchase order is kept: index 0 carries the first JSON and index 1 the second signature.
    listener.onPurchasesUpdated(new BillingResult(0, ""),
        Arrays.asList(new Purchase("{\"orderId\":\"o1\"}", "s1"), new Purchase("{\"orderId\":\"o2\"}", "s2")));
    // Response code 1 with a debug message and no purchase list.
    listener.onPurchasesUpdated(new BillingResult(1, "User canceled"), null);

    assertEquals("onPurchasesUpdated", calls.get(0).method);
    Map<String, Object> result = calls.get(0).argument("billingResult");
    assertEquals(0, result.get("responseCode"));
    List<Map<String, Object>> purchases = calls.get(0).argument("purchases");
    assertEquals("s2", purchases.get(1).get("signature"));
    assertEquals("{\"orderId\":\"o1\"}", purchases.get(0).get("originalJson"));
    assertEquals("User canceled", calls.get(1).<Map<String, Object>>argument("billingResult").get("debugMessage"));
    assertTrue(calls.get(1).<List<?>>argument("purchases").isEmpty());

    // The error reply does not throw out of onPurchasesUpdated; it becomes a log line holding the
    // code, a colon and the message.
    dart.setDartMethodCallHandler(CHANNEL, (call, r) -> r.error("BAD", "handler failed", null));
    listener.onPurchasesUpdated(new BillingResult(0, ""), null);
    assertTrue(ShadowLog.getLogsForTag("IN_APP_PURCHASE").get(0).msg.contains("BAD: handler failed"));
  }
}
