/*
 * Finishes a paid subscription on the UI thread after SubscriptionRunnable. Success keeps the
 * progress dialog up and moves on to updateClientEvent; failure closes the dialog and shows the
 * server's detail text.
 */
package com.quadatro.viva.activities;

import androidx.appcompat.app.AlertDialog;

import com.quadatro.viva.R;

public class SubscriptionDoneRunnable implements Runnable {

    public final SubscriptionRunnable runnable;

    public SubscriptionDoneRunnable(SubscriptionRunnable runnable) {

        this.runnable = runnable;

    }

    @Override
    public void run() {

        // Holds the last result SubscriptionRunnable wrote, so it is false if creation or every
        // confirmation failed.
        if(runnable.activity.requestSucceeded) { // Payment request success

            runnable.activity.updateClientEvent(runnable.subscribe, runnable.notifyEnabled);

        } else {

            if(runnable.activity.processingDialog!=null && runnable.activity.processingDialog.isShowing()) {

                runnable.activity.processingDialog.dismiss();

            }

            AlertDialog.Builder builder = new AlertDialog.Builder(runnable.activity);

            builder.setTitle(R.string.error);

            builder.setMessage(runnable.activity.responseHolder.getDetail());

            builder.setNeutralButton(R.string.ok, null);

            builder.show();

        }

    }
}
