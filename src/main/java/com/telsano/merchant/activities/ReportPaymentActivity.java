/*
 * Shows store payments for a date range in a table with a total, where back payments reduce the
 * total. onCreate reads the status filter from the intent, sets up the views and adapter, and
 * loads today's payments through onDateRangeSelected. Its callback refills the payments list,
 * shows or hides the total, list and no-data views, and writes the total from formatTotal. A tap
 * on a row, only on a terminal that is both store owner and salesman supervisor, opens a confirm
 * dialog for pending payments. Confirming or rejecting goes through sendPaymentStatus, which shows
 * a result message and then calls applyDateRange.
 */
package com.telsano.merchant.activities;

import app.cache.Colors;
import app.cache.DrawableRes;
import app.cache.LayoutRes;
import app.cache.MerchantStrings;
import app.cache.ResourceIds;
import app.merchant.AppUtils;
import app.merchant.MerchantService;
import app.transaction.filter.TransactionDateFilterActivity;
import app.transaction.filter2.DateTimeParser;
import adapters.BaseRecyclerAdapter;
import adapters.ItemClickListener;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.telsano.merchant.models.StoreReportPayment;
import com.telsano.merchant.models.TerminalInfo;

import java.util.ArrayList;
import java.util.List;

public class ReportPaymentActivity extends TransactionDateFilterActivity {
    public FloatingActionButton fabButton;
    public LinearLayout totalLayout;
    public RecyclerView recyclerView;
    public PaymentAdapter paymentAdapter;
    /**
     * Shared with paymentAdapter and read by formatTotal; onLoaded clears and refills it on each
     * load.
     */
    public ArrayList payments = new ArrayList();
    public FrameLayout dataLayout;
    public TextView noDataView;
    /**
     * Set only when the list is non-empty, so while hidden it keeps its previous text.
     */
    public TextView totalPriceView;

    public void addBackPayment(){

    }

    /**
     * Sums getPaymentAmount over all payments, adding normal ones and subtracting those whose
     * getBackPayment is true; for 100 and 40 plus a back payment of 30 the total is 110.0,
     * formatted with 2 decimals and followed by the terminal currency. An empty list gives 0.0.
     */
    public String formatTotal() {
        double total = 0.0;
        // back payments are subtracted from the total
        for(int i=0; i<payments.size(); i++) {
            if (((StoreReportPayment) payments.get(i)).getBackPayment()) {
                total = total - ((StoreReportPayment) payments.get(i)).getPaymentAmount();
            } else {
                total = total + ((StoreReportPayment) payments.get(i)).getPaymentAmount();
            }
        }
        return AppUtils.formatAmountWithOptions(String.valueOf(total), 2, true) +" "+helper.getTerminalInfo().getCurrency();
    }

