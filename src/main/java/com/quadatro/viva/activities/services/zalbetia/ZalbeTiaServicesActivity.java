/*
 * Shows a fixed menu of services and opens the matching screen when a row is tapped. Each row is
 * identified by a view-id resource taken from serviceIds. When binding, the adapter maps that id
 * to a label and an icon, and the click lambda in onCreate maps the same id to an activity class.
 * Adding or removing a service therefore means changing the array and both switches. Taps pass
 * through a DebouncedClickListener built with 1000L before they reach the lambda.
 */
package com.quadatro.viva.activities.services.zalbetia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.services.RowClickListener;
import com.quadatro.viva.activities.services.ZalbeTiaSupportListActivity;
import com.quadatro.viva.globaltools.AppUtils;

import app.base.BaseActivity;
import androidx.core.content.ContextCompat;
import app.media.DebouncedClickListener;
import app.media.SpacingItemDecoration2;

import java.util.ArrayList;
import java.util.Collections;

public class ZalbeTiaServicesActivity extends BaseActivity {

    public Context context;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public ServicesAdapter adapter;
    /**
     * The order of this array is the order the rows appear in, because onCreate copies it
     * unchanged into the adapter.
     */
    public Integer[] serviceIds = {
            R.id.zalbetia_service_calculator,
            R.id.zalbetia_service_tracking,
            R.id.zalbetia_service_verify_address,
            R.id.zalbetia_service_check_po_box,
            R.id.zalbetia_service_link_shipments,
            R.id.zalbetia_service_address_book,
            R.id.zalbetia_service_title_customer_service,
            R.id.zalbetia_service_our_branches,
            R.id.zalbetia_service_contact_us,
    };

