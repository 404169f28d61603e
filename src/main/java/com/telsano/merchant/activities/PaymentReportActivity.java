/*
 * Shows a date-filtered list of payments with a running total, built on
 * TransactionDateFilterActivity. onCreate wires the views and the adapter, then loads today's
 * range through onDateRangeSelected, which calls MerchantService.loadSalesmanPayments. The
 * callback refills the shared payments list, shows either the list or the no-data text, and
 * recomputes the total with getTotalText. An OK result for request code 1 leads back into
 * onDateRangeSelected with today's range. PaymentAdapter draws each StorePayment as a striped row
 * whose amount carries the terminal currency.
 */
package com.telsano.merchant.activities;

import adapters.BaseRecyclerAdapter;
import adapters.ItemClickListener;
import app.cache.Colors;
import app.cache.DrawableRes;
import app.cache.LayoutRes;
import app.cache.MerchantStrings;
import app.cache.ResourceIds;
import app.merchant.AppUtils;
import app.merchant.MerchantService;
import app.transaction.filter.TransactionDateFilterActivity;
import app.transaction.filter2.DateTimeParser;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telsano.merchant.models.StorePayment;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one payments list for the activity's lifetime; the adapter, the total and the empty-state
 * check all read it.
 */
public class PaymentReportActivity extends TransactionDateFilterActivity
{
    private LinearLayout totalLayout;
    private FloatingActionButton fab;
    private RecyclerView recyclerView;
    private FrameLayout dataLayout;
    private TextView noDataText;
    private TextView totalPriceText;

    /**
     * Created once and never reassigned; onLoaded clears and refills it in place, so the reference
     * handed to PaymentAdapter in onCreate stays the live list.
     */
    private ArrayList<StorePayment> payments = new ArrayList<>();

    private PaymentAdapter adapter;

