/*
 * Scans a QR code, reads invoice data from its JSON, asks the user to confirm, then submits a
 * payment and reports the result in dialogs. onCreate registers scanLauncher and opens the
 * scanner, and each scan result goes to handleScanResult. That method parses the JSON and shows a
 * confirm dialog whose ConfirmPaymentCallback builds a PaymentRequest and sends it through
 * ApiClient's Retrofit ReceiptApi. PaymentResultCallback closes the loading dialog on every
 * outcome, then shows either the success or the failure alert. The static activityFor* helpers
 * hand the inherited activity field to these nested callbacks.
 */
package com.quadatro.viva.welvovex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.annotations.SerializedName;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.ActivityScanQR;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.AppUtils;

import app.base.BaseActivity;
import app.media.DebouncedClickListener;
import app.ui.binding.ScanFactureNormaliseeBinding;
import app.wallet.model.TopUpState;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FactureNormaliseeScanActivity extends BaseActivity {

    public ScanFactureNormaliseeBinding binding;
    /**
     * Groups thousands and keeps at most two decimals, dropping trailing zeros, so 15000.5 becomes
     * "15,000.5" with comma grouping; separators follow the default locale.
     */
    public final DecimalFormat amountFormat = new DecimalFormat("#,###.##");
    /**
     * Registered in onCreate and shared by the automatic first scan and the rescan button. The
     * automatic launch happens only when savedInstanceState is null, so a recreated screen does
     * not reopen the scanner.
     */
    public androidx.activity.result.ActivityResultLauncher<Intent> scanLauncher;
    /**
     * Cancelled scans or results without data return silently; otherwise the scanner's "result"
     * extra must hold a JSON object.
     */
    public final void handleScanResult(androidx.activity.result.ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {return;}

        String scannedText = result.getData().getStringExtra("result");
        // A missing or empty scan text also ends here without any dialog.
        if (TextUtils.isEmpty(scannedText)) {return;}

        try {
            JSONObject json = new JSONObject(scannedText);
            // getString throws JSONException when a key is absent, so a QR missing any of the
            // three fields ends in the "Invalid QR Code" alert; numeric JSON values are returned
            // as their string form.
            String transactionId = json.getString("transaction_id");
            String totalAmount = json.getString("total_amount");
            String currency = json.getString("currency");

            // Show confirm dialog with extracted info
            String title = "Confirmation";
            // A non-numeric amount throws NumberFormatException, which the same catch turns into
            // the invalid-code alert; for "15000.5" the message reads "15,000.5" followed by the
            // currency.
            double getXafAmount = Double.parseDouble(totalAmount);
            String amountText = amountFormat.format(getXafAmount);
            String msgFormat = "Please confirm your payment of " + amountText + " " + currency + ".";
            // The callback gets the raw totalAmount string, not the formatted text, and parses it
            // again when the request is built.
            AppUtils.showConfirmDialogWithLabels(hostContext, title, msgFormat, "Confirm", "Cancel", new ConfirmPaymentCallback(this, transactionId, totalAmount));
        } catch (JSONException | NumberFormatException e) {
            String title = "Invalid QR Code";
            String message = "The scanned QR code contains invalid or corrupted data. Please check the QR code and try again.";
            AppUtils.showAlertDialog(activity, title, message, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ScanFactureNormaliseeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.bringToFront();
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {getSupportActionBar().setDisplayHomeAsUpEnabled(true);}

        Intent intent = getIntent();
        String walletBalance = intent.getStringExtra("walletBalance");
        // Wallet name and balance come from the launching intent, and each one is shown only when
        // it is non-empty.
        TopUpState wallet = intent.getParcelableExtra("wallet");
        if (!TextUtils.isEmpty(wallet.name)) {
            binding.txtWalletName.setText(wallet.name);
        }
        if (!TextUtils.isEmpty(walletBalance)) {
            binding.txtWalletBalance.setText(walletBalance);
        }
        // Initialize launcher in onCreate()
        scanLauncher = registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                this::handleScanResult
        );
        // Launch scanner immediately
        if (savedInstanceState == null)
            scanLauncher.launch(new Intent(activity, ActivityScanQR.class));
        // The button lets the user scan again
        binding.btnScanQR.setOnClickListener(new DebouncedClickListener() {
            // Debounced so that rapid taps do not stack scanner screens; every scan still returns
            // through handleScanResult.
            @Override
            public void onSafeClick(View v) {scanLauncher.launch(new Intent(activity, ActivityScanQR.class));}
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class PaymentRequest {
        @SerializedName("paymentid") private final int paymentId;
        @SerializedName("datepaye") private long paymentDate;
        @SerializedName("closepaidinvoices") private final String closePaidInvoices;
        @SerializedName("accountid") private final int accountId;
        @SerializedName("accepthigherpayment") private final boolean acceptHigherPayment;
        /**
         * Maps transaction id to amount, for example {"TX1": {"amount": 15000.0}} for a single
         * scanned invoice.
         */
        @SerializedName("arrayofamounts") private Map<String, AmountEntry> amounts;

        public PaymentRequest(Map<String, AmountEntry> amountsMap, long paymentDateValue) {
            this.paymentId = 4;
            this.closePaidInvoices = "yes";
            this.accountId = 1;
            this.acceptHigherPayment = true;
            this.amounts = amountsMap;
            // Expected in seconds, as onConfirm passes it.
            this.paymentDate = paymentDateValue;
        }

        public static class AmountEntry {
            @SerializedName("amount")
            private Double amount;
            public AmountEntry(Double amount) {this.amount = amount;}
        }
    }

    /**
     * Keeps the scanned id and amount strings until the user presses Confirm; AppUtils calls
     * onConfirm or onCancel.
     */
    private static class ConfirmPaymentCallback implements AppUtils.ConfirmCallback {

        private final FactureNormaliseeScanActivity activity;
        private final String transactionId, totalAmount;
        private ConfirmPaymentCallback(FactureNormaliseeScanActivity activity, String transactionId, String totalAmount)
        {this.activity = activity; this.transactionId = transactionId; this.totalAmount = totalAmount;}
        @Override
        public void onConfirm() {
            // Whole seconds since the epoch: integer division drops the milliseconds, so 5123 ms
            // becomes 5.
            long currentTimestamp = System.currentTimeMillis() / 1000;

            Map<String, PaymentRequest.AmountEntry> arrayOfAmounts = new HashMap<>();
            // Parses the same string that already parsed in handleScanResult. The map holds
            // exactly one entry, keyed by the scanned transaction id.
            arrayOfAmounts.put(transactionId, new PaymentRequest.AmountEntry(Double.parseDouble(totalAmount)));

            PaymentRequest paymentRequest = new PaymentRequest(arrayOfAmounts, currentTimestamp);

            ApiClient.WelvoVexApi.ReceiptApi receiptApi = com.quadatro.viva.globaltools.ApiClient.getRetrofit().create(ApiClient.WelvoVexApi.ReceiptApi.class);
            // Builds a new ReceiptApi proxy on every confirm, then creates the submit call for
            // this request.
            Call<ResponseBody> call = receiptApi.submitPayment(paymentRequest);
            // Show loading dialog immediately when making the API call
            AlertDialog loadingDialog = AppUtils.showLoadingDialog(activityForProcessing(activity), activity.getString(R.string.processing), null);
            // The loading dialog is shown before the call starts, and its reference is handed to
            // the result callback, which must dismiss it. enqueue runs the request asynchronously,
            // and Retrofit on Android delivers the callback on the main thread.
            call.enqueue(new PaymentResultCallback(this, loadingDialog));
        }

        /**
         * Cancelling sends nothing; the user stays on the screen and can scan again.
         */
        @Override
        public void onCancel() {}
    }

    /**
     * This and the five helpers below are identical: each returns the instance's inherited
     * activity field.
     */
    public static Activity activityForProcessing(FactureNormaliseeScanActivity factureNormaliseeScanActivity) {
        return factureNormaliseeScanActivity.activity;
    }

    public static Activity activityForSuccessCheck(FactureNormaliseeScanActivity factureNormaliseeScanActivity) {
        return factureNormaliseeScanActivity.activity;
    }

    public static Activity activityForSuccessDialog(FactureNormaliseeScanActivity factureNormaliseeScanActivity) {
        return factureNormaliseeScanActivity.activity;
    }

    public static Activity activityForFailureDialog(FactureNormaliseeScanActivity factureNormaliseeScanActivity) {
        return factureNormaliseeScanActivity.activity;
    }

    public static Activity activityForPaymentError(FactureNormaliseeScanActivity factureNormaliseeScanActivity) {
        return factureNormaliseeScanActivity.activity;
    }

    public static Activity activityForFailureAlert(FactureNormaliseeScanActivity factureNormaliseeScanActivity) {
        return factureNormaliseeScanActivity.activity;
    }

    /**
     * Raw Retrofit callback that reaches the screen through owner.activity; both paths dismiss the
     * loading dialog before showing an alert.
     */
    private static class PaymentResultCallback implements Callback {
        private final ConfirmPaymentCallback owner;
        private final AlertDialog loadingDialog;

        PaymentResultCallback(ConfirmPaymentCallback owner, AlertDialog loadingDialog) {
            this.owner = owner;
            this.loadingDialog = loadingDialog;
        }

        /**
         * Called when no HTTP response arrives, for example on a network error.
         */
        @Override
        public void onFailure(Call call, Throwable t) {
            // Dismiss loading dialog
            AppUtils.dismissDialog(activityForPaymentError(owner.activity), loadingDialog);
            // Show error alert
            String failureAlert = "Payment failed.";
            String userNotice = "Please try again later!";
            AppUtils.showAlertDialogWithLabel(activityForFailureAlert(owner.activity), failureAlert, userNotice, null, null);
        }

        /**
         * Called for any HTTP response; only 2xx codes count as isSuccessful, so a 400 reply shows
         * the "verify your payment details" alert.
         */
        @Override
        public void onResponse(Call call, Response response) {

            // When API request completes (may still be success/failure response)
            // Dismiss loading dialog first
            AppUtils.dismissDialog(activityForSuccessCheck(owner.activity), loadingDialog);
            // Handle success/failure based on response
            if (response.isSuccessful()) {
                // Payment successful
                String title = "Payment successful!";
                String message = "Your transaction is being processed. You will receive a confirmation shortly.";
                AppUtils.showAlertDialog(activityForSuccessDialog(owner.activity), title, message, null);
            } else {
                // Payment failed
                String title = "Payment failed.";
                String message = "Please verify your payment details and try again.";
                AppUtils.showAlertDialog(activityForFailureDialog(owner.activity), title, message, null);
            }
        }
    }
}
