/*
 * Background job that asks the app manager for the current group's calls. It passes the success
 * flag and the filled value holder to UpdateCallUiRunnable on the UI thread, which also reads the
 * update mode stored here.
 */
package com.quadatro.viva.activities.messenger;

import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.ValueHolder;

public class FetchCallInfoTask implements Runnable {
    public final GroupsActivity activity;
    public final GroupsActivity.UpdateMode mode;

    public FetchCallInfoTask(GroupsActivity activity, GroupsActivity.UpdateMode mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {

        ValueHolder valueHolder = new ValueHolder();
        ErrorHolder errorHolder = new ErrorHolder();
        // fetchGroupCalls blocks while it fills the holders, so this must not run on the UI
        // thread.
        boolean status = VivaAppManager.getInstance(activity).fetchGroupCalls(activity.contact.getId(), valueHolder, errorHolder);
        activity.runOnUiThread(new UpdateCallUiRunnable(this, status, valueHolder));

    }
}
