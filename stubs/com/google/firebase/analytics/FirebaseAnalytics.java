/*
 * Stand-in for Firebase Analytics (not served): it holds the measurement client that the
 * analytics callables read from.
 */
package com.google.firebase.analytics;

import com.google.android.gms.internal.measurement.D1_2;

public final class FirebaseAnalytics {
  private final D1_2 measurement;

  public FirebaseAnalytics(D1_2 measurement) {
    this.measurement = measurement;
  }

  public D1_2 k() {
    return measurement;
  }
}
