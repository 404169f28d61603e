/*
 * Shows the gifts of a wallet passed in the intent as a two-column grid, with the wallet name and
 * balance in the header. The adapter starts on an empty list, and WelvoVexClient.getGifts, called
 * with the wallet's token and id, later replaces its content. An error shows a dialog that closes
 * the screen on acknowledgement. onDone shows the msg_operation_already_in_task toast.
 */
package com.quadatro.viva.welvovex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.material.appbar.MaterialToolbar;
import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;

import app.base.BaseActivity;
import app.welvovex.WelvoVexClient;
import app.welvovex.adapters.GiftAdapter;
import app.ui.binding.WelvoVexGiftBinding;
import app.wallet.model.TopUpState;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity to display the gifts of the current wallet in a grid.
 */
public class GiftsActivity extends BaseActivity {

    public WelvoVexGiftBinding binding;
    /**
     * Raw list shared with the adapter at creation; it stays empty until setGifts supplies the
     * fetched data.
     */
    public List gifts;
    public GiftAdapter giftsAdapter;
    /**
     * Static, so it outlives this instance and is overwritten by every onCreate.
     */
    public static TopUpState currentWallet;
    public String walletBalance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = WelvoVexGiftBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        MaterialToolbar toolbar = binding.toolbar;
        toolbar.bringToFront();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        walletBalance = intent.getStringExtra("walletBalance");
        // The wallet parcelable's name, token and id are all read below; name and balance are
        // shown only when non-empty.
        currentWallet = intent.getParcelableExtra("wallet");
        if (!TextUtils.isEmpty(currentWallet.name)) {
            binding.txtWalletName.setText(currentWallet.name);
        }
        if (!TextUtils.isEmpty(walletBalance)) {
            binding.txtWalletBalance.setText(walletBalance);
        }

        binding.recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The first argument matches the GridLayoutManager span count of 2; keep the two equal if
        // the column count changes.
        binding.recyclerView.addItemDecoration(new GiftAdapter.GiftGridDecoration(2, 8, false));
        gifts = new ArrayList<>();
        // Created before the request so that the grid is attached and empty while the gifts load.
        giftsAdapter = new GiftAdapter(this, gifts);
        binding.recyclerView.setAdapter(giftsAdapter);

        WelvoVexClient.getGifts(this, currentWallet.token, currentWallet.id, new WelvoVexClient.WalletCallback() {
            @Override
            public void onSuccess(Object data) {
                List giftList = (List) data;
                // Goes through the static accessor to reach the adapter and replace its data with
                // the fetched list.
                getGiftsAdapter(GiftsActivity.this).setGifts(giftList);
            }

            @Override
            public void onError(Exception e) {
                // Once the user dismisses the error, the screen finishes, since there is nothing
                // to display.
                AppUtils.showErrorWithAction(activityForError(GiftsActivity.this), e, new AppUtils.ErrorActionCallback() {
                    @Override
                    public void onDone() {
                        finish();
                    }
                });
            }

            @Override
            public void onDone() {
                // Same "already in task" toast resource that WelvoVexActivity shows in its own
                // callbacks.
                AppUtils.showToastRes(activityForToast(GiftsActivity.this), R.string.msg_operation_already_in_task, Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the system back action.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * These static helpers return the instance's inherited activity field and its adapter to the
     * anonymous callback.
     */
    public static Activity activityForError(GiftsActivity giftsActivity) {
        return giftsActivity.activity;
    }

    public static Activity activityForToast(GiftsActivity giftsActivity) {
        return giftsActivity.activity;
    }

    public static GiftAdapter getGiftsAdapter(GiftsActivity giftsActivity) {
        return giftsActivity.giftsAdapter;
    }
}
