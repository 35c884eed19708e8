/*
 * Stores a notification channel version number per website in one private SharedPreferences file.
 * Callers reach it through a single process-wide instance that is created on first use.
 */
package im.crisp.client.internal.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public final class CrispPreferences {
    private final static String PREFS_FILE_NAME = "im.crisp.client.internal.cache.Preferences";
    /**
     * Each key is this prefix followed by the website ID. For example, website "abc" gets the
     * prefix with "abc" appended.
     */
    private final static String CHANNEL_VERSION_KEY_PREFIX = PREFS_FILE_NAME + ".NOTIFICATION_CHANNEL_VERSION_PREFERENCE_";

    @SuppressLint("StaticFieldLeak")
    private static CrispPreferences instance;

    private final SharedPreferences preferences;

    @NonNull
    public static CrispPreferences getInstance(@NonNull Context context) {
        // The instance is created lazily and without locking. The first caller's context is kept,
        // and contexts passed by later callers are ignored.
        if (instance == null) {
            instance = new CrispPreferences(context);
        }
        return instance;
    }

    /**
     * Returns 0 for a website that was never stored. The key is the prefix plus the website ID, so
     * each website has its own counter.
     */
    public int getNotificationChannelVersion(@NonNull String websiteId) {
        return preferences.getInt(CHANNEL_VERSION_KEY_PREFIX + websiteId, 0);
    }

    public void setNotificationChannelVersion(@NonNull String websiteId, int version) {
        // apply() updates the in-memory values at once and writes them to disk asynchronously, so
        // a following get already returns the new version.
        preferences.edit().putInt(CHANNEL_VERSION_KEY_PREFIX + websiteId, version).apply();
    }

    private CrispPreferences(@NonNull Context context) {
        preferences = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }
}
