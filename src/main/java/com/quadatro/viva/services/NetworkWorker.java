/*
 * Registers a connectivity callback that wakes or starts the background messenger when a network
 * becomes available. doWork unregisters any callback this instance registered earlier, then
 * registers the fixed networkCallback. If a network is already active when it registers, the first
 * onAvailable is skipped, because registering reports networks that already match at once. Later
 * onAvailable calls either send a non-forced init broadcast to the running messenger or mark the
 * app connected and start it.
 */
package com.quadatro.viva.services;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.globaltools.NotificationHelper;

public class NetworkWorker extends Worker {
    public Context context;
    public ConnectivityManager connectivityManager;
    /**
     * True when a network was already active at registration, so the immediate onAvailable for it
     * is skipped once.
     */
    public boolean ignoreNextAvailable = false;
    public final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            if (ignoreNextAvailable)
            {
                ignoreNextAvailable = false;
                return;
            }
            // A running messenger only gets a local broadcast with ForceInit false; a stopped one
            // is started through BackgroundStarter.
            if (NotificationHelper.isServiceRunning(context, BackgroundMessengerService.class.getName())) {
				Intent intent = new Intent(context.getString(R.string.broadcast_push));
				intent.putExtra("ForceInit", false);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                // Marks the app as connected before starting the background work.
                if (!QuadatroApplication.getInstance().isNetConnected()) {
                    QuadatroApplication.getInstance().setNetConnected(true);
                }
                BackgroundStarter.startBackground(context);
            }
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
        }
    };

    public NetworkWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        NetworkRequest networkRequest = new NetworkRequest.Builder().build();
        try {
            if (this.connectivityManager != null) {
                // The same callback object is registered again below, so any earlier registration
                // is removed first; an error from a callback that was never registered is ignored.
                this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
            }
        } catch (Exception ignored) {
            ignored.getMessage();
        }

        this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (this.connectivityManager != null) {
            try {
                // getActiveNetworkInfo returns null when no network is active, and then the first
                // onAvailable is handled normally.
                this.ignoreNextAvailable = this.connectivityManager.getActiveNetworkInfo() != null;
                this.connectivityManager.registerNetworkCallback(networkRequest, this.networkCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns success at once; the callback stays registered after the work ends.
        return ListenableWorker.Result.success();
    }
}
