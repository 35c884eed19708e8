/*
 * Sends purchase updates from Android to Dart: the builder fills a response with the
 * billing-result map and the purchase maps, InAppPurchaseCallbackApi packs both into one argument
 * map and invokes onPurchasesUpdated on the channel, and Dart's answer comes back through a
 * VoidResult as success or an IllegalStateException.
 */
package io.flutter.plugins.inapppurchase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/** Messages from the plugin to Dart. */
public final class Messages {
  private Messages() {}

  /** The reply to a message sent to Dart. */
  public interface VoidResult {
    void error(Throwable error);

    void success();
  }

  /** A purchase update: the billing result and the purchases. */
  public static final class PlatformPurchasesResponse {
    Map<String, Object> billingResult;
    List<Map<String, Object>> purchases;

    public static final class Builder {
      /**
       * build() returns this same instance, so a setter called after build still changes the built
       * response; an unset field stays null.
       */
      private final PlatformPurchasesResponse update = new PlatformPurchasesResponse();

      public Builder setBillingResult(Map<String, Object> billingResult) {
        update.billingResult = billingResult;
        return this;
      }

      public Builder setPurchases(List<Map<String, Object>> purchases) {
        update.purchases = purchases;
        return this;
      }

      public PlatformPurchasesResponse build() {
        return update;
      }
    }
  }

  /** Calls Dart on the plugin's channel. */
  public static class InAppPurchaseCallbackApi {
    /**
     * Dart must listen on exactly this channel name for the calls to arrive.
     */
    static final String CHANNEL = "plugins.flutter.io/in_app_purchase";
    private final MethodChannel channel;

    public InAppPurchaseCallbackApi(BinaryMessenger messenger) {
      channel = new MethodChannel(messenger, CHANNEL);
    }

    public void onPurchasesUpdated(PlatformPurchasesResponse update, VoidResult reply) {
      Map<String, Object> args = new HashMap<>();
      // These key names must match what the Dart handler reads from the arguments.
      args.put("billingResult", update.billingResult);
      args.put("purchases", update.purchases);
      channel.invokeMethod("onPurchasesUpdated", args, new MethodChannel.Result() {
        @Override
        public void success(Object result) {
          reply.success();
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
          // errorDetails is dropped; e.g. code "bad" and message "x" give the message "bad: x".
          reply.error(new IllegalStateException(errorCode + ": " + errorMessage));
        }

        @Override
        public void notImplemented() {
          reply.error(new IllegalStateException("onPurchasesUpdated has no Dart handler"));
        }
      });
    }
  }
}
