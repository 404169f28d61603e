/*
 * Turns the three outcomes of the transfer call into feedback on the operation screen. onDone
 * shows the msg_operation_already_in_task toast, onError passes the exception to
 * AppUtils.showError, and onSuccess shows a "Success!" dialog. Each one reaches the screen through
 * confirmListener.transferListener.activity.
 */
package com.quadatro.viva.welvovex.activities;

import android.widget.Toast;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;

import app.welvovex.WelvoVexClient;

/**
 * Reports the result of WelvoVexClient.transfer on the MoneyOperationActivity reached through
 * the confirm and transfer listeners.
 */
public class WalletTransferCallback implements WelvoVexClient.WalletCallback {
    public final ConfirmDialogListener confirmListener;

    public WalletTransferCallback(final ConfirmDialogListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onDone() {
        AppUtils.showToastRes(MoneyOperationActivity.getNoticeActivity(confirmListener.transferListener.activity), R.string.msg_operation_already_in_task, Toast.LENGTH_LONG);
    }

    @Override
    public void onError(final Exception e) {
        AppUtils.showError(MoneyOperationActivity.getErrorActivity(confirmListener.transferListener.activity), e);
    }

    @Override
    public void onSuccess(Object payload) {
        // The payload returned by the client is not shown, only a fixed "Success!" title.
        AppUtils.showAlertDialog(MoneyOperationActivity.getSuccessActivity(confirmListener.transferListener.activity), "Success!", null, null);
    }
}
