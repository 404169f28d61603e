/*
 * Runnable that decides whether the device is online and records the answer on
 * QuadatroApplication. A device that is offline or roaming is marked offline at once. Otherwise it
 * is marked online and an internet check starts, and its NetworkStatusCallback later overwrites
 * the flag with the real result. Each report goes through notifyNetworkStatus, which broadcasts
 * locally only when the state changes.
 */
package com.quadatro.viva;

import android.content.Context;
import android.content.Intent;

import com.quadatro.viva.globaltools.AppUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NetworkStatusChecker implements Runnable {
    /**
     * Last reported state; null until the first report, so that report only seeds it and sends no
     * broadcast.
     */
    public Boolean lastNetState;
    public final QuadatroApplication application;
    public final Context appContext;

    public NetworkStatusChecker(QuadatroApplication application) {
        this.application = application;
        this.appContext = application;
    }

    public static void notifyStatus(NetworkStatusChecker checker, boolean isOnline) {
        checker.notifyNetworkStatus(isOnline);
    }

    public final void notifyNetworkStatus(boolean isOnline) {
        // Example: stored true, new value false, so a broadcast with isNetAvailable false is sent
        // and the stored value becomes false; the same value twice sends nothing.
        if (lastNetState != null && lastNetState.booleanValue() != isOnline) {
            final Intent netStateIntent = new Intent("com.quadatro.viva.conn.NET_STATUS_CHANGED");
            netStateIntent.putExtra("isNetAvailable", isOnline);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(netStateIntent);
        }
        lastNetState = Boolean.valueOf(isOnline);
    }

    @Override
    public void run() {
        if (!AppUtils.isOnlineNotRoaming(appContext)) {
            QuadatroApplication.setNetConnectedOf(application, false);
            notifyNetworkStatus(false);
        } else {
            QuadatroApplication.setNetConnectedOf(application, true);
            AppUtils.checkInternetAccess(new NetworkStatusCallback(this));
        }
    }

}
