/*
 * Shows the linked-shipments screen with its title and empty-state text made visible, plus an add
 * button. The button opens the link-request screen only when AppUtils reports the device online
 * and not roaming; otherwise it shows a short connection toast. The check runs on each tap, not
 * once at start, so a change in connectivity is picked up without reopening the screen.
 */
package com.quadatro.viva.activities.services.zalbetia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;

import app.base.BaseActivity;
import app.media.DebouncedClickListener;

public class ZalbeTiaShipmentLinkActivity extends BaseActivity {

    public Context context;
    public TextView addButton, titleView, emptyView;
    public RecyclerView shipmentsList;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipment_link);
        context = this;

        // Title and up arrow are set only when the theme provides an action bar.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.zalbetia_link_shipments);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        addButton = findViewById(R.id.btnAdd);
        titleView = findViewById(R.id.tvShipmentTitleTitle);
        shipmentsList = findViewById(R.id.rvShipments);
        emptyView = findViewById(R.id.tvNoItems);
        progressBar = findViewById(R.id.progress);

        // Both views are made visible in code, whatever the layout declares.
        titleView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.VISIBLE);

        // Runs after every view lookup, because the listener is attached to addButton.
        setupListeners();
    }

    private void setupListeners() {
        // Uses the listener's default interval, since no value is passed here.
        addButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View view) {
                if(AppUtils.isOnlineNotRoaming(context)) {
                    Intent intent = new Intent(context, ZalbeTiaShipmentLinkRequestActivity.class);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(context, R.string.checkconnectionerror, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is handled as back, and true is returned for every item.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
