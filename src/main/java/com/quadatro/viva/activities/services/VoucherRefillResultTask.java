/*
 * Shows the result of a voucher refill on the UI thread once VoucherRefillTask has stored its
 * success flag in the activity. It dismisses the recharging progress dialog, then shows either the
 * new balance or the shared error detail.
 */
package com.quadatro.viva.activities.services;

import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.quadatro.viva.R;

class VoucherRefillResultTask implements Runnable {
    final VoucherRefillTask task;

    public VoucherRefillResultTask(VoucherRefillTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // dismiss the progress dialog
        DisplayWalletsActivity.getBalanceProgressDialog(task.clickListener.activity).dismiss();
        // was the request successful
        if (DisplayWalletsActivity.isBalanceLoaded(task.clickListener.activity)) {
            // show the balance
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DisplayWalletsActivity.getContextOf(task.clickListener.activity));
            dialogBuilder.setTitle(R.string.balance);
            // The amount comes from the DecimalSetting created in showVoucherRefillDialog,
            // formatted with "#,###.##" and followed by the dialog's currency, e.g. 1500 and USD
            // give "1,500 USD".
            dialogBuilder.setMessage(TextUtils.concat(DisplayWalletsActivity.getAmountFormat(task.clickListener.activity).format(task.clickListener.result.getDecimal()), " ",
                    task.clickListener.currency));

            dialogBuilder.setPositiveButton(R.string.ok, null);
            dialogBuilder.show();
        }
        // error
        else {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DisplayWalletsActivity.getContextOf(task.clickListener.activity));
            dialogBuilder.setTitle(R.string.error);
            dialogBuilder.setMessage(DisplayWalletsActivity.getErrorInfo(task.clickListener.activity).getDetail());

            dialogBuilder.setPositiveButton(R.string.ok, null);
            dialogBuilder.show();
        }
    }
}
