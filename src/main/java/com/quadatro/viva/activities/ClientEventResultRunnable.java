/*
 * Applies the server's answer to a subscribe or unsubscribe request on the UI thread. An HTTP 200
 * copies the requested state into the local event row, the activity's fields and the button label.
 * Any other status code only shows an error toast.
 */
package com.quadatro.viva.activities;

import android.content.ContentValues;
import android.provider.BaseColumns;
import android.widget.Toast;

import com.quadatro.viva.R;
import com.quadatro.viva.database.VivaEventsContentProvider;

public class ClientEventResultRunnable implements Runnable {

    public final int responseCode;

    public final ClientEventRunnable runnable;

    public ClientEventResultRunnable(ClientEventRunnable runnable, int responseCode) {

        this.runnable = runnable;

        this.responseCode = responseCode;

    }

    @Override
    public void run() {

        // The dialog may already be gone, so it is dismissed only when it exists and is showing.
        if(runnable.activity.processingDialog!=null && runnable.activity.processingDialog.isShowing()) {

            runnable.activity.processingDialog.dismiss();

        }

        if(responseCode==200) {

            ContentValues updateValues = new ContentValues();

            // Flags are stored as "T"/"F" strings, the same form onCreate compares against when it
            // reads the row.
            updateValues.put("client_subscribed", runnable.subscribe ? "T" : "F");

            // Unsubscribing leaves both enable_notification and notificationsEnabled unchanged.
            if(runnable.subscribe) {

                updateValues.put("enable_notification", runnable.notifyEnabled ? "T" : "F");

                runnable.activity.notificationsEnabled = runnable.notifyEnabled;

            }

            int updated = runnable.activity.getContentResolver().update(VivaEventsContentProvider.contentUri, updateValues, BaseColumns._ID+" = "+runnable.activity.eventId, null);

            // Stores the new state in subscribed and branches on it, so the label names the next
            // action: a new subscriber sees the unsubscribe text.
            if((runnable.activity.subscribed=runnable.subscribe)) {

                runnable.activity.subscribeButton.setText(R.string.unsubscribe);

            } else {

                runnable.activity.subscribeButton.setText(R.string.subscribe);

            }

        } else {

            Toast.makeText(runnable.activity, runnable.activity.getString(R.string.msg_error_occurred_try_again_later), Toast.LENGTH_LONG).show();

        }

    }

}
