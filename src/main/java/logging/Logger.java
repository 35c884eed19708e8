/*
 * Writes an error message under the given tag to Android's log.
 */
package logging;

import android.util.Log;

public final class Logger {
  private Logger() {}

  public static void error(String tag, String message) {
    Log.e(tag, message);
  }
}
