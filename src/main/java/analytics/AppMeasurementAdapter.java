/*
 * Implements the measurement interface by forwarding every call, with its arguments in the same
 * order, to one delegate and returning the delegate's result unchanged. The adapter keeps no state
 * of its own, so thread safety and handling of null or empty arguments are whatever the delegate
 * provides.
 */
package analytics;

import measurement.AppMeasurementApi;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.D1_2;

import java.util.List;
import java.util.Map;

public final class AppMeasurementAdapter implements AppMeasurementApi {

  public final D1_2 delegate;

  /**
   * Accepts null without a check; a null delegate shows up only as a NullPointerException on the
   * first forwarded call.
   */
  public AppMeasurementAdapter(D1_2 delegate) {
    this.delegate = delegate;
  }

  @Override
  public final int getMaxUserProperties(String origin) {
    return delegate.f(origin);
  }

  @Override
  public final List getConditionalUserProperties(String name, String prefix) {
    return delegate.D(name, prefix);
  }

  @Override
  public final Map getUserProperties(String name, String prefix, boolean includeInternal) {
    return delegate.c(name, prefix, includeInternal);
  }

  @Override
  public final void logEvent(String origin, String name, Bundle bundle) {
    delegate.C(origin, name, bundle);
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
  public final void unregisterListener(String name) {
    delegate.L(name);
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
  public final void setUserId(String userId) {
    delegate.K(userId);
  }

  @Override
  public final long getCurrentTime() {
    return delegate.P();
  }

  @Override
  public final void setDefaultEventParameters(Bundle bundle) {
    delegate.B(bundle);
  }

  /**
   * Takes the same arguments as logEvent but reaches a different delegate method, so the two are
   * not interchangeable.
   */
  @Override
  public final void logEventWithParams(String origin, String name, Bundle bundle) {
    delegate.z(origin, name, bundle);
  }
}
