package io.flutter.plugins.inapppurchase;

import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import logging.Logger;

/**
 * Implementation of {@link PurchasesUpdatedListener} which forwards purchase updates to an {@link e_2.c_2} instance.
 */
public class G_2 implements PurchasesUpdatedListener {
  public final e_2.c_2 a;

  public G_2(e_2.c_2 delegate) {
    this.a = delegate;
  }

  @Override
  public void onPurchasesUpdated(
      com.android.billingclient.api.BillingResult billingResult, List purchases
  ) {
    // The billing result and purchase list are converted into a single update event before
    // forwarding.
    e_2.y.a_2 updateEvent =
        new e_2.y.a_2()
            .b(H_2.d(billingResult))
            .c(H_2.o(purchases));
    // Delivery is asynchronous; errors from the handler are only logged and success needs no
    // action, so nothing is reported back to the billing client.
    a.f(
        updateEvent.a(),
        new e_2.G_2() {

          @Override
          public void a(Throwable exception) {
            Logger.error("IN_APP_PURCHASE", String.format("onPurchaseUpdated handler error: %s", exception));
          }

          @Override
          public void b() {
            // Do nothing.
          }
        });
  }
}
