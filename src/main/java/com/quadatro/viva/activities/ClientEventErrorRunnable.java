/*
 * Runs on the UI thread when ClientEventRunnable's request throws: it closes the activity's
 * progress dialog and shows a long toast asking the user to try again later.
 */
package com.quadatro.viva.activities;

import android.widget.Toast;

import com.quadatro.viva.R;

public class ClientEventErrorRunnable implements Runnable {

    public final ClientEventRunnable runnable;

    public ClientEventErrorRunnable(ClientEventRunnable runnable) {

        this.runnable = runnable;

    }

    @Override
    public void run() {

        runnable.activity.processingDialog.dismiss();

        Toast.makeText(runnable.activity, runnable.activity.getString(R.string.msg_error_occurred_try_again_later),
                Toast.LENGTH_LONG).show();

    }

}
