/*
 * Stand-in for Firebase's FirebaseApp (Firebase is not served): the default app exists once
 * initializeApp has run in this process; before that getInstance throws IllegalStateException.
 */
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static FirebaseApp defaultApp;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        // Never null here, unlike Firebase when resources lack its options.
        if (defaultApp == null) defaultApp = new FirebaseApp();
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. Call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }
}
