/*
 * Lists the transaction report of the wallet passed in the starting intent, reusing the statement
 * screen's layout binding and list decoration with a transactions adapter. onCreate shows the
 * wallet header and installs an empty adapter. It then requests the report from WelvoVexClient and
 * hands the returned list to the adapter.
 */
package com.quadatro.viva.welvovex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.welvovex.adapters.WalletStatementAdapter;
import app.welvovex.adapters.WalletTransactionsAdapter;
import app.base.BaseActivity;
import app.welvovex.WelvoVexClient;
import app.wallet.model.TopUpState;
import app.ui.binding.WelvoVexStatementActivityBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class TransactionsActivity extends BaseActivity {

    /**
     * Same layout binding as StatementActivity, so both screens share one view hierarchy with
     * walletName, walletBalance and recyclerView.
     */
    public WelvoVexStatementActivityBinding binding;
    public String walletBalance;
    /**
     * Static; all instances share the last wallet read in onCreate.
     */
    public static TopUpState wallet;
    public WalletTransactionsAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        binding = WelvoVexStatementActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        MaterialToolbar toolbar = binding.toolbar;
        toolbar.bringToFront();

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        walletBalance = intent.getStringExtra("walletBalance");
        wallet = intent.getParcelableExtra("wallet");

        // wallet.name is read straight away, so the starting intent has to carry a "wallet"
        // parcelable.
        if (!TextUtils.isEmpty(wallet.name))
            binding.walletName.setText(wallet.name);

        if (!TextUtils.isEmpty(walletBalance))
            binding.walletBalance.setText(walletBalance);

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));

        binding.recyclerView.addItemDecoration(
                new WalletStatementAdapter.WalletStatementDecoration(12)
        );

        // Empty until the report arrives; setReports then supplies the rows.
        adapter = new WalletTransactionsAdapter(this, new ArrayList<>());

        binding.recyclerView.setAdapter(adapter);

        // Same argument pattern as the statement request, but this one asks for the transactions
        // report.
        WelvoVexClient.getTransactionsReport(this, null, wallet.id, 11l, new WelvoVexClient.WalletCallback() {

            @Override
            public void onDone() {
                AppUtils.showToastRes(activity, R.string.msg_operation_already_in_task, 1);
            }

            @Override
            public void onError(Exception error) {

                AppUtils.showError(activity, error);

            }

            @Override
            public void onSuccess(Object object) {

                // The raw List cast checks only the List type; the element type is left to
                // WalletTransactionsAdapter.setReports.
                List rawData = (List) object;

                adapter.setReports(rawData);

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
