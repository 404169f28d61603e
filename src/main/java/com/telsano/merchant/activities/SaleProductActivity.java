/*
 * Runs a sale screen for one product: it reads the product from the launching intent, takes the
 * sale service from that product, and shapes the form (quantity, phone number, sale-type radio
 * groups) to suit that service. Pressing confirm validates the visible fields, may ask the user to
 * confirm the phone number, and then starts a local password check. Only a positive result from
 * that check reaches proceedWithPayment, which builds the request and hands it to MerchantService.
 * A returned transaction opens the ticket screen, and an OK result from that screen finishes this
 * activity with RESULT_OK. Payment re-reads the inputs, so text normalised during validation is
 * what gets sent.
 */
package com.telsano.merchant.activities;

import app.transaction.filter.BaseActivity;
import app.merchant.AppUtils;
import app.merchant.MaxNumberInputFilter;
import app.merchant.MerchantService;
import app.merchant.SessionPrefs;
import com.quadatro.viva.R;
import app.transaction.filter2.Transaction2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.android.material.textfield.TextInputLayout;
import com.telsano.merchant.models.CatalogProducts;
import com.telsano.merchant.models.EVPayment;
import com.telsano.merchant.models.EVTransaction;
import com.telsano.merchant.models.FeatureEnum;
import com.telsano.merchant.models.Identification;
import com.telsano.merchant.models.Payment;
import com.telsano.merchant.models.PaymentMethod;
import com.telsano.merchant.models.PaymentsXml;
import com.telsano.merchant.models.ProductFeature;
import com.telsano.merchant.models.ProductXML;
import com.telsano.merchant.models.Service;
import com.telsano.merchant.models.TerminalInfo;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class SaleProductActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Taken from the intent's product in onCreate; it selects the form layout, the validation
     * rules and the request type. If it stays null, onCreate finishes the activity.
     */
    public Service service;
    public CatalogProducts product;

    public RadioGroup eVoucherTypeGroup, directTopUpTypeGroup;

    public TextView productNameView, productPriceView, totalPriceView;

    public TextInputLayout qtyLayout, phoneInputLayout;
    public TextInputEditText qtyInput, phoneInput;

    public ImageView productImage;

    /**
     * Set to false by the constructor; no method in this class reads or changes it.
     */
    public boolean busy;
    /**
     * Released by closeCursor in onDestroy. No method in this class assigns it.
     */
    public Cursor cursor;

    public AppCompatButton confirmButton;
    public TerminalInfo terminalInfo;
    /**
     * The most recent success toast, kept so that tapping the quantity or phone field can cancel
     * it.
     */
    public Toast lastToast;
    public RadioGroup inputTypeGroup;
    public LinearLayout inputLayout, phoneLayout;
    public RadioButton directRechargeButton;

    public EditText cardInput;

    public SaleProductActivity() {
        this.busy = false;
    }

    // ---------------------------
    // Inner / helper utilities
    // ---------------------------
    private boolean validateInputs() {
        // Starts as true, so any service or radio selection not matched below passes validation,
        // for example ONLINE_VOUCHERS, which has no visible inputs.
        boolean valid = true;

        switch (service) {
            case E_VOUCHER:
                int checkedId = inputTypeGroup.getCheckedRadioButtonId();
                if (checkedId == R.id.radioBtnGetPin) {
                    valid = validateQty();
                } else if (checkedId == R.id.radioBtnDirectRecharge) {
                    valid = validatePhone();
                }
                break;

            case DOLLAR_TRANSFER:
                // The non-short-circuit & runs both validators even when the first one fails, so
                // both fields can show their error marks at once.
                valid = validateQty() & validatePhone();
                break;

            case TOP_UP_TRANSFER:
                valid = validatePhone();
                break;
        }
        return valid;
    }

    /**
     * Called from the radio group listener set in onCreate; it only forwards the checked id to
     * updateInputVisibility.
     */
    private void applyInputType(int radioBtnId) {
        updateInputVisibility(radioBtnId);
    }

    /**
     * Sets an error on the field and returns false at the first failed check: empty text, then
     * AppUtils.isPhoneNumber, then AppUtils.isValidAccountNumber. Any exception thrown during
     * these checks becomes the generic error message.
     */
    private boolean validatePhone() {
        String incompleteInfoError = getString(R.string.tlpmerchant_err_incomplete_info);
        String invalidPhoneError = getString(R.string.tlpmerchant_err_invalid_phone_number);

        String phone = phoneInput.getText().toString().trim();

        try {
            if (TextUtils.isEmpty(phone)) {
                phoneInput.setError(incompleteInfoError);
                return false;
            }

            if (!AppUtils.isPhoneNumber(phone)) {
                phoneInput.setError(invalidPhoneError);
                return false;
            }

            if (!AppUtils.isValidAccountNumber(phone)) {
                phoneInput.setError(invalidPhoneError);
                return false;
            }

            // Prefix a leading zero to 7-digit numbers starting with 3
            if (phone.length() == 7 && phone.charAt(0) == '3') {
                // For example, "3123456" is rewritten in the field as "03123456". The method
                // returns true without checking the rewritten text again, and processSale later
                // reads this new value from the field.
                String fixed = "0" + phone;
                phoneInput.setText(fixed);
            }

        } catch (Exception e) {
            e.printStackTrace();
            phoneInput.setError(getString(R.string.tlpmerchant_error));
            return false;
        }
        // Clears any error left on the field by an earlier failed attempt.
        phoneInput.setError(null);
        return true;
    }

    /**
     * Posts to the UI thread and skips the launch if the activity is already finishing. Request
     * code 100 routes the password result back to onActivityResult.
     */
    private void startLocalAuthentication() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!SaleProductActivity.this.isFinishing()) {
                    Intent intent = new Intent(contextForAuth(), LocalUserAuthenticationActivity.class);
                    SaleProductActivity.this.startActivityForResult(intent, 100);
                }
            }
        });
    }

    /**
     * Records the transaction as the last ticket in the session prefs before starting
     * TicketActivity, which is also given the transaction as an extra. Request code 1239 lets
     * onActivityResult finish this screen when the ticket screen returns OK.
     */
    private void showTicket(final Transaction2 transaction) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!SaleProductActivity.this.isFinishing()) {
                    Intent intent = new Intent(contextForTicket(), TicketActivity.class);
                    getTicketManager().setLastTicket(transaction);
                    intent.putExtra(TicketActivity.EXTRA_TICKET, transaction);
                    SaleProductActivity.this.startActivityForResult(intent, 1239);
                }
            }
        });
    }

    /**
     * Returns false and sets an error on the field when the text is empty, when it cannot be
     * parsed as an integer (caught below as the generic error), or when it equals 0. The range of
     * 1 to 10 applies only to E_VOUCHER, so "11" fails there but passes for DOLLAR_TRANSFER.
     */
    public final boolean validateQty() {
        String incompleteInfoError = getString(R.string.tlpmerchant_err_incomplete_info);
        String qtyTooLowError = getString(R.string.tlpmerchant_err_qty_must_great_than_zero);
        String qtyTooHighError = getString(R.string.tlpmerchant_err_qty_must_less_than_ten);

        String qtyStr = qtyInput.getText().toString().trim();

        try {
            if (TextUtils.isEmpty(qtyStr)) {
                qtyInput.setError(incompleteInfoError);
                return false;
            }
            Integer qty = Integer.valueOf(qtyStr);

            if (qty == 0) {
                qtyInput.setError(qtyTooLowError);
                return false;
            }

            if (service == Service.E_VOUCHER) {
                if (qty < 1) {
                    qtyInput.setError(qtyTooLowError);
                    return false;
                }
                if (qty > 10) {
                    qtyInput.setError(qtyTooHighError);
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            qtyInput.setError(getString(R.string.tlpmerchant_error));
            return false;
        }
        qtyInput.setError(null);
        return true;
    }

    /**
     * Nulls the field after closing, so a second call does nothing.
     */
    public final void closeCursor() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * Called only after validation and the password check have passed. It turns the current form
     * state into a PurchaseRequest. The quantity defaults to 1 and the features list stays null
     * unless a DTU or SMS option applies.
     */
    public final void processSale(final PaymentMethod pm, final Identification identification) {
        String qtyStr = qtyInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();

        double price = product.getSalesPrice();
        ArrayList<ProductXML> productXML = null;
        ArrayList<ProductFeature> productFeatures = null;

        int quantity = 1;
        Transaction2.TransactionType transactionType = null;

        switch (service) {
            case E_VOUCHER:
                int checkedId = inputTypeGroup.getCheckedRadioButtonId();

                // PIN sale: the quantity comes from the field and the phone number is blanked, so
                // a hidden phone field sends nothing.
                if (checkedId == R.id.radioBtnGetPin) {
                    transactionType = Transaction2.TransactionType.E_VOUCHER_VOUCHER;
                    quantity = Integer.parseInt(qtyStr);
                    phone = "";
                } else if (checkedId == R.id.radioBtnDirectRecharge) {
                    transactionType = Transaction2.TransactionType.E_VOUCHER_DTU;
                    ProductFeature productFeature;
                    productFeature = new ProductFeature();
                    productFeature.setFeatureId(FeatureEnum.DTU.getId());
                    productFeature.setProductId(product.getProductId());
                    productFeatures = new ArrayList<>();
                    productFeatures.add(productFeature);
                    quantity = 1;
                } else {
                    phone = "";
                }
                break;

            case DOLLAR_TRANSFER:
                transactionType = Transaction2.TransactionType.DOLLAR_TRANSFER;
                quantity = Integer.parseInt(qtyStr);
                break;

            case TOP_UP_TRANSFER:
                transactionType = Transaction2.TransactionType.TOP_UP_TRANSFER;
                // The SMS option adds an SMS feature. Without it a top-up keeps quantity 1 and no
                // features.
                if (directTopUpTypeGroup.getCheckedRadioButtonId() == R.id.radioSms) {
                    ProductFeature productFeature;
                    productFeature = new ProductFeature();
                    productFeature.setFeatureId(FeatureEnum.SMS.getId());
                    productFeature.setProductId(product.getProductId());
                    productFeatures = new ArrayList<>();
                    productFeatures.add(productFeature);
                    quantity = 1;
                }
                break;

            // Covers ONLINE_VOUCHERS and any other service, which proceedWithPayment does not
            // route here. It shows a toast and sends nothing.
            default:
                AppUtils.showToastResource(activity, R.string.tlpmerchant_unknown, Toast.LENGTH_LONG);
                return;
        }

// Build the product line for voucher and top-up sales
        switch (service) {
            case E_VOUCHER:
            case TOP_UP_TRANSFER:
                // This local variable hides the field of the same name, so the catalog product is
                // reached through this.product here.
                ProductXML product = new ProductXML();
                product.setProductId(this.product.getProductId());
                product.setQuantity(quantity);
                product.setPrice(price);
                // The line total uses the sales price without fees, for example 2 × 5.0 = 10.0.
                // The on-screen total also adds the fees.
                product.setTotal(price * quantity);

                productXML = new ArrayList<>();
                productXML.add(product);
                break;
            default:
                break;
        }

// --- Then build request ---
        MerchantService.PurchaseRequest request = new MerchantService.PurchaseRequest();
        request.catalogProducts = this.product;
        request.quantity = quantity;
        request.phoneNumber = phone;
        request.service = this.service;
        request.serviceType = transactionType;
        request.paymentMethod = pm;
        request.identification = identification;
        // The product list is null for DOLLAR_TRANSFER, because the switch above builds lines only
        // for voucher and top-up sales.
        request.productXml = productXML;
        request.productFeatures = productFeatures;

        MerchantService.purchase(this.activity, request, new MerchantService.PaymentCallback() {
            @Override
            public void onPaymentSuccess(final Payment payment, final Transaction2 transaction) {
                // With no transaction to show, the phone field is cleared for the next sale and a
                // custom toast plays the done animation from frame 20. The toast is stored through
                // setToast so onClick can cancel it.
                if (transaction == null) {
                    getPhoneInput().setText("");
                    getPhoneInput().requestFocus();

                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
                    LottieAnimationView lottieView = layout.findViewById(R.id.lottie);
                    lottieView.setAnimation(R.raw.lottie_done_sign);
                    lottieView.setMinFrame(20);
                    lottieView.playAnimation();

                    setToast(new Toast(getApplicationContext()));
                    getToast().setGravity(Gravity.BOTTOM, 0, 0);
                    getToast().setDuration(Toast.LENGTH_LONG);
                    getToast().setView(layout);
                    getToast().show();
                } else {
                    // Otherwise the ticket screen opens, and its OK result closes this activity.
                    showTicket(transaction);
                }
            }
            @Override
            public void onError(Exception e) {
                AppUtils.showErrorDialog(contextForError(), e);
            }
            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Builds an e-voucher transaction for exactly one unit. Its total is the product's
     * getSalesPriceOc value, and it has a single payment entry whose amount and total both equal
     * that value. Authentication fields are copied only when an identification is given;
     * proceedWithPayment always passes null.
     */
    public final void processOnlineVoucher(final PaymentMethod pm, final Identification identification) {
        final EVTransaction transaction = new EVTransaction();
        final PaymentsXml paymentsXml = new PaymentsXml();

        if (identification != null) {
            transaction.auth_type = (identification.getAuthenticationType());
            transaction.auth_value1 = (identification.getIdentity1());
            transaction.auth_value2 = (identification.getIdentity2());
        }

        transaction.productId = (product.getProductId());
        transaction.quantity = 1;
        transaction.paymentMethod = (short) pm.getId();
        transaction.paymentTotal = product.getSalesPriceOc();
        transaction.languageId = (0);

        String productCurrency = product.getCurrency();

        // The environment key depends on the product currency. Currencies not listed use the same
        // key as LBP and USD.
        switch (productCurrency) {
            case "LBP":
                transaction.environmentKey = ("YR-608");
                break;
            case "USD":
                transaction.environmentKey = ("YR-608");
                break;
            case "IQD":
                transaction.environmentKey = ("PZ-263");
                break;
            default:
                transaction.environmentKey = ("YR-608");
                break;
        }

        paymentsXml.paymentAmount = product.getSalesPriceOc();
        paymentsXml.paymentTotal = product.getSalesPriceOc();
        paymentsXml.paymentMethod = (short) pm.getId();
        paymentsXml.redeemPoints = 0;
        transaction.payments_xml.add(paymentsXml);

        MerchantService.payEvTransaction(
            this.activity,
            transaction,
            product,
            new MerchantService.EvPaymentCallback() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Exception e) {
                    AppUtils.showErrorDialog(contextForPaymentError(), e);
                }

                // Every successful payment goes to the ticket screen, even if the transaction is
                // null, unlike processSale, which handles that case itself.
                @Override
                public void onPaymentSuccess(EVPayment evPayment, Transaction2 transaction) {
                    showTicket(transaction);
                }
            }
        );
    }

    /**
     * Runs after the password check succeeds. Every route uses cash payment and no identification;
     * only ONLINE_VOUCHERS takes the e-voucher path.
     */
    public final void proceedWithPayment() {
        switch (this.service) {
            case E_VOUCHER:
                processSale(PaymentMethod.SALE_PAY_CASH, null);
                break;
            case ONLINE_VOUCHERS:
                processOnlineVoucher(PaymentMethod.SALE_PAY_CASH, null);
                break;
            case DOLLAR_TRANSFER:
            case TOP_UP_TRANSFER:
                processSale(PaymentMethod.SALE_PAY_CASH, null);
                break;
            default:
                break;
        }
    }

    /**
     * Shows either the phone field or the quantity field and moves focus into it. Ids other than
     * the two radio buttons leave the layout unchanged.
     */
    public final void updateInputVisibility(int inputType) {
        if (inputType == R.id.radioBtnDirectRecharge) {
            phoneLayout.setVisibility(View.VISIBLE);
            qtyLayout.setVisibility(View.GONE);
            phoneInput.requestFocus();
        }
        else if (inputType == R.id.radioBtnGetPin) {
            phoneLayout.setVisibility(View.GONE);
            qtyLayout.setVisibility(View.VISIBLE);
            qtyInput.requestFocus();
        }
    }

    // ---------------------------
    // Activity lifecycle & init
    // ---------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Three request codes come back here: IntentIntegrator.REQUEST_CODE carries a scan result for the card field, 100
        // the local password check, and 1239 the ticket screen.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (!AppUtils.handleScanResult(data, cardInput)) {
                    AppUtils.showToastResource(activity, R.string.tlpmerchant_err_detect_card_number, Toast.LENGTH_LONG);
                }
            }
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // A missing result intent or a missing extra counts as a wrong password.
                boolean isPasswordOk = data != null && data.getBooleanExtra("extraIsCorrectPassword", false);

                if (isPasswordOk) {
                    proceedWithPayment();
                } else {
                    // A wrong password shows a processing dialog for 1500 ms and then the
                    // invalid-password toast. The payment is not attempted.
                    final ProgressDialog progressDialog = AppUtils.showProgressDialog(
                        this.context, null, getString(R.string.tlpmerchant_processing), true, false);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            AppUtils.showToastResource(getActivity(), R.string.tlpmerchant_err_invalid_password, Toast.LENGTH_LONG);
                        }
                    }, 1500);
                }
            }
        } else if (requestCode == 1239) {
            // Any other result code from the ticket screen leaves this screen open.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                this.finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.btnConfirm) {
            if (validateInputs()) {
                AppUtils.hideCursor(activity.getCurrentFocus());
                AppUtils.hideKeyboard(activity.getCurrentFocus());

                // Confirming leads only to the password screen. The sale itself starts from
                // onActivityResult, not from here.
                final Runnable startAuthRunnable = new Runnable() {
                    @Override
                    public void run() {
                        startLocalAuthentication();
                    }
                };

                final Runnable confirmRunnable = new Runnable() {
                    @Override
                    public void run() {
                        startAuthRunnable.run();
                    }
                };

                // The confirmation dialog appears only while the phone field is visible. A dollar
                // transfer shows both the quantity and the phone number in bold, and other
                // services show only the phone number. Cancelling does nothing, so the form stays
                // as it is.
                if (phoneLayout.getVisibility() == View.VISIBLE) {
                    final Spanned br = (this.service == Service.DOLLAR_TRANSFER) ?
                        AppUtils.fromHtml(this.getString(R.string.tlpmerchant_msg_transfer_confirm_phone_nb_x,
                            "<b>" + qtyInput.getText().toString().trim() + "</b>",
                            "<b>" + phoneInput.getText().toString().trim() + "</b>")) :
                        AppUtils.fromHtml(this.getString(R.string.tlpmerchant_msg_confirm_phone_nb_x,
                            "<b>" + phoneInput.getText().toString().trim() + "</b>"));

                    AppUtils.showConfirmationDialog(this.context, br, new AppUtils.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            confirmRunnable.run();
                        }
                        @Override
                        public void onCancel() { }
                    });
                } else {
                    confirmRunnable.run();
                }
            }
        } else if (id == R.id.etQty || id == R.id.etPhone) {
            // Tapping either input brings back the cursor and hides any success toast still on
            // screen.
            AppUtils.showCursor(v);
            final Toast t = lastToast;
            if (t != null) {
                t.cancel();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_sale_product);

        terminalInfo = sessionManager.getTerminalInfo();

        Intent intent = getIntent();
        if (intent != null) {
            // The product must be present in the extras: its getService is called at once.
            product = intent.getParcelableExtra("extraProduct");
            this.service = product.getService();
        }

        // Find views
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);

        // Get the ActionBar here to configure the way it behaves.
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        eVoucherTypeGroup = findViewById(R.id.radioGroupEVoucherSaleType);
        directTopUpTypeGroup = findViewById(R.id.radioGroupDirectTopUpSaleType);
        productImage = findViewById(R.id.imgProd2);
        productNameView = findViewById(R.id.txtProdName);
        productPriceView = findViewById(R.id.txtProdPrice);
        totalPriceView = findViewById(R.id.txtTotalPrice);

        qtyLayout = findViewById(R.id.tilQty);
        qtyInput = findViewById(R.id.etQty);

        phoneLayout = findViewById(R.id.layoutPhone);
        phoneInputLayout = findViewById(R.id.tilPhone);
        phoneInput = findViewById(R.id.etPhone);
        confirmButton = findViewById(R.id.btnConfirm);

        inputTypeGroup = findViewById(R.id.radioGroupInputType);
        directRechargeButton = findViewById(R.id.radioBtnDirectRecharge);
        inputLayout = findViewById(R.id.lyInput);

        // Hidden by default
        directRechargeButton.setVisibility(View.GONE);

        // A null service (for example, from a null intent) finishes the activity without wiring
        // any listeners.
        if (this.service != null) {
            // Both sale-type groups start hidden, and each service case below shows only what it
            // needs.
            eVoucherTypeGroup.setVisibility(View.GONE);
            directTopUpTypeGroup.setVisibility(View.GONE);

            switch (this.service) {
                case E_VOUCHER:
                    // Check if DTU is available
                    if(product.hasDTU()) {
                        directRechargeButton.setVisibility(View.VISIBLE);

                        // The listener is attached before the check call below, so that call
                        // already fires applyInputType. The explicit updateInputVisibility call
                        // then applies the same layout again.
                        inputTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                applyInputType(checkedId);
                            }
                        });

                        // Default selection is direct recharge
                        inputTypeGroup.check(R.id.radioBtnDirectRecharge);
                        // Apply initial visibility
                        updateInputVisibility(R.id.radioBtnDirectRecharge);
                    }
                    break;
                case DOLLAR_TRANSFER:
                    break;
                case TOP_UP_TRANSFER:
                    if (product.hasSMS()) {
                        directTopUpTypeGroup.setVisibility(View.VISIBLE);
                    }
                    // Top-up sales always use quantity 1, so the quantity field is hidden even
                    // when the SMS group is shown.
                    qtyLayout.setVisibility(View.GONE);
                    break;
                // Online vouchers need no input, so the whole input area is hidden and the phone
                // text is cleared.
                case ONLINE_VOUCHERS:
                    phoneInput.setText(null);
                    inputLayout.setVisibility(View.GONE);
                    break;
                default:
                    // An unsupported service finishes the activity and returns before any view is
                    // filled in.
                    finish();
                    return;
            }

            if (!TextUtils.isEmpty(product.getLogoUrl())) {
                // Load product logo if found and handle caching
                int defaultImageResId = R.drawable.image_overlay;

                String url;
                String timestampUrl;
                String timestampParam;

                url = product.getLogoUrl();
                timestampUrl = product.getLogoLastModified();
                // Appending the last-modified value, for example "?T=" followed by that value,
                // changes the URL whenever the logo changes. Picasso caches images by URL, so a
                // changed logo is fetched again while an unchanged one can still come from the
                // cache.
                timestampParam = (timestampUrl != null ? "?T=" + timestampUrl : "");
                url = url + timestampParam;

                RequestCreator imageRequest;

                // Fall back to the placeholder resource when there is no URL
                if (!TextUtils.isEmpty(url)) {
                    imageRequest = Picasso.get().load(url);
                } else {
                    imageRequest = Picasso.get().load(defaultImageResId);
                }

                // The overlay drawable is shown while the image loads and again if loading fails.
                imageRequest.placeholder(defaultImageResId);
                imageRequest.error(defaultImageResId);
                // A width of 0 lets Picasso keep the aspect ratio while scaling the height to 210
                // dp.
                imageRequest.resize(0, AppUtils.dpToPixels(this.context, 210.0F));
                imageRequest.into(productImage);
            } else {
                productImage.setImageResource(R.drawable.image_overlay);
            }

            productNameView.setText(product.getProductName().trim());
            // The unit price shown includes fees, for example 5.0 + 0.5 = 5.5 before formatting.
            // The total starts as the same text because the quantity starts at 1.
            productPriceView.setText(AppUtils.formatAmountWithDecimals(String.valueOf(product.getSalesPrice() + product.getFees()), 2) + " " + product.getCurrency());
            totalPriceView.setText(productPriceView.getText());

            // Recomputes the total on every edit as quantity × (price + fees), for example 3 × 5.5
            // = 16.5. An empty field counts as 0, so the total becomes zero and an E_VOUCHER sale
            // also shows the too-low error.
            qtyInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String qtyTooLowError = getString(R.string.tlpmerchant_err_qty_must_great_than_zero);
                    String qtyTooHighError = getString(R.string.tlpmerchant_err_qty_must_less_than_ten);
                    try {
                        Integer qty;
                        if (!TextUtils.isEmpty(s)) {
                            qty = Integer.parseInt(s.toString());
                        } else {
                            qty = 0;
                        }

                        if (getService() == Service.E_VOUCHER) {
                            if (qty < 1) {
                                getQtyInput().setError(qtyTooLowError);
                            } else if (qty > 10) {
                                getQtyInput().setError(qtyTooHighError);
                            }
                        }
                        double totalPrice = qty * (getProduct().getSalesPrice() + getProduct().getFees());
                        getTotalPriceView().setText(AppUtils.formatAmountWithDecimals(String.valueOf(totalPrice), 2) + " " + getProduct().getCurrency());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Text that cannot be parsed is cleared. That fires this listener again
                        // with empty text, which resets the total to zero.
                        getQtyInput().setText(null);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) { }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            });

            // The quantity filter is installed after the watcher, so the setText("1") below goes
            // through both. The watcher then shows the total for a single unit, and the cursor is
            // placed after the digit.
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new MaxNumberInputFilter("10");
            qtyInput.setFilters(filters);
            qtyInput.setText("1");
            qtyInput.setSelection(qtyInput.length());

            confirmButton.setOnClickListener(this);
            qtyInput.setOnClickListener(this);
            phoneInput.setOnClickListener(this);
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        closeCursor();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the cursor of whichever view has focus when the screen is left.
        AppUtils.hideCursor(activity.getCurrentFocus());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on each resume so the layout resizes when the soft keyboard appears.
        AppUtils.setSoftInputAdjustResize(activity);
    }

    // ---------------------------
    // Getters / accessors used by inner classes
    // ---------------------------
    private Service getService() {
        return this.service;
    }

    /**
     * All four context helpers return the same this.context field, and the anonymous callbacks
     * above read it through them.
     */
    private Context contextForError() {
        return this.context;
    }

    private Context contextForPaymentError() {
        return this.context;
    }

    private Context contextForAuth() {
        return this.context;
    }

    private Context contextForTicket() {
        return this.context;
    }

    /**
     * The ticket store is the session manager itself; showTicket saves the last ticket there.
     */
    private SessionPrefs getTicketManager() {
        return sessionManager;
    }

    private TextInputEditText getQtyInput() {
        return qtyInput;
    }

    private CatalogProducts getProduct() {
        return product;
    }

    private TextView getTotalPriceView() {
        return totalPriceView;
    }

    private Activity getActivity() {
        return activity;
    }

    private TextInputEditText getPhoneInput() {
        return phoneInput;
    }

    private Toast getToast() {
        return lastToast;
    }

    /**
     * Stores the toast in lastToast and returns the same instance, so the new toast can be set and
     * used in one call.
     */
    private Toast setToast(Toast toast) {
        this.lastToast = toast;
        return toast;
    }
}
