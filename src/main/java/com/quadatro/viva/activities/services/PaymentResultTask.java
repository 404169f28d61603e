/*
 * Runs on the UI thread once the donate call returns. It dismisses the progress dialog and then
 * acts on the outcome: on success it starts the online payment or opens donation report details,
 * and on failure it shows the server's response message in an alert.
 */
package com.quadatro.viva.activities.services;

import android.app.Dialog;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.quadatro.viva.R;

public class PaymentResultTask implements Runnable {
	public final WalletPaymentTask task;
	public final boolean success;

	public PaymentResultTask(WalletPaymentTask task, boolean result) {
		this.task = task;
		this.success = result;
	}

	@Override
	public void run() {
		Dialog progressDialog = this.task.activity.progressDialog;
		if (progressDialog != null && progressDialog.isShowing()) {
			this.task.activity.progressDialog.dismiss();
		}
		if (this.success) {
			WalletPaymentTask walletPaymentTask = this.task;
			// A balance with BehaviourId 2 goes on to online payment, using the transaction
			// number, reference number and payment reference amount held by the activity (the same
			// holders passed to donate) plus the campaign currency.
			if (walletPaymentTask.balance.BehaviourId == 2) {
				this.task.activity.startOnlinePayment(SelectWalletToPayActvity.GetTransactionNumber(this.task.activity).getText(), SelectWalletToPayActvity.GetReferenceNumber(this.task.activity).getText(), SelectWalletToPayActvity.GetPaymentReference(this.task.activity).getDecimal(), this.task.activity.campaignCurrency.CurrencyId);
				return;
			}
			Intent intent = new Intent(this.task.activity.context, NGODonationReportDetailsActivity.class);
			intent.putExtra("TransNB", SelectWalletToPayActvity.GetTransactionNumber(this.task.activity).getText());
			this.task.activity.startActivityForResult(intent, 1);
			return;
		}
		// Reached only when donate returned false; the OK button has no listener, so it just
		// closes the alert.
		AlertDialog.Builder builder = new AlertDialog.Builder(this.task.activity.context);
		builder.setTitle(R.string.error);
		builder.setMessage(SelectWalletToPayActvity.GetPaymentResponse(this.task.activity).getMessage());
		builder.setPositiveButton(R.string.ok, null);
		builder.show();
	}
}
