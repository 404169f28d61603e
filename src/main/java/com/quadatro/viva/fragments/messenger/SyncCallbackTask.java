/*
 * Contact sync task that ContactSyncRunnable starts. On success, it moves to a one-shot background
 * thread, completes the progress bar, waits one second so the full bar stays visible, and then
 * resets the sync UI through the runnable on the UI thread. Each step stops if the fragment is no
 * longer added.
 */
package com.quadatro.viva.fragments.messenger;

import android.content.Context;

import app.contacts.SyncContactsTask;
import app.media.SyncProgressBar;
import com.quadatro.viva.globaltools.AppUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SyncCallbackTask extends SyncContactsTask {
    public final ContactSyncRunnable owner;

    public SyncCallbackTask(ContactSyncRunnable contactSyncRunnable, Context context, boolean forced, boolean defaultResult, SyncProgressBar.StateListener progressListener) {
        super(context, forced, defaultResult, progressListener);
        this.owner = contactSyncRunnable;
    }

    @Override
    public void onSuccess() {
        if (this.owner.owner.isAdded()) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(this::runAfterSync);
            executor.shutdown();
        }
    }

    public final void runAfterSync() {
        if (!this.owner.owner.isAdded()) {
            return;
        }
        this.owner.owner.syncProgress.finish();
        AppUtils.sleepQuietly(1000L);
        ContactSyncRunnable.finishSync(this.owner);
    }
}
