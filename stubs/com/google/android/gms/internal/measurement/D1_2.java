/*
 * Stand-in for the measurement SDK's client (not served). It keeps what it is given (user id,
 * events, default event parameters) in memory and sends nothing anywhere.
 */
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class D1_2 {
  /** One logged event: its origin, name and parameters (defaults merged in). */
  public static final class Event {
    public final String origin;
    public final String name;
    public final Bundle params;

    Event(String origin, String name, Bundle params) {
      this.origin = origin;
      this.name = name;
      this.params = params;
    }
  }

  public final List<Event> events = new ArrayList<>();
  public final Bundle defaultParameters = new Bundle();
  public String userId;
  private final String appId;
  private final String gmpAppId;
  private final String appInstanceId = UUID.randomUUID().toString();
  private final long sessionId = System.currentTimeMillis() / 1000;

  public D1_2(String appId, String gmpAppId) {
    this.appId = appId;
    this.gmpAppId = gmpAppId;
  }

  public int f(String origin) {
    return 25;
  }

  public List D(String name, String prefix) {
    return new ArrayList<>();
  }

  public Map c(String name, String prefix, boolean includeInternal) {
    return new HashMap<>();
  }

  public void C(String origin, String name, Bundle params) {
    Bundle all = new Bundle(defaultParameters);
    if (params != null) all.putAll(params);
    events.add(new Event(origin, name, all));
  }

  public void z(String origin, String name, Bundle params) {
    C(origin, name, params);
  }

  public String b() {
    return appId;
  }

  public String a() {
    return null; // no screen is tracked here
  }

  public void L(String name) {
    // no listeners are registered here
  }

  public String O() {
    return gmpAppId;
  }

  public String N() {
    return appInstanceId;
  }

  public String g() {
    return appInstanceId;
  }

  public Long h() {
    return sessionId;
  }

  public void K(String userId) {
    this.userId = userId;
  }

  public long P() {
    return System.currentTimeMillis();
  }

  public void B(Bundle params) {
    defaultParameters.putAll(params);
  }
}
