/*
 * Queued work that makes sure the background messenger is running. If it is running it gets a
 * local push broadcast with ForceInit false; if not, it is started through BackgroundStarter on
 * Android O and later, or with startService on older versions. Every enqueue uses job id 1000,
 * which JobIntentService expects to stay the same for this class.
 */
package com.quadatro.viva.services;

import android.content.Context;
import android.content.Intent;
import android.os.Build;


import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.NotificationHelper;

public class NotifierJobIntentService extends JobIntentService {
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, NotifierJobIntentService.class, 1000, work);
    }
    public static void enqueueNotification(Context context) {
        enqueueWork(context, new Intent(context, NotifierJobIntentService.class));
    }

    @Override
    public void onHandleWork(Intent intent) {
        if (NotificationHelper.isServiceRunning(this, BackgroundMessengerService.class.getName())) {
			Intent localIntent = new Intent(this.getString(R.string.broadcast_push));
			localIntent.putExtra("ForceInit", false);
			LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        } else {
            Intent service  = new Intent(this, BackgroundMessengerService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                BackgroundStarter.startBackground(this);
            } else {
                startService(service);
            }
        }
    }
}