    @Override
    public void onDateRangeSelected(String from, String to)
    {
        // Passes the range strings straight to the service along with true. The callback touches
        // views and the adapter, so onCreate builds them before the first call.
        MerchantService.loadSalesmanPayments(activity, from, to, true, new MerchantService.SalesmanPaymentsCallback()
        {
            @Override
            public void onComplete()
            {
            }

            // Receives a raw ArrayList, so the addAll below is unchecked; an element that is not a
            // StorePayment would only fail when the adapter or getTotalText reads it.
            @Override
            public void onLoaded(ArrayList list)
            {
                // The adapter's items are cleared and then set from the refilled list before the
                // visibility checks, so the row count is current when notifyDataSetChanged runs at
                // the end.
                payments.clear();
                adapter.clearItems();

                payments.addAll(list);
                adapter.setItems(payments);

                // An empty result hides both the total bar and the list and shows the no-data
                // text; the total text keeps its old value, since it is only hidden.
                if(AppUtils.isListEmpty(payments))
                {
                    totalLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }
                else
                {
                    totalLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);
                    // The total is recomputed from the whole refilled list on each load, not
                    // accumulated across loads.
                    totalPriceText.setText(getTotalText());
                }

                adapter.notifyDataSetChanged();

            }

            @Override
            public void onError(Exception e)
            {
                // An error only shows the exception message in an alert; the list and total keep
                // what the last successful load showed.
                AppUtils.showAlertDialog(context, null, e.getMessage(), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });
            }
        });
    }

    public void addBackPayment()
    {

    }

    /**
     * Walks every payment once and sums PaymentAmount as a double. Example: a status 2 amount of
     * 100, a status 2 back payment of 30 and a status 1 amount of 50 give 100 − 30 = 70.0, with
     * the 50 skipped. An empty list yields 0.0.
     */
    public String getTotalText()
    {
        double total = 0;

        // Only payments with status 2 are summed; back payments reduce the total.
        for(int i = 0; i < payments.size(); i++)
        {
            if(payments.get(i).PaymentStatusId == 2)
            {
                if(payments.get(i).IsBackPayment == true)
                {
                    total = total - payments.get(i).PaymentAmount;
                }
                else
                {
                    total = total + payments.get(i).PaymentAmount;
                }
            }
        }

        // String.valueOf(70.0) gives "70.0", which is passed with 2 and true to
        // AppUtils.formatAmountWithOptions; the terminal currency is then appended after a space.
        String strTotal = String.valueOf(total);
        strTotal = AppUtils.formatAmountWithOptions(strTotal, 2, true);

        return strTotal + " " + helper.getTerminalInfo().getCurrency();
    }

    public void setFabClickListener()
    {
        this.fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes are left to the superclass call above. An OK result for code 1
        // discards the current range and reloads for today.
        if (requestCode == 1)
        {
            if (resultCode == RESULT_OK)
            {
                dateRange = AppUtils.getTodayRange(storageFormat);
                onDateRangeSelected(dateRange[0], dateRange[1]);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_payment_report);

        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.totalLayout = (LinearLayout) findViewById(ResourceIds.lLayoutTotal);
        this.fab = (FloatingActionButton) findViewById(ResourceIds.fab);
        this.recyclerView = (RecyclerView) findViewById(ResourceIds.rv);
        this.dataLayout = (FrameLayout) findViewById(ResourceIds.lLayoutData);
        this.noDataText = (TextView) findViewById(ResourceIds.tvNoDataFound);
        this.totalPriceText = (TextView) findViewById(ResourceIds.tvTotalPrice);

        // Vertical list with a divider between rows and the default add/remove animations.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this.context, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);

        // The adapter is built over the same list that onDateRangeSelected refills.
        this.adapter = new PaymentAdapter(this.context, this.payments);
        recyclerView.setAdapter(adapter);

        this.adapter.setItemClickListener(new ItemClickListener()
        {
            @Override
            public void onItemClick(View v, int position)
            {

            }
        });

        // The first load uses today's range in storageFormat. dateRange is set from AppUtils
        // before loading, the same steps onActivityResult repeats.
        dateRange = AppUtils.getTodayRange(storageFormat);
        onDateRangeSelected(dateRange[0], dateRange[1]);

        // The FAB gets its listener and is shown only after the first load has been requested.
        setFabClickListener();
        fab.show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Filter is ordered before rotate (order 0 and 1), and both go to the action bar when
        // there is room.
        MenuItem mItem = menu.add(0, ResourceIds.action_filter, 0, MerchantStrings.tlpmerchant_action_filter);
        mItem.setIcon(DrawableRes.ic_action_filter);
        mItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        MenuItem mRotate = menu.add(0, ResourceIds.action_rotate, 1, MerchantStrings.tlpmerchant_action_rotate);
        mRotate.setIcon(DrawableRes.ic_screen_rotation);
        mRotate.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Every branch falls through to the superclass call, so its return value, not a fixed
        // true, is reported for handled items too.
        if (id == android.R.id.home)
        {
            onBackPressed();
        }
        else if (id == ResourceIds.action_filter)
        {
            showFilterDialog();
        }
        else if (id == ResourceIds.action_add_Back_payment)
        {
            addBackPayment();
        }
        else if (id == ResourceIds.action_rotate)
        {
            toggleOrientation();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds the StorePayment items held by BaseRecyclerAdapter to rows inflated from
     * layout_payment_row.
     */
    public class PaymentAdapter extends BaseRecyclerAdapter<StorePayment, PaymentAdapter.PaymentViewHolder>
    {
        public class PaymentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            private LinearLayout parentLayout;
            private CheckBox refundCheck;
            private TextView paymentNumberText, vendorText, fromText, toText, dateText, typeText, statusText, qtyText;
            private TextView[] textViews;

            private ItemClickListener clickListener;

            public PaymentViewHolder(View v, ItemClickListener listener)
            {
                super(v);

                this.parentLayout = (LinearLayout) v.findViewById(ResourceIds.layoutParent);
                this.refundCheck = (CheckBox) v.findViewById(ResourceIds.tvRefund);
                this.paymentNumberText = (TextView) v.findViewById(ResourceIds.tvPaymentNumber);
                this.vendorText = (TextView) v.findViewById(ResourceIds.tvVendor);
                this.fromText = (TextView) v.findViewById(ResourceIds.tvFrom);
                this.toText = (TextView) v.findViewById(ResourceIds.tvTo);
                this.dateText = (TextView) v.findViewById(ResourceIds.tvDate);
                this.typeText = (TextView) v.findViewById(ResourceIds.tvType);
                this.statusText = (TextView) v.findViewById(ResourceIds.tvStatus);
                this.qtyText = (TextView) v.findViewById(ResourceIds.tvQty);

                // CheckBox is a TextView subclass, so the refund box joins the array and gets the
                // same typeface and stripe reset in onBindViewHolder.
                this.textViews = new TextView[] {refundCheck, paymentNumberText, vendorText, fromText, toText, dateText, typeText, statusText, qtyText};

                // Only the row's parent layout reports clicks, and it passes the holder's current
                // adapter position.
                this.parentLayout.setOnClickListener(this);

                this.clickListener = listener;
            }

            @Override
            public void onClick(View v)
            {
                // With no listener set, taps do nothing. getAdapterPosition can be NO_POSITION
                // (-1) during layout changes, and it is passed on as is.
                if(this.clickListener != null)
                    this.clickListener.onItemClick(v, this.getAdapterPosition());
            }
        }

        public PaymentAdapter(Context context, List<StorePayment> list)
        {
            super(context, list);
        }

        @Override
        public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View rowview = inflater.inflate(LayoutRes.layout_payment_row, parent, false);

            // Uses the adapter's listener as it stands when this holder is created; the holder is
            // also stored as the row's tag.
            PaymentViewHolder paymentViewHolder = new PaymentViewHolder(rowview, listener);
            rowview.setTag(paymentViewHolder);
            return paymentViewHolder;
        }

        @Override
        public void onBindViewHolder(PaymentViewHolder holder, int position)
        {
            StorePayment payment = items.get(position);

            // Recycled rows keep their previous style, so each bind resets every cell: even
            // positions (0, 2, 4…) get the card colour and odd ones white, giving alternating
            // stripes.
            for (int j = 0; j < holder.textViews.length; j++)
            {
                TextView currentView = holder.textViews[j];
                currentView.setTypeface(currentView.getTypeface(), Typeface.NORMAL);

                if (position % 2 == 0)
                {
                    currentView.setBackgroundColor(context.getResources().getColor(Colors.tlpmerchantCard));
                }
                else
                {
                    currentView.setBackgroundColor(context.getResources().getColor(Colors.TlpMerchantWhite));
                }
            }

            // The date column shows the parser's getDate() text for PaymentDate.
            DateTimeParser parser = new DateTimeParser(payment.PaymentDate);

            // Both branches set the box, so a recycled row never keeps the previous payment's
            // refund state.
            if(payment.IsBackPayment)
            {
                holder.refundCheck.setChecked(true);
            }
            else
            {
                holder.refundCheck.setChecked(false);
            }

            holder.paymentNumberText.setText(payment.PaymentNumber);
            holder.vendorText.setText(payment.Vendor);
            holder.fromText.setText(payment.StoreFrom);
            holder.toText.setText(payment.StoreTo);
            holder.dateText.setText(parser.getDate());
            holder.typeText.setText(payment.Type);
            holder.statusText.setText(payment.Status);

            // The row shows the raw PaymentAmount without the back-payment sign used in
            // getTotalText; a back payment of 30 is listed as 30, and only the refund box marks
            // it.
            String strAmount = String.valueOf(payment.PaymentAmount);
            strAmount = AppUtils.formatAmountWithOptions(strAmount, 2, true);
            CharSequence total = TextUtils.concat(strAmount, " ", helper.getTerminalInfo().getCurrency());

            holder.qtyText.setText(total);
            AppUtils.equalizeWidthsByTag(holder.parentLayout, "01");
        }

        @Override
        public void onViewRecycled(PaymentViewHolder holder)
        {
            // Clears any long-click listener before the view goes back to the pool.
            holder.itemView.setOnLongClickListener(null);
            super.onViewRecycled(holder);
        }
    }
}