    /**
     * Starts at 80 and is replaced in onCreate by the converted value from AppUtils.dpToPxDensity.
     */
    public int padding = 80;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview_layout);
        context = this;

        // The action bar is used here without a null check, unlike the other screens.
        getSupportActionBar().setTitle(R.string.zalbetia_services);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The root view is painted with the white colour resource, resolved for the current theme
        // through ContextCompat.
        findViewById(R.id.root).setBackgroundColor(ContextCompat.getColor(this, R.color.white));

        padding = AppUtils.dpToPxDensity(padding);

        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progress_bar);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Both spacing values for the decoration go through AppUtils.dpToPx for this context
        // before they are passed in.
        recyclerView.addItemDecoration(new SpacingItemDecoration2(context, AppUtils.dpToPx(context, 85.0F), AppUtils.dpToPx(context, 10.0F)));

        adapter = new ServicesAdapter((view, position) -> {
            // The Integer from getService is unboxed here. An id not listed below falls through
            // the switch and opens nothing.
            int service = adapter.getService(position);

            switch(service) {
                case R.id.zalbetia_service_calculator:
                    startActivity(new Intent(context, ZalbeTiaCalculatorActivity.class));
                    break;

                case R.id.zalbetia_service_tracking:
                    startActivity(new Intent(context, ZalbeTiaTrackingActivity.class));
                    break;

                case R.id.zalbetia_service_verify_address:
                    startActivity(new Intent(context, ZalbeTiaVerificationActivity.class));
                    break;

                case R.id.zalbetia_service_check_po_box:
                    startActivity(new Intent(context, ZalbeTiaVerifyPoBoxActivity.class));
                    break;

                case R.id.zalbetia_service_link_shipments:
                    startActivity(new Intent(context, ZalbeTiaShipmentLinkActivity.class));
                    break;

                case R.id.zalbetia_service_address_book:
                    startActivity(new Intent(context, ZalbeTiaAddToAddressBookActivity.class));
                    break;

                case R.id.zalbetia_service_title_customer_service:
                    startActivity(new Intent(context, ZalbeTiaCustomerCareActivity.class));
                    break;

                case R.id.zalbetia_service_our_branches:
                    startActivity(new Intent(context, ZalbeTiaOurLocationsListActivity.class));
                    break;

                case R.id.zalbetia_service_contact_us:
                    startActivity(new Intent(context, ZalbeTiaSupportListActivity.class));
                    break;
            }
        });

        recyclerView.setAdapter(adapter);

        // The array is copied into a list; setServices then copies it again into the adapter's own
        // list.
        ArrayList<Integer> optionsList = new ArrayList<>();
        Collections.addAll(optionsList, serviceIds);
        adapter.setServices(optionsList);
    }

    public class ServicesAdapter extends RecyclerView.Adapter {
        /**
         * Owned by the adapter and refilled only through setServices; empty before then, so no
         * rows show.
         */
        public ArrayList<Integer> items = new ArrayList<>();
        public RowClickListener listener;

        public ServicesAdapter(RowClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public Integer getService(int position) {
            return items.get(position);
        }

        public void bindService(ServiceViewHolder holder, int position) {
            int service = items.get(position);
            // These starting values are always overwritten, because every case, including default,
            // sets both.
            String name = "";
            int icon = R.drawable.ic_tool_calculator;

            switch (service) {
                case R.id.zalbetia_service_calculator:
                    name = getString(R.string.zalbetia_calculator);
                    icon = R.drawable.ic_tool_calculator;
                    break;
                case R.id.zalbetia_service_tracking:
                    name = getString(R.string.zalbetia_tracking);
                    icon = R.drawable.ic_tool_shipment_tracking;
                    break;
                case R.id.zalbetia_service_address_book:
                    name = getString(R.string.zalbetia_address_book);
                    icon = R.drawable.ic_tool_address_book;
                    break;
                case R.id.zalbetia_service_link_shipments:
                    name = getString(R.string.zalbetia_link_shipments);
                    icon = R.drawable.ic_tool_link_shipment;
                    break;
                case R.id.zalbetia_service_our_branches:
                    name = getString(R.string.zalbetia_our_branches);
                    icon = R.drawable.ic_tool_our_branches;
                    break;
                case R.id.zalbetia_service_check_po_box:
                    name = getString(R.string.zalbetia_check_po_box);
                    icon = R.drawable.ic_tool_verify_pobox;
                    break;
                case R.id.zalbetia_service_contact_us:
                    name = getString(R.string.zalbetia_contact_us);
                    icon = R.drawable.ic_tool_contact_us;
                    break;
                case R.id.zalbetia_service_title_customer_service:
                    name = getString(R.string.zalbetia_title_customer_service);
                    icon = R.drawable.ic_tool_customer_services;
                    break;
                case R.id.zalbetia_service_verify_address:
                    name = getString(R.string.zalbetia_verify_address);
                    icon = R.drawable.ic_tool_verify_address;
                    break;
                // Any unknown id is shown with the calculator label and icon, although tapping it
                // opens nothing.
                default:
                    name = getString(R.string.zalbetia_calculator);
                    icon = R.drawable.ic_tool_calculator;
                    break;
            }

            holder.nameView.setText(name);
            holder.iconView.setImageResource(icon);
        }

        @Override
        public ServicesAdapter.ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent's context is used to inflate, and the row is not attached here because
            // RecyclerView attaches it itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.zalbetia_service_row, parent, false);
            return new ServiceViewHolder(view, listener);
        }

        public void setServices(ArrayList<Integer> services){
            // Clearing before adding keeps the adapter's list separate from the caller's. A later
            // change to the passed list does not alter the rows, and repeated calls do not
            // duplicate them.
            items.clear();
            items.addAll(services);

            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindService((ServiceViewHolder) holder, position);
        }

        public class ServiceViewHolder extends RecyclerView.ViewHolder {

            public TextView nameView;
            public ImageView iconView;
            public RowClickListener listener;

            /**
             * This field is created before the constructor body stores listener. That is safe only
             * because listener is read at click time, not at creation.
             */
            public DebouncedClickListener clickListener = new DebouncedClickListener(1000L) {
                @Override
                public void onSafeClick(View v) {
                    // The current adapter position is passed, and the lambda in onCreate looks up
                    // the service id from it.
                    listener.onRowClick(v, getAdapterPosition());
                }
            };

            public ServiceViewHolder(View itemView, RowClickListener listener) {
                super(itemView);

                nameView = itemView.findViewById(R.id.tv_ServiceName);
                iconView = itemView.findViewById(R.id.iv_ServiceIcon);
                this.listener = listener;

                itemView.setOnClickListener(clickListener);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is treated as back. True is returned for every item, including ones this screen does
        // not handle.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
