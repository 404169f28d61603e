/*
 * Handles the card lookup started from a QR scan in AddWalletFragment: failures and onDone produce
 * a message on the fragment's activity, and success fills the fragment's card-number field.
 */
package com.quadatro.viva.welvovex.activities;

import android.widget.Toast;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.WelvoVexModel;

import app.welvovex.WelvoVexClient;

public class CardNumberCallback implements WelvoVexClient.WalletCallback {
    private final AddWalletFragment fragment;

    public CardNumberCallback(AddWalletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDone() {
        AppUtils.showToastRes(fragment.getActivity(), R.string.msg_operation_already_in_task, Toast.LENGTH_LONG);
    }

    @Override
    public void onError(Exception e) {
        AppUtils.showError(fragment.getActivity(), e);
    }

    @Override
    public void onSuccess(Object data) {
        String cardNumber = ((WelvoVexModel.CardNumberResponse)data).getCardNumber();
        // setText fires the fragment's watcher, so the number is grouped in fours unless it is
        // shorter than the text it replaces.
        fragment.binding.etCardNumber.setText(cardNumber);
    }
}
