/*
 * Opens a two-item dialog offering balance and redeem for the wallet stored in the clicked view's
 * tag. The tap is handed to BalanceMenuItemListener together with the same item list. The dialog
 * is kept in the activity's actionDialog so that listener can dismiss it.
 */
package com.quadatro.viva.activities.services;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.quadatro.viva.R;
import com.quadatro.viva.model.Wallet;

import java.util.ArrayList;

/**
 * Click listener for the wallet balance / redeem action
 */
class BalanceMenuListener implements View.OnClickListener {

    final String accountKey;
    final String accountSecret;
    final DisplayWalletsActivity activity;

    public BalanceMenuListener(DisplayWalletsActivity activity, String accountKey, String accountSecret) {
        this.activity = activity;
        this.accountKey = accountKey;
        this.accountSecret = accountSecret;
    }

    @Override
    public void onClick(final View v) {

        // showWalletCards sets this tag to the card's wallet before attaching this listener to the
        // loyalty button.
        final Wallet wallet = (Wallet) v.getTag();
        final ArrayList<String> items = new ArrayList<>();
        items.add(activity.getString(R.string.balance));
        items.add(activity.getString(R.string.redeem));
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DisplayWalletsActivity.getContextOf(activity));
        // set the items
        final String[] tempItems = items.toArray(new String[0]);
        // listen for clicks
        dialogBuilder.setItems(tempItems, new BalanceMenuItemListener(this, items, wallet));
        // setup the dialog
        activity.actionDialog = dialogBuilder.create();
        // actionDialog is assigned before show(), so it already holds this dialog when an item is
        // tapped.
        activity.actionDialog.show();

    }
}
