/*
 * Background task that performs one wallet-to-wallet transfer for WalletTranferActivity and
 * reports back on the UI thread. It captures the source and target wallet ids, amount and remark
 * at construction. When run, it reads the user id and token from AppPreferences. It then passes
 * everything, together with the activity's transfer type and holders, to
 * VivaAppManager.transferBetweenWallets.
 */
package com.quadatro.viva.activities;

import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.VivaAppManager;

public class TransferRunnable implements Runnable {
    public final WalletTranferActivity activity;
    public final long fromId;
    public final long toId;
    public final double amountValue;
    public final String remarkValue;

    public TransferRunnable(WalletTranferActivity activity, long fromWalletId_, long toWalletId_, double amount_, String remark_) {
        this.activity = activity;
        fromId = fromWalletId_;
        toId = toWalletId_;
        amountValue = amount_;
        remarkValue = remark_;
    }

    @Override
    public void run() {
        try {
            VivaAppManager client = VivaAppManager.getInstance(activity.context);
            String userId = String.valueOf(AppPreferences.getUserId(activity.context));
            String token = AppPreferences.getToken(activity.context);
            boolean result = client.transferBetweenWallets(userId,
                                                token, fromId, toId,
                                                amountValue, remarkValue,
                                                activity.transferType, "", activity.sourceData, activity.targetData, activity.messageHolder);
            // A false result still goes to TransferResultRunnable, which shows the failure detail;
            // only a thrown exception takes the generic error path below.
            activity.runOnUiThread(new TransferResultRunnable(TransferRunnable.this, result));
        } catch (Exception ex) {
            activity.runOnUiThread(new TransferErrorRunnable(TransferRunnable.this));
        }
    }
}
