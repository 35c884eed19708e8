package io.flutter.plugins.inapppurchase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/** Messages from the plugin to Dart. */
public final class e_2 {
  private e_2() {}

  /** The reply to a message sent to Dart. */
  public interface G_2 {
    void a(Throwable error);

    void b();
  }

  /** A purchase update: the billing result and the purchases. */
  public static final class y {
    Map<String, Object> billingResult;
    List<Map<String, Object>> purchases;

    public static final class a_2 {
      private final y update = new y();

      public a_2 b(Map<String, Object> billingResult) {
        update.billingResult = billingResult;
        return this;
      }

      public a_2 c(List<Map<String, Object>> purchases) {
        update.purchases = purchases;
        return this;
      }

      public y a() {
        return update;
      }
    }
  }

  /** Calls Dart on the plugin's channel. */
  public static class c_2 {
    static final String CHANNEL = "plugins.flutter.io/in_app_purchase";
    private final MethodChannel channel;

    public c_2(BinaryMessenger messenger) {
      channel = new MethodChannel(messenger, CHANNEL);
    }

    public void f(y update, G_2 reply) {
      Map<String, Object> args = new HashMap<>();
      args.put("billingResult", update.billingResult);
      args.put("purchases", update.purchases);
      channel.invokeMethod("onPurchasesUpdated", args, new MethodChannel.Result() {
        @Override
        public void success(Object result) {
          reply.b();
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
          reply.a(new IllegalStateException(errorCode + ": " + errorMessage));
        }

        @Override
        public void notImplemented() {
          reply.a(new IllegalStateException("onPurchasesUpdated has no Dart handler"));
        }
      });
    }
  }
}
