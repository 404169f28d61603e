// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher), not served here: a Service
// that runs onStartJob for each start intent (the intent action is the job tag) and stops itself
// once the job is finished without a reschedule.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /**
     * Reports the job done; without a reschedule the service stops.
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (!needsReschedule) {
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String tag = intent != null && intent.getAction() != null ? intent.getAction() : getClass().getName();
        final Bundle extras = intent != null && intent.getExtras() != null ? intent.getExtras() : new Bundle();
        JobParameters job = new JobParameters() {
            @Override
            public String getTag() {
                return tag;
            }

            @Override
            public Bundle getExtras() {
                return extras;
            }
        };
        if (!onStartJob(job)) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
