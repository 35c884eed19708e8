/*
 * Stand-in for Play Billing's Purchase (not served). Nothing here makes one: a purchase exists
 * only when a caller builds it from its JSON and signature.
 */
package com.android.billingclient.api;

public final class Purchase {
  private final String originalJson;
  private final String signature;

  /**
   * Unlike Play Billing's constructor, this one never throws JSONException, since it does not
   * parse the JSON.
   */
  public Purchase(String originalJson, String signature) {
    this.originalJson = originalJson;
    this.signature = signature;
  }

  public String getOriginalJson() {
    return originalJson;
  }

  public String getSignature() {
    return signature;
  }
}
