/*
 * Shows the merchant's last transactions in a scrolling table, one row per ReportLastTransaction.
 * onCreate finds the views, builds the adapter over the activity's transactions list, then loads
 * data through onDateRangeSelected with today's range. The service callback refills the list and
 * switches between the list and the no-data text; after a failed load it shows an alert that
 * closes the activity. The filter menu item opens the parent's filter dialog, and a result with
 * request code 1 and RESULT_OK reloads with today's range. The nested adapter binds each row with
 * alternating background colours and forwards row clicks to an item click listener.
 */
package com.telsano.merchant.activities;

import app.cache.DrawableRes;
import app.cache.LayoutRes;
import app.cache.MerchantStrings;
import app.cache.ResourceIds;
import app.cache.Colors;
import app.merchant.AppUtils;
import app.merchant.MerchantService;
import app.transaction.filter.TransactionDateFilterActivity;
import adapters.BaseRecyclerAdapter;
import adapters.ItemClickListener;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telsano.merchant.models.ReportLastTransaction;

import java.util.ArrayList;
import java.util.List;

public class ReportLastTransactionActivity extends TransactionDateFilterActivity {
    public FloatingActionButton fabButton;
    public RecyclerView recyclerView;
    public LastTransactionAdapter adapter;
    /**
     * The list the adapter is built over and the one onLoaded refills, so its contents are
     * replaced on each load.
     */
    public ArrayList transactions = new ArrayList();
    public FrameLayout dataLayout;
    /**
     * Shown in place of recyclerView when a load returns no rows.
     */
    public TextView noDataView;

