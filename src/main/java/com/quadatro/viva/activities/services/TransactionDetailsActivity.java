/*
 * Shows one purchase transaction: seller, platform icon, date, number, total, and a row for each
 * product with its pin and serial. The order either arrives ready in the OrderDetails extra or is
 * fetched by the TransactionNumber extra through an asynchronous Retrofit call held in orderCall,
 * which onDestroy cancels. Once an order is shown, invalidateOptionsMenu makes onCreateOptionsMenu
 * attach a share provider whose text buildShareText builds from the same order. With neither extra
 * the screen closes at once.
 */
package com.quadatro.viva.activities.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ShareActionProvider;

import app.base.BaseActivity;

import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ClipboardUtils;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.InvalidInputException;
import com.quadatro.viva.model.OrderDetails;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import androidx.core.view.MenuItemCompat;

public class TransactionDetailsActivity extends BaseActivity {
    public Context context;
    /**
     * At most two decimals and no trailing zeros: 10.0 prints "10" and 3.456 prints "3.46".
     */
    public NumberFormat numberFormat = new DecimalFormat("0.##");
    /**
     * parseFormat reads the server timestamp in a fixed US locale; displayFormat renders it in the
     * device locale.
     */
    public SimpleDateFormat parseFormat, displayFormat;
    public ImageView platformIcon;
    public TextView sellerView, totalView, dateView, transactionNumberView;
    /**
     * Set in fillOrderDetails and reused by buildShareText.
     */
    public Date transactionDate;
    public String transactionNumber;
    public LinearLayout productLayout;
    public OrderDetails orderDetails;
    public FrameLayout progressView;
    /**
     * Kept so that onDestroy can cancel a request still in flight.
     */
    private Call<OrderDetails> orderCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.transaction_details_layout);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.transaction);
        }

        context = this;
        transactionNumber = getIntent().getStringExtra("TransactionNumber");
        Intent intent = getIntent();
        // The class loader is set before the parcel is read so that the OrderDetails extra can be
        // unparcelled.
        intent.setExtrasClassLoader(OrderDetails.class.getClassLoader());
        orderDetails = intent.getParcelableExtra("OrderDetails");
        parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        displayFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.getDefault());

        progressView = (FrameLayout) findViewById(R.id.progress);

        platformIcon = (ImageView) findViewById(R.id.iv_Platform);
        sellerView = (TextView) findViewById(R.id.tv_Seller);
        dateView = (TextView) findViewById(R.id.tv_TransDate);
        totalView = (TextView) findViewById(R.id.tv_Total);
        transactionNumberView = (TextView) findViewById(R.id.tv_TransNb);

        productLayout = (LinearLayout) findViewById(R.id.productLayout);

        if (orderDetails != null) {
            // The number inside the parcel overrides the TransactionNumber extra.
            transactionNumber = orderDetails.TransactionNumber;
            fillOrderDetails(orderDetails);
            invalidateOptionsMenu();
        } else {
            if (transactionNumber == null) {
                onBackPressed();
            } else {
                loadOrderDetails(transactionNumber);
            }

        }


        // Sizes the progress overlay to the height that getContentHeight returns.
        progressView.getLayoutParams().height = getContentHeight();
    }

    public final void loadOrderDetails(final String transNumber) {
        // When offline or roaming, shows a toast and leaves without sending a request.
        if (!AppUtils.isOnlineNotRoaming(context)) {
            Toast.makeText(context, R.string.checkconnectionerror, Toast.LENGTH_SHORT).show();
            onBackPressed();
            return;
        }

        progressView.setVisibility(View.VISIBLE);

        Retrofit apiClient = ApiClient.createTimeoutRetrofit(context);
        String token = AppPreferences.getInstance(context).getToken();


        Call<OrderDetails> call = apiClient.create(ApiClient.CatalogOrderApi.class).getOrderDetails(

                token,
                transNumber,
                0 + ""
        );

        orderCall = call;
        call.enqueue(new Callback<OrderDetails>() {
            @Override
            public void onFailure(Call<OrderDetails> apiCall, Throwable throwable) {
                // onDestroy's cancel also ends up here, and in that case no view is touched.
                if (apiCall.isCanceled())
                    return;
                // A transport failure hides the progress and shows a connection error; the screen stays open.
                progressView.setVisibility(View.GONE);
                Toast.makeText(context, R.string.checkconnectionerror, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<OrderDetails> apiCall, Response<OrderDetails> apiResponse) {
                progressView.setVisibility(View.GONE);
                // A successful response with an empty body only hides the progress; any other
                // status closes the screen.
                if (apiResponse.isSuccessful()) {
                    orderDetails = apiResponse.body();
                    if (orderDetails != null) {
                        fillOrderDetails(orderDetails);
                        invalidateOptionsMenu();
                    }
                } else {
                    onBackPressed();
                }
            }
        });
    }


    public final void fillOrderDetails(OrderDetails order) {
        sellerView.setText(order.StoreName);
        try {
            // A missing or unparsable date falls back to the current time, so the rest of the
            // screen still fills.
            transactionDate = parseFormat.parse(order.TransactionDate);
        } catch (Exception e) {

            e.getMessage();
            transactionDate = new Date();
        }

        int platformImage;
        // Platform 1 shows the POS icon, 0 the web icon, and every other value the mobile icon.
        switch (order.Platform) {
            case 1:
                platformImage = R.drawable.ic_platform_pos;
                break;

            case 0:
                platformImage = R.drawable.ic_platform_web;
                break;

            default:
                platformImage = R.drawable.ic_platform_mobile;
        }
        platformIcon.setImageResource(platformImage);
        dateView.setText(displayFormat.format(transactionDate));
        transactionNumberView.setText(order.TransactionNumber);
        totalView.setText(TextUtils.concat(numberFormat.format(order.Total), " ", order.Currency));
        // The header is filled even when there are no products; no rows are added then.
        if (order.Products == null)
            return;

        for (OrderDetails.Product product : order.Products) {
            // Each product gets its own inflated row, which is appended to productLayout.
            View productView = getLayoutInflater().inflate(R.layout.transaction_details_product_layout, null);
            TextView productName = (TextView) productView.findViewById(R.id.tv_ProductName);
            TextView productPin = (TextView) productView.findViewById(R.id.tv_ProductPin);
            TextView productSerial = (TextView) productView.findViewById(R.id.tv_ProductSerial);
            TextView productQuantity = (TextView) productView.findViewById(R.id.tv_ProductQuantity);
            TextView productPrice = (TextView) productView.findViewById(R.id.tv_ProductPrice);

            TextView pinTitle = (TextView) productView.findViewById(R.id.tv_ProductPinTitle);
            TextView serialTitle = (TextView) productView.findViewById(R.id.tv_ProductSerialTitle);

            productName.setText(product.Name);
            if (!TextUtils.isEmpty(product.Pin)) {
                pinTitle.setVisibility(View.VISIBLE);
                // For stores whose name contains a specific substring the pin is shown as stored;
                // for all others it passes through AppUtils.getEncodedKeySafe first.
                String pinCode= order.StoreName.toLowerCase().contains("assr aljawal")?product.Pin:AppUtils.getEncodedKeySafe(product.Pin);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // Copies the text the view shows, which is the transformed pin, trimmed.
                        Spanned s = (Spanned) ((TextView) view).getText();
                        ClipboardUtils.copyToClipboard(context, s.toString().trim());
                        Toast.makeText(context, "pin copied", Toast.LENGTH_SHORT).show();
                    }
                };

                SpannableStringBuilder spannable = new SpannableStringBuilder(pinCode);
                // The span covers the whole pin, so a tap anywhere on it copies it.
                spannable.setSpan(clickableSpan, 0, pinCode.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                productPin.setText(spannable);
                // LinkMovementMethod is what routes taps to the ClickableSpan.
                productPin.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                // An empty pin or serial hides both its title and its value.
                pinTitle.setVisibility(View.GONE);
                productPin.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(product.Serial)) {
                serialTitle.setVisibility(View.VISIBLE);
                productSerial.setText(product.Serial);
            } else {
                serialTitle.setVisibility(View.GONE);
                productSerial.setVisibility(View.GONE);
            }

            productQuantity.setText(TextUtils.concat(numberFormat.format(product.Quantity), " ", product.Unit));
            productPrice.setText(TextUtils.concat(numberFormat.format(product.Price), " ", order.Currency));
            productLayout.addView(productView);
        }
    }


    /**
     * The same text goes into sms_body and EXTRA_TEXT, so SMS apps and other receivers both get
     * it.
     */
    private Intent buildShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        shareIntent.putExtra("sms_body", buildShareText(orderDetails));
        shareIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(orderDetails));

        return shareIntent;
    }

    /**
     * Writes lines for date, seller, number and total, then a block for each product, with serial
     * and pin lines only when they are non-null. Needs transactionDate from fillOrderDetails and a
     * non-null Products list, which onCreateOptionsMenu checks before calling it.
     */
    public String buildShareText(OrderDetails orderDetails) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppUtils.formatDateTime(context, transactionDate, true)).append("\n")
                .append(context.getString(R.string.seller)).append(" ").append(orderDetails.StoreName).append("\n")
                .append(context.getString(R.string.TransactionNumber)).append(" ").append(orderDetails.TransactionNumber).append("\n")
                .append(context.getString(R.string.total)).append(" ").append(numberFormat.format(orderDetails.Total)).append(" ").append(orderDetails.Currency).append("\n");

        for (OrderDetails.Product product : orderDetails.Products) {
            builder.append("\n\t").append(product.Name).append("\n");
            if (product.Serial != null)
                builder.append(context.getString(R.string.item_serial)).append(" ").append(product.Serial).append("\n");

            if (product.Pin != null) {

                String pinCode="";
                try {
                    if(orderDetails.StoreName.toLowerCase().contains("assr aljawal")) {
                        pinCode = product.Pin;
                        builder.append(context.getString(R.string.Registration_pin)).append(" ").append(pinCode).append("\n");
                    }else {
                        // Outside the matching store the pin is passed through Encryptor.decrypt
                        // here, unlike in the on-screen row; if that throws InvalidInputException
                        // the pin line is dropped and the rest of the block still follows.
                        builder.append(context.getString(R.string.Registration_pin)).append(" ").append(Encryptor.getInstance().decrypt(product.Pin)).append("\n");
                    }

                } catch (InvalidInputException e) {
                }

            }

            builder.append(context.getString(R.string.Quantity)).append(" ").append(numberFormat.format(product.Quantity)).append(" ").append(product.Unit).append("\n")
                    .append(context.getString(R.string.price)).append(" ").append(numberFormat.format(product.Price)).append(" ").append(orderDetails.Currency).append("\n");
        }

        return builder.toString();
    }

    @Override
    protected void onDestroy() {
        // After cancelling, onFailure returns early instead of updating views of a destroyed
        // activity.
        if (orderCall != null)
            orderCall.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no menu until an order with products is displayed;
        // invalidateOptionsMenu then brings the call back here.
        if (orderDetails == null || orderDetails.Products == null)
            return false;

        getMenuInflater().inflate(R.menu.share_action_provider, menu);
        MenuItem shareItem = menu.findItem(R.id.menu_item_share_action_provider_action_bar);
        ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
        // Share targets are ranked by the history kept in this file.
        shareActionProvider.setShareHistoryFileName("share_history.xml");
        shareActionProvider.setShareIntent(buildShareIntent());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Every item counts as handled.
        return true;
    }
}
