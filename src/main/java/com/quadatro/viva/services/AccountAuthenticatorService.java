/*
 * Bound service exposing an AccountAuthenticator: the authenticator is built once in onCreate, and
 * onBind returns its binder for every bind.
 */
package com.quadatro.viva.services;

import android.app.Service;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AccountAuthenticatorService extends Service {

    private static final String TAG = "AuthenticationService";

    public AccountAuthenticator authenticator;

    @Override
    public void onCreate() {

        authenticator = new AccountAuthenticator(this);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public IBinder onBind(Intent intent) {

        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            new StringBuilder().append("getBinder()...  returning the AccountAuthenticator binder for intent ")
                    .append(intent);
        }

        // Relies on onCreate having run first, which the framework does before onBind, so
        // authenticator is already set.
        return authenticator.getIBinder();
    }
}
