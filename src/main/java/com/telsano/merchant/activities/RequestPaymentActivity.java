/*
 * Lets a merchant type an amount, request a salesman payment code for it through MerchantService,
 * and then open the step-two screen that shows the code. The currency label comes from the
 * session's terminal info. The amount field formats its text as the user types and hides the
 * keyboard when it loses focus. Tapping generate hides the keyboard and sends the field's current
 * text. A loaded code reaches startQrActivity through handlePaymentCode, while a failure is shown
 * in an error dialog. startQrActivity hands the code and the amount text to
 * RequestPaymentActivityStep2 under the extra keys "QRCode" and "Amount".
 */
package com.telsano.merchant.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.telsano.merchant.models.SalesmanPaymentCode;
import com.telsano.merchant.models.TerminalInfo;

import app.cache.LayoutRes;
import app.cache.ResourceIds;
import app.merchant.AppUtils;
import app.merchant.MerchantService;
import app.merchant.ThousandSeparatorTextWatcher;
import app.transaction.filter.BaseActivity;

public class RequestPaymentActivity extends BaseActivity
        implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        // Only the generate button is handled, and other ids fall through with no effect.
        int id = view.getId();

        if (id == ResourceIds.btnGenerate) {
            AppUtils.hideKeyboard(view);
            requestPaymentCode();
        }
    }

    /**
     * Read once in onCreate and may be null when the session holds no terminal info.
     */
    public TerminalInfo terminalInfo;

    public TextInputEditText amountInput;

    public TextView currencyView;

    public AppCompatButton generateButton;

    /**
     * The currency is an empty string when there is no terminal info, so the label is blank
     * instead of the screen failing.
     */
    public String currency;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_request_payment);

        amountInput = findViewById(ResourceIds.etAmount);
        currencyView = findViewById(ResourceIds.txtCurrency);
        generateButton = findViewById(ResourceIds.btnGenerate);

        generateButton.setOnClickListener(this);

        terminalInfo = sessionManager.getTerminalInfo();
        currency = terminalInfo != null ? terminalInfo.getCurrency() : "";
        currencyView.setText(currency);
        // The listener passes focus changes to the static helper below, which acts only when focus
        // is lost.
        amountInput.setOnFocusChangeListener((view, hasFocus) -> {

            hideKeyboardOnFocusLost(view, hasFocus);

        });
        // Add ThousandSeparatorTextWatcher to amountInput
        amountInput.addTextChangedListener(new ThousandSeparatorTextWatcher(amountInput));
        // The toolbar is raised above sibling views and installed as the action bar, and its up
        // arrow is handled in onOptionsItemSelected.
        Toolbar toolbar = findViewById(ResourceIds.toolbar);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item goes back like the system back key, and the item is still passed on
        // to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The text is sent exactly as the field holds it, with no check here for an empty or malformed
     * amount. The outcome arrives only through the callback, where onLoaded opens the next screen,
     * onError shows a dialog and onComplete does nothing.
     */
    public final void requestPaymentCode() {

        // Call loadSalesmanCodeAsync with the SalesmanCodeCallback interface
        MerchantService.loadSalesmanPaymentCode(
                activity,
                amountInput.getText().toString(),
                new MerchantService.SalesmanCodeCallback() {

                    @Override
                    public void onLoaded(SalesmanPaymentCode code) {
                        handlePaymentCode(RequestPaymentActivity.this, code);
                    }

                    @Override
                    public void onError(Exception e) {
                        AppUtils.showErrorDialog(getHostContext(RequestPaymentActivity.this), e);
                    }

                    @Override
                    public void onComplete() {
                        // Do nothing here if not needed
                    }
                }
        );
    }

    public static void hideKeyboardOnFocusLost(View view, boolean hasFocus) {

        if (!hasFocus)
            AppUtils.hideKeyboard(view);

    }

    /**
     * This static bridge lets the anonymous callback reach the instance method startQrActivity.
     */
    public static void handlePaymentCode(RequestPaymentActivity activity, SalesmanPaymentCode code) {

        activity.startQrActivity(code);

    }

    public final void startQrActivity(SalesmanPaymentCode code) {

        // The work is posted to the main thread because it starts an activity and reads a view. If
        // the caller is already on the main thread, runOnUiThread runs the work at once.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // If the screen is finishing by the time the code arrives, nothing is opened.
                if (!isFinishing()) {

                    Intent intent = new Intent(getIntentContext(RequestPaymentActivity.this), RequestPaymentActivityStep2.class);
                    intent.putExtra("QRCode", code.PaymentCode);
                    // The amount is read when this runnable runs, not when the request was sent,
                    // so an edit made in between is what gets passed on.
                    intent.putExtra("Amount", getAmountInput(RequestPaymentActivity.this).getText().toString());
                    startActivityForResult(intent, 1239);

                }

            }

        });

    }

    /**
     * Returns the context field inherited from BaseActivity. getIntentContext below returns the
     * same field.
     */
    public static Context getHostContext(RequestPaymentActivity activity) {
        return activity.context;
    }

    public static Context getIntentContext(RequestPaymentActivity activity) {
        return activity.context;
    }

    public static TextInputEditText getAmountInput(RequestPaymentActivity activity) {
        return activity.amountInput;
    }
}
