/*
 * Watches the contacts provider through a JobScheduler job triggered by content changes, and runs
 * a contact check followed by a mobile-change check on a background thread. scheduleJob registers
 * phone and email URIs as triggers. onStartJob hands the work to ContactSyncTask, and that task
 * schedules the same job again in onPostExecute so that later changes keep triggering it.
 */
package com.quadatro.viva.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;

public class ContactObserver extends JobService {


    public static class ContactSyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Holds the application context rather than the job service, because the task outlives
         * onStartJob.
         */
        public Context context;

        public ContactSyncTask(Context param) {
            this.context = param.getApplicationContext();
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Skipped while a mobile check is running or pending, so overlapping triggers do not
            // start a second check; the job is still rescheduled afterwards.
            if (!ContactSyncUtils.mobileCheckRunning && !ContactSyncUtils.mobileCheckPending) {
                ContactSyncUtils.startContactsCheck(context, false, false, true);
                // Pauses one second between starting the contacts check and checking for a mobile
                // change.
                AppUtils.sleepQuietly(1000);

                ContactSyncUtils.checkMobileChange(context);
            }

            return null;
        }


        @Override
        public void onPostExecute(Void param) {
            super.onPostExecute(param);
            ContactObserver.scheduleJob(context);
        }
    }

    public static void scheduleJob(Context context) {

        // Fixed id 1100: scheduling again replaces any pending job with this id instead of adding
        // another.
        int fileChangeJobId = 1100;
        JobInfo.Builder builder = new JobInfo.Builder(fileChangeJobId, new ComponentName(context, ContactObserver.class.getName()));

        // Phone rows trigger only on their own URI (flag 0); email rows also trigger for any
        // descendant URI.
        builder.addTriggerContentUri(new JobInfo.TriggerContentUri(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 0));
        builder.addTriggerContentUri(new JobInfo.TriggerContentUri(ContactsContract.CommonDataKinds.Email.CONTENT_URI, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
        // Waits for 500 ms without further changes, and at most 5000 ms in total, before running,
        // so a burst of edits leads to one run.
        builder.setTriggerContentUpdateDelay(500);
        builder.setTriggerContentMaxDelay(5000);
        JobInfo myJobInfo = builder.build();
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(myJobInfo);

    }


    @Override
    public boolean onStartJob(JobParameters params) {

        new ContactSyncTask(this).execute();

        // Returning false marks the job finished at once; the task continues on its own thread.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
