package com.quadatro.viva.services;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.quadatro.viva.R;



import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.quadatro.viva.globaltools.NotificationHelper;

/**
 * Watches for any network becoming available, then wakes BackgroundMessengerService or starts it.
 */
public class NetworkJobService extends JobService  {

    public ConnectivityManager connectivityManager;
    // Registering the callback reports the current network at once; that first call is ignored
    public boolean skipNextCallback = false;
    public Context context;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        context=this;

        NetworkRequest request = new NetworkRequest.Builder().build();
        connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            try {
                // Set before registering, so the report for the already-connected network is not
                // treated as a new connection.
                skipNextCallback=true;
                connectivityManager.registerNetworkCallback(request, networkCallback);
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        // The callback stays registered after this returns, until b(...) unregisters it.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        try {
            if (connectivityManager != null)
                connectivityManager.unregisterNetworkCallback(networkCallback);
        }catch (Exception ex) {
            // Unregistering a callback that was never registered throws IllegalArgumentException.
            // It is swallowed here.
            ex.getMessage();
        }

        return true;
    }

    public final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            if (skipNextCallback) {
                skipNextCallback = false;
                return;
            }

            // A running service receives the broadcast_push broadcast with ForceInit false.
            // Otherwise the service is started.
            if (NotificationHelper.isServiceRunning(context, BackgroundMessengerService.class.getName())) {
                Intent intent = new Intent(context.getString(R.string.broadcast_push));
                intent.putExtra("ForceInit", false);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }else
                BackgroundStarter.startBackground(context);
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
        }


    };
}
