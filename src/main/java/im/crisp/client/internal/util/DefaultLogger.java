/*
 * Implements the SDK's Logger on android.util.Log, mapping each level to the Log method of the
 * same priority.
 */
package im.crisp.client.internal.util;

import android.util.Log;

import androidx.annotation.NonNull;

import im.crisp.client.external.Crisp;
import im.crisp.client.external.Logger;

/**
 * The logger in use until the app adds its own: writes to Android's log.
 */
public final class DefaultLogger implements Logger {

    @Override
    public void log(@NonNull Level level, @NonNull String tag, @NonNull String message) {
        // A Level that has no case below is dropped and writes nothing.
        switch (level) {
            case DEBUG:
                Log.d(tag, message);
                break;
            case INFO:
                Log.i(tag, message);
                break;
            case WARN:
                Log.w(tag, message);
                break;
            case ERROR:
                Log.e(tag, message);
                break;
        }
    }

    @Override
    public void log(@NonNull String message, @NonNull Throwable error) {
        // This overload takes no tag, so it always logs under the SDK's own tag.
        Log.e(Crisp.TAG, message, error);
    }
}
