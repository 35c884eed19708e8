package analytics;

import measurement.AppMeasurementApi;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.D1_2;

import java.util.List;
import java.util.Map;

/**
 * Maps each AppMeasurementApi method one-to-one onto a single D1_2 call, passing arguments through
 * unchanged.
 */
public final class AppMeasurementAdapter implements AppMeasurementApi {

  /**
   * Not null-checked in the constructor, so a null delegate only fails on the first method call.
   */
  public final D1_2 delegate;

  public AppMeasurementAdapter(D1_2 delegate) {
    this.delegate = delegate;
  }

  @Override
  public final int getMaxUserProperties(String string) {
    return delegate.f(string);
  }

  @Override
  public final List getConditionalUserProperties(String string, String string2) {
    return delegate.D(string, string2);
  }

  @Override
  public final Map getUserProperties(String string, String string2, boolean z) {
    // The boolean is forwarded as the third argument with no handling here.
    return delegate.c(string, string2, z);
  }

  @Override
  public final void logEvent(String string, String string2, Bundle bundle) {
    delegate.C(string, string2, bundle);
  }

  @Override
  public final String getAppId() {
    return delegate.b();
  }

  @Override
  public final String getCurrentScreenName() {
    return delegate.a();
  }

  @Override
  public final void unregisterListener(String string) {
    delegate.L(string);
  }

  @Override
  public final String getGmpAppId() {
    return delegate.O();
  }

  @Override
  public final String getAppInstanceId() {
    return delegate.N();
  }

  @Override
  public final void setUserId(String string) {
    delegate.K(string);
  }

  @Override
  public final long getCurrentTime() {
    return delegate.P();
  }

  @Override
  public final void setDefaultEventParameters(Bundle bundle) {
    delegate.B(bundle);
  }

  @Override
  public final void logEventWithParams(String string, String string2, Bundle bundle) {
    // Uses z(), a different delegate call from logEvent's C(), despite the matching parameter
    // list.
    delegate.z(string, string2, bundle);
  }
}
