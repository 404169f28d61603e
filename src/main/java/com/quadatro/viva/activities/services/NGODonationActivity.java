/*
 * Collects a donation to one campaign, which arrives through the intent, and sends it down one of
 * several payment flows. onCreate binds the views and listeners, then fills the currency spinner
 * (from the intent list or a network call) and the payment-method spinner. Each spinner ends with
 * a hidden placeholder item that stands for "nothing chosen". The donate button checks the choices
 * and the amount, then starts a background PaymentTask (card, cash, bank transfer), asks the
 * server for wallets, or runs processDonation for physical items. Background work fills the shared
 * transaction, reference and amount holders, which later UI-thread code and onActivityResult read
 * to open the report or the online payment screen.
 */
package com.quadatro.viva.activities.services;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;

import app.base.BaseActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.OnlinePaymentActivity;
import com.quadatro.viva.activities.services.catalog.PartnersCategoriesActivity;
import com.quadatro.viva.database.WalletsContentProvider;
import com.quadatro.viva.globaltools.AmountHolder;
import com.quadatro.viva.globaltools.ThousandsSeparatorWatcher;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.TransactionHolder;
import com.quadatro.viva.model.Campaign;
import com.quadatro.viva.model.CampaignCurrency;
import com.quadatro.viva.model.PaymentGateway;
import com.quadatro.viva.model.PaymentMethod;
import com.quadatro.viva.objects.ContactInfo;
import com.quadatro.viva.objects.Place2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * The fields are public and shared by the listeners, network callbacks and worker threads, so a
 * value written in one step (selectedCurrency, donationAmount, paymentGateway, the holders) is
 * what a later step reads.
 */
public class NGODonationActivity extends BaseActivity {
    /**
     * Holds the amount parsed on the last donate click. PaymentTask reads it after the click
     * starts the thread; the click handler stops before that on any amount that is not above 0.
     */
    public double donationAmount;

    public Campaign campaign;
    /**
     * Holds CampaignCurrency entries from the intent or the server, and gains a trailing
     * placeholder once setupCurrencySpinner runs.
     */
    public ArrayList currencies;
    /**
     * Holds PaymentMethod entries from the server, plus the trailing placeholder added in
     * loadPaymentMethods.
     */
    public ArrayList paymentMethods;
    /**
     * Items picked on the product list screen (request 3). Null or empty means none, which blocks
     * the donate button on the physical-items method; the clear icon resets it to null.
     */
    public ArrayList physicalItems;
    public TextView titleView;
    public TextView amountView;
    public TextView donationView;
    public TextView countView;
    public ImageView clearItemsImage;
    /**
     * progressBar, donationView and countView are reassigned for every row in addCurrencyRows, so
     * after setup they point at the views of the last row only.
     */
    public ProgressBar progressBar;
    public AppCompatCheckBox privateCheckBox;
    public EditText donationInput;
    public EditText addressInput;
    public AppCompatSpinner currencySpinner;
    public AppCompatSpinner paymentSpinner;
    public AppCompatButton donateButton;
    public RelativeLayout addressLayout;
    public RelativeLayout physicalItemsLayout;
    public TextView itemsDetailsView;
    public TextView physicalItemsLabel;
    public TextInputEditText phoneInput;
    public LinearLayout phoneLayout;
    public LinearLayout currencyLayout;
    public LinearLayout amountLayout;
    public ArrayAdapter currencyAdapter;
    public ArrayAdapter paymentAdapter;
    /**
     * Either selection may be the placeholder object when the hint row is selected, so the checks
     * compare its text as well as testing for null.
     */
    public CampaignCurrency selectedCurrency;
    public PaymentMethod selectedPaymentMethod;
    /**
     * Set by PaymentTask to the first gateway returned for the selected currency on the card path,
     * and passed to the online payment screen in startOnlinePayment.
     */
    public PaymentGateway paymentGateway;
    /**
     * The holders are passed to the app manager's donate calls as output arguments. errorHolder
     * supplies the dialog text on failure; the others feed the report and online payment screens.
     */
    public ErrorHolder errorHolder = new ErrorHolder();
    public TransactionHolder transactionHolder = new TransactionHolder();
    public TransactionHolder referenceHolder = new TransactionHolder();
    public AmountHolder amountHolder = new AmountHolder();
    /**
     * One dialog reference is reused by every load and payment step. The two loaders open a new
     * dialog only when none is showing, so the two startup loads can share one dialog.
     */
    public ProgressDialog processingDialog;

    /**
     * True only when loadPaymentMethods opened the dialog itself. In that case its callbacks
     * dismiss the dialog and show error toasts; otherwise they stay silent and leave the dialog to
     * loadCurrencies.
     */
    public boolean userInitiated = false;


