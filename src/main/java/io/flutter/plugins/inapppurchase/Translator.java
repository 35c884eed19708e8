package io.flutter.plugins.inapppurchase;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Turns billing values into what is sent to Dart. */
final class Translator {
  private Translator() {}

  static Map<String, Object> fromBillingResult(BillingResult billingResult) {
    Map<String, Object> map = new HashMap<>();
    // The response code is sent as a boxed Integer.
    map.put("responseCode", billingResult.getResponseCode());
    map.put("debugMessage", billingResult.getDebugMessage());
    return map;
  }

  // The billing client hands null instead of a list when the update carries no purchases.
  static List<Map<String, Object>> fromPurchasesList(List purchases) {
    List<Map<String, Object>> list = new ArrayList<>();
    // An empty list is sent instead of null, so Dart always receives a list.
    if (purchases == null) return list;
    for (Object o : purchases) {
      Purchase purchase = (Purchase) o;
      Map<String, Object> map = new HashMap<>();
      // Only these two values per purchase reach Dart.
      map.put("originalJson", purchase.getOriginalJson());
      map.put("signature", purchase.getSignature());
      list.add(map);
    }
    return list;
  }
}
