/*
 * Runs on the UI thread after the wallet payment call throws. It closes the activity's progress
 * dialog if it is open, then shows a long error toast.
 */
package com.quadatro.viva.activities.services;

import android.app.Dialog;
import android.widget.Toast;

import com.quadatro.viva.R;

public class PaymentErrorTask implements Runnable {
	public final WalletPaymentTask task;

	public PaymentErrorTask(WalletPaymentTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		Dialog progressDialog = this.task.activity.progressDialog;
		if (progressDialog != null && progressDialog.isShowing()) {
			this.task.activity.progressDialog.dismiss();
		}
		Toast.makeText(this.task.activity.context, R.string.error, Toast.LENGTH_LONG).show();
	}
}