    /**
     * Groups digits by three and keeps up to two optional decimals, so 12345.678 formats as
     * 12,345.68 and 1500.0 as 1,500.
     */
    public NumberFormat amountFormat = new DecimalFormat("####,###.##");

    /**
     * The codes are compared with PaymentMethod.Id values. They do not follow declaration order
     * (physicalItems is 4 but is listed after btPhone, which is 5), so ordinal() cannot stand in
     * for code.
     */
    public enum PaymentType {
        Wallet(1),
        CreditCard(2),
        Cash(3),
        btPhone(5),
        physicalItems(4),
        BankTransfer(6);

        public int code;

        PaymentType(int code) {
            this.code = code;
        }

        /**
         * Returns a new array in declaration order on each call.
         */
        public static PaymentType[] getAll() {
            return new PaymentType[]{
                    Wallet, CreditCard, Cash, btPhone, physicalItems, BankTransfer
            };
        }

        /**
         * Gives the same value as reading code directly; a null argument throws
         * NullPointerException.
         */
        public static int idOf(PaymentType code) {
            return code.code;
        }
    }


    /**
     * Reads the Campaign and the optional currency list from the intent, wires the views and
     * listeners, then starts loading. The Campaign extra has to be present, because its Title and
     * CurrencyAbbreviation are dereferenced right away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngodonation_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.donation);

        campaign = getIntent().getParcelableExtra("Campaign");
        // This list may be absent; the end of onCreate then loads it from the network.
        currencies = getIntent().getParcelableArrayListExtra("CampaignCurrency");
        titleView = (TextView) findViewById(R.id.tvTitle);
        amountView = (TextView) findViewById(R.id.tvAmount);
        donationInput = (EditText) findViewById(R.id.etDonation);
        privateCheckBox = (AppCompatCheckBox) findViewById(R.id.chPrivateDonation);
        currencySpinner = (AppCompatSpinner) findViewById(R.id.spCurrency);
        donateButton = (AppCompatButton) findViewById(R.id.btnDonate);
        paymentSpinner = (AppCompatSpinner) findViewById(R.id.spPayment);
        addressLayout = (RelativeLayout) findViewById(R.id.layoutAddress);
        addressInput = (EditText) findViewById(R.id.etAddressDetails);
        physicalItemsLayout = (RelativeLayout) findViewById(R.id.layoutPhysicalItems);
        physicalItemsLabel = (TextView) findViewById(R.id.setPhysicalItems);
        itemsDetailsView = (TextView) findViewById(R.id.tvItemsDetails);
        clearItemsImage = (ImageView) findViewById(R.id.ivClose);
        phoneLayout = (LinearLayout) findViewById(R.id.layoutPhone);
        phoneInput = (TextInputEditText) findViewById(R.id.etPhone);
        currencyLayout = (LinearLayout) findViewById(R.id.lyCurrency);
        amountLayout = (LinearLayout) findViewById(R.id.lyAmount);

        String campaignTitle = campaign.Title;
        String targetAmount = campaign.CurrencyAbbreviation.concat(" ").concat(amountFormat.format(campaign.TargetAmount));
        Spannable wordToSpan = new SpannableString(getString(R.string.donation_for, campaignTitle));
        // The red span starts at character 11, so it lands on the title only when the donation_for
        // text puts its argument at that index. A formatted string shorter than 11 plus the title
        // length makes setSpan throw IndexOutOfBoundsException.
        wordToSpan.setSpan(new ForegroundColorSpan(Color.RED), 11, 11 + campaignTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(wordToSpan);
        donationInput.addTextChangedListener(new ThousandsSeparatorWatcher(donationInput));

        // The checks run in a fixed order, and a failing step ends the click. Missing currencies
        // or payment methods trigger a reload instead of a donation, and the physical-items method
        // only needs chosen items. Every other method needs a real currency, a positive amount, a
        // real payment method and a connection.
        donateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name;

                // Once setupCurrencySpinner has run, its placeholder keeps currencies non-empty,
                // so this reload happens only before the list was ever filled.
                if (currencies == null || currencies.size() == 0) {
                    loadCurrencies();
                } else if (paymentMethods == null || paymentMethods.size() == 0) {
                    loadPaymentMethods();
                } else if (selectedPaymentMethod.Id == PaymentType.idOf(PaymentType.physicalItems)) {
                    if ((physicalItems != null) && (physicalItems.size() > 0)) {
                        processDonation();
                    } else {
                        Toast.makeText(hostContext, R.string.msg_select_physical_items, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    CampaignCurrency firstCurrency = selectedCurrency;
                    // The placeholder appended in setupCurrencySpinner is built from "Currency",
                    // so a selection whose abbreviation reads "currency" in any case counts as no
                    // currency.
                    if (firstCurrency == null || firstCurrency.CurrencyAbbreviation.equalsIgnoreCase("currency")) {
                        Toast.makeText(hostContext, R.string.msg_select_currency, Toast.LENGTH_SHORT).show();
                    } else {

                        // removeSeparators runs before parseDouble. Text parseDouble cannot read
                        // counts as an amount of 0.
                        if (!TextUtils.isEmpty(donationInput.getText().toString())) {
                            name = ThousandsSeparatorWatcher.removeSeparators(donationInput.getText().toString());
                            try {
                                donationAmount = Double.parseDouble(name);
                            } catch (NumberFormatException e) {
                                donationAmount = 0;
                            }

                            // For example, "0" and "abc" both end up as 0 here and set the
                            // greater-than-zero error on the field.
                            if (donationAmount > 0) {
                                // Same placeholder test as for currency: the last payment entry is
                                // built from the msg_select_payment text.
                                if (selectedPaymentMethod == null || selectedPaymentMethod.Name.equalsIgnoreCase(getString(R.string.msg_select_payment))) {
                                    Toast.makeText(hostContext, R.string.msg_select_payment_method, Toast.LENGTH_SHORT).show();
                                } else if (AppUtils.isOnlineNotRoaming(hostContext)) {
                                    // Card, cash and bank transfer share PaymentTask on a worker
                                    // thread, while Wallet first fetches wallets. Any other id,
                                    // such as btPhone, passes validation but starts nothing.
                                    if (selectedPaymentMethod.Id == PaymentType.idOf(PaymentType.CreditCard) || selectedPaymentMethod.Id == PaymentType.idOf(PaymentType.Cash) || selectedPaymentMethod.Id == PaymentType.idOf(PaymentType.BankTransfer)) {
                                        NGODonationActivity.this.processPayment(selectedPaymentMethod);
                                    } else if (selectedPaymentMethod.Id == PaymentType.idOf(PaymentType.Wallet)) {
                                        NGODonationActivity.this.startWalletDonation(donationAmount);
                                    }
                                } else {
                                    Toast.makeText(hostContext, R.string.checkconnectionerror, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                donationInput.setError(getString(R.string.err_donation_amount_gt_0));
                            }
                        } else {
                            donationInput.setError(getString(R.string.err_input_is_empty));
                        }
                    }
                }
            }
        });

        // Colors the shown item and stores the matching list entry. Positions map straight onto
        // currencies because the placeholder sits at the end, after the real entries.
        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.primaryLightColor));
                selectedCurrency = (CampaignCurrency) currencies.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Selecting a method switches the form. Cash shows the address and amount fields. Physical
        // items shows the address and item picker, hides the amount input and relabels the header
        // to currency. Every other method, the placeholder included, hides address and items. The
        // phone row stays hidden in all three branches.
        paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.primaryLightColor));
                selectedPaymentMethod = (PaymentMethod) adapterView.getItemAtPosition(position);

                if (selectedPaymentMethod.Id == PaymentType.idOf(PaymentType.Cash)) {
                    addressLayout.setVisibility(View.VISIBLE);
                    donationInput.setVisibility(View.VISIBLE);
                    amountView.setText(R.string.Amount);
                    phoneLayout.setVisibility(View.GONE);
                    physicalItemsLayout.setVisibility(View.GONE);
                } else if (selectedPaymentMethod.Id == PaymentType.idOf(PaymentType.physicalItems)) {
                    addressLayout.setVisibility(View.VISIBLE);
                    physicalItemsLayout.setVisibility(View.VISIBLE);
                    phoneLayout.setVisibility(View.GONE);
                    donationInput.setVisibility(View.GONE);
                    amountView.setText(R.string.currency);
                } else {
                    physicalItemsLayout.setVisibility(View.GONE);
                    addressLayout.setVisibility(View.GONE);
                    phoneLayout.setVisibility(View.GONE);
                    donationInput.setVisibility(View.VISIBLE);
                    amountView.setText(R.string.Amount);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Opens the product list for this campaign and currency with request code 3;
        // onActivityResult reads the picked items back from the CampaignItems extra.
        physicalItemsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (selectedCurrency == null || selectedCurrency.CurrencyAbbreviation.equalsIgnoreCase("currency")) {
                    Toast.makeText(hostContext, R.string.msg_select_currency, Toast.LENGTH_SHORT).show();
                } else {
                    Intent productsIntent = new Intent(hostContext, NGOCampaignProductListActivity.class);
                    productsIntent.putExtra("CampaignId", campaign.Id);
                    productsIntent.putExtra("CurrencyId", selectedCurrency.CurrencyId);
                    productsIntent.putExtra("CurrencyAbbrev", selectedCurrency.CurrencyAbbreviation);

                    startActivityForResult(productsIntent, 3);
                }
            }
        });

        // Setting physicalItems to null means the next donate click on the physical-items method
        // shows the select-items message again.
        clearItemsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemsDetailsView.setText("");
                physicalItems = null;
                itemsDetailsView.setVisibility(View.GONE);
                clearItemsImage.setVisibility(View.GONE);
            }
        });

        // Currencies passed in the intent are used as they are and no network call is made;
        // otherwise loadCurrencies fetches them and closes the screen if that fails.
        if ((currencies != null) && (currencies.size() > 0)) {
            setupCurrencySpinner();
        } else {
            loadCurrencies();
        }

        // Runs after the currency step on every start. If loadCurrencies already opened the
        // dialog, this load runs silently (see userInitiated).
        loadPaymentMethods();

        focusDonationInput();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Only the item whose id equals this constant goes back, but every menu item is reported
        // as handled, because the method always returns true.
        if (item.getItemId() == 16908332) {
            onBackPressed();
        }
        return true;
    }


    /**
     * Adds one progress row per currency to currencyLayout. It runs before setupCurrencySpinner
     * appends its placeholder, so the placeholder never gets a row.
     */
    private void addCurrencyRows(ArrayList allCurrencies) {

        for (CampaignCurrency campaignCurrency : (ArrayList<CampaignCurrency>) allCurrencies) {
            View rowView = getLayoutInflater().inflate(R.layout.donate_currency_row, null);
            progressBar = (ProgressBar) rowView.findViewById(R.id.pgDonation);
            donationView = (TextView) rowView.findViewById(R.id.tvDonation);
            countView = (TextView) rowView.findViewById(R.id.tvCount);
            countView.setText(campaignCurrency.DonationsCount + " donors");
            countView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_heartbeat, 0, 0, 0);
            // Target and raised amounts are cast to int for the bar, which drops fractions: 999.9
            // raised of 1000.5 shows as 999 of 1000.
            progressBar.setMax((int) campaignCurrency.TargetAmount);
            progressBar.setProgress((int) campaignCurrency.RaisedAmount);
            String currencyAmount = campaignCurrency.CurrencyAbbreviation.concat(" ").concat(amountFormat.format(campaignCurrency.RaisedAmount));
            String targetAmount = campaignCurrency.CurrencyAbbreviation.concat(" ").concat(amountFormat.format(campaignCurrency.TargetAmount));
            Spannable wordToSpan = new SpannableString(getString(R.string.donation_message, currencyAmount, targetAmount));
            // Bold and black cover the first currencyAmount.length() characters, which is the
            // raised amount when donation_message begins with its first argument.
            wordToSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, currencyAmount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordToSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, currencyAmount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  // Span to set text color to some RGB value
            // The red span covers the last targetAmount.length() + 5 characters. For example, in a
            // 40-character text with target "USD 10,000" (10 characters) it colors indices 25 to
            // 40.
            wordToSpan.setSpan(new ForegroundColorSpan(Color.RED), wordToSpan.toString().length() - targetAmount.length() - 5, wordToSpan.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            donationView.setText(wordToSpan);
            progressBar.setScaleY(2f);

            currencyLayout.addView(rowView);
        }
    }

