/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (Firebase is not served; the push
 * service is outside). It needs the default FirebaseApp, as the real one does. The device's push
 * token is this stand-in's setting (setToken): getToken answers it, or fails while none is set.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.IOException;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private String token;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public void setAutoInitEnabled(boolean enable) {
        // This stand-in makes no token by itself: the token is its setting (setToken).
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Task<String> getToken() {
        return token != null ? Tasks.forResult(token) : Tasks.forException(new IOException("No push token has been set"));
    }
}
