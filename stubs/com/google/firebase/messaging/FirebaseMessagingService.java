/*
 * Stand-in for Firebase Messaging's service, the push service's receiver on the device. The push
 * service can't be had here (see FirebaseMessaging here), so nothing delivers to it: it is a plain
 * Service with the two callbacks the app overrides.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
