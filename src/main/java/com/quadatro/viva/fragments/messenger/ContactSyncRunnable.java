/*
 * Runs on a background thread that ContactsUris.startSync starts. It waits until no other contact
 * sync or mobile-number check is running, then builds a SyncCallbackTask and starts it on the UI
 * thread. If the fragment is detached before or during that wait, nothing is started and the sync
 * UI is reset instead. resetSyncUi clears the owner's isSyncing flag and hides the sync layout,
 * and postResetSyncUi makes sure that happens on the main thread.
 */
package com.quadatro.viva.fragments.messenger;

import android.os.Looper;
import android.view.View;

import app.contacts.SyncContactsTask;
import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;

public class ContactSyncRunnable implements Runnable {
    public final ContactsUris owner;

    public ContactSyncRunnable(ContactsUris contactsUris) {
        this.owner = contactsUris;
    }

    public static void finishSync(ContactSyncRunnable contactSyncRunnable) {
        contactSyncRunnable.postResetSyncUi();
    }

    public static void startTask(SyncContactsTask syncContactsTask) {
        syncContactsTask.executeSerially(true, true);
    }

    /**
     * Both checks read static state, so a sync started anywhere in the process counts as busy.
     */
    public final boolean isSyncBusy() {
        return SyncContactsTask.syncLock.isLocked() || ContactSyncUtils.mobileCheckRunning;
    }

    public final void resetSyncUi() {
        this.owner.isSyncing = false;
        this.owner.syncLayout.setVisibility(View.GONE);
        this.owner.syncProgress.start();
        this.owner.syncText.stop();
    }

    public final void postResetSyncUi() {
        if (!this.owner.isAdded()) {
            return;
        }
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                ContactSyncRunnable.this.resetSyncUi();
            }
        };
        // Callers run on both the worker and the UI thread, so this runs at once on the main
        // looper and posts otherwise.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        this.owner.getActivity().runOnUiThread(runnable);
    }

    public final boolean waitForSyncIdle() {
        this.owner.syncText.startAnimation(this.owner.getString(R.string.waiting));
        if (!isSyncBusy()) {
            return this.owner.isAdded();
        }
        // Polls every 250 ms and returns false as soon as the fragment is detached.
        while (isSyncBusy()) {
            AppUtils.sleepQuietly(250L);
            if (!this.owner.isAdded()) {
                return false;
            }
        }
        return this.owner.isAdded();
    }

    @Override
    public void run() {
        if (!waitForSyncIdle()) {
            postResetSyncUi();
            return;
        }
        SyncContactsTask syncContactsTask = new SyncCallbackTask(this, this.owner.getContext(), true, true, this.owner.syncProgress::publish);
        this.owner.getActivity().runOnUiThread(() -> startTask(syncContactsTask));
    }
}
