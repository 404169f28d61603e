/*
 * Runs on the UI thread after EventSubscribeTask finishes. When the transaction succeeded, it
 * moves on to the server subscription request with the same flags, leaving the progress dialog
 * open. When it failed, it closes the dialog and shows the server's detail message.
 */
package com.quadatro.viva.activities;

import androidx.appcompat.app.AlertDialog;

import com.quadatro.viva.R;

public class SubscribeResultTask implements Runnable {
	public final EventSubscribeTask task;
	
	public SubscribeResultTask(final EventSubscribeTask task) {
		this.task = task;
	}

	public final void run() {
		if (task.activity.requestSucceeded) {
			task.activity.requestSubscription(task.subscribe, task.notifyEnabled);
		} else {
			// Dismisses only when a dialog exists and is showing.
			if (EventsActivity.getProgressDialog(task.activity) != null)
	        {
				if (EventsActivity.getProgressDialog(task.activity).isShowing())
					EventsActivity.getProgressDialog(task.activity).dismiss();
	        }
			AlertDialog.Builder builder = new AlertDialog.Builder(task.activity);
		    builder.setTitle(R.string.error);
		    builder.setMessage(EventsActivity.getResultHolder(task.activity).getDetail());
		    builder.setPositiveButton(R.string.ok, null);
		    builder.show();
		}
	}
}
