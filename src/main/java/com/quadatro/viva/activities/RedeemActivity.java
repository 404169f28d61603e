package com.quadatro.viva.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.welvovex.activities.GiftsActivity;
import com.quadatro.viva.welvovex.database.WelvoVexDatabase;

import app.base.BaseActivity;
import app.wallet.data.AppExecutors;
import app.wallet.model.TopUpState;

import java.util.ArrayList;
import java.util.List;

/**
 * The loyalty "Redeem" choice of a wallet: lists the stored wallets with their points, and the one
 * picked opens GiftsActivity, where the points are spent on gifts.
 */
public class RedeemActivity extends BaseActivity {
    public ListView listView;
    public List<TopUpState> wallets = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(android.R.layout.list_content);
        listView = (ListView) findViewById(android.R.id.list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.redeem);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TopUpState wallet = wallets.get(position);
                Intent intent = new Intent(RedeemActivity.this, GiftsActivity.class);
                intent.putExtra("wallet", wallet);
                intent.putExtra("walletBalance", wallet.points == null ? "" : String.valueOf(wallet.points));
                startActivity(intent);
            }
        });

        loadWallets();
    }

    /**
     * The DAO read runs on the disk executor; the rows are set on the main looper.
     */
    public final void loadWallets() {
        final WelvoVexDatabase database = WelvoVexDatabase.getInstance(getApplicationContext());
        AppExecutors.getInstance().getDiskIO().execute(() -> {
            final List<TopUpState> stored = database.getWalletDao().getAll();
            new Handler(Looper.getMainLooper()).post(() -> showWallets(stored));
        });
    }

    public final void showWallets(List<TopUpState> stored) {
        wallets = stored == null ? new ArrayList<TopUpState>() : stored;
        List<String> rows = new ArrayList<>();
        for (TopUpState wallet : wallets) {
            rows.add(wallet.name + (wallet.points == null ? "" : "  " + wallet.points));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        if (wallets.isEmpty()) {
            AppUtils.showToastRes(this, R.string.no_data_found, Toast.LENGTH_LONG);
        }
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
