/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (Firebase is not served), made from the
 * extras the message arrives with: the string entries are its data, except the reserved "google."
 * keys; "google.sent_time" (a long) is its sent time.
 */
package com.google.firebase.messaging;

import android.os.Bundle;
import android.util.ArrayMap;

import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    public Map<String, String> getData() {
        Map<String, String> data = new ArrayMap<>();
        for (String key : bundle.keySet()) {
            String value = bundle.getString(key);
            // Keeps "gcm." keys and "from", which Firebase's getData drops.
            if (value != null && !key.startsWith("google.")) data.put(key, value);
        }
        return data;
    }

    public long getSentTime() {
        return bundle.getLong("google.sent_time");
    }
}
