/*
 * Shows the wallet name and balance from the intent above an empty donations list, and at once
 * opens a "Service not available" alert whose button finishes the activity. The RecyclerView still
 * gets its layout manager, decoration and an adapter over the empty list, so the screen behind the
 * alert is fully set up.
 */
package com.quadatro.viva.welvovex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.quadatro.viva.globaltools.AppUtils;

import app.base.BaseActivity;
import app.welvovex.adapters.PendingItemAdapter;
import app.wallet.model.TopUpState;
import app.ui.binding.DonationsActivityBinding;

import java.util.ArrayList;
import java.util.List;

public class DonationsActivity extends BaseActivity {
    public DonationsActivityBinding binding;
    public TopUpState wallet;
    public String walletBalance;

    public List donations;
    public PendingItemAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DonationsActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.bringToFront();
        setSupportActionBar(binding.toolbar);
        // with back arrow
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final Intent data = getIntent();

        walletBalance = data.getStringExtra("walletBalance");
        // The wallet extra must be present, because its name is read right away with no null
        // check.
        wallet = data.getParcelableExtra("wallet");

        if (!TextUtils.isEmpty(wallet.name)) {
            binding.walletNameText.setText(wallet.name);
        }
        if (!TextUtils.isEmpty(walletBalance)) {
            binding.walletBalanceText.setText(walletBalance);
        }

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.addItemDecoration(new PendingItemAdapter.PendingItemDecoration(12));

        // Nothing in this class adds to the list, so the adapter shows no rows.
        donations = new ArrayList();
        AppUtils.showAlertDialog(this.hostContext, "Service not available!",
                "Please contact support for more information.",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Pressing the alert's button closes the whole screen, not just the
                        // dialog.
                        DonationsActivity.this.finish();
                    }
                } );
        adapter = new PendingItemAdapter(donations);
        binding.recyclerView.setAdapter(adapter);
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
