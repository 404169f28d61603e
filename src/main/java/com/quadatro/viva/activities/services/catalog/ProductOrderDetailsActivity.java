/*
 * Shows the details of one order that arrives as a parcelable extra under "productOrderDetails",
 * or sends the user back to the partner categories screen when no order was passed. onCreate reads
 * the extra, inflates the layout, looks up the section views and then calls populateViews.
 * populateViews fills each section from the order and hides sections whose value is empty. It also
 * hands the order's item list to the nested adapter. The back key, the action bar home button and
 * a click on the view with id btnDone all go through returnToCategories.
 */
package com.quadatro.viva.activities.services.catalog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.services.RowClickListener;
import com.quadatro.viva.android.widget.RobotoTextView;
import com.quadatro.viva.objects.ProductOrder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ProductOrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    /**
     * Starts as the compact twelve-digit input pattern (day, month, two-digit year, hour, minute,
     * second) used to parse the expiry. populateViews replaces it with the display pattern.
     */
    private SimpleDateFormat dateFormat;
    private ProductOrder productOrder;

    private OrderItemAdapter adapter;

    private LinearLayout llOrderNumber;
    private RobotoTextView rtvOrderNumber;

    private LinearLayout llBillNumber;
    private RobotoTextView rtvBillNumber;

    private LinearLayout llExpireDate;
    private RobotoTextView rtvExpireDate;

    private LinearLayout llShipComp;
    private RobotoTextView rtvShipComp;

    private LinearLayout llShipEstPackTime;
    private RobotoTextView rtvShipEstPackTime;

    private LinearLayout llShipEstShipTime;
    private RobotoTextView rtvShipEstShipTime;

    private LinearLayout llAddressDetails;
    private RobotoTextView rtvAddressDetails;

    private LinearLayout llPhoneNumber;
    private RobotoTextView rtvPhoneNumber;

    private LinearLayout llWallet;
    private RobotoTextView rtvWallet;

    private AppCompatCheckBox chkShareOnWink;

    private AppCompatButton btnDone;

    private RecyclerView rvOrderDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order is only read when the extra is present. Otherwise productOrder stays null and
        // the redirect below runs.
        if (getIntent() != null) {
            if (getIntent().hasExtra("productOrderDetails"))
                productOrder = getIntent().getParcelableExtra("productOrderDetails");
        }

        // The redirect happens before setContentView, so no view is looked up and populateViews,
        // which dereferences productOrder, is never reached.
        if (productOrder == null)
            returnToCategories();
        else {
            setContentView(R.layout.order_details_new);
            context = this;
            // Locale.US makes parsing use fixed ASCII digits regardless of the device language.
            dateFormat = new SimpleDateFormat("ddMMyyHHmmss", Locale.US);

            if (getSupportActionBar() != null) {
                // showing the back button in action bar
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            llOrderNumber = (LinearLayout) findViewById(R.id.llOrderNumber);
            rtvOrderNumber = findViewById(R.id.rtvOrderNumber);

            llBillNumber = findViewById(R.id.llBillNumber);
            rtvBillNumber = findViewById(R.id.rtvBillNumber);

            llExpireDate = findViewById(R.id.llExpireDate);
            rtvExpireDate = findViewById(R.id.rtvExpireDate);

            llShipComp = findViewById(R.id.llShipComp);
            rtvShipComp = findViewById(R.id.rtvShipComp);

            llShipEstPackTime = findViewById(R.id.llShipEstPackTime);
            rtvShipEstPackTime = findViewById(R.id.rtvShipEstPackTime);

            llShipEstShipTime = findViewById(R.id.llShipEstShipTime);
            rtvShipEstShipTime = findViewById(R.id.rtvShipEstShipTime);

            llAddressDetails = findViewById(R.id.llAddressDetails);
            rtvAddressDetails = (RobotoTextView) findViewById(R.id.rtvAddressDetails);

            llPhoneNumber = findViewById(R.id.llPhoneNumber);
            rtvPhoneNumber = findViewById(R.id.rtvPhoneNumber);

            llWallet = (LinearLayout) findViewById(R.id.llWallet);
            rtvWallet = (RobotoTextView) findViewById(R.id.rtvWallet);

            chkShareOnWink = (AppCompatCheckBox) findViewById(R.id.chkShareOnWink);

            btnDone = (AppCompatButton) findViewById(R.id.btnDone);

            rvOrderDetails = (RecyclerView) findViewById(R.id.rvOrderDetails);

            // This must run after every view field above is assigned, because populateViews writes
            // to them without null checks.
            populateViews();
        }
    }

    /**
     * Each section follows the same rule: a non-empty value is shown and an empty value sets its
     * container to GONE. The bill and expiry rows are only touched when the order type equals
     * "CreateBill", ignoring case. For any other type they keep the visibility set in the layout.
     * The shipping and phone rows are not touched here.
     */
    private void populateViews() {
        if (!TextUtils.isEmpty(productOrder.getOrderNumber()))
            rtvOrderNumber.setText(productOrder.getOrderNumber());
        else llOrderNumber.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(productOrder.getOrderType()) && productOrder.getOrderType().equalsIgnoreCase("CreateBill")) {
            if (!TextUtils.isEmpty(productOrder.getBillNumber())) {
                rtvBillNumber.setText(productOrder.getBillNumber());
                llBillNumber.setVisibility(View.VISIBLE);
            } else {
                llBillNumber.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(productOrder.getExpireDate())) {
                Date expireDate;
                try {
                    // If the stored expiry does not match the compact pattern, the current time is
                    // shown instead, so the row stays visible with a date.
                    expireDate = dateFormat.parse(productOrder.getExpireDate());
                } catch (Exception e) {
                    e.getMessage();
                    expireDate = new Date();
                }
                // From here on the field holds the display pattern: full weekday name, two-digit
                // day, short month name and four-digit year.
                dateFormat = new SimpleDateFormat("EEEE dd MMM yyyy", Locale.US);
                rtvExpireDate.setText(dateFormat.format(expireDate));
                llExpireDate.setVisibility(View.VISIBLE);
            } else {
                llExpireDate.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(productOrder.getAddressDetails())) {
            rtvAddressDetails.setText(productOrder.getAddressDetails());
        } else llAddressDetails.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(productOrder.getWallet())) {
            rtvWallet.setText(productOrder.getWallet());

            // Wallet details only appear as a second line under a non-empty wallet value. When the
            // wallet is empty, the whole row is hidden even if details exist.
            if (!TextUtils.isEmpty(productOrder.getWalletDetails()))
                rtvWallet.append("\n" + productOrder.getWalletDetails());
        } else llWallet.setVisibility(View.GONE);

        adapter = new OrderItemAdapter();
        // The adapter keeps the order's own list reference, and getItemCount reads its size
        // directly.
        adapter.setItems(productOrder.getItems());

        rvOrderDetails.setLayoutManager(new LinearLayoutManager(context));
        rvOrderDetails.setAdapter(adapter);
    }

    private void returnToCategories() {
        Intent intent = new Intent(this, PartnersCategoriesActivity.class);
        // CLEAR_TOP closes any activities above an existing categories screen in the task.
        // finish() then removes this screen in case it was not among them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Back never returns to the previous screen. It always resets to the categories screen.
     */
    @Override
    public void onBackPressed() {
        returnToCategories();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home is routed through onBackPressed so both buttons behave the same.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnDone)
            returnToCategories();
    }

    /**
     * Holds an untyped list whose elements bindItem casts to ProductOrder.ProductOrderItem.
     * setItems swaps the list and redraws every row.
     */
    public static class OrderItemAdapter extends RecyclerView.Adapter<OrderItemAdapter.OrderItemViewHolder> {
        private ArrayList items = new ArrayList();
        private RowClickListener serviceModel;

        public OrderItemAdapter() { }

        @Override
        public OrderItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.order_details_row_layout, viewGroup, false);
            return new OrderItemViewHolder(v, serviceModel);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setItems(ArrayList items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(OrderItemAdapter.OrderItemViewHolder holder, int position) {
            bindItem(holder, position);
        }

        private void bindItem(OrderItemAdapter.OrderItemViewHolder holder, int position) {
            // An element of any other type fails here with a ClassCastException.
            ProductOrder.ProductOrderItem item = (ProductOrder.ProductOrderItem) items.get(position);
            holder.productName.setText(item.name);
            holder.quantity.setText(item.quantity);
            // The price column shows the unit price, and the subtotal column below shows the
            // item's price field.
            holder.price.setText(item.unitPrice);
            holder.points.setText(item.points);
            holder.shipCompName.setText(item.shippingCompany);
            holder.shipDetails.setText(item.deliveryTime);
            holder.shipCost.setText(item.shippingCost);
            holder.subTotal.setText(item.price);
            holder.total.setText(item.totalPrice);
        }

        /**
         * Caches the nine TextViews of a row once, so bindItem only sets text. A row click reaches
         * an empty onClick.
         */
        public static class OrderItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView productName, quantity, price, points, shipCompName, shipDetails, shipCost, subTotal, total;

            public OrderItemViewHolder(View itemView, RowClickListener serviceModel) {
                super(itemView);
                productName = itemView.findViewById(R.id.tv_productName);
                quantity = itemView.findViewById(R.id.tv_Quantity);
                price = itemView.findViewById(R.id.tv_Price);
                points = itemView.findViewById(R.id.tv_Points);
                shipCompName = itemView.findViewById(R.id.tv_shipCompName);
                shipDetails = itemView.findViewById(R.id.tv_shipDetails);
                shipCost = itemView.findViewById(R.id.tv_shipCost);
                subTotal = itemView.findViewById(R.id.tv_SubTotal);
                total = itemView.findViewById(R.id.tv_Total);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
            }
        }
    }
}
