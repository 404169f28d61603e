/*
 * Shows the VRT service menu as a grid and opens the sale screen when its entry is picked.
 * onCreate sets up the toolbar, fills a list from MenuItem2.buildVrtMenu and binds it through
 * ServiceAdapter, whose getView draws each entry's label and icon via a ServiceViewHolder kept in
 * the row's tag. A click looks up the MenuItem2 at the tapped position and dispatches on its id.
 * Only id 120 has an action, which posts the start of VRTSaleActivity to the UI thread. The
 * toolbar's up arrow is routed to onBackPressed.
 */
package com.telsano.merchant.activities;

import app.cache.LayoutRes;
import app.cache.MerchantStrings;
import app.cache.ResourceIds;
import app.transaction.filter.BaseActivity;
import app.transaction.filter2.MenuItem2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

public class VRTMainActivity extends BaseActivity {
    public GridView serviceGrid;
    public ServiceAdapter adapter;
    public ArrayList services;
    public int mode;

    public VRTMainActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_services);
        mode = 1;

        Toolbar toolbar = findViewById(ResourceIds.toolbarS);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(MerchantStrings.tlpmerchant_ticket_restaurant);
        }

        // The same list object goes to the adapter, so the grid shows exactly these entries in
        // this order.
        services = MenuItem2.buildVrtMenu(context);
        serviceGrid = findViewById(ResourceIds.grdViewS);
        adapter = new ServiceAdapter(services);
        serviceGrid.setAdapter(adapter);
        serviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is built over the MenuItem2 list, so every grid position yields one.
                MenuItem2 item = (MenuItem2) parent.getItemAtPosition(position);
                // Ids other than 120 fall through with no action.
                switch (item.getId()) {
                    case 120:
                        startSaleActivity();
                        break;
                }
            }
        });
    }

    private void startSaleActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the launch if the activity is already closing, for example when back was
                // pressed before the posted runnable ran.
                if (!isFinishing()) {
                    Intent saleIntent = new Intent(VRTMainActivity.this.context, VRTSaleActivity.class);
                    startActivity(saleIntent);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the up arrow is handled here; every other item goes to the base class.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    public class ServiceAdapter extends ArrayAdapter {
        public ArrayList items;
        public LayoutInflater inflater;

        public ServiceAdapter(ArrayList items) {
            // Resource id 0 is passed because getView inflates its own row layout instead of using
            // ArrayAdapter's default text view.
            super(VRTMainActivity.this.context, 0, items);
            this.items = items;
            inflater = (LayoutInflater) VRTMainActivity.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ServiceViewHolder holder;

            // A recycled row keeps its holder in the tag, so findViewById runs once per inflated
            // row rather than on every scroll.
            if (convertView == null) {
                convertView = inflater.inflate(LayoutRes.grd_services, parent, false);
                holder = new ServiceViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ServiceViewHolder) convertView.getTag();
            }

            // Guards against a null list or a position past its end; the row is then returned
            // without rebinding.
            if (items != null && items.size() > position) {
                MenuItem2 item = (MenuItem2) items.get(position);
                holder.nameText.setText(item.getLabel());
                holder.icon.setImageResource(item.getIcon());
            }

            return convertView;
        }

        public class ServiceViewHolder {
            public TextView nameText;
            public ImageView icon;

            public ServiceViewHolder(View view) {
                icon = view.findViewById(ResourceIds.imgService);
                nameText = view.findViewById(ResourceIds.txtServiceName);
            }
        }
    }
}
