package com.telsano.merchant.activities;

import android.os.Bundle;

import app.cache.MerchantStrings;
import app.screens.LinesActivity;

import com.telsano.merchant.models.TerminalInfo;

/**
 * The merchant's profile, opened from the main menu: the signed-in account and the store of the
 * terminal, as stored by the last sync.
 */
public class ProfileActivity extends LinesActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addLine(MerchantStrings.tlpmerchant_txt_title_account, sessionManager.getUser());
        TerminalInfo terminalInfo = sessionManager.getTerminalInfo();
        if (terminalInfo != null) {
            addLine(MerchantStrings.tlpmerchant_title_store, terminalInfo.getStoreName());
            addLine(MerchantStrings.tlpmerchant_title_store_tel, terminalInfo.getStoreTel());
        }
    }
}
