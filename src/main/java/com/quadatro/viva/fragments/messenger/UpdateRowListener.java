/*
 * Turns a tap on an update row into an action and uses a lock flag so that repeated taps are
 * ignored. onRowClick sets the lock. It then opens the update dialog for four message types, or
 * the events screen for type 102. Finally it asks updateLock to release the lock. The release
 * happens through a ClickUnlockTask posted 500 ms later on the main looper, so a second tap inside
 * that window is ignored.
 */
package com.quadatro.viva.fragments.messenger;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.quadatro.viva.activities.EventsActivity;
import com.quadatro.viva.activities.services.RowClickListener;
import com.quadatro.viva.fragments.messenger.UpdatesFragment.UpdateItem;

/**
 * Handles the clicks on the update rows
 */
class UpdateRowListener implements RowClickListener {
    private final UpdatesFragment fragment;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * One shared instance, so that removeCallbacks in updateLock can find and cancel an unlock
     * that is still queued.
     */
    private final ClickUnlockTask unlockRunnable = new ClickUnlockTask(this);

    boolean clickLocked;

    /**
     * Entry constructor
     *
     * @param fragment the fragment showing the updates
     */
    public UpdateRowListener(UpdatesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRowClick(View view, int position) {
        if (clickLocked) {
            // The details window is already opened
            return;
        }

        this.updateLock(true);

        UpdateItem updateItemClicked = this.fragment.adapter.getItem(position);

        int messageType = updateItemClicked.type;

        if (messageType == 4 || messageType == 18 || messageType == 21 || messageType == 61) {
            fragment.showUpdateDialog(updateItemClicked);
        } else if (messageType == 102) {
            // The loader's placeholder event row has rowId -1 and no event id to parse, so the tap
            // only schedules the unlock.
            if (updateItemClicked.rowId.equals("-1")) {
                this.updateLock(false);
                return;
            }
            Intent intent = new Intent(this.fragment.getActivity(), EventsActivity.class);
            intent.putExtra("Eventsid", Long.parseLong(updateItemClicked.rowId));
            fragment.startActivity(intent);
        }

        this.updateLock(false);
    }


    public void updateLock(boolean locking) {
        // Cancelling first means a lock always wins over a queued unlock, and repeated unlocks
        // restart the 500 ms window instead of stacking.
        handler.removeCallbacks(unlockRunnable);

        if (locking) {
            // Locked until the unlock task runs
            clickLocked = true;
        } else {
            handler.postDelayed(unlockRunnable, 500);
        }
    }
}
