/*
 * Scheduled work that keeps the background messenger alive. A running messenger gets a local push
 * broadcast with ForceInit false; a stopped one is started through BackgroundStarter on Android O
 * and later, or with startService on older versions. The work always reports success, so it is
 * never retried.
 */
package com.quadatro.viva.services;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.NotificationHelper;

public class ScheduleWorker extends Worker {
    public Context context;

    public ScheduleWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        this.context = context;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {


        if (NotificationHelper.isServiceRunning(context, BackgroundMessengerService.class.getName())) {
			Intent localIntent = new Intent(this.context.getString(R.string.broadcast_push));
			localIntent.putExtra("ForceInit", false);
			LocalBroadcastManager.getInstance(this.context).sendBroadcast(localIntent);
        } else {
            Intent service  = new Intent(this.context, BackgroundMessengerService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                BackgroundStarter.startBackground(this.context);
            } else {
                this.context.startService(service);
            }
        }


        return ListenableWorker.Result.success();
    }
}
