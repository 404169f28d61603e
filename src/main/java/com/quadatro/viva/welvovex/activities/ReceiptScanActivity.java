/*
 * Lets the user scan a receipt QR code, fetch the matching invoice, show its total and lines, and
 * redeem points for it against a wallet passed in the starting intent. onCreate reads the wallet,
 * wires the list and the scanner launcher and, on a fresh start, opens the scanner at once.
 * onScanResult sends the QR text to the receipt API with an InvoiceCallback, which calls back into
 * bindReceipt on success. bindReceipt stores the invoice that the confirm button later sends, so
 * confirming relies on a receipt having been bound first.
 */
package com.quadatro.viva.welvovex.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.base.BaseActivity;
import app.welvovex.WelvoVexClient;
import app.media.DebouncedClickListener;
import app.wallet.model.TopUpState;
import app.ui.binding.ReceiptScanBinding;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.ActivityScanQR;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.WelvoVexModel;

import java.text.DecimalFormat;

public class ReceiptScanActivity extends BaseActivity {

    public ReceiptScanBinding binding;
    /**
     * Scanner launcher registered in onCreate; it serves both the automatic first scan and each
     * press of the scan button.
     */
    public ActivityResultLauncher receiptScanLauncher;
    public InvoiceLinesAdapter invoiceLinesAdapter;
    /**
     * Set only by bindReceipt and read by the confirm button to build the redemption request.
     */
    public WelvoVexModel.Invoice invoice;
    /**
     * Formats the invoice total with grouping and two decimals; in an English locale the text
     * "1234.5" is shown as "1,234.50".
     */
    public final DecimalFormat amountFormat = new DecimalFormat("#,##0.00");

    // Accessors used by InvoiceCallback
    public static ReceiptScanBinding getBinding(ReceiptScanActivity receiptScanActivity) {
        return receiptScanActivity.binding;
    }

    public static Activity getInvoiceFailureActivity(ReceiptScanActivity receiptScanActivity) {
        // Returns the activity field inherited from BaseActivity, used as the failure dialog's
        // context; getInvoiceErrorActivity returns the same field.
        return receiptScanActivity.activity;
    }

    public static void showReceiptFromCallback(ReceiptScanActivity receiptScanActivity, WelvoVexModel.ReceiptResponse response) {
        receiptScanActivity.bindReceipt(response);
    }

    public static Activity getInvoiceErrorActivity(ReceiptScanActivity receiptScanActivity) {
        return receiptScanActivity.activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        binding = ReceiptScanBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.bringToFront();
        setSupportActionBar(binding.toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        binding.lyInvoiceNotFound.setVisibility(View.GONE);
        binding.progressBar.setVisibility(View.GONE);
        binding.lyReceipt.setVisibility(View.GONE);
        // Start state: only the scan button is visible until a lookup succeeds or reports not
        // found.
        binding.btnScanQR.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        String walletBalance = intent.getStringExtra("walletBalance");
        TopUpState wallet = intent.getParcelableExtra("wallet");

        // wallet.name is read straight away, so the starting intent has to carry a "wallet"
        // parcelable.
        if (!TextUtils.isEmpty(wallet.name))
            binding.txtWalletName.setText(wallet.name);
        if (!TextUtils.isEmpty(walletBalance))
            binding.txtWalletBalance.setText(walletBalance);

        setupLineList();

        // Registered during onCreate, because a result launcher has to be registered before the
        // activity reaches the started state.
        receiptScanLauncher = registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                this::onScanResult
        );

        // Launch the scanner immediately
        if (savedInstanceState == null)
            receiptScanLauncher.launch(new Intent(activity, ActivityScanQR.class));

        binding.btnScanQR.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Clears an earlier not-found message before scanning again.
                binding.lyInvoiceNotFound.setVisibility(View.GONE);
                receiptScanLauncher.launch(new Intent(ReceiptScanActivity.this.activity, ActivityScanQR.class));
            }
        });

        binding.btnConfirmReceipt.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Sends the wallet id, the bound invoice's id, its total parsed as a double and an
                // empty last field; the total must be numeric text or parseDouble throws.
                WelvoVexModel.GetPointsByScannedTransRequest request = new WelvoVexModel.GetPointsByScannedTransRequest(wallet.id, invoice.getId(), Double.parseDouble(invoice.getTotal()), "");
                // The call is authorised with the wallet's token from the intent; success shows a
                // dialog whose button closes this screen.
                WelvoVexClient.getPointsByScannedTrans(activity, wallet.token, request, new WelvoVexClient.WalletCallback() {
                    @Override
                    public void onDone() {
                        AppUtils.showToastRes(activity, R.string.msg_operation_already_in_task, 1);
                    }

                    @Override
                    public void onError(Exception e) {
                        AppUtils.showError(activity, e);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        AppUtils.showAlertDialogWithLabel(activity, "Success!", "Points redeemed successfully!", null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // RESULT_OK tells the screen that started this one that points
                                // were redeemed, before it finishes.
                                setResult(RESULT_OK);
                                activity.finish();
                            }
                        });
                    }
                });
            }
        });
    }

    private void onScanResult(ActivityResult result) {

        // A cancelled scan, or one that returns no data, leaves the screen unchanged and sends no
        // request.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {

            // Shown here and hidden again by InvoiceCallback in both onFailure and onResponse.
            binding.progressBar.setVisibility(View.VISIBLE);

            String qrContent = result.getData()
                    .getStringExtra("result");

            ApiClient.Services.ReceiptApi api =
                    ApiClient.createRetrofit().create(
                            ApiClient.Services.ReceiptApi.class);

            // Retrofit runs the request off the main thread and delivers the callback on the
            // Android main thread, so InvoiceCallback can touch views directly.
            api.getReceipt(qrContent)
                    .enqueue(new InvoiceCallback(this));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }


    public final void bindReceipt(WelvoVexModel.ReceiptResponse response) {

        // Once a receipt is bound the scan button stays hidden, so no further scan can be started
        // from this screen.
        binding.btnScanQR.setVisibility(View.GONE);
        binding.lyInvoiceNotFound.setVisibility(View.GONE);

        binding.lyReceipt.setVisibility(View.VISIBLE);

        invoice = response.getInvoice();

        binding.tvInvoiceNumber.setText(
                invoice.getId());

        binding.tvCurrency.setText(
                invoice.getCurrencyCode());

        binding.tvTotal.setText(
                amountFormat.format(Double.parseDouble(invoice.getTotal())));

        // Hands the invoice lines to the adapter created in setupLineList, which onCreate runs
        // before any lookup can start.
        invoiceLinesAdapter.submitList(
                invoice.getLines());
    }

    public final void setupLineList() {

        invoiceLinesAdapter = new InvoiceLinesAdapter();

        binding.recyclerView.setLayoutManager(
                new LinearLayoutManager(this));

        binding.recyclerView.setAdapter(
                invoiceLinesAdapter);
    }
}
