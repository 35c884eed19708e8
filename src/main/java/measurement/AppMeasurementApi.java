/*
 * Declares as one interface the measurement calls the app makes: logging events with Bundle
 * parameters, reading user properties, reading and setting identifiers, and reading the screen
 * name and current time.
 */
package measurement;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

/** The measurement calls the app makes, as AppMeasurementAdapter serves them. */
public interface AppMeasurementApi {
  int getMaxUserProperties(String origin);

  /**
   * Raw List and Map types leave the element types unchecked.
   */
  List getConditionalUserProperties(String name, String prefix);

  Map getUserProperties(String name, String prefix, boolean includeInternal);

  void logEvent(String origin, String name, Bundle params);

  String getAppId();

  String getCurrentScreenName();

  void unregisterListener(String name);

  String getGmpAppId();

  String getAppInstanceId();

  void setUserId(String userId);

  long getCurrentTime();

  void setDefaultEventParameters(Bundle params);

  void logEventWithParams(String origin, String name, Bundle params);
}
