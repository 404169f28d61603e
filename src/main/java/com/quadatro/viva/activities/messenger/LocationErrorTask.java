/*
 * UI-thread runnable that LocationLoadTask posts when loading a contact's location throws. It
 * closes the progress dialog if one is showing. Unless the load was silent, it also shows a short
 * try-again toast.
 */
package com.quadatro.viva.activities.messenger;

import android.widget.Toast;

import com.quadatro.viva.R;

/**
 * Runnable for location error
 */
public class LocationErrorTask implements Runnable {

    public final LocationLoadTask loadTask;

    public LocationErrorTask(LocationLoadTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void run() {
        if (ContactProfileActivity.getProgressDialog(loadTask.profile) != null && ContactProfileActivity.getProgressDialog(loadTask.profile).isShowing())
            ContactProfileActivity.getProgressDialog(loadTask.profile).dismiss();

        if (loadTask.silent == false)
            Toast.makeText(ContactProfileActivity.getAppContext(loadTask.profile), loadTask.profile.getString(R.string.msg_try_again_later), Toast.LENGTH_SHORT).show();
    }
}
