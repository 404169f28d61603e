/*
 * Applies the result of EventSubscriptionRequest on the UI thread. The progress dialog is closed
 * for every status code, but only a 200 reply writes the new subscription and notification flags
 * to the events table and to the activity, then updates the schedule button's state.
 */
package com.quadatro.viva.activities;

import android.content.ContentValues;

import com.quadatro.viva.database.VivaEventsContentProvider;

public class SubscriptionResponseTask implements Runnable {
    public final EventSubscriptionRequest task;
    public final int responseCode;

    public SubscriptionResponseTask(EventSubscriptionRequest task, int responseCode) {
        this.task = task;
        this.responseCode = responseCode;
    }

    public final void run() {
        if (EventsActivity.getProgressDialog(this.task.activity) != null && EventsActivity.getProgressDialog(this.task.activity).isShowing()) {
            EventsActivity.getProgressDialog(this.task.activity).dismiss();
        }

        // Any status other than 200 closes the dialog without a message and leaves every flag
        // unchanged.
        if (this.responseCode == 200) {
            ContentValues values = new ContentValues();
            // Uses the same "T"/"F" values that onCreate reads back from these columns.
            values.put("client_subscribed", this.task.approved ? "T" : "F");
            if (this.task.approved) {
                // Unsubscribing leaves the stored notification preference untouched.
                values.put("enable_notification", this.task.notifyEnabled ? "T" : "F");
                // Updated in memory too, so the next dialog's checkbox starts from this value.
                this.task.activity.notificationEnabled = this.task.notifyEnabled;
            }

            // 直接调用ContentResolver更新事件表
            this.task.activity.getContentResolver().update(
                VivaEventsContentProvider.contentUri, 
                values, 
                "_id = " + task.activity.eventId, 
                null
            );

            // Flipping this makes the next button press offer the opposite action.
            this.task.activity.subscribed = this.task.approved;
            if (this.task.approved) {
                EventsActivity.applySubscribedState(this.task.activity, true);
            } else {
                EventsActivity.applySubscribedState(this.task.activity, false);
            }
        }
    }
}
