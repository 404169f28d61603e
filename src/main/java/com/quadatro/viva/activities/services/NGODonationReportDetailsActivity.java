/*
 * Shows the full report for one donation, taken either from a Donation parcel in the launching
 * intent or, when only a transaction number is given, fetched over the network first. Both paths
 * end in populateReport, which fills the text views, formats the date and amount, and reveals the
 * banking block or builds item rows depending on the payment method id. A fetch shows a blocking
 * progress dialog, and onDestroy cancels it together with the pending call. Every failed fetch
 * toasts and leaves the screen.
 */
package com.quadatro.viva.activities.services;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.Donation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NGODonationReportDetailsActivity extends BaseActivity {

    /**
     * The item views are reassigned for each row inflated in populateReport, so afterwards they
     * point at the last row only.
     */
    public TextView nameView, statusView, paymentMethodView, transactionNbView, dateView, totalView, ngoNameView,
            donorNameView, bankAccountView, bankNameView, ibanView, swiftView,
            itemNameView, quantityView, priceView, descriptionView;
    public Donation donation;
    public String transNb;
    public LinearLayout detailsContainer;
    public ProgressDialog progressDialog;
    private Call donationCall;
    /**
     * parseFormat reads the server timestamp without zone or fraction. displayFormat renders a
     * 12-hour clock with an AM/PM marker and two spaces before the time, so a 13:05 timestamp
     * shows as "01:05 PM" in an English locale.
     */
    public SimpleDateFormat parseFormat, displayFormat;
    /**
     * Keeps at most two decimals and groups thousands with the locale's symbols. In a US locale
     * 1234567.891 formats as "1,234,567.89", and 1234.5 as "1,234.5" because optional '#' digits
     * drop trailing zeros.
     */
    public NumberFormat amountFormat = new DecimalFormat("####,###.##");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.donation_report_layout);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.donations);
        }

        parseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        displayFormat = new SimpleDateFormat("dd/MM/yyyy  hh:mm a", Locale.getDefault());

        nameView = findViewById(R.id.tv_ServiceName);
        statusView = findViewById(R.id.tv_PaymentState);
        paymentMethodView = findViewById(R.id.tv_PaymentType);
        transactionNbView = findViewById(R.id.tv_TransNb);
        dateView = findViewById(R.id.tv_TransDate);
        totalView = findViewById(R.id.tv_Total);
        bankAccountView = findViewById(R.id.tvAccountNb);
        bankNameView = findViewById(R.id.tvBankName);
        ibanView = findViewById(R.id.tvIBAN);
        swiftView = findViewById(R.id.tvSwiftNb);
        ngoNameView = findViewById(R.id.tv_Ngo);
        donorNameView = findViewById(R.id.tv_DonorName);
        detailsContainer = findViewById(R.id.lyDetails);

        // A parcelled Donation wins over a transaction number. With neither, the screen leaves at
        // once, since populateReport would dereference a null donation.
        Intent extras = getIntent();
        donation = extras.getParcelableExtra("Donation");
        transNb = extras.getStringExtra("TransNB");

        if (donation != null) {
            populateReport();
        } else if (!TextUtils.isEmpty(transNb)) {
            loadDonationByTransNb();
        } else {
            onBackPressed();
        }
    }

    public final void loadDonationByTransNb() {
        // When offline the method toasts and returns without a request or dialog, leaving the
        // views as the layout defines them.
        if (!AppUtils.isOnlineNotRoaming(hostContext)) {
            Toast.makeText(hostContext, R.string.checkconnectionerror, Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is indeterminate and can't be cancelled, so it stays until one of the
        // callbacks below or onDestroy dismisses it.
        progressDialog = ProgressDialog.show(hostContext, null, getString(R.string.processing), true, false);

        VivaRepository repo = VivaRepository.getInstance(hostContext);
        // Kept in a field so onDestroy can cancel the request if the screen goes away first.
        donationCall = repo.getDonation(transNb);
        donationCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                // The reply can arrive after the screen has begun finishing, or the request may
                // have been cancelled on destroy. Touching the dialog or views then is skipped.
                if (isFinishing() || call.isCanceled()) return;
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                Toast.makeText(hostContext, R.string.error, Toast.LENGTH_SHORT).show();
                onBackPressed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only finishing is checked here, because Retrofit reports a cancelled call
                // through onFailure.
                if (isFinishing()) return;
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                if (response.isSuccessful()) {
                    // A successful reply with an empty body leaves donation null, which is treated
                    // as not found rather than passed on.
                    donation = (Donation) response.body();
                    if (donation != null) {
                        populateReport();
                    } else {
                        Toast.makeText(hostContext, R.string.msg_donation_not_found, Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                } else {
                    Toast.makeText(hostContext, R.string.error, Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
            }
        });
    }

    public final void populateReport() {
        nameView.setText(donation.CampaignName);
        statusView.setText(donation.StatusName);
        paymentMethodView.setText(donation.PaymentMethodName);
        transactionNbView.setText(donation.TransactionNb);
        ngoNameView.setText(donation.NGOName);
        donorNameView.setText(donation.DonorName);

        // A null or unparseable DateTime falls back to the current time instead of failing. parse
        // reads only the leading text, so trailing fractional seconds such as ".123" are ignored.
        Date date;
        try {
            date = parseFormat.parse(donation.DateTime);
        } catch (Exception e) {
            e.getMessage();
            date = new Date();
        }
        dateView.setText(displayFormat.format(date));

        // If the formatter rejects Total, the raw value is concatenated unformatted before the
        // currency symbol.
        try {
            totalView.setText(TextUtils.concat(amountFormat.format(donation.Total), " ", donation.CurrencySymbol));
        } catch (Exception e) {
            e.getMessage();
            totalView.setText(TextUtils.concat(donation.Total + " ", donation.CurrencySymbol));
        }

        // The bank fields are filled for every donation, but their container is only made visible
        // for the payment method checked below. It is never hidden here, so its starting
        // visibility comes from the layout.
        bankAccountView.setText(donation.BankAccountNb);
        bankNameView.setText(donation.BankName);
        ibanView.setText(donation.IBAN);
        swiftView.setText(donation.SwiftNb);

        // bank details are shown only for this payment method
        if (donation.PaymentMethodId == 6) {
            findViewById(R.id.lyBanking).setVisibility(View.VISIBLE);
        }

        // itemized donation: the total is hidden and the items are listed instead
        if (donation.PaymentMethodId == 4) {
            findViewById(R.id.tv_TotalTitle).setVisibility(View.GONE);
            totalView.setVisibility(View.GONE);

            Gson gson = new Gson();
            if (!TextUtils.isEmpty(donation.Details)) {
                Type type = new TypeToken<ArrayList<Donation.Item>>() {
                }.getType();
                ArrayList<Donation.Item> items = gson.fromJson(donation.Details, type);
                if (items != null && items.size() > 0) {
                    detailsContainer.setVisibility(View.VISIBLE);
                    for (Donation.Item item : items) {
                        // Each item gets its own inflated row, appended in list order, so a
                        // three-item Details array yields three rows under detailsContainer.
                        View viewRow = getLayoutInflater().inflate(R.layout.donation_report_item_row, null);
                        itemNameView = viewRow.findViewById(R.id.tvItemName);
                        quantityView = viewRow.findViewById(R.id.tvQuantity);
                        priceView = viewRow.findViewById(R.id.tvPrice);
                        descriptionView = viewRow.findViewById(R.id.tvDesc);

                        // A blank NAME or DESCRIPTION leaves the row's layout text in place, while
                        // quantity and price are always written. Price reads as the formatted
                        // VALUE followed by UNIT.
                        if (!TextUtils.isEmpty(item.NAME)) {
                            itemNameView.setText(item.NAME);
                        }
                        quantityView.setText(amountFormat.format(item.QUANTITY));
                        priceView.setText(TextUtils.concat(amountFormat.format(item.VALUE), " ", item.UNIT));
                        if (!TextUtils.isEmpty(item.DESCRIPTION)) {
                            descriptionView.setText(item.DESCRIPTION);
                        }
                        detailsContainer.addView(viewRow);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling first makes a late Retrofit reply arrive as a cancelled failure, which the
        // callback ignores. Dismissing the dialog before super.onDestroy keeps it from outliving
        // its window.
        if (donationCall != null) donationCall.cancel();
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled; only the toolbar up arrow triggers navigation back.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

}
