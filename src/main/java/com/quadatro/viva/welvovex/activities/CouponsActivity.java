/*
 * Shows the coupons stored in the local database for the wallet passed in the intent, with that
 * wallet's name and balance in the header. onCreate reads the extras, loads the coupons on the
 * disk executor and posts the list to the main thread, where showCoupons creates a
 * PaymentCardAdapter. The operation button only shows a "Service not available" alert.
 */
package com.quadatro.viva.welvovex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.chip.Chip;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.welvovex.database.WelvoVexDatabase;

import app.base.BaseActivity;
import app.welvovex.adapters.PaymentCardAdapter;
import app.wallet.model.TopUpState;
import app.media.DebouncedClickListener;
import app.ui.binding.CouponActivityBinding;
import app.wallet.data.AppExecutors;

import java.util.ArrayList;
import java.util.List;

public class CouponsActivity extends BaseActivity {
    public CouponActivityBinding binding;
    public TopUpState wallet;
    public String walletBalance;

    public WelvoVexDatabase database;
    public PaymentCardAdapter adapter;


    public Chip selectedChip = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = CouponActivityBinding.inflate(getLayoutInflater());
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

        database = WelvoVexDatabase.getInstance(getApplicationContext());

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.addItemDecoration(new PaymentCardAdapter.PaymentCardDecoration(12));

        // اقرأ من قاعدة البيانات واعرضها
        AppExecutors.getInstance().getDiskIO().execute(
                this::loadCoupons
        );

        binding.operationButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View view) {
                // The alert is given no click listener, so its button only closes it and the
                // activity stays open.
                AppUtils.showAlertDialog(CouponsActivity.this.hostContext,"Service not available!",
                        "Please contact support for more information.",null);
            }
        });
    }

    /**
     * Runs on the disk executor. If the DAO throws, an empty list is used, so the screen still
     * gets an adapter with no rows.
     */
    private void loadCoupons() {
        List cards;
        try {
            cards = database.getCouponDao().getAll();
        } catch (Exception ignored) {
            cards = new ArrayList<>();
        }

        final List finalCards = cards;
        // Posted to the main looper because only the main thread may change the RecyclerView.
        new Handler(Looper.getMainLooper()).post(() -> showCoupons(finalCards));
    }

    /**
     * Creates a new adapter on every call; it must run on the main thread.
     */
    private void showCoupons(List cards) {
         adapter = new PaymentCardAdapter(cards);
         binding.recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed, so it behaves like the system back action.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
