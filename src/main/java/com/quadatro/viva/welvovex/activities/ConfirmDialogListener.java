/*
 * When the user presses Confirm in the confirmation dialog, this listener builds a wallet transfer
 * request and sends it with WelvoVexClient.transfer. The amount comes from the screen's amount
 * watcher, the source wallet from the TransferClickListener that opened the dialog, and the
 * destination from the scanned wallet ID. It also passes the activity's operation code. The
 * outcome is reported by a WalletTransferCallback, which reaches the screen back through this
 * listener.
 */
package com.quadatro.viva.welvovex.activities;

import android.content.DialogInterface;

import com.quadatro.viva.model.WelvoVexModel;

import app.welvovex.WelvoVexClient;

public class ConfirmDialogListener implements DialogInterface.OnClickListener{
    public final TransferClickListener transferListener;

    public ConfirmDialogListener(final TransferClickListener transferListener) {
        this.transferListener = transferListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final WelvoVexModel.WalletTransferRequest payload = new WelvoVexModel.WalletTransferRequest();
        // The amount is read again when Confirm is pressed. TransferClickListener already parsed
        // the same watcher text and checked that it is above zero before it opened the dialog.
        payload.amount = Double.parseDouble(MoneyOperationActivity.getAmountWatcher(transferListener.activity).getFormattedAmount(false));
        payload.primaryWalletID = transferListener.wallet.id;
        payload.secondaryWalletID = MoneyOperationActivity.getOtherWalletId(transferListener.activity);

        WelvoVexClient.transfer(MoneyOperationActivity.getTransferActivity(transferListener.activity), null, MoneyOperationActivity.getOperationCode(transferListener.activity), payload, new WalletTransferCallback(this));
    }
}
