/*
 * Stand-in for Firebase Instance ID, the push service's token client. The served client needs a
 * Firebase project (FirebaseApp with its app id and key, and the component registrars of the
 * library manifests) that this app can't have here, and its getInstance() fails without one. This
 * device gets no push token: getToken() has none and getInstanceId() fails as when the push
 * service can't be reached.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The token that the push service gave this device: none here. */
    public String getToken() {
        return null;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
