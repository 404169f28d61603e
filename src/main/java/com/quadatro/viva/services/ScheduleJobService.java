package com.quadatro.viva.services;

import android.content.Intent;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.quadatro.viva.R;



import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.quadatro.viva.globaltools.NotificationHelper;

/**
 * On each run, wakes BackgroundMessengerService if it is running and starts it if not.
 */
public class ScheduleJobService extends JobService {


    @Override
    public boolean onStartJob(final JobParameters params) {

          if (NotificationHelper.isServiceRunning(this, BackgroundMessengerService.class.getName())) {
                Intent intent = new Intent(this.getString(R.string.broadcast_push));
                intent.putExtra("ForceInit", false);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else {
                Intent mIntent = new Intent(this, BackgroundMessengerService.class);
                // From Android O (API 26) background apps may not call startService, so
                // BackgroundStarter is used there.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                    BackgroundStarter.startBackground(this);
                 else
                      startService(mIntent);
            }

        // Called with false after 30,000 ms (30 s), as in LocationJobService.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                jobFinished(params, false);
            }
        }, 30000);

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
