/*
 * Handles a tap in the two-item dialog that BalanceMenuListener builds for one wallet. The tapped
 * entry is identified by comparing its text with the localized balance and redeem strings.
 * Whatever was chosen, the activity's shared actionDialog is then dismissed.
 */
package com.quadatro.viva.activities.services;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.RedeemActivity;
import com.quadatro.viva.model.Wallet;

import java.util.ArrayList;

class BalanceMenuItemListener implements DialogInterface.OnClickListener {

    final ArrayList items;
    final Wallet wallet;
    private final BalanceMenuListener menuListener;

    public BalanceMenuItemListener(BalanceMenuListener calldeck, ArrayList items, Wallet wallet) {
        this.menuListener = calldeck;
        this.items = items;
        this.wallet = wallet;
    }

    /**
     * Menu item click
     */
    @Override
    public void onClick(final DialogInterface dialog,
                        final int which) {
        // which is the tapped row's index into the same list the dialog's item array was copied
        // from, so the entry is always one of those two strings.
        final String value = (String) this.items.get(which);
        // balance button click
        if (value.equals(menuListener.activity.getString(R.string.balance))) {

            // A non-empty additionalInfo becomes the pin hint, so the pin dialog asks first;
            // otherwise the balance is fetched with an empty pin. The true flag sends the result
            // to the loyalty display.
            if (!TextUtils.isEmpty(wallet.additionalInfo))
                DisplayWalletsActivity.showPinDialogFor(menuListener.activity, true, menuListener.accountKey, menuListener.accountSecret, 1, wallet.walletId,
                        wallet.currency, wallet.additionalInfo, wallet.EnvironmentKey);
            else
                menuListener.activity.fetchBalance(true, menuListener.accountKey, menuListener.accountSecret, 1, wallet.walletId,
                        "", wallet.currency, wallet.EnvironmentKey);
        }
        else if (value.equals(menuListener.activity.getString(R.string.redeem))) {
            final Intent intent = new Intent(DisplayWalletsActivity.getContextOf(menuListener.activity), RedeemActivity.class);
            menuListener.activity.startActivity(intent);
        }
        menuListener.activity.actionDialog.dismiss();
    }
}