    @Override
    public void onDateRangeSelected(String fromDate, String toDate) {
        // The selected range and filterKey both go to the service, so the status read in onCreate
        // applies to every load.
        MerchantService.loadReportPayments(activity, fromDate, toDate, filterKey, true, new MerchantService.ReportListCallback() {
            @Override
            public void onLoaded(ArrayList data) {
                payments.clear();
                paymentAdapter.clearItems();
                payments.addAll(data);
                paymentAdapter.setItems(payments);
                // update UI based on whether list is empty
                if (AppUtils.isListEmpty(payments)) {
                    // With no payments the total row hides together with the list, so formatTotal
                    // runs only when there is data.
                    totalLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    totalLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                    totalPriceView.setText(formatTotal());
                }
                // Runs after the views are switched so the list redraws with the new rows.
                paymentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onComplete() {
                // nothing to do here
            }

            @Override
            public void onError(Exception ex) {
                // The alert's button calls finish, so a failed load leaves the screen.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_report_payment);
        // read the status filter from the intent
        Intent intent = getIntent();
        // filterKey takes the extraSTATUS string when the intent carries it and falls back to ALL
        // when the extra or the intent is missing.
        if(intent!=null){
            if(intent.hasExtra("extraSTATUS")){
                filterKey =intent.getStringExtra("extraSTATUS");
            }
            else{
                filterKey = "ALL";
            }
        }
        else{
            filterKey = "ALL";
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Read once here and captured by the click listener below, which uses it for the role
        // check and the vendor ID.
        final TerminalInfo terminalInfo = helper.getTerminalInfo();
        totalLayout = (LinearLayout) findViewById(ResourceIds.lLayoutTotal);
        fabButton = (FloatingActionButton) findViewById(ResourceIds.fab);
        recyclerView = (RecyclerView) findViewById(ResourceIds.rv);
        dataLayout = (FrameLayout) findViewById(ResourceIds.lLayoutData);
        noDataView = (TextView) findViewById(ResourceIds.tvNoDataFound);
        totalPriceView = (TextView) findViewById(ResourceIds.tvTotalPrice);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        // The adapter and its click listener are created before the first load, since the load
        // callback fills paymentAdapter.
        paymentAdapter = new PaymentAdapter(context,payments);
        recyclerView.setAdapter(paymentAdapter);
        paymentAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Rows react only when the terminal is both store owner and salesman supervisor;
                // on any other terminal a tap does nothing.
                if((terminalInfo.getIsStoreOwner()) && (terminalInfo.getIsSalesmanSupervisor())){
                    showConfirmDialog((StoreReportPayment) paymentAdapter.getItem(position), terminalInfo.getVendorID());
                }
            }
        });
        // load data
        String[] range = AppUtils.getTodayRange(storageFormat);
        dateRange = range;
        onDateRangeSelected(range[0], range[1]);
        setupFab();
        fabButton.show();
    }

    public void setupFab(){
        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK resets the range to today and reloads; other results reach
        // only the parent handler.
        if(requestCode == 1 && resultCode == RESULT_OK) {
            String[] range = AppUtils.getTodayRange(storageFormat);
            dateRange = range;
            onDateRangeSelected(range[0], range[1]);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem filter = menu.add(Menu.NONE, ResourceIds.action_filter, Menu.NONE, MerchantStrings.tlpmerchant_action_filter);
        filter.setIcon(DrawableRes.ic_action_filter);
        filter.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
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
        } else if (itemId == ResourceIds.action_add_Back_payment) {
            addBackPayment();
        } else if (itemId == ResourceIds.action_rotate) {
            toggleOrientation();
        }
        // Handled items still fall through to the parent's handler, and its return value is passed
        // back.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills a preview view with the payment's number, date, from store, to store and amount (2
     * decimals plus currency), then offers it in a three-button dialog.
     */
    public final void showConfirmDialog(final StoreReportPayment report, final long vendorID) {
        // set view
        LayoutInflater inflater = this.getLayoutInflater();
        // Inflated without a parent because the view is placed in a dialog, not in this activity's
        // layout.
        View view = inflater.inflate(LayoutRes.view_preview_payment_confirm, null, false);
        TextView txtPaymentNumber = (TextView) view.findViewById(ResourceIds.txtPaymentNumber);
        TextView txtPaymentDate = (TextView) view.findViewById(ResourceIds.txtPaymentDate);
        TextView txtPaymentFrom = (TextView) view.findViewById(ResourceIds.txtPaymentFrom);
        TextView txtPaymentTo = (TextView) view.findViewById(ResourceIds.txtPaymentTo);
        TextView txtPaymentAmount = (TextView) view.findViewById(ResourceIds.txtAmount);
        // set text
        txtPaymentNumber.setText(report.getPaymentNumber());
        txtPaymentDate.setText(report.getPaymentDate());
        txtPaymentFrom.setText(report.getFromStore());
        txtPaymentTo.setText(report.getToStore());
        txtPaymentAmount.setText(AppUtils.formatAmountWithDecimals(String.valueOf(report.getPaymentAmount()), 2)+" "+helper.getTerminalInfo().getCurrency());
        // display dialog
        if(report.getStatus().toLowerCase().equals("pending")){
            // The dialog appears only when the lowercased status equals pending, e.g. PENDING or
            // Pending; for any other status nothing is shown. Confirm sends true, reject sends
            // false, and cancel sends nothing.
            AppUtils.showThreeButtonDialogResource(context, MerchantStrings.tlpmerchant_title_confirmation_payment, view, new AppUtils.ThreeChoiceListener() {
                @Override
                public void onConfirm() {
                    // confirm the payment
                    sendPaymentStatus(vendorID, report.getPaymentID(), true);
                }

                @Override
                public void onReject() {
                    // reject the payment
                    sendPaymentStatus(vendorID, report.getPaymentID(), false);
                }

                @Override
                public void onCancel() {
                    // nothing to do here
                }
            });
        }
    }

    /**
     * Passes the vendor ID, payment ID and confirmed flag to MerchantService.updateSettings; an
     * error goes to an error dialog, and the result message is shown from onComplete.
     */
    public final void sendPaymentStatus(long vendorID, long paymentID, final boolean confirmed) {
        MerchantService.updateSettings(activity,
                                vendorID,
                                paymentID,
                                confirmed,
                                new MerchantService.SettingsCallback() {
            @Override
            public void onError(Exception ex) {
                AppUtils.showErrorDialog(context, ex);
            }

            @Override
            public void onSuccess() {
                // nothing to do here
            }

            @Override
            public void onComplete() {
                // show result dialog
                if(confirmed) {
                    // The message is chosen by confirmed, done-confirm or done-reject, and its
                    // dialog has no click listener; applyDateRange from the parent activity is
                    // called right after it.
                    AppUtils.showAlertDialog(context,
                            null,
                            context.getString(MerchantStrings.tlpmerchant_msg_confirm_done),
                            null );
                } else {
                    AppUtils.showAlertDialog(context,
                            null,
                            context.getString(MerchantStrings.tlpmerchant_msg_reject_done),
                            null );
                }
                applyDateRange();
            }
        });
    }

    /**
     * Adapter over StoreReportPayment rows; onBindViewHolder and onViewRecycled cast the generic
     * holder and delegate to bindRow and recycleRow.
     */
    public class PaymentAdapter extends BaseRecyclerAdapter {

        public PaymentAdapter(Context context, List<StoreReportPayment> reports) {
            super(context, reports);
        }

        public void bindRow(PaymentViewHolder holder, int position) {
            StoreReportPayment payment = (StoreReportPayment) items.get(position);
            for (int i = 0; i < holder.cellViews.length; i++) {
                TextView view = holder.cellViews[i];
                // Resets each cell to a normal style, because a holder is reused for other
                // positions.
                view.setTypeface(view.getTypeface(), Typeface.NORMAL);
                // Even positions get the card colour and odd ones white, e.g. position 0 card, 1
                // white, 2 card.
                if(position % 2 == 0) {
                    view.setBackgroundColor(context.getResources().getColor(Colors.tlpmerchantCard));
                } else {
                    view.setBackgroundColor(context.getResources().getColor(Colors.TlpMerchantWhite));
                }
            }
            // The payment date is parsed so the row can show only its date part.
            DateTimeParser parsedDate = new DateTimeParser(payment.getPaymentDate());
            // Both states are set explicitly because a reused holder would otherwise keep the
            // previous row's check state.
            if(payment.getBackPayment()){
                holder.refundCheckBox.setChecked(true);
            }
            else{
                holder.refundCheckBox.setChecked(false);
            }
            holder.paymentDateView.setText(parsedDate.getDate());
            holder.paymentNumberView.setText(payment.getPaymentNumber());
            holder.fromView.setText(payment.getFromStore());
            holder.toView.setText(payment.getToStore());
            holder.statusView.setText(payment.getStatus());
            // TextUtils.concat joins the amount (2 decimals), a space and the terminal currency.
            holder.qtyView.setText(TextUtils.concat(AppUtils.formatAmountWithOptions(
                    String.valueOf(payment.getPaymentAmount()),
                    2,
                    true), " ", helper.getTerminalInfo().getCurrency()));
            // Called after every cell has its text, with the row's parent layout and the tag 01.
            AppUtils.equalizeWidthsByTag(holder.parentLayout, "01");
        }

        @Override
        public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= inflater.inflate(LayoutRes.layout_report_payment_row,parent,false);
            PaymentViewHolder holder = new PaymentViewHolder(view, listener);
            view.setTag(holder);
            return holder;
        }

        public void recycleRow(PaymentViewHolder holder) {
            holder.itemView.setOnLongClickListener(null);
            // Calls the base class directly; calling this.onViewRecycled would loop back into
            // recycleRow.
            super.onViewRecycled(holder);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder h, int position) {
            PaymentViewHolder holder = (PaymentViewHolder) h;
            bindRow(holder, position);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder h) {
            PaymentViewHolder holder = (PaymentViewHolder) h;
            recycleRow(holder);
        }

        public class PaymentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public LinearLayout parentLayout;

            public TextView paymentNumberView;

            public TextView paymentDateView;

            public TextView fromView;

            public TextView toView;

            public TextView statusView;

            public TextView qtyView;

            /**
             * Also listed in cellViews, which works because CheckBox is a TextView subclass, so it
             * gets the same stripes and style.
             */
            public CheckBox refundCheckBox;

            /**
             * Groups every cell, including the check box, so bindRow can style them in one loop.
             */
            public TextView[] cellViews;

            public ItemClickListener listener;

            public PaymentViewHolder(View v, ItemClickListener listener) {
                super(v);
                parentLayout = (LinearLayout) v.findViewById(ResourceIds.layoutParent);
                paymentNumberView = (TextView) v.findViewById(ResourceIds.tvPaymentNumber);
                paymentDateView = (TextView) v.findViewById(ResourceIds.tvPaymentDate);
                fromView = (TextView) v.findViewById(ResourceIds.tvFrom);
                toView = (TextView) v.findViewById(ResourceIds.tvTo);
                statusView = (TextView) v.findViewById(ResourceIds.tvStatus);
                qtyView = (TextView) v.findViewById(ResourceIds.tvQty);
                refundCheckBox = (CheckBox) v.findViewById(ResourceIds.tvRefund);
                // save all views in array
                cellViews = new TextView[]
                        {
                                paymentNumberView,
                                paymentDateView,
                                fromView,
                                toView,
                                statusView,
                                qtyView,
                                refundCheckBox
                        };
                // set the click listener on parent layout
                parentLayout.setOnClickListener(this);
                this.listener = listener;
            }

            @Override
            public void onClick(View v) {
                if(listener != null) {
                    // Only clicks on parentLayout arrive here; getAdapterPosition gives the row's
                    // current index, which the activity's listener passes to
                    // paymentAdapter.getItem.
                    listener.onItemClick(v, getAdapterPosition());
                }
            }
        }
    }
}