    /**
     * Each call adds another set of rows and another placeholder to currencies, so it runs once
     * per list: from onCreate when the intent supplied currencies, or from loadCurrencies on
     * success.
     */
    public final void setupCurrencySpinner() {

        addCurrencyRows(currencies);

        // Appending mutates the shared list, so from here on currencies.size() counts the
        // placeholder.
        currencies.add(new CampaignCurrency("Currency"));
        currencyAdapter = new ArrayAdapter(hostContext, android.R.layout.simple_spinner_item, currencies) {
            @Override
            public int getCount() {
                // Hides the trailing placeholder from the count, so the dropdown never lists it,
                // while setSelection can still point at it. For example, 2 currencies plus the
                // placeholder give getCount 2, and selection index 2 is the placeholder.
                int count = super.getCount();
                return count > 0 ? count - 1 : count;
            }
        };
        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currencySpinner.setAdapter(currencyAdapter);
        // More than two entries means at least two real currencies, so the hint is selected and
        // the user has to choose. With a single currency the spinner stays on it at index 0.
        if (currencies.size() > 2) {
            currencySpinner.setSelection(currencyAdapter.getCount());
        }
    }

    /**
     * The screen closes through onBackPressed when there is no usable connection, when the call
     * fails, when the list comes back empty and on an error response, because no donation path
     * works without currencies.
     */
    private void loadCurrencies() {

        if (AppUtils.isOnlineNotRoaming(hostContext) == false) {
            Toast.makeText(hostContext, R.string.checkconnectionerror, Toast.LENGTH_SHORT).show();
            onBackPressed();
            return;
        }

        if (processingDialog == null || processingDialog.isShowing() == false) {
            processingDialog = ProgressDialog.show(hostContext, null, getString(R.string.processing), true, false);
        }
        // Cleared after the dialog is possibly opened, so a following loadPaymentMethods that
        // finds the dialog showing leaves dismissal to these callbacks.
        userInitiated = false;

        VivaRepository.getInstance(hostContext)
                .getCampaignCurrencies(campaign.Id)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // Returns early once the activity is finishing, so a closing screen gets
                        // no dialog change, toast or navigation.
                        if (isFinishing() == true)
                            return;

                        if (processingDialog != null && processingDialog.isShowing()) {
                            processingDialog.dismiss();
                        }
                        Toast.makeText(hostContext, R.string.checkconnectionerror, Toast.LENGTH_SHORT).show();

                        onBackPressed();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (isFinishing() == true)
                            return;

                        if (processingDialog != null && processingDialog.isShowing()) {
                            processingDialog.dismiss();
                        }

                        if (response.isSuccessful()) {
                            currencies = (ArrayList<CampaignCurrency>) response.body();
                            if ((currencies != null) && (currencies.size() > 0)) {

                                // Builds the rows and the spinner from the response list, then
                                // schedules the keyboard hide again.
                                setupCurrencySpinner();
                                focusDonationInput();

                            } else {
                                Toast.makeText(hostContext, R.string.msg_try_again, Toast.LENGTH_SHORT).show();
                                onBackPressed();
                            }

                        } else {

                            Toast.makeText(hostContext, R.string.msg_try_again, Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        }
                    }
                });
    }

    /**
     * Fetches the campaign's methods, drops the entry equal to PaymentMethod(3), appends a
     * placeholder and shows it as the first selection, so a method has to be picked before
     * donating.
     */
    public final void loadPaymentMethods() {

        if (processingDialog == null || processingDialog.isShowing() == false) {
            userInitiated = true;
            processingDialog = ProgressDialog.show(hostContext, null, getString(R.string.processing), true, false);
        }

        VivaRepository.getInstance(hostContext)
                .getPaymentMethods(campaign.Id)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {

                        if (isFinishing() == true)
                            return;

                        // Dismisses and toasts only for a dialog this call opened itself. When
                        // loadCurrencies owns the dialog, a failure here is silent and the next
                        // donate click retries.
                        if (userInitiated == true && processingDialog != null && processingDialog.isShowing()) {
                            processingDialog.dismiss();
                            Toast.makeText(hostContext, R.string.checkconnectionerror, Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (isFinishing() == true)
                            return;

                        if (userInitiated == true && processingDialog != null && processingDialog.isShowing()) {
                            processingDialog.dismiss();
                        }

                        if (response.isSuccessful()) {

                            paymentMethods = (ArrayList<PaymentMethod>) response.body();
                            if ((paymentMethods != null) && (paymentMethods.size() > 0)) {

                                // ArrayList.remove relies on PaymentMethod.equals, so which entry
                                // goes, if any, depends on how that class compares; 3 is the code
                                // PaymentType gives Cash.
                                PaymentMethod pm = new PaymentMethod(3);
                                paymentMethods.remove(pm);
                                paymentMethods.add(new PaymentMethod(getString(R.string.msg_select_payment)));

                                paymentAdapter = new ArrayAdapter(hostContext, android.R.layout.simple_spinner_item, paymentMethods) {
                                    @Override
                                    public int getCount() {
                                        int count = super.getCount();
                                        return count > 0 ? count - 1 : count;
                                    }
                                };
                                paymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                paymentSpinner.setAdapter(paymentAdapter);
                                // getCount() leaves out the placeholder, so this index selects it.
                                // For example, 3 methods plus the placeholder select index 3, and
                                // the donate click then asks for a method.
                                paymentSpinner.setSelection(paymentAdapter.getCount());
                            } else {
                                // An empty list or an error response leaves paymentMethods null or
                                // empty, so the next donate click retries the load.
                                if (userInitiated == true)
                                    Toast.makeText(hostContext, R.string.msg_try_again, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (userInitiated == true)
                                Toast.makeText(hostContext, R.string.msg_try_again, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Despite its name, it does not request focus: it posts a task that hides the soft keyboard
     * for donationInput 250 ms later on the UI thread.
     */
    public final void focusDonationInput() {
        donationInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.hideSoftKeyboard(donationInput);
            }
        }, 250);
    }

    /**
     * Asks the server for wallets that can pay donateAmount in the selected currency. With at
     * least one wallet it opens the wallet picker with request code 1, whose OK result closes this
     * screen; an empty list or a failed response only dismisses the dialog.
     */
    public final void startWalletDonation(double donateAmount) {
        processingDialog = ProgressDialog.show(hostContext, null, getString(R.string.processing), true, false);

        VivaRepository.getInstance(hostContext)
                .getPaymentWallets(117L, String.valueOf(selectedCurrency.CurrencyId), String.valueOf(donateAmount))
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {

                        if (processingDialog != null && processingDialog.isShowing()) {
                            processingDialog.dismiss();
                            Toast.makeText(hostContext, getString(R.string.msg_try_again_later), Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (isFinishing() == true)
                            return;

                        if (processingDialog != null && processingDialog.isShowing()) {
                            processingDialog.dismiss();
                        }

                        if (response.isSuccessful()) {

                            ArrayList wallets = (ArrayList) response.body();
                            if ((wallets != null) && (wallets.size() > 0)) {

                                Intent mIntent = new Intent(hostContext, SelectWalletToPayActvity.class);
                                mIntent.putExtra("Campaign", campaign);
                                mIntent.putExtra("CampaignCurrency", selectedCurrency);
                                mIntent.putExtra("DonateAmount", donateAmount);
                                mIntent.putExtra("isDonation", true);
                                // The checkbox is inverted: checked sends "F", unchecked "T", the
                                // same mapping PaymentTask and processDonation use.
                                mIntent.putExtra("isPublic", privateCheckBox.isChecked() ? "F" : "T");
                                mIntent.putParcelableArrayListExtra("WalletBalance", wallets);
                                startActivityForResult(mIntent, 1);
                            }
                        }
                    }
                });
    }

    /**
     * Runs on the worker thread started by processPayment. It makes blocking Retrofit execute()
     * calls, so it cannot run on the UI thread, and it reaches the UI only through ResultTask or
     * ErrorTask posted with runOnUiThread.
     */
    private class PaymentTask implements Runnable {
        private final NGODonationActivity activity;
        private final PaymentMethod method;

        public PaymentTask(NGODonationActivity activity, PaymentMethod selectedPaymentMethod) {
            this.activity = activity;
            this.method = selectedPaymentMethod;
        }

        @Override
        public void run() {

            try {

                String contactData = "";
                String isPublic = privateCheckBox.isChecked() ? "F" : "T";

                // One Place2 carries the payment line. Accuracy, priority, address or name are set
                // per method, and both latitude and longitude carry the amount, before
                // AppUtils.buildPaymentXml turns the one-item list into the payload.
                Place2 place = new Place2();
                if (method.Id == PaymentType.idOf(PaymentType.CreditCard)) {
                    place.setAccuracy(2);
                    place.setPriority(2);

                    // get gateway key
                    Response gwResponse = VivaRepository.getInstance(hostContext)
                            .getPaymentGateways(AppPreferences.getEnvironmentId(hostContext), selectedCurrency.CurrencyId).execute();

                    // A non-successful gateway response throws, which ends in the catch and the
                    // generic ErrorTask toast. On success the first gateway's Key becomes the
                    // place address, and the gateway is kept for startOnlinePayment.
                    if (gwResponse.isSuccessful() == true) {
                        ArrayList<PaymentGateway> paymentGateways = (ArrayList<PaymentGateway>) gwResponse.body();

                        paymentGateway = paymentGateways.get(0);
                        place.setAddress(paymentGateway.Key);
                    } else
                        throw new Exception("paymentGateway not available");
                } else if (method.Id == PaymentType.idOf(PaymentType.Cash)) {
                    place.setAccuracy(3);

                    // Contact JSON is built only when the address field has text, and the trimmed
                    // address goes into avatarUrl; otherwise contactData stays the empty string.
                    if (!TextUtils.isEmpty(addressInput.getText())) {
                        Gson gson = new Gson();
                        String data = addressInput.getText().toString().trim();
                        ContactInfo contactInfo = new ContactInfo();
                        contactInfo.avatarUrl = data;
                        contactInfo.name = AppPreferences.getUserName(hostContext);
                        contactInfo.email = AppPreferences.getUserEmail(hostContext);
                        contactInfo.level = AppPreferences.getEnvironmentId(hostContext);
                        contactData = gson.toJson(contactInfo);
                    }
                } else if (method.Id == PaymentType.idOf(PaymentType.BankTransfer)) {
                    place.setAccuracy(3);
                    place.setName("B");
                }
                place.setLatitude(donationAmount);
                place.setLongitude(donationAmount);

                ArrayList<Place2> itemList = new ArrayList<>();
                itemList.add(place);
                String xml = AppUtils.buildPaymentXml(itemList);
                // The default wallet id from preferences is used unless the wallets provider has a
                // row with OwnerStoreID "1". In that case the first such row's _id replaces it, as
                // long as that _id is nonzero.
                long paymentWalletId = AppPreferences.getDefaultWalletId(hostContext);
                long storeId = 0;
                Cursor cursor = NGODonationActivity.this.getContentResolver().query(WalletsContentProvider.contentUri,
                        new String[]{"_id"},
                        "OwnerStoreID =?",
                        new String[]{"1"}, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        storeId = cursor.getLong(0);
                    }
                    cursor.close();
                }

                if (storeId != 0) {
                    paymentWalletId = storeId;
                }

                boolean success = VivaAppManager.getInstance(hostContext)
                        .donate(paymentWalletId,
                                selectedCurrency.CampaignId,
                                xml,
                                "",
                                contactData,
                                -1,
                                isPublic,
                                transactionHolder,
                                referenceHolder,
                                amountHolder,
                                errorHolder);

                // The transaction, reference and amount holders are filled by donate
                // and read in ResultTask.
                activity.runOnUiThread(new ResultTask(this, success));

            } catch (Exception e) {
                // Every exception, the gateway one above included, ends in the same generic toast;
                // the exception text is not shown.
                activity.runOnUiThread(new ErrorTask(this));
                e.getMessage();
            }
        }

        /**
         * Runs on the UI thread after donate returns. On success the card method goes on to the
         * online payment screen with the holders' values, and the other methods open the report
         * for the transaction and close this screen. On failure errorHolder's detail is shown in a
         * dialog.
         */
        private class ResultTask implements Runnable {

            private final PaymentTask task;
            private final boolean success;

            public ResultTask(PaymentTask task, boolean success) {
                this.task = task;
                this.success = success;
            }

            @Override
            public void run() {
                if (processingDialog != null && processingDialog.isShowing()) {
                    processingDialog.dismiss();
                }
                if (success) {
                    // 2 is the code PaymentType gives CreditCard.
                    if (task.method.Id == 2) {
                        startOnlinePayment(transactionHolder.getText(), referenceHolder.getText(), amountHolder.getDecimal(), task.activity.selectedCurrency.CurrencyId);
                    } else {
                        Intent mIntent = new Intent(hostContext, NGODonationReportDetailsActivity.class);
                        mIntent.putExtra("TransNB", transactionHolder.getText());
                        startActivity(mIntent);
                        finish();
                    }
                } else {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(hostContext);
                    builder.setTitle(R.string.error);
                    builder.setMessage(errorHolder.getDetail());
                    builder.setPositiveButton(R.string.ok, null);
                    builder.show();
                }
            }
        }

        /**
         * Only dismisses the dialog and shows a generic toast; the form keeps its values, so the
         * user can press donate again.
         */
        private class ErrorTask implements Runnable {

            private final PaymentTask task;

            public ErrorTask(PaymentTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                if (processingDialog != null && processingDialog.isShowing()) {
                    processingDialog.dismiss();
                }
                Toast.makeText(hostContext, R.string.error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens the processing dialog on the calling UI thread before the worker starts; PaymentTask's
     * result tasks dismiss it.
     */
    public void processPayment(PaymentMethod selectedPaymentMethod) {

        processingDialog = ProgressDialog.show(hostContext, null, getString(R.string.processing), true, false);
        Thread thread = new Thread(new PaymentTask(this, selectedPaymentMethod));
        thread.start();
    }


    /**
     * Physical-items counterpart of PaymentTask. It builds the same optional contact JSON and
     * wallet id, serializes physicalItems as the payload and calls donateItems on a worker thread,
     * then reports back on the UI thread.
     */
    public void processDonation() {

        processingDialog = ProgressDialog.show(hostContext, null, getString(R.string.processing), true, false);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    String contactData = "";
                    Gson gson = new Gson();
                    String isPublic = privateCheckBox.isChecked() ? "F" : "T";

                    if (!TextUtils.isEmpty(addressInput.getText())) {

                        String data = addressInput.getText().toString().trim();
                        ContactInfo contactInfo = new ContactInfo();
                        contactInfo.avatarUrl = data;
                        contactInfo.name = AppPreferences.getUserName(hostContext);
                        contactInfo.email = AppPreferences.getUserEmail(hostContext);
                        contactInfo.level = AppPreferences.getEnvironmentId(hostContext);
                        contactData = gson.toJson(contactInfo);
                    }

                    long paymentWalletId = AppPreferences.getDefaultWalletId(hostContext);

                    long storeId = 0;
                    Cursor cursor = NGODonationActivity.this.getContentResolver().query(WalletsContentProvider.contentUri,
                            new String[]{"_id"},
                            "OwnerStoreID =?",
                            new String[]{"1"}, null);

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            storeId = cursor.getLong(0);
                        }
                        cursor.close();
                    }

                    if (storeId != 0) {

                        paymentWalletId = storeId;
                    }

                    // Despite the variable name, the payload is Gson JSON of the item list, not
                    // buildPaymentXml output.
                    String xml = gson.toJson(physicalItems);

                    boolean success = VivaAppManager.getInstance(hostContext)
                            .donateItems("MK-001",
                                    paymentWalletId,
                                    selectedCurrency.CampaignId,
                                    "",
                                    -1,
                                    contactData,
                                    xml,
                                    isPublic,
                                    transactionHolder,
                                    errorHolder);

                    // success is effectively final, which lets this UI runnable capture it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (processingDialog != null && processingDialog.isShowing()) {
                                processingDialog.dismiss();
                            }
                            if (success) {

                                Intent mIntent = new Intent(hostContext, NGODonationReportDetailsActivity.class);
                                mIntent.putExtra("TransNB", transactionHolder.getText());
                                startActivity(mIntent);
                                finish();
                            } else {
                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(hostContext);
                                builder.setTitle(R.string.error);
                                builder.setMessage(errorHolder.getDetail());
                                builder.setPositiveButton(R.string.ok, null);
                                builder.show();
                            }
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (processingDialog != null && processingDialog.isShowing()) {
                                processingDialog.dismiss();
                            }
                            Toast.makeText(hostContext, R.string.error, Toast.LENGTH_LONG).show();
                        }
                    });
                    e.getMessage();
                }
            }
        });
        thread.start();
    }

    /**
     * Passes the transaction and reference from donate, the gateway chosen in PaymentTask and the
     * amount to OnlinePaymentActivity with request code 135; onActivityResult handles the outcome.
     */
    public final void startOnlinePayment(String transNb, String refPayment, double amount, long currencyId) {

        long accountId = VivaRepository.getInstance(hostContext).getStoredAccount("VIVA");

        Intent mIntent = new Intent(hostContext, OnlinePaymentActivity.class);
        mIntent.putExtra("TransactionID", transNb);
        mIntent.putExtra("RefPaymentID", refPayment);
        mIntent.putExtra("acc", accountId);
        mIntent.putExtra("Title", "Credit Card");
        mIntent.putExtra("paymentMethod", "PayRequest");

        // The environment key depends only on whether the stored environment id equals 117.
        if (AppPreferences.getEnvironmentId(hostContext) == 117) {
            mIntent.putExtra("EnvironmentKey", "VIVA");
        } else {
            mIntent.putExtra("EnvironmentKey", "EMall");
        }

        mIntent.putExtra("PaymentGateway", paymentGateway);
        mIntent.putExtra("Amount", amount);

        // A positive currencyId is used as it is; otherwise the fallback depends on
        // PartnersCategoriesActivity.countryId. For example, currencyId 0 with countryId 117 sends
        // "220", and with any other country it sends "180".
        long notificationCurrencyId = (currencyId > 0 ? currencyId : (PartnersCategoriesActivity.countryId == 117 ? 220 : 180));
        mIntent.putExtra("Currency", String.valueOf(notificationCurrencyId));
        startActivityForResult(mIntent, 135);
    }

    /**
     * OK results act on request codes 1, 110, 135 and 3. Among other results only 135 is handled,
     * with an error dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    finish();
                    break;
                // Reruns the whole payment task with the method selected now, so a changed spinner
                // choice changes what gets paid.
                case 110:
                    processPayment(selectedPaymentMethod);
                    break;
                case 135:
                    // transactionHolder still holds the number donate produced before the online
                    // payment started.
                    Intent mIntent = new Intent(hostContext, NGODonationReportDetailsActivity.class);
                    mIntent.putExtra("TransNB", transactionHolder.getText());
                    startActivity(mIntent);
                    finish();
                    break;
                case 3:
                    // data has to be non-null here; TextUtils.join uses each item's toString for
                    // the details text.
                    physicalItems = data.getParcelableArrayListExtra("CampaignItems");
                    itemsDetailsView.setText(TextUtils.join(",", physicalItems));
                    itemsDetailsView.setVisibility(View.VISIBLE);
                    clearItemsImage.setVisibility(View.VISIBLE);
                    focusDonationInput();
                    break;
            }
        } else {

            if (requestCode == 135) {
                // Falls back to payment_canceled when no intent or no message comes back.
                String msg = data != null ? data.getStringExtra("message") : "";
                msg = TextUtils.isEmpty(msg) ? getString(R.string.payment_canceled) : msg;
                androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(hostContext);
                alertDialogBuilder.setTitle(R.string.error);
                alertDialogBuilder.setMessage(msg);
                alertDialogBuilder.setPositiveButton(R.string.ok, null);
                alertDialogBuilder.show();
            }
        }
    }

}
