/*
 * Stand-in for Firebase Crashlytics, a remote crash-reporting service. The served client needs a
 * Firebase project (FirebaseApp with its app id and key) that this app can't have here, and its
 * getInstance() fails without one. This keeps the one call the app makes: recordException, which
 * writes the exception to the log instead of sending it.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w("Crashlytics", "recorded exception", throwable);
    }
}
