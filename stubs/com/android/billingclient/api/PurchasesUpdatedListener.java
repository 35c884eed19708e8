/*
 * Stand-in for Play Billing's PurchasesUpdatedListener (not served): told by the billing client of
 * each purchase update.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
  void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