    @Override
    public void onDateRangeSelected(String fromDate, String toDate) {
        MerchantService.loadLastTransactions(activity, true, new MerchantService.LastTransactionsCallback() {
            @Override
            public void onLoaded(ArrayList data) {
                // The list and the adapter are both cleared before the new data is added, so each
                // load replaces the rows instead of appending; with empty data the list stays
                // empty and the no-data text is shown.
                transactions.clear();
                adapter.clearItems();
                transactions.addAll(data);
                adapter.setItems(transactions);
                // update UI based on whether list is empty
                if (AppUtils.isListEmpty(transactions)) {
                    recyclerView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                }
                // Runs after the visibility switch so the list redraws with the new rows.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onComplete() {
                // nothing to do here
            }

            @Override
            public void onError(Exception ex) {
                // The alert's button calls finish, so a failed load leaves the screen instead of
                // showing an empty table.
                AppUtils.showAlertDialog(context,
                        null,
                        ex.getMessage(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK resets dateRange to today's range and loads again; any
        // other result reaches only the parent handler.
        if(requestCode == 1 && resultCode == RESULT_OK) {
            String[] range = AppUtils.getTodayRange(storageFormat);
            dateRange = range;
            onDateRangeSelected(range[0], range[1]);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_report_last_transaction);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        fabButton   = (FloatingActionButton) findViewById(ResourceIds.fab);
        recyclerView = (RecyclerView) findViewById(ResourceIds.rv);
        dataLayout  = (FrameLayout) findViewById(ResourceIds.lLayoutData);
        noDataView  = (TextView) findViewById(ResourceIds.tvNoDataFound);
        // The layout manager, animator, divider and adapter are attached before the first load
        // because the load callback writes into adapter and recyclerView.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        adapter = new LastTransactionAdapter(context,transactions);
        recyclerView.setAdapter(adapter);
        // load data
        String[] range = AppUtils.getTodayRange(storageFormat);
        // dateRange gets the same two strings that are passed to the load.
        dateRange = range;
        onDateRangeSelected(range[0], range[1]);
        fabButton.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem filter = menu.add(Menu.NONE, ResourceIds.action_filter, Menu.NONE, MerchantStrings.tlpmerchant_action_filter);
        filter.setIcon(DrawableRes.ic_action_filter);
        filter.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Order 1 places rotate after filter, which uses Menu.NONE (0).
        MenuItem rotate = menu.add(Menu.NONE, ResourceIds.action_rotate, 1, MerchantStrings.tlpmerchant_action_rotate);
        rotate.setIcon(DrawableRes.ic_screen_rotation);
        rotate.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == ResourceIds.action_filter) {
            showFilterDialog();
        } else if (itemId == ResourceIds.action_rotate) {
            toggleOrientation();
        }
        // Handled items still fall through to the parent's handler, and its return value is passed
        // back.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter over ReportLastTransaction rows; onBindViewHolder and onViewRecycled cast the
     * generic holder and delegate to bindRow and recycleRow.
     */
    public class LastTransactionAdapter extends BaseRecyclerAdapter {

        public LastTransactionAdapter(Context context, List<ReportLastTransaction> items) {
            super(context, items);
        }

        public void bindRow(LastTransactionViewHolder holder, int position) {
            ReportLastTransaction transaction = (ReportLastTransaction) items.get(position);
            for (int i = 0; i < holder.cellViews.length; i++) {
                TextView view = holder.cellViews[i];
                // Resets each cell to a normal style, because a holder is reused for other
                // positions.
                view.setTypeface(view.getTypeface(), Typeface.NORMAL);
                // Even positions get the card colour and odd ones white, e.g. position 0 card, 1
                // white, 2 card, which gives striped rows.
                if(position % 2 == 0) {
                    view.setBackgroundColor(context.getResources().getColor(Colors.tlpmerchantCard));
                } else {
                    view.setBackgroundColor(context.getResources().getColor(Colors.TlpMerchantWhite));
                }
            }
            holder.productNameView.setText(transaction.getProductName());
            holder.serialNumberView.setText(transaction.getSerialNumber());
            holder.pinCodeView.setText(transaction.getPinCode());
            holder.expiryDateView.setText(transaction.getExpiryDate());
            holder.soldDateView.setText(transaction.getSoldDate());
        }

        @Override
        public LastTransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= inflater.inflate(LayoutRes.layout_report_last_transaction_row,parent,false);
            LastTransactionViewHolder holder = new LastTransactionViewHolder(view, listener);
            // The holder is also stored as the row view's tag, so code that holds only the view
            // can reach it.
            view.setTag(holder);
            return holder;
        }

        public void recycleRow(LastTransactionViewHolder holder) {
            holder.itemView.setOnLongClickListener(null);
            // Calls the base class directly; calling this.onViewRecycled would loop back into
            // recycleRow.
            super.onViewRecycled(holder);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder h, int position) {
            LastTransactionViewHolder holder = (LastTransactionViewHolder) h;
            bindRow(holder, position);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder h) {
            LastTransactionViewHolder holder = (LastTransactionViewHolder) h;
            recycleRow(holder);
        }

        public class LastTransactionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public LinearLayout parentLayout;

            public TextView productNameView;

            public TextView serialNumberView;

            public TextView pinCodeView;

            public TextView expiryDateView;

            public TextView soldDateView;

            /**
             * Groups the five text cells so bindRow can style them in one loop; a cell added to
             * the row layout must be added to this array too.
             */
            public TextView[] cellViews;

            public ItemClickListener listener;

            public LastTransactionViewHolder(View v, ItemClickListener listener) {
                super(v);
                parentLayout    = (LinearLayout) v.findViewById(ResourceIds.layoutParent);
                productNameView = (TextView) v.findViewById(ResourceIds.tvProductName);
                serialNumberView = (TextView) v.findViewById(ResourceIds.tvSerialNumber);
                pinCodeView     = (TextView) v.findViewById(ResourceIds.tvPinCode);
                expiryDateView  = (TextView) v.findViewById(ResourceIds.tvExpiryDate);
                soldDateView    = (TextView) v.findViewById(ResourceIds.tvSoldDate);
                // save all views in array
                cellViews = new TextView[]
                        {
                            productNameView,
                            serialNumberView,
                            pinCodeView,
                            expiryDateView,
                            soldDateView,
                        };
                // set the click listener on parent layout
                parentLayout.setOnClickListener(this);
                this.listener = listener;
            }

            @Override
            public void onClick(View v) {
                if(listener != null) {
                    // Only clicks on parentLayout arrive here; getAdapterPosition gives the row's
                    // current index, and nothing happens when no listener was given.
                    listener.onItemClick(v, getAdapterPosition());
                }
            }
        }
    }
}
