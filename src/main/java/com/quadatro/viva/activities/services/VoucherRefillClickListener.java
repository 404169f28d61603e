package com.quadatro.viva.activities.services;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.DecimalSetting;

/**
 * Click handler for the voucher refill confirmation dialog. Validates the
 * voucher pin and triggers the refill request.
 */
class VoucherRefillClickListener implements View.OnClickListener {

    /**
     * result receives the new balance, which VoucherRefillResultTask shows together with currency.
     */
    final EditText pinInput;
    final String environmentKey;
    final String walletId;
    final DecimalSetting result;
    final String currency;
    final AlertDialog dialog;
    final DisplayWalletsActivity activity;

    public VoucherRefillClickListener(DisplayWalletsActivity activity, EditText pinInput, String environmentKey, String walletId,
                                      DecimalSetting result, String currency,
                                      AlertDialog dialog) {
        this.pinInput = pinInput;
        this.environmentKey = environmentKey;
        this.walletId = walletId;
        this.result = result;
        this.currency = currency;
        this.dialog = dialog;
        this.activity = activity;
    }

    /**
     * An empty pin keeps the dialog open and shows an error on the field.
     */
    @Override
    public void onClick(View v) {

        //Check if the pin is empty
        if (TextUtils.isEmpty(pinInput.getText().toString()))
            pinInput.setError(activity.getString(R.string.voucherempty_error));
        else if (TextUtils.isEmpty(pinInput.getText().toString()))
            pinInput.setError(activity.getString(R.string.voucherlength_error));
            //If all the conditions passed then spawn a thread to send the refill request
        else {
            // Reset before the thread starts, so a true left over from an earlier request cannot
            // be read as this refill's outcome.
            DisplayWalletsActivity.setBalanceLoaded(activity, false);
            final VoucherRefillTask task = new VoucherRefillTask(this);
            // The refill runs on a worker thread named "ServerCall". The input dialog closes right
            // away and a progress dialog takes its place.
            new Thread(task, "ServerCall").start();
            // close the dialog since we have all we need
            dialog.dismiss();

            // show progress dialog
            DisplayWalletsActivity.setBalanceProgressDialog(activity, ProgressDialog.show(DisplayWalletsActivity.getContextOf(activity), null,
                    activity.getString(R.string.rechargingaccount), true));

        }
    }
}
