/*
 * Shows the statement of the wallet passed in the starting intent as a list, with the wallet's
 * name and balance text in the header. onCreate sets up the list with an empty adapter, then asks
 * WelvoVexClient for the statement and fills the adapter when the result arrives. Errors are shown
 * through AppUtils.
 */
package com.quadatro.viva.welvovex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.welvovex.adapters.WalletStatementAdapter;
import app.base.BaseActivity;
import app.welvovex.WelvoVexClient;
import app.wallet.model.TopUpState;
import app.ui.binding.WelvoVexStatementActivityBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.WelvoVexModel;

import java.util.ArrayList;
import java.util.List;

public class StatementActivity extends BaseActivity {

    public WelvoVexStatementActivityBinding binding;
    public String walletBalance;
    /**
     * Static, so all instances share the wallet most recently read in onCreate.
     */
    public static TopUpState wallet;
    public WalletStatementAdapter adapter;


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
        binding.recyclerView.addItemDecoration(new WalletStatementAdapter.WalletStatementDecoration(12));
        // Starts empty so the list is valid before the request returns; setStatements hands it the
        // rows later.
        adapter = new WalletStatementAdapter(this, new ArrayList<>());
        binding.recyclerView.setAdapter(adapter);
        // Passes null as the second argument together with the wallet id; the callback receives
        // the statement rows as an untyped Object.
        WelvoVexClient.getStatement(this, null, wallet.id, 11l, new WelvoVexClient.WalletCallback() {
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
                // The cast checks only that the result is a List; the element type is not verified
                // here.
                List<WelvoVexModel.WalletStatement> dataItems = (List<WelvoVexModel.WalletStatement>)object;
                adapter.setStatements(dataItems);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up navigation behaves like Back here, while ReceiptScanActivity and TopUpActivity
            // call finish() directly.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
