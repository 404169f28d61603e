/*
 * Produces a QR code that a store can scan. It works in one of two modes, chosen by an intent
 * flag. In item mode it requests a code for one physical item as soon as the screen opens. In
 * wallet mode it first loads the wallet balance and an exchange rate, asking for a PIN first if
 * the wallet needs one; after that, each press of the generate button requests a payment code for
 * the typed amount. Network calls run on plain threads that write into shared holder fields, then
 * post back to the UI thread, where showQrCode swaps the amount form for the QR layout.
 */
package com.quadatro.viva.activities.services;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.google.gson.Gson;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.DecimalSetting;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.TextSetting;
import com.quadatro.viva.globaltools.ThousandsSeparatorWatcher;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.model.ConsumeStore;
import com.quadatro.viva.model.Rate;
import com.quadatro.viva.model.Wallet;
import com.quadatro.viva.objects.Product2;

import app.base.BaseActivity;
import com.google.zxing.BarcodeFormat;
import retrofit2.Response;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ConsumeDonationActivity extends BaseActivity {

    public EditText amountInput;
    public TextView currencyText;
    public TextView storeNameText;
    public AppCompatButton generateButton;
    public LinearLayout paymentLayout;
    public LinearLayout qrCodeLayout;
    public TextView balanceText;
    public TextView contentsText;
    public ImageView qrImageView;
    public ConsumeStore consumeStore;
    public Wallet wallet;
    public ProgressDialog progressDialog;
    public Bitmap qrBitmap;
    /**
     * Formats with at most two fraction digits and no grouping, so 1234.567 shows as "1234.57" and
     * 2.0 as "2"; used for both the balance and the converted amount.
     */
    public NumberFormat numberFormat = new DecimalFormat("#.##");
    public ProgressDialog ratesDialog;
    public Rate rate;
    public TextView convertedAmountText;
    /**
     * Out-parameters filled by fetchWalletBalance; of these, only dataHolderTwo is read
     * afterwards, as the balance in updateBalanceText.
     */
    public DecimalSetting dataHolderOne = new DecimalSetting();
    public DecimalSetting dataHolderTwo = new DecimalSetting();
    public TextSetting lookupListOne = new TextSetting();
    public TextSetting lookupListTwo = new TextSetting();
    public ValueHolder callbackHolder = new ValueHolder();
    /**
     * Shared by the payment, item and balance calls; its detail text is what the error dialogs and
     * the failure toast display.
     */
    public ParsedResult errorHolder = new ParsedResult();
    /**
     * Receives the code text from issuePaymentCode or issueItemCode; that text is both encoded
     * into the QR bitmap and shown beneath it.
     */
    public TextSetting qrResultHolder = new TextSetting();
    /**
     * Set by the first back press while the QR is visible and cleared 2500 ms later; a second
     * press inside that window really leaves.
     */
    public boolean backPressedOnce = false;
    /**
     * Decides which extras are read: in item mode the wallet and consumeStore fields stay null, so
     * wallet-mode paths must not be reached.
     */
    public boolean physicalItems;
    /**
     * These ids fall back to -1 when the intent lacks the extra, and are sent to issueItemCode as
     * they are.
     */
    public long walletId;
    public long storeId;
    public long itemId;
    public String itemName;

    @Override
    public void onBackPressed() {
        // The double-press guard applies only while the QR is on screen; from the amount form a
        // single press leaves at once.
        if (qrCodeLayout.getVisibility() == View.VISIBLE ) {
            if (backPressedOnce) {
                super.onBackPressed();
                return;
            }
            backPressedOnce = true;
            Toast.makeText(this, getString(R.string.msg_click_again_to_exit), Toast.LENGTH_SHORT).show();
            // The delayed task re-arms the guard, so a single press after 2.5 s shows the toast
            // again instead of leaving.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2500);
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.consumedonation_activity);

        ActionBar actionBar = getSupportActionBar();
        // Assumes the activity theme supplies an action bar; getSupportActionBar would otherwise
        // return null here.
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.generate_pay_code);

        physicalItems = getIntent().getBooleanExtra("isPhysicalItems", false);
        if (physicalItems) {
            walletId = getIntent().getLongExtra("WalletID", -1);
            storeId = getIntent().getLongExtra("StoreId", -1);
            itemId = getIntent().getLongExtra("ItemID", -1);
            itemName = getIntent().getStringExtra("ItemName");
        } else {
            wallet = getIntent().getParcelableExtra("Wallet");
            consumeStore = getIntent().getParcelableExtra("ConsumeStore");
        }

        amountInput = findViewById(R.id.etAmount);
        currencyText = findViewById(R.id.tvCurrency);
        storeNameText = findViewById(R.id.tvStoreName);
        generateButton = findViewById(R.id.btnGenerate);
        paymentLayout = findViewById(R.id.lyPayment);
        qrCodeLayout = findViewById(R.id.lyqrCode);
        balanceText = findViewById(R.id.tv_balance);
        contentsText = findViewById(R.id.contents_text_view);
        qrImageView = findViewById(R.id.image_view);
        convertedAmountText = findViewById(R.id.tvConvertedAmount);

        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty and non-positive input get different error messages, so the empty check
                // comes before parsing.
                if (!TextUtils.isEmpty(amountInput.getText().toString())) {
                    String strInput = amountInput.getText().toString();
                    double amount;
                    try {
                        // Text that still fails to parse after separators are removed becomes 0,
                        // so it gets the same "greater than 0" error as a zero or negative amount.
                        amount = Double.parseDouble(ThousandsSeparatorWatcher.removeSeparators(strInput));
                    } catch (NumberFormatException e) {
                        amount = 0;
                    }
                    if (amount > 0) {
                        AppUtils.hideSoftKeyboard(v);
                        generatePayment(amount);

                    } else {
                        amountInput.setError(getString(R.string.err_amount_should_be_gt_0));
                    }
                } else {
                    amountInput.setError(getString(R.string.err_input_is_empty));
                }
            }
        });

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (!s.toString().isEmpty()) {
                        // Shows a conversion only once loadExchangeRate has stored a rate, only
                        // for a non-zero rate, which also rules out dividing by zero, and only
                        // when the wallet and store currencies differ.
                        if (rate != null && rate.Value != 0 && wallet.currencyId != consumeStore.CurrencyId) {
                            // Commas are stripped before parsing. For example, "1,000" with
                            // rate.Value 4 gives 1000 / 4 = 250, shown as "250" followed by the
                            // wallet currency.
                            double amount = Double.parseDouble(amountInput.getText().toString().trim().replace(",",""));
                            double convertedAmount = amount / rate.Value;
                            convertedAmountText.setText(TextUtils.concat(numberFormat.format(convertedAmount), " ", wallet.currency));
                            findViewById(R.id.lyConvertedAmount).setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Clearing the field hides the converted row; with equal currencies the
                        // row is never shown at all.
                        findViewById(R.id.lyConvertedAmount).setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                }
            }
        });

        // Item mode skips the amount form entirely and shows the QR layout with a spinner until
        // generateStoreQr returns.
        if (physicalItems) {
            paymentLayout.setVisibility(View.GONE);
            qrCodeLayout.setVisibility(View.VISIBLE);
            generateStoreQr();
        } else {
            currencyText.setText(consumeStore.CurrencySymbol);
            storeNameText.setText(consumeStore.StoreName);

            // The separator watcher is attached only in wallet mode, after the conversion
            // listener, so that listener must tolerate commas in the text.
            amountInput.addTextChangedListener(new ThousandsSeparatorWatcher(amountInput));
            // A wallet that asks for its PIN (additionalInfo, the hint) gets it first, as on the
            // wallets screen; the balance is asked with it.
            if (TextUtils.isEmpty(wallet.additionalInfo)) {
                // With no PIN hint, the balance and rate are fetched straight away, without a PIN.
                loadExchangeRate("");
            } else {
                askWalletPin();
            }
        }
    }

    /** Asks the wallet's PIN under the wallet's hint; a blank PIN keeps the dialog open. */
    public final void askWalletPin() {
        View view = getLayoutInflater().inflate(R.layout.amount_dialog, null);
        // Reuses the amount dialog layout but hides its amount field, leaving only the PIN entry.
        view.findViewById(R.id.et_amount).setVisibility(View.GONE);
        final EditText pinInput = view.findViewById(R.id.et_pin);
        pinInput.setHint(wallet.additionalInfo);
        // Cancelling this dialog loads neither balance nor rate, so rate stays null and no
        // converted amount is ever shown.
        final AlertDialog dialog = new AlertDialog.Builder(hostContext).setTitle(R.string.balance).setView(view).setCancelable(false)
                .setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, null).show();
        // The positive listener is replaced after show() because the builder's default handler
        // dismisses the dialog on every click; getButton also returns the button only once the
        // dialog is shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String pin = pinInput.getText().toString().trim();
            if (TextUtils.isEmpty(pin)) {
                pinInput.setError(getString(R.string.emptypin));
            } else {
                dialog.dismiss();
                loadExchangeRate(pin);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is routed through onBackPressed so the double-press guard applies to it
        // too; every item reports as handled.
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        // handle arrow click here
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Must run on the UI thread; the worker thread has already stored qrBitmap before posting this
     * call.
     */
    public final void showQrCode(String contents) {
        paymentLayout.setVisibility(View.GONE);
        qrCodeLayout.setVisibility(View.VISIBLE);
        // Display the QR code
        try {
            // A null bitmap, for example when the code text was empty, still switches layouts and
            // shows the text.
            if (qrBitmap != null) {
                qrImageView.setImageBitmap(qrBitmap);
            }
            // Display the contents
            contentsText.setText(contents);

        } catch (Exception e) {
            e.printStackTrace();
            onBackPressed();
        }
    }

    public final void generatePayment(final double amount) {
        // Without a non-roaming connection, nothing is sent and only a toast is shown.
        if (AppUtils.isOnlineNotRoaming(hostContext)) {
            // The non-cancelable dialog blocks a second press until the worker thread posts its
            // result.
            progressDialog = ProgressDialog.show(hostContext, null, getString(R.string.processing), true, false);
            // Cleared so that a failed request can never display the bitmap from a previous
            // successful one.
            qrBitmap = null;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        VivaAppManager vivaAppManager = VivaAppManager.getInstance(hostContext);
                        // The code text lands in qrResultHolder on success, and the failure detail
                        // in errorHolder otherwise.
                        final boolean success = vivaAppManager.issuePaymentCode(wallet.walletId, amount, consumeStore.StoreId, 12, qrResultHolder, errorHolder);

                        if (success) {
                            //Generate the QR Code
                            final int qrCodeSideLength = AppUtils.dpToPx(hostContext, 400);
                            BarcodeEncoder encoder = new BarcodeEncoder();
                            qrBitmap = encoder.encodeBitmap(qrResultHolder.getText(), BarcodeFormat.QR_CODE, qrCodeSideLength, qrCodeSideLength);
                        }

                        // Show QR
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();

                                if (success) {
                                    // Show result
                                    showQrCode(qrResultHolder.getText());

                                } else {
                                    // On failure the amount form stays on screen, so the user can
                                    // correct the amount and try again.
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(hostContext);
                                    alertDialog.setTitle(R.string.error);
                                    alertDialog.setMessage(errorHolder.getDetail());
                                    alertDialog.setPositiveButton(R.string.ok, null);
                                    alertDialog.show();
                                }
                            }
                        });
                    } catch (final Exception e) {
                        // Exceptions from the call or from encoding end here; the dialog is
                        // dismissed and the exception's own message is shown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(hostContext, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }).start();
        } else {
            Toast.makeText(hostContext, R.string.checkconnectionerror, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Item mode's counterpart of generatePayment, using the wallet, store and item ids taken from
     * the intent extras.
     */
    public final void generateStoreQr() {
        if (AppUtils.isOnlineNotRoaming(hostContext)) {
            progressDialog = ProgressDialog.show(hostContext, null, getString(R.string.processing), true, false);
            qrBitmap = null;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Gson gson = new Gson();
                        // The item is sent as JSON carrying its id and name and a fixed price of
                        // 1.
                        Product2 product = new Product2();
                        product.productId = itemId;
                        product.description = itemName;
                        product.price = 1;

                        String json = gson.toJson(product);
                        VivaAppManager vivaAppManager = VivaAppManager.getInstance(hostContext);
                        final boolean success = vivaAppManager.issueItemCode(walletId, json, storeId, qrResultHolder, errorHolder);

                        if (success) {
                            //Generate the QR Code
                            final int qrCodeSideLength = AppUtils.dpToPx(hostContext, 400);
                            BarcodeEncoder encoder = new BarcodeEncoder();
                            qrBitmap = encoder.encodeBitmap(qrResultHolder.getText(), BarcodeFormat.QR_CODE, qrCodeSideLength, qrCodeSideLength);
                        }

                        // Show QR
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                                if (success) {
                                    // Show result
                                    showQrCode(qrResultHolder.getText());
                                } else {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(hostContext);
                                    alertDialog.setTitle(R.string.error);
                                    alertDialog.setMessage(errorHolder.getDetail());
                                    // OK calls the superclass back handler directly, bypassing the
                                    // double-press guard (the QR layout is already visible in item
                                    // mode), so one tap closes the screen.
                                    alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ConsumeDonationActivity.super.onBackPressed();
                                        }
                                    });
                                    alertDialog.show();
                                }
                            }
                        });
                    } catch (final Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(hostContext, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }).start();
        } else {
            Toast.makeText(hostContext, R.string.checkconnectionerror, Toast.LENGTH_SHORT).show();
        }
    }

    public final void loadExchangeRate(final String pin) {
        // Unlike the generate methods, this call makes no connectivity check; failures surface
        // through the catch block instead.
        ratesDialog = ProgressDialog.show(hostContext, null, getString(R.string.processing), true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    VivaAppManager vivaAppManager = VivaAppManager.getInstance(hostContext);
                    String phoneNumber = UserSession.getPhoneNumber(hostContext);
                    String countryCode = UserSession.getCountryCode(hostContext);
                    // The balance is fetched first; the exchange rate is requested only if that
                    // call succeeds.
                    boolean success = vivaAppManager.fetchWalletBalance(
                            phoneNumber,
                            countryCode,
                            1,
                            wallet.walletId,
                            pin,
                            dataHolderOne,
                            dataHolderTwo,
                            lookupListOne,
                            lookupListTwo,
                            callbackHolder,
                            errorHolder
                    );

                    if (success) {
                        String apiKey = UserSession.getInstance(hostContext).getApiKey();
                        ApiClientFactory.CurrencyRateApi currencyRateApi = ApiClientFactory.createTimeoutRetrofit(hostContext).create(ApiClientFactory.CurrencyRateApi.class);
                        // A synchronous call on this worker thread, with the wallet currency id as
                        // the first argument and the store currency id as the second, both passed
                        // as strings.
                        Response<Rate> rateApiResponse = currencyRateApi.getExchangeRate(apiKey, String.valueOf(wallet.currencyId), String.valueOf(consumeStore.CurrencyId)).execute();
                        if (rateApiResponse.isSuccessful()) {
                            // Written on the worker thread and read by the amount watcher on the
                            // UI thread; until this point no conversion is shown.
                            rate = rateApiResponse.body();
                        } else {
                            // Falls back to the generic error string when the error body is absent
                            // or cannot be read.
                            String errorMsg = getString(R.string.error);
                            try {
                                if (rateApiResponse.errorBody() != null) {
                                    errorMsg = rateApiResponse.errorBody().string();
                                }
                            } catch (IOException ioException) {
                                ioException.printStackTrace();
                            }
                            errorHolder.setText(AppUtils.extractJsonMessage(errorMsg));
                            // Throwing here routes the rate failure into the shared catch block,
                            // which shows errorHolder's detail rather than the exception's
                            // message.
                            throw new Exception("");
                        }

                        // Update balance
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ratesDialog != null && ratesDialog.isShowing())
                                    ratesDialog.dismiss();
                                // The balance text is updated only when both the balance call and
                                // the rate call succeed.
                                updateBalanceText();
                            }
                        });
                    } else {
                        // A failed balance call takes the same failure path, with the toast
                        // showing errorHolder's detail.
                        throw new Exception("");
                    }

                } catch (final Exception ex) {
                    ex.getMessage();
                    // Show failure
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ratesDialog != null && ratesDialog.isShowing())
                                ratesDialog.dismiss();
                            Toast.makeText(hostContext, errorHolder.getDetail(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    public final void updateBalanceText() {
        // Shows the balance from dataHolderTwo followed by the wallet currency; for example, a
        // balance of 1520.5 displays as "1520.5" plus the currency text.
        balanceText.setText(TextUtils.concat(numberFormat.format(dataHolderTwo.getDecimal()), " ", wallet.currency));
    }
}
