package com.telsano.merchant.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.cache.MerchantStrings;
import app.transaction.filter.BaseActivity;

import com.telsano.merchant.models.TerminalInfo;

/**
 * The merchant's profile, opened from the main menu: the signed-in account and the store of the
 * terminal, as stored by the last sync.
 */
public class ProfileActivity extends BaseActivity {

    public LinearLayout content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScrollView scrollView = new ScrollView(this);
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        scrollView.addView(content);
        setContentView(scrollView);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        addLine(MerchantStrings.tlpmerchant_txt_title_account, sessionManager.getUser());
        TerminalInfo terminalInfo = sessionManager.getTerminalInfo();
        if (terminalInfo != null) {
            addLine(MerchantStrings.tlpmerchant_title_store, terminalInfo.getStoreName());
            addLine(MerchantStrings.tlpmerchant_title_store_tel, terminalInfo.getStoreTel());
        }
    }

    public void addLine(int titleRes, String value) {
        TextView line = new TextView(this);
        line.setText(getString(titleRes) + " " + (value != null ? value : ""));
        content.addView(line);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
