package billing;

import java.util.List;

/** Told by the billing client of each purchase update. */
public interface PurchasesCallback {
  void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List purchases);
}
