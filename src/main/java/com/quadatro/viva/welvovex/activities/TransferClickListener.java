/*
 * This debounced handler for the operation button checks that the amount field is filled in and
 * above zero, then checks that a destination wallet has been scanned. After that it shows a
 * confirmation dialog whose Confirm button runs a ConfirmDialogListener. The activity and source
 * wallet it holds are what ConfirmDialogListener and WalletTransferCallback later reach through
 * it.
 */
package com.quadatro.viva.welvovex.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.quadatro.viva.globaltools.AppUtils;

import app.media.DebouncedClickListener;

import app.wallet.model.TopUpState;

public class TransferClickListener extends DebouncedClickListener {
    public final MoneyOperationActivity activity;
    public final TopUpState wallet;

    public TransferClickListener(final MoneyOperationActivity activity, long interval, final TopUpState wallet) {
        super(interval);
        this.activity = activity;
        this.wallet = wallet;
    }

    @Override
    public void onSafeClick(final View v) {

        final String amount = MoneyOperationActivity.getBinding(activity).etAmount.getText().toString().trim();

        boolean hasError = false;
        if (TextUtils.isEmpty(amount)) {
            hasError = true;
            MoneyOperationActivity.getBinding(activity).etAmount.setError("Empty Field!");
        } else if (Double.parseDouble(MoneyOperationActivity.getAmountWatcher(activity).getFormattedAmount(false)) <= 0.) {
            hasError = true;
            MoneyOperationActivity.getBinding(activity).etAmount.setError("Invalid amount!");
        } else {
            // A valid amount clears any error left from an earlier press.
            MoneyOperationActivity.getBinding(activity).etAmount.setError(null);
        }

        if (hasError) return;

        // A missing destination is reported with a toast rather than a field error, because there
        // is no field for it.
        if (MoneyOperationActivity.getOtherWalletId(activity) == null) {
            Toast.makeText(MoneyOperationActivity.getAppContext(activity), "Scan the other wallet QR code first!", Toast.LENGTH_SHORT).show();
            hasError = true;
        }

        if (hasError) return;

        // The message uses the field text as entered, for example "Please confirm transferring
        // 100".
        final String message = "Please confirm " + MoneyOperationActivity.getActionVerb(activity) + " " + amount;
        AppUtils.showAlertDialogWithLabel(
                MoneyOperationActivity.getDialogContext(activity),
                "Confirmation",
                message,
                "Confirm",
                new ConfirmDialogListener(this)
        );
    }
}
