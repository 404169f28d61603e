/*
 * Stand-in for the Firebase Messaging client (FirebaseMessaging). The served client needs a
 * Firebase project that this app can't have here, and its getInstance() fails without one. This
 * device gets no push token: getToken() fails as when the push service can't be reached.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
