/*
 * Takes a sale amount in the terminal's currency and hands it either to the QR screen or to the
 * scanning payment screen. The currency comes from the session's TerminalInfo and is shown beside
 * the input, which a CurrencyTextWatcher keeps formatted. Both buttons run validateAmount first
 * and then pass the raw input text and the currency as the "amount" and "currency" extras. The
 * payment screen is opened for a result, and its return with request code 1000 clears the input.
 */
package com.telsano.merchant.activities;

import app.cache.LayoutRes;
import app.cache.MerchantStrings;
import app.cache.ResourceIds;
import app.transaction.filter.BaseActivity;
import app.merchant.CurrencyTextWatcher;
import app.merchant.DebouncedClickListener;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.telsano.merchant.models.TerminalInfo;

public class VRTSaleActivity extends BaseActivity implements View.OnClickListener {
    public AppCompatButton confirmButton;
    public AppCompatButton generateQrButton;

    public EditText amountInput;
    public TextView currencyLabel;

    public String currency;

    public TerminalInfo terminalInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_vrt_sale);

        terminalInfo = sessionManager.getTerminalInfo();
        currency = terminalInfo != null ? terminalInfo.getCurrency() : "";

        Toolbar toolbar = findViewById(ResourceIds.toolbar);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(MerchantStrings.tlpmerchant_vrt_payment_activity);
        }

        amountInput = findViewById(ResourceIds.etAmount);
        currencyLabel = findViewById(ResourceIds.txtCurrency);
        confirmButton = findViewById(ResourceIds.btnConfirm);
        generateQrButton = findViewById(ResourceIds.btnGenerateQR);

        // Set before the text watcher is attached, so this starting value does not pass through
        // it.
        amountInput.setText("0.00");
        amountInput.requestFocus();

        currencyLabel.setText(currency);

        generateQrButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // This button uses the listener's default debounce interval, while the confirm
                // button uses 1000 ms.
                if (validateAmount()) {
                    Intent qrIntent = new Intent(VRTSaleActivity.this.context, VRTQRActivity.class);
                    qrIntent.putExtra("amount", amountInput.getText().toString());
                    qrIntent.putExtra("currency", currency);
                    startActivity(qrIntent);
                }
            }
        });

        confirmButton.setOnClickListener(new DebouncedClickListener(1000L) {
            @Override
            public void onDebouncedClick(View v) {
                if (validateAmount()) {
                    Intent paymentIntent = new Intent(VRTSaleActivity.this.context, VRTPaymentActivity.class);
                    // The formatted text is sent as it is; VRTPaymentActivity strips the commas
                    // itself.
                    paymentIntent.putExtra("amount", amountInput.getText().toString());
                    paymentIntent.putExtra("currency", currency);
                    // Request code 1000 is the one matched in onActivityResult.
                    startActivityForResult(paymentIntent, 1000);
                }
            }
        });

        CurrencyTextWatcher.AmountChangeListener listener = new CurrencyTextWatcher.AmountChangeListener() {
            @Override
            public void onAmountChanged() {

            }
        };

        amountInput.addTextChangedListener(new CurrencyTextWatcher(amountInput, currency, listener));
        // Places the cursor after the existing text so that typing extends it.
        amountInput.setSelection(amountInput.getText().length());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != android.R.id.home) return super.onOptionsItemSelected(item);
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        }
    }

    public boolean hasAmount() {
        return !TextUtils.isEmpty(amountDigits());
    }

    /**
     * Strips spaces, commas and the currency code, so "USD 1,250.00" becomes "1250.00", which
     * Double.parseDouble can read.
     */
    private String amountDigits() {
        return amountInput.getText().toString()
                .replaceAll(" ", "")
                .replaceAll(",", "")
                .replace(currency, "");
    }

    public boolean validateAmount() {
        double amount = 0;
        try {
            amount = Double.parseDouble(amountDigits());
        } catch (NumberFormatException e) {
            // Text that is not a number counts as 0.
        }

        boolean valid = true;

        // Rejects empty text and anything that parses to zero, so the initial "0.00" or text that
        // fails to parse shows the incomplete-info error.
        if (!hasAmount() || amount == 0) {
            amountInput.setError(getString(MerchantStrings.tlpmerchant_err_incomplete_info));
            valid = false;
        }

        return valid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The input is cleared whatever result code the payment screen returned.
        if (requestCode == 1000) {
            amountInput.setText("");
        }
    }
}
