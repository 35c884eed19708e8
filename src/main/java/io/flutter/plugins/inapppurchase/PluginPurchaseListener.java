/*
 * Forwards billing library purchase updates to the callback API given at construction. Each
 * update's billing result and purchase list are converted through Translator into one
 * PlatformPurchasesResponse and sent on, with delivery failures only logged.
 */
package io.flutter.plugins.inapppurchase;

import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import logging.Logger;

/**
 * Implementation of {@link PurchasesUpdatedListener} which forwards purchase updates to an
 * {@link Messages.InAppPurchaseCallbackApi} instance.
 */
public class PluginPurchaseListener implements PurchasesUpdatedListener {
  public final Messages.InAppPurchaseCallbackApi callbackApi;

  public PluginPurchaseListener(Messages.InAppPurchaseCallbackApi delegate) {
    this.callbackApi = delegate;
  }

  @Override
  public void onPurchasesUpdated(
      com.android.billingclient.api.BillingResult billingResult, List purchases
  ) {
    // Both conversions run before the callback is invoked, so an exception from Translator leaves
    // onPurchasesUpdated instead of reaching the VoidResult.
    Messages.PlatformPurchasesResponse.Builder updateEvent =
        new Messages.PlatformPurchasesResponse.Builder()
            .setBillingResult(Translator.fromBillingResult(billingResult))
            .setPurchases(Translator.fromPurchasesList(purchases));
    callbackApi.onPurchasesUpdated(
        updateEvent.build(),
        new Messages.VoidResult() {

          @Override
          public void error(Throwable exception) {
            // A failed delivery is logged with the exception's string form and is neither retried
            // nor rethrown.
            Logger.error("IN_APP_PURCHASE", String.format("onPurchaseUpdated handler error: %s", exception));
          }

          @Override
          public void success() {
            // Do nothing.
          }
        });
  }
}
