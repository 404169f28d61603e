/*
 * Runs on the "ServerCall" thread started by the refill confirm listener and sends the voucher pin
 * to the wallet's environment. Its boolean result becomes the activity's balanceLoaded flag, which
 * VoucherRefillResultTask reads after being posted to the UI thread.
 */
package com.quadatro.viva.activities.services;

import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;

/**
 * Background work for the recharging an account using
 * the Voucher
 */
class VoucherRefillTask implements Runnable {
    final VoucherRefillClickListener clickListener;

    public VoucherRefillTask(VoucherRefillClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {

        // get the account Key
        final String accountKey = UserSession.getAccountKey(DisplayWalletsActivity.getContextOf(clickListener.activity));
        final String accountSecret = UserSession.getAccountSecret(DisplayWalletsActivity.getContextOf(clickListener.activity));
        final VivaAppManager instance = VivaAppManager.getInstanceForEnvironment(DisplayWalletsActivity.getContextOf(clickListener.activity), clickListener.environmentKey);
        // send the request
        final String voucherPin = clickListener.pinInput.getText().toString();
        boolean result = instance.refillWithVoucher(accountKey, accountSecret,
                1, voucherPin, clickListener.walletId,
                clickListener.result,
                DisplayWalletsActivity.getErrorInfo(clickListener.activity));
        // Has to be set before the result task is posted, because that task chooses between
        // balance and error from this flag alone.
        DisplayWalletsActivity.setBalanceLoaded(clickListener.activity, result);
        // back on the UI thread show the result
        clickListener.activity.runOnUiThread(new VoucherRefillResultTask(this));
    }
}
