/*
 * Screen for creating, editing or previewing a money-transfer submission. onCreate picks the mode
 * from the intent extras and binds the form, then either starts an empty form or fetches the saved
 * submission through loadSubmissionInfo and populateForm. Country, currency, bank and escrow
 * pickers launch SelectionActivity, fetching their lists over Retrofit first when nothing is
 * cached. onActivityResult stores each choice as a tag on its TextView, and those tags drive
 * visibility, fees and validation. Saving runs validateForm, copies the form into the reused
 * submission object in submitOffer and posts it in saveSubmission, whose success rebuilds
 * submissionInfo so later change checks compare against what was just saved.
 */
package com.quadatro.viva.activities.services;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.SelectionActivity;
import com.quadatro.viva.customcontrols.TextInputAutoCompleteTextView;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.CountryFlags;
import com.quadatro.viva.model.MoneyTransferSolution;
import com.quadatro.viva.objects.NamedOption;
import com.quadatro.viva.objects.SelectionType;

import app.base.BaseActivity;
import app.media.DebouncedClickListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Most of the activity's state lives in view tags. A selector TextView holds a NamedOption, or an
 * API date string for the due date, or a NamedOption list for tolerance currencies. A null tag
 * means nothing is chosen yet, and that is what validateForm, isFormEmpty and the fee methods
 * test.
 */
public class TransferSolutionUpsertOfferActivity extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to route
     * each SelectionActivity result to the field it fills. The country codes are also handed
     * through loadCountries, so the picker that opens after loading is the one the user tapped.
     */
    private static final int REQUEST_SELECTION_COUNTRY_FROM = 1;
    private static final int REQUEST_SELECTION_COUNTRY_TO = 2;
    private static final int REQUEST_SELECTION_CURRENCY = 3;
    private static final int REQUEST_SELECTION_TOLERANCE_CURRENCY = 4;
    private static final int REQUEST_SELECTION_BANK = 5;
    private static final int REQUEST_SELECTION_ESCROW_BANK = 6;

    /**
     * Screen modes: ADD when no submission id arrives, EDIT when one does, PREVIEW when it does
     * and extraHasChildren is true. PREVIEW hides the save bar and skips the discard prompt on
     * back. ADD switches to EDIT after the first successful save.
     */
    private static final int MODE_ADD = 1;
    private static final int MODE_EDIT = 2;
    private static final int MODE_PREVIEW = 3;

    /**
     * Receiver IBAN rule: two letters followed by at least one letter or digit. "AB12" passes,
     * while "1AB2" and "AB" fail.
     */
    private static final String DOMESTIC_IBAN_REGEX = "^[a-zA-Z]{2}[a-zA-Z0-9]+$";
    /**
     * Bank account numbers must be one or more ASCII letters or digits with no spaces or dashes,
     * e.g. "12AB34" passes and "12-34" fails.
     */
    private static final String ALPHANUMERIC_REGEX = "^[a-zA-Z0-9]+$";
    /**
     * SWIFT must be exactly 8 alphanumerics, or 8 plus 3 more (11 in total); 9 or 10 characters
     * fail. validateForm uses the trimmed length to choose between the alphanumeric error message
     * and the 8-or-11 message.
     */
    private static final String SWIFT_REGEX = "^[a-zA-Z0-9]{8}([a-zA-Z0-9]{3})?$";

    /**
     * Milliseconds taken off the current time for the date picker's minimum date, so the minimum
     * sits just before now and today stays selectable when the dialog is built.
     */
    private static final long MIN_DUE_DATE_DELAY = 1000L;
    /**
     * Days added to the minimum date to get the picker's maximum: 29 days is 29 × 86,400,000 =
     * 2,505,600,000 ms past the minimum.
     */
    private static final int MAX_DUE_DATE_RANGE = 29;
    /**
     * Upper limit for the amount and the tolerance amount, 10,000,000,000,000 (1e13). A parsed
     * value strictly above it fails validation; a value equal to it passes.
     */
    private static final double MAX_AMOUNT = 1e13;

    /**
     * Sent as selection_mode to SelectionActivity, only by the tolerance currency picker, whose
     * result comes back as a list rather than one option.
     */
    private static final int SELECTION_MODE_MULTIPLE = 2;

    /**
     * Country id that marks a domestic transfer. isDomesticTransfer compares the origin's id to
     * it, and onActivityResult fills or clears the opposite country with the country looked up by
     * this id.
     */
    private static final int DEFAULT_COUNTRY_ID = 117;

    /**
     * Both refer to this activity; they are used inside the anonymous listeners and Retrofit
     * callbacks.
     */
    public Activity activity;
    public Context context;

    /**
     * Holds MODE_ADD, MODE_EDIT or MODE_PREVIEW. Set in onCreate and changed afterwards only when
     * an added submission is saved.
     */
    public int mode;
    /**
     * Server id of the submission being edited. It is empty in ADD until saveSubmission stores the
     * id returned by the first save, and it is passed to the documents screen.
     */
    public String submissionId;
    /**
     * Country looked up by DEFAULT_COUNTRY_ID, set only once the country cache is non-empty.
     * buildCountryOption reads it, so its callers check it for null first.
     */
    public MoneyTransferSolution.Country country;
    /**
     * Chosen currency. Its abbreviation is appended to formatted amounts and handed to
     * parseDoubleCleaned when amounts are read back. It is null until a currency is picked or
     * populateForm rebuilds it.
     */
    public MoneyTransferSolution.Currency currency;
    /**
     * Fee percentages used by updateFeesSection and updateFeesDisplay. Taken from VivaAppManager
     * at start, from the saved escrow account when editing, or from the first escrow account when
     * that list loads. It may be null, in which case the policy rows keep whatever text they had.
     */
    public MoneyTransferSolution.FeesPolicy feesPolicy;
    /**
     * Escrow account currently matched to escrowBankText's tag; it supplies the bank fee percent
     * and the detail texts. updateEscrowAccountSelection clears it when the tag no longer matches
     * it.
     */
    public MoneyTransferSolution.EscrowAccount escrowAccount;
    /**
     * Saved state of the submission, which hasUnsavedChanges compares the form against. It is
     * loaded in EDIT and PREVIEW and rebuilt from the form after each successful save. It stays
     * null in ADD before the first save, and the methods that read it are reached only outside
     * ADD.
     */
    public MoneyTransferSolution.SubmissionInfo submissionInfo;
    /**
     * Request body built in submitOffer. It is created once in onCreate and refilled before each
     * save, and its values are copied into submissionInfo after a successful response.
     */
    public MoneyTransferSolution.Submission submission;
    /**
     * Tolerance currencies as last saved, as a NamedOption list, or null when there are none.
     * isToleranceCurrenciesChanged compares the tag of toleranceCurrenciesText against it.
     */
    public ArrayList toleranceCurrencies;
    /**
     * Banks of the destination country for the receiving-bank picker. Null means not fetched yet,
     * so a tap loads them; an empty list means the fetch returned none, so a tap shows the no-data
     * toast. clearBankSelection resets it to null.
     */
    public ArrayList banks;
    /**
     * Escrow account list, with the same null and empty meanings as banks; null makes a tap call
     * loadEscrowAccounts.
     */
    public ArrayList escrowAccounts;
    /**
     * Origin-country banks backing the sender bank autocomplete. Null means there is no usable
     * result; a zero-length array means the fetch succeeded with no banks.
     */
    public MoneyTransferSolution.Bank[] bankArray;
    /**
     * Pending or last request for origin banks. refreshBankList cancels it before starting
     * another, and it is not reset when the request completes. As a result the focus and text
     * watchers start a fetch only after refreshBankList returned early and left it null.
     */
    public Call bankCall;

    /**
     * The due date view shows text in displayDateFormat, while its tag holds the apiDateFormat
     * string that is sent to the server and compared by hasUnsavedChanges.
     */
    public SimpleDateFormat displayDateFormat = CountryFlags.slashDateFormat;
    public SimpleDateFormat apiDateFormat = CountryFlags.isoDateFormat;
    /**
     * Holds the last picked due date; the date picker opens on it and onDateSet writes into it.
     */
    public Calendar calendar = Calendar.getInstance();

    public ScrollView mainScrollView;
    public LinearLayout countriesLayout;
    public LinearLayout escrowBankLayout;
    public LinearLayout amountAndFeesLayout;
    public LinearLayout senderInfoLayout;
    public LinearLayout recipientInfoLayout;
    public LinearLayout recipientBankLayout;

    // Country from
    public TextView fromCountryTitle;
    public TextView fromCountryText;

    // Country to
    public TextView toCountryTitle;
    public TextView toCountryText;

    // Currency
    public TextView currencyTitle;
    public TextView currencyText;

    /**
     * Receiving-bank fields. setRequiredFieldsVisibility hides the bank title and picker and the
     * account name, number, address, SWIFT and IBAN layouts until a destination country is chosen.
     */
    public TextView bankTitle;
    public TextView bankText;
    public TextInputLayout bankAccountNameLayout;
    public TextInputEditText bankAccountNameInput;
    public TextInputLayout bankAccountNbLayout;
    public TextInputEditText bankAccountNbInput;
    public TextInputLayout bankAddressLayout;
    public TextInputEditText bankAddressInput;
    public TextInputLayout swiftLayout;
    public TextInputEditText swiftInput;
    public TextInputLayout ibanLayout;
    public TextInputEditText ibanInput;

    // Amount
    public TextInputLayout amountLayout;
    public TextInputEditText amountInput;

    // Due Date
    public TextView dueDateTitle;
    public TextView dueDateText;

    public TextInputLayout transferReasonLayout;
    public TextInputEditText transferReasonInput;

    // Escrow Account
    public TextView escrowBankText;
    /**
     * Toggles escrowAccLayout, which holds the escrow details. It starts hidden and is shown by
     * populateForm for domestic edits, by updateEscrowAccountSelection on a match, and after an
     * escrow pick.
     */
    public ImageView escrowExpandIcon;
    public LinearLayout escrowAccLayout;
    public TextView escrowBankAddressText;
    public TextView escrowAccNameText;
    public TextView escrowAccNbText;
    public TextView escrowSwiftText;
    public TextView escrowIbanText;

    /**
     * Fee breakdown views. feesBankLayout holds the escrow bank fee row, shown only for domestic
     * transfers with an escrow account. The two amount texts show the totals from buildAmountText.
     */
    public LinearLayout escrowFeesPolicyLayout;
    public LinearLayout feesBankLayout;
    public TextView feesBankText;
    public TextView feesSystemText;
    public TextView feesIncentiveText;
    public TextView amountToPayText;
    public TextView amountToReceiveText;
    public TextView feesPolicyText;

    // Reference
    public LinearLayout referenceLayout;
    public TextView referenceTypeText;
    public TextInputEditText referenceNbInput;

    /**
     * Sender bank section: an autocomplete for the bank name backed by bankArray, followed by a
     * contact name and e-mail that validateForm requires.
     */
    public LinearLayout senderBankContactLayout;
    public TextInputLayout senderBankLayout;
    public TextInputAutoCompleteTextView senderBankInput;
    public TextInputLayout senderBankContactNameLayout;
    public TextInputEditText senderBankContactNameInput;
    public TextInputLayout senderBankContactEmailLayout;
    public TextInputEditText senderBankContactEmailInput;

    public LinearLayout recipientContactLayout;
    public TextInputLayout recipientContactNameLayout;
    public TextInputEditText recipientContactNameInput;
    public TextInputLayout recipientContactEmailLayout;
    public TextInputEditText recipientContactEmailInput;
    public TextInputLayout recipientContactMobileLayout;
    public TextInputEditText recipientContactMobileInput;
    public TextInputLayout recipientAddressLayout;
    public TextInputEditText recipientAddressInput;

    // Tolerance
    public LinearLayout toleranceLayout;
    public TextView toleranceTitle;
    public TextView toleranceCurrenciesText;
    public TextInputLayout toleranceAmountLayout;
    public TextInputEditText toleranceAmountInput;
    public TextInputLayout toleranceDaysLayout;
    public TextInputEditText toleranceDaysInput;

    /**
     * Container of the save button; hidden in PREVIEW by onCreate and in read-only edits by
     * updateFieldsEnabled.
     */
    public FrameLayout bottomLayout;
    public AppCompatButton saveButton;

    /**
     * Selector views whose tags hold the choices. isFormEmpty checks their tags, and
     * updateFieldsEnabled enables or disables them as a group.
     */
    public TextView[] clickableViews;
    /**
     * Every text input. Each one gets the shared focus listener in setupListeners, and isFormEmpty
     * and updateFieldsEnabled iterate over them.
     */
    public EditText[] editTexts;

//region ClickListeners

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the screen in a fixed order: mode from the intent, toolbar title, view binding,
        // the view arrays, listeners, then either an empty ADD form or the asynchronous load of
        // the saved submission. Views must be bound before the arrays and listeners are built,
        // because both dereference them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_solution_upsert_offer);
        this.activity = this;
        this.context = this;

        // The caller passes the id of an existing submission under this key.
        submissionId = getIntent().getStringExtra("extraSubmissionId");
        // TextUtils.isEmpty treats both a missing extra (null) and an empty string as no
        // submission, which gives ADD.
        mode = TextUtils.isEmpty(submissionId) ? MODE_ADD : MODE_EDIT;

        if (mode == MODE_EDIT) {
            // An existing submission opened with extraHasChildren true becomes a read-only
            // PREVIEW; the flag defaults to false when absent.
            boolean hasChildren = getIntent().getBooleanExtra("extraHasChildren", false);
            if (hasChildren) {
                mode = MODE_PREVIEW;
            }
        }

        //setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AppUtils.boldToolbarTitle(toolbar, activity);

        // The title is set only when an action bar exists. updateFieldsEnabled may later replace
        // it with the preview title for read-only edits.
        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            int title;
            if (mode == MODE_ADD) {
                title = R.string.toolbar_title_add_submission;
            } else if (mode == MODE_PREVIEW) {
                title = R.string.preview;
            } else {
                title = R.string.toolbar_title_edit_submission;
            }
            getSupportActionBar().setTitle(title);
        }

        countriesLayout = findViewById(R.id.layoutCountries);
        escrowBankLayout = findViewById(R.id.layoutEscrowBank);
        amountAndFeesLayout = findViewById(R.id.layoutAmountAndFees);
        senderInfoLayout = findViewById(R.id.layoutSenderInformation);
        recipientInfoLayout = findViewById(R.id.layoutRecipientInformation);
        recipientBankLayout = findViewById(R.id.layoutRecipientBank);

        mainScrollView = findViewById(R.id.mainScrollView);
        fromCountryTitle = findViewById(R.id.titleFromCountry);
        fromCountryText = findViewById(R.id.txtFromCountry);
        toCountryTitle = findViewById(R.id.titleToCountry);
        toCountryText = findViewById(R.id.txtToCountry);
        currencyTitle = findViewById(R.id.titleCurrency);
        currencyText = findViewById(R.id.txtCurrency);
        bankTitle = findViewById(R.id.titleBank);
        bankText = findViewById(R.id.txtBank);
        bankAccountNameLayout = findViewById(R.id.tilBankAccountName);
        bankAccountNameInput = findViewById(R.id.tieBankAccountName);
        bankAccountNbLayout = findViewById(R.id.tilBankAccountNb);
        bankAccountNbInput = findViewById(R.id.tieBankAccountNb);
        bankAddressLayout = findViewById(R.id.tilBankAddress);
        bankAddressInput = findViewById(R.id.tieBankAddress);
        swiftLayout = findViewById(R.id.tilSwift);
        swiftInput = findViewById(R.id.tieSwift);
        ibanLayout = findViewById(R.id.tilIban);
        ibanInput = findViewById(R.id.tieIban);
        amountLayout = findViewById(R.id.tilAmount);
        amountInput = findViewById(R.id.tieAmount);
        dueDateTitle = findViewById(R.id.titleDueDate);
        dueDateText = findViewById(R.id.txtDueDate);
        transferReasonLayout = findViewById(R.id.tilTransReason);
        transferReasonInput = findViewById(R.id.tieTransReason);
        escrowBankText = findViewById(R.id.txtEscrowBank);
        escrowExpandIcon = findViewById(R.id.imgShowEscrowAccountDetails);
        escrowAccLayout = findViewById(R.id.layoutEscrowAcc);
        escrowBankAddressText = findViewById(R.id.tvEscrowBankAddress);
        escrowAccNameText = findViewById(R.id.tvEscrowAccName);
        escrowAccNbText = findViewById(R.id.tvEscrowAccNb);
        escrowSwiftText = findViewById(R.id.tvEscrowSwift);
        escrowIbanText = findViewById(R.id.tvEscrowIban);
        escrowFeesPolicyLayout = findViewById(R.id.layoutEscrowFeesPolicy);
        feesBankLayout = findViewById(R.id.layoutFeesBank);
        feesBankText = findViewById(R.id.tvFeesBank);
        feesSystemText = findViewById(R.id.tvFeesSystem);
        feesIncentiveText = findViewById(R.id.tvFeesIncentive);
        amountToPayText = findViewById(R.id.tvAmountToPay);
        amountToReceiveText = findViewById(R.id.tvAmountToReceive);
        feesPolicyText = findViewById(R.id.tvFeesPolicy);
        referenceLayout = findViewById(R.id.layoutReference);
        referenceTypeText = findViewById(R.id.txtRefType);
        referenceNbInput = findViewById(R.id.tieRefNb);
        senderBankContactLayout = findViewById(R.id.layoutSenderBankContact);
        senderBankLayout = findViewById(R.id.tilSenderBank);
        senderBankInput = findViewById(R.id.tiaSenderBank);
        senderBankContactNameLayout = findViewById(R.id.tilSbcName);
        senderBankContactNameInput = findViewById(R.id.tieSbcName);
        senderBankContactEmailLayout = findViewById(R.id.tilSbcEmail);
        senderBankContactEmailInput = findViewById(R.id.tieSbcEmail);
        recipientContactLayout = findViewById(R.id.layoutRecipientContact);
        recipientContactNameLayout = findViewById(R.id.tilRcName);
        recipientContactNameInput = findViewById(R.id.tieRcName);
        recipientContactEmailLayout = findViewById(R.id.tilRcEmail);
        recipientContactEmailInput = findViewById(R.id.tieRcEmail);
        recipientContactMobileLayout = findViewById(R.id.tilRcMobile);
        recipientContactMobileInput = findViewById(R.id.tieRcMobile);
        recipientAddressLayout = findViewById(R.id.tilRcAddress);
        recipientAddressInput = findViewById(R.id.tieRcAddress);
        toleranceLayout = findViewById(R.id.layoutTolerance);
        toleranceTitle = findViewById(R.id.titleToleranceCurrencies);
        toleranceCurrenciesText = findViewById(R.id.txtToleranceCurrencies);
        toleranceAmountLayout = findViewById(R.id.tilToleranceAmount);
        toleranceAmountInput = findViewById(R.id.tieToleranceAmount);
        toleranceDaysLayout = findViewById(R.id.tilToleranceDays);
        toleranceDaysInput = findViewById(R.id.tieToleranceDays);
        bottomLayout = findViewById(R.id.layoutBottom);
        saveButton = findViewById(R.id.btnSave);

        // Without the save bar, a preview never reaches validateForm or submitOffer.
        if (mode == MODE_PREVIEW) {
            bottomLayout.setVisibility(View.GONE);
        }

        // Escrow details start collapsed, with no expand icon and no bank fee row; they appear
        // only once an escrow account is known.
        escrowAccLayout.setVisibility(View.GONE);
        escrowExpandIcon.setVisibility(View.GONE);
        feesBankLayout.setVisibility(View.GONE);

        // Membership in this array matters rather than order: these are the views enabled,
        // disabled and checked for a tag as a group.
        clickableViews = new TextView[]{
            fromCountryText, toCountryText, currencyText, toleranceCurrenciesText, dueDateText, bankText, escrowBankText,
            referenceTypeText
        };

        editTexts = new EditText[]{
            bankAccountNameInput, bankAccountNbInput, bankAddressInput, swiftInput, ibanInput, amountInput,
            transferReasonInput, senderBankInput, senderBankContactNameInput, senderBankContactEmailInput,
            recipientContactNameInput, recipientContactEmailInput, recipientContactMobileInput, recipientAddressInput,
            toleranceAmountInput, toleranceDaysInput, referenceNbInput
        };

        // The default country is resolved only when the country cache already has entries.
        // Otherwise it stays null until loadCountries fills the cache, and onActivityResult skips
        // filling in the opposite country meanwhile.
        if (!AppUtils.isEmptyList(VivaAppManager.getCountries())) {
            country = VivaAppManager.findCountryById(DEFAULT_COUNTRY_ID);
        }

        // Listeners are attached before any text is set, so text that populateForm writes later
        // already passes through the amount watcher and updates the fee totals.
        setupListeners();

        // A fresh request body and the cached fees policy. In EDIT the policy is replaced by the
        // saved escrow account's policy once loadSubmissionInfo returns.
        submission = new MoneyTransferSolution.Submission();
        feesPolicy = VivaAppManager.getFeesPolicy();

        if (mode == MODE_ADD) {

            // In ADD the bank fields wait for a destination country and the amount fields wait for
            // a currency; onActivityResult makes them visible.
            setRequiredFieldsVisibility(false);
            amountLayout.setVisibility(View.GONE);
            toleranceAmountInput.setVisibility(View.GONE);

            // With no country chosen yet, the fee rows reset to zero and both totals show zero.
            updateSenderSectionVisibility();
            updateEscrowSectionVisibility();
            updateFeesSection();
            updateFeesDisplay();

            // Only the origin country title is made focusable and then focused, so focus starts
            // there rather than on a text field.
            updateFocusableViews(fromCountryTitle);
            fromCountryTitle.requestFocus();

        } else {
            // EDIT and PREVIEW fill the form from the server; the fields stay empty until the
            // response arrives.
            loadSubmissionInfo();
        }
    }

    /**
     * Attaches every click, focus and text listener. The selector clicks share one pattern: fetch
     * the list when its cache is null, otherwise open SelectionActivity, then make the tapped view
     * the only focusable selector and focus it.
     */
    private void setupListeners() {
        fromCountryText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // getCountries() returning null means the list was never fetched. After an empty
                // response, loadCountries caches an empty list, so later taps go straight to
                // showCountrySelection, which shows the no-data toast instead of calling the
                // server again.
                if (VivaAppManager.getCountries() == null) {
                    loadCountries(REQUEST_SELECTION_COUNTRY_FROM);
                } else {
                    showCountrySelection(REQUEST_SELECTION_COUNTRY_FROM);
                }
                // Moving focus to the tapped selector takes it off any text input, so that field's
                // blur handling (amount formatting, leading-zero removal) runs.
                updateFocusableViews(v);
                v.requestFocus();
            }
        });

        toCountryText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (VivaAppManager.getCountries() == null) {
                    loadCountries(REQUEST_SELECTION_COUNTRY_TO);
                } else {
                    showCountrySelection(REQUEST_SELECTION_COUNTRY_TO);
                }

                updateFocusableViews(v);
                v.requestFocus();
            }
        });

        currencyText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Both currency selectors share one cache; the request code tells loadCurrencies
                // which picker to open once the list arrives.
                if (VivaAppManager.getCurrencies() == null) {
                    loadCurrencies(REQUEST_SELECTION_CURRENCY);
                } else {
                    openCurrencySelection();
                }
                updateFocusableViews(v);
                v.requestFocus();
            }
        });

        toleranceCurrenciesText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (VivaAppManager.getCurrencies() == null) {
                    loadCurrencies(REQUEST_SELECTION_TOLERANCE_CURRENCY);
                } else {
                    openToleranceCurrencySelection();
                }
                updateFocusableViews(v);
                v.requestFocus();
            }
        });

        // DatePicker months are zero-based like Calendar's, so the month is copied straight into
        // the calendar. The visible text uses the display format, while the tag holds the API
        // string that submitOffer sends.
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                dueDateText.setText(displayDateFormat.format(calendar.getTime()));
                dueDateText.setTag(apiDateFormat.format(calendar.getTime()));

                // Clears the empty-field error that validateForm may have set through isTagEmpty.
                dueDateText.setError(null);
            }
        };

        dueDateText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                DatePickerDialog datePickerDialog =
                    new DatePickerDialog(context,
                        dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                // The picker runs from now minus MIN_DUE_DATE_DELAY to that minimum plus
                // MAX_DUE_DATE_RANGE days, so only today through 29 days later can be picked.
                long minDate = System.currentTimeMillis() - MIN_DUE_DATE_DELAY;
                datePickerDialog.getDatePicker()
                    .setMinDate(minDate);

                long maxDate = minDate + TimeUnit.DAYS.toMillis(MAX_DUE_DATE_RANGE);
                datePickerDialog.getDatePicker()
                    .setMaxDate(maxDate);

                datePickerDialog.show();

                updateFocusableViews(v);
                v.requestFocus();
            }
        });

        bankText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The destination country decides which banks are fetched, so without one the tap
                // does nothing.
                if (toCountryText.getTag() == null) {
                    return;
                }

                // clearBankSelection nulls banks after country changes, so the next tap fetches
                // banks for the current destination.
                if (banks == null) {
                    loadBanksThenSelect();
                } else {
                    openBankSelection();
                }
                updateFocusableViews(v);
                v.requestFocus();
            }
        });

        escrowBankText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {

                // escrowAccounts is never cleared, so the list is fetched at most once per screen
                // on success and then reused.
                if (escrowAccounts == null) {
                    loadEscrowAccounts();
                } else {
                    openEscrowAccountSelection();
                }
                updateFocusableViews(v);
                v.requestFocus();
            }
        });

        // updateFocusableViews(null) turns focusability off for every selector view, leaving only
        // the text fields able to hold focus.
        View.OnFocusChangeListener fieldFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    updateFocusableViews(null);
                }
            }
        };

        // A view keeps a single focus listener, so the listeners set below for the amount,
        // tolerance amount, sender bank and tolerance days fields replace this one. Each of them
        // calls updateFocusableViews(null) itself to keep the same effect. This loop must stay
        // before them, or it would overwrite them.
        for (EditText editText : editTexts) {
            editText.setOnFocusChangeListener(fieldFocusListener);
        }

        // Every edit of the amount refreshes the pay and receive totals. This includes the setText
        // calls made by the focus handler, by populateForm and by a currency change.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateFeesDisplay();
            }
        });

        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    updateFocusableViews(null);
                }

                // The ternary resolves to amountInput here, since this listener is attached only
                // to that field.
                TextInputEditText amountInputRef = (v.getId() == amountInput.getId()) ? amountInput
                                                                                      : toleranceAmountInput;

                MoneyTransferSolution.Currency selectedCurrency = currency;
                // Nothing happens while the field is empty, so an empty amount is neither
                // formatted nor stripped.
                if (!TextUtils.isEmpty(amountInputRef.getText())) {
                    String separator = " ";
                    String currencyAbreviation = selectedCurrency != null ? selectedCurrency.getCurrencyAbreviation()
                                                                          : "";
                    String newValueText;

                    // On blur the typed number is parsed with the currency abbreviation, formatted
                    // to two decimals and suffixed with a space and the abbreviation. populateForm
                    // writes saved amounts in the same form.
                    if (!hasFocus) {
                        double newValue = AppUtils.parseDoubleCleaned(amountInputRef.getText().toString(), true,
                            currencyAbreviation);
                        newValueText = String.valueOf(newValue);
                        newValueText = AppUtils.formatNumber(newValueText, 2, true, true);

                        if (!TextUtils.isEmpty(currencyAbreviation)) {
                            newValueText = newValueText + separator + currencyAbreviation;
                        }
                        amountInputRef.setText(newValueText);

                        if (v.getId() == amountInput.getId()) {
                            updateFeesDisplay();
                        }
                    }
                    else {
                        // On focus the formatting is undone for editing by removing commas, spaces
                        // and the abbreviation, e.g. "1,234.50 USD" becomes "1234.50 USD", then
                        // "1234.50USD", then "1234.50".
                        newValueText = amountInputRef.getText().toString();
                        newValueText = newValueText.replace(",", "")
                            .replace(" ", "")
                            .replace(currencyAbreviation, "");
                        amountInputRef.setText(newValueText);
                    }
                }
            }
        });

        // Same formatting as the amount field, but for the tolerance amount, which uses the same
        // currency abbreviation. The fee refresh branch is skipped because the view is never
        // amountInput.
        toleranceAmountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    updateFocusableViews(null);
                }

                TextInputEditText amountInputRef = (v.getId() == amountInput.getId()) ? amountInput
                                                                                      : toleranceAmountInput;

                MoneyTransferSolution.Currency selectedCurrency = currency;
                if (!TextUtils.isEmpty(amountInputRef.getText())) {
                    String separator = " ";
                    String currencyAbreviation = selectedCurrency != null ? selectedCurrency.getCurrencyAbreviation()
                                                                          : "";
                    String newValueText;

                    if (!hasFocus) {
                        double newValue = AppUtils.parseDoubleCleaned(amountInputRef.getText().toString(), true,
                            currencyAbreviation);
                        newValueText = String.valueOf(newValue);
                        newValueText = AppUtils.formatNumber(newValueText, 2, true, true);

                        if (!TextUtils.isEmpty(currencyAbreviation)) {
                            newValueText = newValueText + separator + currencyAbreviation;
                        }
                        amountInputRef.setText(newValueText);

                        if (v.getId() == amountInput.getId()) {
                            updateFeesDisplay();
                        }
                    }
                    else {
                        newValueText = amountInputRef.getText().toString();
                        newValueText = newValueText.replace(",", "")
                            .replace(" ", "")
                            .replace(currencyAbreviation, "");
                        amountInputRef.setText(newValueText);
                    }
                }
            }
        });

        // On focus, the origin banks are fetched only when there is no array and no call object,
        // an origin country is set and the device is online.
        View.OnFocusChangeListener autoCompleteFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    updateFocusableViews(null);
                    if (bankArray == null && bankCall == null && fromCountryText.getTag() != null
                        && QuadatroApplication.getInstance()
                            .isNetConnected()) {
                        refreshBankList();
                    }
                }
            }
        };

        senderBankInput.setOnFocusChangeListener(autoCompleteFocusListener);

        senderBankInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Applies the same guard as the focus listener on every edit of the sender bank
                // name.
                if (bankArray == null && bankCall == null && fromCountryText.getTag() != null
                    && QuadatroApplication.getInstance()
                        .isNetConnected()) {
                    refreshBankList();
                }
            }
        });

        toleranceDaysInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (!hasFocus) {
                    String days = "";
                    if (toleranceDaysInput.getText() != null) {
                        days = toleranceDaysInput.getText().toString().trim();
                    }

                    // On blur, Integer.parseInt drops leading zeros, e.g. "0012" becomes "12".
                    // isToleranceDaysChanged normalizes the value the same way.
                    if (!TextUtils.isEmpty(days)) {
                        //remove leading zeros
                        toleranceDaysInput.setText(String.valueOf(Integer.parseInt(days)));
                    }
                } else {
                    updateFocusableViews(null);
                }
            }
        });

        // The form is validated first, and submitOffer runs only when validateForm returns true.
        // validateForm marks every failing field and focuses the first one.
        saveButton.setOnClickListener(new DebouncedClickListener(1000L) {
            @Override
            public void onSafeClick(View v) {
                if (validateForm()) {
                    submitOffer();
                }
            }
        });

        escrowExpandIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle works only once an escrow bank is chosen. It flips between expanded
                // and collapsed based on the details layout's current visibility.
                if (escrowBankText.getTag() != null) {
                    boolean expand = (escrowAccLayout.getVisibility() != View.VISIBLE);
                    setEscrowDetailsExpanded(expand);
                }
            }
        });
    }

//endregion ClickListeners

//region Static Methods

    public static ArrayList getCountryOptions() {
        // Maps the cached countries to NamedOption (id, name) for SelectionActivity; returns an
        // empty list when the cache is null or empty.
        ArrayList countries = VivaAppManager.getCountries();
        ArrayList options = new ArrayList<>();

        if (!AppUtils.isEmptyList(countries)) {
            for (MoneyTransferSolution.Country country : (ArrayList<MoneyTransferSolution.Country>) countries) {
                NamedOption option = new NamedOption(country.getCountryId(), country.getCountryName());
                options.add(option);
            }
        }
        return options;
    }

    public static ArrayList getCurrencyOptions() {
        ArrayList currencies = VivaAppManager.getCurrencies();
        return toCurrencyOptions(currencies);
    }

    /**
     * Also turns submissionInfo's tolerance currencies into the NamedOption form stored in tags.
     * The abbreviation becomes the subtitle, which the currency labels show in brackets.
     */
    public static ArrayList toCurrencyOptions(ArrayList currencies) {
        ArrayList options = new ArrayList<>();

        if (!AppUtils.isEmptyList(currencies)) {

            for (MoneyTransferSolution.Currency currency : (ArrayList<MoneyTransferSolution.Currency>) currencies) {
                NamedOption option = new NamedOption(currency.getCurrencyId(), currency.getCurrencyName(),
                    currency.getCurrencyAbreviation());
                options.add(option);
            }
        }
        return options;
    }

//endregion Static Methods

//region ToleranceCurrencies

    private void openToleranceCurrencySelection() {
        // Tolerance currencies reuse the currency cache; an empty cache shows the no-data toast
        // and opens nothing.
        ArrayList currencies = VivaAppManager.getCurrencies();
        if (AppUtils.isEmptyList(currencies)) {
            Toast.makeText(context, R.string.no_data_found, Toast.LENGTH_SHORT)
                .show();
            return;
        }

        ArrayList options = getCurrencyOptions();

        Intent intent = new Intent(context, SelectionActivity.class);
        intent.putParcelableArrayListExtra("selection_list", options);
        intent.putExtra("selection_type", SelectionType.CURRENCY.getCode());
        // Multiple-selection mode plus the current ids, so the picker can start with them marked;
        // selection_ids is null when nothing is chosen.
        intent.putExtra("selection_mode", SELECTION_MODE_MULTIPLE);
        intent.putExtra("selection_ids", getToleranceCurrencyIdArray());

        startActivityForResult(intent, REQUEST_SELECTION_TOLERANCE_CURRENCY);
    }

    private void updateToleranceCurrenciesText() {
        // A null tag and an empty list both clear the text.
        if (toleranceCurrenciesText.getTag() == null) {
            toleranceCurrenciesText.setText(null);
            return;
        }

        ArrayList options = (ArrayList) toleranceCurrenciesText.getTag();
        if (AppUtils.isEmptyList(options)) {
            toleranceCurrenciesText.setText(null);
        } else {
            // Each option becomes "Name (ABR), ", and the final two characters are cut, so two
            // options give "A (X), B (Y)".
            StringBuilder stringBuilder = new StringBuilder();
            for (NamedOption option : (ArrayList<NamedOption>) options) {
                stringBuilder.append(option.getName())
                    .append(" (")
                    .append(option.getSubtitle())
                    .append("), ");
            }

            String string = stringBuilder.toString();
            string = string.substring(0, string.length() - 2);
            toleranceCurrenciesText.setText(string);
        }
    }

    private ArrayList getToleranceCurrencyIds() {
        // Returns null when nothing has been picked, or an empty list when the picker returned an
        // empty selection. submitOffer puts the list straight into the request body.
        if (toleranceCurrenciesText.getTag() == null) {
            return null;
        }

        ArrayList ids = new ArrayList<>();
        for (NamedOption option : (ArrayList<NamedOption>) toleranceCurrenciesText.getTag()) {
            ids.add((int) option.getId());
        }
        return ids;
    }

    private long[] getToleranceCurrencyIdArray() {
        ArrayList ids = getToleranceCurrencyIds();
        // Returns null both when there is no tag and when the selection is empty, so the picker
        // receives no preselection.
        if (AppUtils.isEmptyList(ids)) {
            return null;
        }

        long[] idArray = new long[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            idArray[i] = (Integer) ids.get(i);
        }
        return idArray;
    }

//endregion ToleranceCurrencies

//region Api Methods

    public final void loadCountries(int requestCode) {

        // Without a connection only a toast is shown, and the picker does not open.
        if (!QuadatroApplication.getInstance()
            .isNetConnected()) {
            Toast.makeText(context, R.string.checkconnectionerror, Toast.LENGTH_SHORT)
                .show();
            return;
        }
        // Every callback branch dismisses the progress indicator before showing a toast or opening
        // a picker.
        showProgress();

        ApiClient.TransferSolutionService service = ApiClient.createDefaultRetrofit()
            .create(ApiClient.TransferSolutionService.class);
        Call call = service.getCountries();

        call.enqueue(
            new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    dismissProgress();
                    Toast.makeText(context, R.string.occured_error, Toast.LENGTH_SHORT)
                        .show();
                }

                @Override
                public void onResponse(Call call, Response response) {

                    if (response.isSuccessful()) {

                        ArrayList countries = (ArrayList) response.body();
                        dismissProgress();
                        if (!AppUtils.isEmptyList(countries)) {

                            // After caching, the default country is resolved here if onCreate
                            // found the cache empty. The picker that was tapped then opens with
                            // the same request code.
                            VivaAppManager.setCountries(countries);
                            country = VivaAppManager.findCountryById(DEFAULT_COUNTRY_ID);

                            showCountrySelection(requestCode);

                        } else {
                            // An empty response is cached as an empty list rather than null, so
                            // the next tap shows the toast instead of calling the server again.
                            VivaAppManager.setCountries(new ArrayList());
                            Toast.makeText(context, R.string.no_data_found, Toast.LENGTH_SHORT)
                                .show();
                        }

                    } else {
                        dismissProgress();
                        // The error text comes from AppUtils.parseErrorInfo applied to the
                        // unsuccessful response.
                        Toast.makeText(context, AppUtils.parseErrorInfo(response).getMessage(), Toast.LENGTH_SHORT)
                            .show();
                    }
                }
            }
        );

    }

    private void loadCurrencies(int target) {

        if (!QuadatroApplication.getInstance()
            .isNetConnected()) {
            Toast.makeText(context, R.string.checkconnectionerror, Toast.LENGTH_SHORT)
                .show();
            return;
        }
        showProgress();

        ApiClient.TransferSolutionService service = ApiClient.createDefaultRetrofit()
            .create(ApiClient.TransferSolutionService.class);
        Call call = service.getCurrencies();

        call.enqueue(
            new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    dismissProgress();
                    Toast.makeText(context, R.string.occured_error, Toast.LENGTH_SHORT)
                        .show();
                }

                @Override
                public void onResponse(Call call, Response response) {

                    if (response.isSuccessful()) {

                        ArrayList currencies = (ArrayList) response.body();
                        dismissProgress();
                        if (!AppUtils.isEmptyList(currencies)) {

                            VivaAppManager.setCurrencies(currencies);
                            // target is a request code: REQUEST_SELECTION_CURRENCY opens the
                            // single currency picker, and any other value opens the tolerance
                            // picker.
                            if (target == REQUEST_SELECTION_CURRENCY) {
                                openCurrencySelection();
                            } else {
                                openToleranceCurrencySelection();
                            }

                        } else {
                            VivaAppManager.setCurrencies(new ArrayList());
                            Toast.makeText(context, R.string.no_data_found, Toast.LENGTH_SHORT)
                                .show();
                        }

                    } else {
                        dismissProgress();
                        Toast.makeText(context, AppUtils.parseErrorInfo(response).getMessage(), Toast.LENGTH_SHORT)
                            .show();
                    }
                }
            }
        );

    }

    /**
     * Loads the saved submission for EDIT and PREVIEW. Unlike the list loaders, every failure path
     * (offline, transport error, empty body, server error) closes the screen through
     * showErrorAndFinish, because the form cannot be shown without the saved data.
     */
    public final void loadSubmissionInfo() {
        if (!QuadatroApplication.getInstance()
            .isNetConnected()) {
            AppUtils.showErrorAndFinish(activity, getString(R.string.checkconnectionerror), true);
            return;
        }

        showProgress();

        ApiClient.TransferSolutionService service = ApiClient.createDefaultRetrofit()
            .create(ApiClient.TransferSolutionService.class);
        Call call = service.getSubmissionInfo(submissionId);

        call.enqueue(
            new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    dismissProgress();
                    AppUtils.showErrorAndFinish(activity, getString(R.string.occured_error), true);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {

                        MoneyTransferSolution.SubmissionInfo info = (MoneyTransferSolution.SubmissionInfo) response.body();
                        if (info != null) {
                            submissionInfo = info;
                            // The fees policy follows the saved escrow account when there is one;
                            // otherwise the cached policy from onCreate stays.
                            escrowAccount = submissionInfo.getEscrowAccount();
                            if (escrowAccount != null) {
                                feesPolicy = escrowAccount.getFeesPolicy();
                            }

                            // populateForm must run first: refreshBankList reads the origin tag it
                            // sets, and the visibility and enabled-state updates depend on the
                            // countries and on submissionInfo.
                            populateForm();
                            // Loads the origin country's banks for the sender bank autocomplete.
                            refreshBankList();

                            updateSenderSectionVisibility();
                            updateEscrowSectionVisibility();
                            updateFieldsEnabled();

                        } else {
                            AppUtils.showErrorAndFinish(activity, getString(R.string.no_data_found), true);
                        }

                        // In this branch the progress indicator is dismissed only after the form
                        // is filled, or after showErrorAndFinish for an empty body.
                        dismissProgress();

                    } else {
                        dismissProgress();
                        AppUtils.showErrorAndFinish(activity, AppUtils.parseErrorInfo(response).getMessage(), true);
                    }
                }
            }
        );

    }

    /**
     * Copies the validated form into submission and hands it to saveSubmission. It relies on
     * validateForm having passed, so the country, currency, due date and bank tags are non-null
     * here.
     */
    public final void submitOffer() {
        MoneyTransferSolution.Currency selectedCurrency = currency;
        String currencyAbreviation = selectedCurrency != null ? selectedCurrency.getCurrencyAbreviation()
                                                              : "";

        // An edit with nothing changed is not sent; only a toast is shown.
        if (mode == MODE_EDIT && !hasUnsavedChanges()) {
            Toast.makeText(context, R.string.msg_no_changes_to_save, Toast.LENGTH_SHORT)
                .show();
            return;
        }

        // The id is set only outside ADD, so the body carries no id before the first save. After
        // the first save the mode is EDIT, and later saves send the returned id.
        if (mode != MODE_ADD) {
            submission.setId(submissionId);
        }

        submission.setAccountId(AppPreferences.getAccountId(context));

        int fromCountryId = (int) ((NamedOption) fromCountryText.getTag()).getId();
        submission.setFromCountryId(fromCountryId);

        int toCountryId = (int) ((NamedOption) toCountryText.getTag()).getId();
        submission.setToCountryId(toCountryId);

        int currencyId = (int) ((NamedOption) currencyText.getTag()).getId();
        submission.setCurrencyId(currencyId);

        // The due date is sent in the API format held in the tag, not as the displayed text.
        submission.setDueDateTime((String) dueDateText.getTag());

        int bankId = (int) ((NamedOption) bankText.getTag()).getId();
        submission.setToBankId(bankId);

        String bankAccountName = bankAccountNameInput.getText()
            .toString()
            .trim();
        submission.setBankAccountName(bankAccountName);

        String bankAccountNb = bankAccountNbInput.getText()
            .toString()
            .trim();
        submission.setBankAccountNumber(bankAccountNb);

        String bankAddress = bankAddressInput.getText()
            .toString()
            .trim();
        submission.setBankAddress(bankAddress);

        String receiverSwift = swiftInput.getText()
            .toString()
            .trim();
        submission.setReceiverSwift(receiverSwift);

        String receiverIban = ibanInput.getText()
            .toString()
            .trim();
        submission.setReceiverIban(receiverIban);

        // The amount field may still hold its formatted text with the abbreviation, so it is
        // parsed with that abbreviation.
        double amount = AppUtils.parseDoubleCleaned(amountInput.getText()
            .toString()
            .trim(), true, currencyAbreviation);
        submission.setAmount(amount);

        String transferReason = transferReasonInput.getText()
            .toString()
            .trim();
        submission.setTransferReason(transferReason);

        // isEscrowRequired is true exactly when the origin is the default country, so only
        // domestic transfers send an escrow account id.
        if (isEscrowRequired()) {
            int escrowBankId = (int) ((NamedOption) escrowBankText.getTag()).getId();
            submission.setEscrowAccountId(escrowBankId);
        }

        // hasSenderBankSection always returns true, so the sender bank fields are always sent.
        if (hasSenderBankSection()) {
            String senderBankName = senderBankInput.getText()
                .toString()
                .trim();
            submission.setSenderBankName(senderBankName);
            String senderBankContactName = senderBankContactNameInput.getText()
                .toString()
                .trim();
            submission.setSenderBankContactName(senderBankContactName);
            String senderBankContactEmail = senderBankContactEmailInput.getText()
                .toString()
                .trim();
            submission.setSenderBankContactEmail(senderBankContactEmail);
        }

        String recipientContactName = recipientContactNameInput.getText()
            .toString()
            .trim();
        submission.setRecipientContactName(recipientContactName);

        String recipientContactEmail = recipientContactEmailInput.getText()
            .toString()
            .trim();
        submission.setRecipientContactEmail(recipientContactEmail);

        String recipientContactMobile = recipientContactMobileInput.getText()
            .toString()
            .trim();
        submission.setRecipientContactMobile(recipientContactMobile);

        String recipientAddress = recipientAddressInput.getText()
            .toString()
            .trim();
        submission.setRecipientAddress(recipientAddress);

        // Null when no tolerance currencies were ever picked, otherwise the list of their ids.
        ArrayList toleranceCurrencyIds = getToleranceCurrencyIds();
        submission.setToleranceCurrencies(toleranceCurrencyIds);

        // Blank tolerance fields are sent as 0.0 and 0. populateForm, in turn, leaves a field
        // blank when its saved value is not above zero.
        if (toleranceAmountInput.getText() != null && !TextUtils.isEmpty(toleranceAmountInput.getText()
            .toString()
            .trim())) {
            double toleranceAmount = AppUtils.parseDoubleCleaned(toleranceAmountInput.getText()
                                                                     .toString()
                                                                     .trim(),
                true, currencyAbreviation);
            submission.setToleranceAmount(toleranceAmount);
        } else {
            submission.setToleranceAmount(0.0);
        }

        if (toleranceDaysInput.getText() != null && !TextUtils.isEmpty(toleranceDaysInput.getText()
            .toString()
            .trim())) {
            int toleranceDays = Integer.parseInt(toleranceDaysInput.getText()
                .toString()
                .trim());
            submission.setToleranceDays(toleranceDays);
        } else {
            submission.setToleranceDays(0);
        }

        // saveSubmission repeats the connectivity check before sending.
        saveSubmission();
    }

    /**
     * Posts submission and handles the reply. On success it reports the saved offer to the caller
     * through setResult, switches an added submission to EDIT, and replaces submissionInfo with
     * the values just saved. Later change checks and the discard prompt then compare against those
     * values.
     */
    public final void saveSubmission() {
        if (!QuadatroApplication.getInstance()
            .isNetConnected()) {
            Toast.makeText(context, R.string.checkconnectionerror, Toast.LENGTH_SHORT)
                .show();
            return;
        }

        showProgress();

        ApiClient.TransferSolutionService service = ApiClient.createDefaultRetrofit()
            .create(ApiClient.TransferSolutionService.class);
        // The same service call is used for adds and edits; the body differs only by the id set in
        // submitOffer.
        Call call = service.submitOffer(submission);

        call.enqueue(
            new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    dismissProgress();
                    Toast.makeText(context, R.string.occured_error, Toast.LENGTH_SHORT)
                        .show();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {
                        dismissProgress();

                        // The body may be null; the success toast is shown either way, and then
                        // the screen either closes or stays open in the edit state.
                        MoneyTransferSolution.ReturnedSubmission returnedSubmission =
                            (MoneyTransferSolution.ReturnedSubmission) response.body();

                        // The message is chosen before mode switches below, so a first save still
                        // reports that a submission was created.
                        int messageId = (mode == MODE_ADD)
                                        ? R.string.msg_new_submission_created
                                        : R.string.msg_current_submission_updated_successfully;
                        Toast.makeText(context, messageId, Toast.LENGTH_SHORT)
                            .show();

                        if (returnedSubmission != null) {
                            // A summary of the saved offer, with its status set locally to ACTIVE,
                            // is returned to the caller as extraMyOffer with RESULT_OK.
                            MoneyTransferSolution.MyOffer myOffer = new MoneyTransferSolution.MyOffer();
                            myOffer.setId(returnedSubmission.getId());
                            myOffer.setAmount(returnedSubmission.getAmount());
                            myOffer.setFromCountryName(returnedSubmission.getFromCountryName());
                            myOffer.setFromCountryId(returnedSubmission.getFromCountryId());
                            myOffer.setToCountryName(returnedSubmission.getToCountryName());
                            myOffer.setCurrencyAbbreviation(returnedSubmission.getCurrencyAbreviation());
                            myOffer.setDueDate(returnedSubmission.getDueDateTime());
                            myOffer.setStatusName(MoneyTransferSolution.SubmissionStatus.ACTIVE.getName());
                            myOffer.setFromCountryIso2(returnedSubmission.getFromIsoCode2());
                            myOffer.setToCountryIso2(returnedSubmission.getToIsoCode2());
                            myOffer.refreshFormalDueDate();

                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("extraMyOffer", myOffer);
                            setResult(RESULT_OK, resultIntent);
                        }

                        // Without a returned body the screen finishes, and this call sets no
                        // result.
                        if (returnedSubmission == null) {
                            finish();
                        } else {

                            // The first successful add turns the screen into an edit of the
                            // created submission. invalidateOptionsMenu rebuilds the menu so the
                            // documents item, which is added only in EDIT, appears.
                            if (mode == MODE_ADD) {
                                mode = MODE_EDIT;
                                submissionId = returnedSubmission.getId();
                                invalidateOptionsMenu();
                            }

                            // submissionInfo is rebuilt from the request body and the visible
                            // texts. It is the baseline that hasUnsavedChanges and
                            // confirmDiscardChanges use from now on.
                            submissionInfo = new MoneyTransferSolution.SubmissionInfo();

                            submissionInfo.setFromCountryId(submission.getFromCountryId());
                            submissionInfo.setFromCountryName(fromCountryText.getText()
                                .toString());

                            submissionInfo.setToCountryId(submission.getToCountryId());
                            submissionInfo.setToCountryName(toCountryText.getText()
                                .toString());

                            NamedOption currencyOption = (NamedOption) currencyText.getTag();
                            submissionInfo.setCurrencyId(submission.getCurrencyId());
                            submissionInfo.setCurrencyName(currencyText.getText()
                                .toString());
                            // The currency abbreviation comes from the selected option's subtitle.
                            submissionInfo.setCurrencyAbreviation(currencyOption.getSubtitle());

                            submissionInfo.setDueDateTime(submission.getDueDateTime());

                            submissionInfo.setToBankId(submission.getToBankId());
                            submissionInfo.setBankName(bankText.getText()
                                .toString());
                            submissionInfo.setBankAccountName(bankAccountNameInput.getText()
                                .toString());
                            submissionInfo.setBankAccountNumber(bankAccountNbInput.getText()
                                .toString());
                            submissionInfo.setBankAddress(bankAddressInput.getText()
                                .toString());
                            submissionInfo.setReceiverSwift(swiftInput.getText()
                                .toString());
                            submissionInfo.setReceiverIban(ibanInput.getText()
                                .toString());
                            submissionInfo.setAmount(submission.getAmount());
                            submissionInfo.setTransferReason(transferReasonInput.getText()
                                .toString());

                            if (hasSenderBankSection()) {
                                submissionInfo.setSenderBankName(senderBankInput.getText()
                                    .toString());
                                submissionInfo.setSenderBankContactName(senderBankContactNameInput.getText()
                                    .toString());
                                submissionInfo.setSenderBankContactEmail(senderBankContactEmailInput.getText()
                                    .toString());
                            }

                            submissionInfo.setRecipientContactName(recipientContactNameInput.getText()
                                .toString());
                            submissionInfo.setRecipientContactEmail(recipientContactEmailInput.getText()
                                .toString());
                            submissionInfo.setRecipientContactMobile(recipientContactMobileInput.getText()
                                .toString());
                            submissionInfo.setRecipientAddress(recipientAddressInput.getText()
                                .toString());

                            // Picked tolerance currencies are turned into Currency objects and
                            // then back into NamedOptions. This gives toleranceCurrencies the same
                            // form populateForm gives it, with an empty list stored as null.
                            if (toleranceCurrenciesText.getTag() != null) {
                                ArrayList options = (ArrayList) toleranceCurrenciesText.getTag();
                                ArrayList<MoneyTransferSolution.Currency> currencies = new ArrayList<>();
                                for (NamedOption option : (ArrayList<NamedOption>) options) {
                                    MoneyTransferSolution.Currency currency = new MoneyTransferSolution.Currency();
                                    currency.setCurrencyId((int) option.getId());
                                    currency.setCurrencyName(option.getName());
                                    currency.setCurrencyAbreviation(option.getSubtitle());
                                    currencies.add(currency);
                                }
                                submissionInfo.setToleranceCurrencies(currencies);

                                toleranceCurrencies = toCurrencyOptions(submissionInfo.getToleranceCurrencies());
                                toleranceCurrencies = !AppUtils.isEmptyList(toleranceCurrencies) ? toleranceCurrencies
                                                                                                 : null;
                            }

                            // Tolerance amount and days are copied only when their fields hold
                            // text; otherwise they stay unset on the new object.
                            if (toleranceAmountInput.getText() != null && !TextUtils.isEmpty(toleranceAmountInput.getText())) {
                                submissionInfo.setToleranceAmount(submission.getToleranceAmount());
                            }

                            if (toleranceDaysInput.getText() != null && !TextUtils.isEmpty(toleranceDaysInput.getText())) {
                                submissionInfo.setToleranceDays(submission.getToleranceDays());
                            }

                            if (escrowAccount != null) {
                                submissionInfo.setEscrowAccountId(escrowAccount.getAccountId());
                            }

                            submissionInfo.setEscrowAccount(escrowAccount);

                            // After a save the countries and the escrow bank are locked, as
                            // updateFieldsEnabled does for an editable existing submission.
                            fromCountryText.setEnabled(false);
                            toCountryText.setEnabled(false);
                            escrowBankText.setEnabled(false);
                        }

                    } else {
                        dismissProgress();
                        Toast.makeText(context, AppUtils.parseErrorInfo(response).getMessage(), Toast.LENGTH_SHORT)
                            .show();
                    }
                }
            }
        );

    }

    /**
     * Fetches all escrow accounts and, on a non-empty result, opens the picker.
     */
    public final void loadEscrowAccounts() {
        if (!QuadatroApplication.getInstance()
            .isNetConnected()) {
            Toast.makeText(context, R.string.checkconnectionerror, Toast.LENGTH_SHORT)
                .show();
            return;
        }
        showProgress();

        ApiClient.TransferSolutionService service = ApiClient.createDefaultRetrofit()
            .create(ApiClient.TransferSolutionService.class);
        Call call = service.getEscrowAccounts();

        call.enqueue(
            new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    dismissProgress();
                    Toast.makeText(context, R.string.occured_error, Toast.LENGTH_SHORT)
                        .show();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {
                        ArrayList accounts = (ArrayList) response.body();
                        dismissProgress();

                        if (!AppUtils.isEmptyList(accounts)) {
                            // Stored before use, so later taps open the picker without another
                            // request.
                            escrowAccounts = accounts;

                            // The first account's fees policy becomes the screen's policy and is
                            // stored in VivaAppManager, which onCreate reads its starting policy
                            // from.
                            feesPolicy = ((MoneyTransferSolution.EscrowAccount) (escrowAccounts.get(0))).getFeesPolicy();
                            VivaAppManager.setFeesPolicy(feesPolicy);

                            openEscrowAccountSelection();
                        } else {
                            // An empty result is stored as an empty list, so later taps show the
                            // no-data toast without fetching again.
                            escrowAccounts = new ArrayList();
                            Toast.makeText(context, R.string.no_data_found, Toast.LENGTH_SHORT)
                                .show();
                        }

                    } else {
                        dismissProgress();
                        Toast.makeText(context, AppUtils.parseErrorInfo(response).getMessage(), Toast.LENGTH_SHORT)
                            .show();
                    }
                }
            }
        );
    }

    /**
     * Fetches the destination country's banks for the receiving-bank picker and opens the picker
     * on a non-empty result.
     */
    public final void loadBanksThenSelect() {
        if (!QuadatroApplication.getInstance()
            .isNetConnected()) {
            Toast.makeText(context, R.string.checkconnectionerror, Toast.LENGTH_SHORT)
                .show();
            return;
        }

        // The request needs the destination id, so without one only a toast is shown.
        if (toCountryText.getTag() == null) {
            Toast.makeText(context, R.string.err_country_not_selected, Toast.LENGTH_SHORT)
                .show();
            return;
        }

        showProgress();

        ApiClient.TransferSolutionService service = ApiClient.createDefaultRetrofit()
            .create(ApiClient.TransferSolutionService.class);
        // getBanks is keyed by the destination country's option id.
        Call call = service.getBanks(((NamedOption) toCountryText.getTag()).getId());

        call.enqueue(
            new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    dismissProgress();
                    Toast.makeText(context, R.string.occured_error, Toast.LENGTH_SHORT)
                        .show();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {
                        ArrayList banks = (ArrayList) response.body();
                        dismissProgress();

                        if (!AppUtils.isEmptyList(banks)) {
                            // The field is named through the outer instance because the local list
                            // shadows it.
                            TransferSolutionUpsertOfferActivity.this.banks = banks;

                            openBankSelection();

                        } else {
                            TransferSolutionUpsertOfferActivity.this.banks = new ArrayList();
                            Toast.makeText(context, R.string.no_data_found, Toast.LENGTH_SHORT)
                                .show();
                        }

                    } else {
                        dismissProgress();
                        Toast.makeText(context, AppUtils.parseErrorInfo(response).getMessage(), Toast.LENGTH_SHORT)
                            .show();
                    }
                }
            }
        );
    }

    /**
     * Reloads the origin country's banks for the sender bank autocomplete. It first drops the
     * current list and adapter and cancels any pending request. It then returns quietly when
     * offline or with no origin country, leaving bankArray and bankCall null.
     */
    public final void refreshBankList() {
        bankArray = null;
        senderBankInput.setAdapter(null);

        // Cancelling the earlier call keeps a reply for a previous origin country from filling the
        // adapter.
        if (bankCall != null && !bankCall.isCanceled()) {
            bankCall.cancel();
        }
        bankCall = null;

        // Offline or without an origin, the method ends with both bankArray and bankCall null.
        // That is the state in which the sender bank focus and text watchers may try again.
        if (!QuadatroApplication.getInstance()
            .isNetConnected()) {
            return;
        }

        if (fromCountryText.getTag() == null) {
            return;
        }

        ApiClient.TransferSolutionService service = ApiClient.createDefaultRetrofit()
            .create(ApiClient.TransferSolutionService.class);
        // The call is kept in bankCall so a later refresh can cancel it; it is not cleared when
        // the reply arrives.
        bankCall = service.getBanks(((NamedOption) fromCountryText.getTag()).getId());

        bankCall.enqueue(
            new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    // Retrofit reports a cancelled call through onFailure; returning here keeps it
                    // from touching the newer request's state.
                    if (call.isCanceled()) {
                        return;
                    }
                    bankArray = null;
                    senderBankInput.setAdapter(null);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (call.isCanceled()) {
                        return;
                    }

                    // An unsuccessful response leaves bankArray null and the adapter empty.
                    if (response.isSuccessful()) {
                        ArrayList banks = (ArrayList) response.body();
                        if (!AppUtils.isEmptyList(banks)) {
                            // The list becomes a Bank array for an ArrayAdapter using the
                            // platform's one-line dropdown layout; ArrayAdapter shows each entry's
                            // toString().
                            bankArray = (MoneyTransferSolution.Bank[]) banks.toArray(
                                new MoneyTransferSolution.Bank[0]);
                            ArrayAdapter adapter = new ArrayAdapter<>(context,
                                android.R.layout.simple_dropdown_item_1line, bankArray);
                            senderBankInput.setAdapter(adapter);
                        } else {
                            // A zero-length array marks an origin with no banks, as opposed to
                            // null for no usable result.
                            bankArray = new MoneyTransferSolution.Bank[0];
                            senderBankInput.setAdapter(null);
                        }
                    }
                }
            }
        );

    }


//endregion Api Methods

//region Selection Methods

    private void openCurrencySelection() {
        // Opens the single-choice currency picker; the chosen option arrives in onActivityResult
        // under REQUEST_SELECTION_CURRENCY.
        ArrayList currencies = VivaAppManager.getCurrencies();
        if (AppUtils.isEmptyList(currencies)) {
            Toast.makeText(context, R.string.no_data_found, Toast.LENGTH_SHORT)
                .show();
            return;
        }

        ArrayList options = getCurrencyOptions();

        Intent intent = new Intent(context, SelectionActivity.class);
        intent.putParcelableArrayListExtra("selection_list", options);
        intent.putExtra("selection_type", SelectionType.CURRENCY.getCode());

        startActivityForResult(intent, REQUEST_SELECTION_CURRENCY);
    }

    /**
     * Opens the country picker for either side; the request code tells onActivityResult whether
     * the result is the origin or the destination.
     */
    public final void showCountrySelection(int requestCode) {
        ArrayList countries = VivaAppManager.getCountries();
        if (AppUtils.isEmptyList(countries)) {
            Toast.makeText(context, R.string.no_data_found, Toast.LENGTH_SHORT)
                .show();
            return;
        }

        ArrayList options = getCountryOptions();

        Intent intent = new Intent(context, SelectionActivity.class);
        intent.putParcelableArrayListExtra("selection_list", options);
        intent.putExtra("selection_type", SelectionType.COUNTRY.getCode());

        startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the receiving-bank picker from the cached destination banks, or shows the no-data
     * toast when none are cached.
     */
    public final void openBankSelection() {

        if (AppUtils.isEmptyList(banks)) {
            Toast.makeText(context, R.string.no_data_found, Toast.LENGTH_SHORT)
                .show();
            return;
        }

        ArrayList options = getBankOptions();

        Intent intent = new Intent(context, SelectionActivity.class);
        intent.putParcelableArrayListExtra("selection_list", options);
        intent.putExtra("selection_type", SelectionType.BANK.getCode());

        startActivityForResult(intent, REQUEST_SELECTION_BANK);
    }

    public final void openEscrowAccountSelection() {

        if (AppUtils.isEmptyList(escrowAccounts)) {
            Toast.makeText(context, R.string.no_data_found, Toast.LENGTH_SHORT)
                .show();
            return;
        }

        ArrayList options = getEscrowAccountOptions();

        Intent intent = new Intent(context, SelectionActivity.class);
        intent.putParcelableArrayListExtra("selection_list", options);
        // Escrow accounts are listed with the bank selection type; each option carries the account
        // id and the bank name.
        intent.putExtra("selection_type", SelectionType.BANK.getCode());

        startActivityForResult(intent, REQUEST_SELECTION_ESCROW_BANK);
    }

//endregion Selection Methods

//region Menu Methods

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only EDIT gets the documents item, since it needs a submission id. ADD gets it after the
        // first save through invalidateOptionsMenu, and PREVIEW never does.
        if (mode == MODE_EDIT) {
            MenuItem item = menu.add(0, R.id.attach, 0, R.string.documents);
            item.setIcon(R.drawable.ic_content_attachment_dark);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

            int color = androidx.core.content.ContextCompat.getColor(context, R.color.transfer_money_solution_red);
            Drawable icon = item.getIcon();
            // mutate() gives this item its own drawable state, so the red tint does not spread to
            // other users of the same icon resource.
            icon.mutate();
            icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            item.setIcon(icon);

            return true;
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home goes through onBackPressed, so the up arrow prompts about unsaved changes just like the
     * back key. The attach item opens the documents screen for submissionId.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.attach) {
            Intent intent = new Intent(context, TransferSolutionDocumentsActivity.class);
            intent.putExtra("extraSubmissionId", submissionId);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

//endregion Menu Methods

//region Field Methods

    public ArrayList getBankOptions() {
        // Converts the cached destination banks to NamedOption (id, name); returns an empty list
        // when none are cached.
        ArrayList options = new ArrayList<>();

        if (!AppUtils.isEmptyList(banks)) {

            for (MoneyTransferSolution.Bank bank : (ArrayList<MoneyTransferSolution.Bank>) banks) {

                NamedOption option = new NamedOption(bank.getBankId(), bank.getBankName());
                options.add(option);
            }
        }

        return options;
    }

    /**
     * Option ids are the escrow account ids, which updateEscrowAccountSelection later matches
     * against escrowAccounts.
     */
    public ArrayList getEscrowAccountOptions() {
        ArrayList options = new ArrayList<>();
        if (!AppUtils.isEmptyList(escrowAccounts)) {

            for (MoneyTransferSolution.EscrowAccount account : (ArrayList<MoneyTransferSolution.EscrowAccount>) escrowAccounts) {

                NamedOption option = new NamedOption(account.getAccountId().intValue(), account.getBankName());
                options.add(option);
            }
        }

        return options;
    }

    /**
     * Resolves escrowAccount from the tag first, then fills the detail texts, clearing them when
     * no account matched. The fees are refreshed afterwards, because the bank fee row depends on
     * the escrow account.
     */
    public final void loadEscrowDetails() {

        updateEscrowAccountSelection();

        escrowBankAddressText.setText(escrowAccount != null ? escrowAccount.getEscrowAccountAddress() : null);
        escrowAccNameText.setText(escrowAccount != null ? escrowAccount.getBankAccountName() : null);
        escrowAccNbText.setText(escrowAccount != null ? escrowAccount.getBankAccountNumber() : null);
        escrowSwiftText.setText(escrowAccount != null ? escrowAccount.getEscrowSwift() : null);
        escrowIbanText.setText(escrowAccount != null ? escrowAccount.getEscrowIban() : null);

        updateFeesSection();
        updateFeesDisplay();
    }

    /**
     * Writes submissionInfo into the form for EDIT and PREVIEW. Tags are rebuilt as NamedOptions
     * from the saved ids and names, and amounts are shown in the same formatted style the focus
     * handlers produce. The fee section is refreshed last.
     */
    private void populateForm() {
        // currency is rebuilt from submissionInfo rather than looked up in the cache, which may be
        // empty when editing. It must exist before the amount is formatted a few lines below.
        currency = new MoneyTransferSolution.Currency();
        currency.setCurrencyId(submissionInfo.getCurrencyId());
        currency.setCurrencyName(submissionInfo.getCurrencyName());
        currency.setCurrencyAbreviation(submissionInfo.getCurrencyAbreviation());

        NamedOption fromCountryOption = new NamedOption();
        fromCountryOption.setId(submissionInfo.getFromCountryId());
        fromCountryOption.setName(submissionInfo.getFromCountryName());
        setCountryOption(true, fromCountryOption);

        NamedOption toCountryOption = new NamedOption();
        toCountryOption.setId(submissionInfo.getToCountryId());
        toCountryOption.setName(submissionInfo.getToCountryName());
        setCountryOption(false, toCountryOption);

        NamedOption currencyOption = new NamedOption();
        currencyOption.setId(submissionInfo.getCurrencyId());
        currencyOption.setName(submissionInfo.getCurrencyName());
        currencyOption.setSubtitle(submissionInfo.getCurrencyAbreviation());

        currencyText.setTag(currencyOption);
        // The currency label reads "Name (ABR)", the same format onActivityResult uses after a
        // pick.
        String currencyText = currencyOption.getName().concat(" (").concat(currencyOption.getSubtitle()).concat(")");
        this.currencyText.setText(currencyText);

        try {
            // The tag is set before parsing, so it keeps the API string even when parsing fails.
            dueDateText.setTag(submissionInfo.getDueDateTime());

            Date date = apiDateFormat.parse(submissionInfo.getDueDateTime());
            String dateText = displayDateFormat.format(date);
            dueDateText.setText(dateText);
        } catch (Exception e) {
            // When the saved date cannot be parsed, the raw server string is shown as it is.
            dueDateText.setText(submissionInfo.getDueDateTime());
            e.printStackTrace();
        }

        NamedOption bankOption = new NamedOption();
        bankOption.setId(submissionInfo.getToBankId());
        bankOption.setName(submissionInfo.getBankName());
        bankOption.setSubtitle("");

        bankText.setTag(bankOption);
        bankText.setText(bankOption.getName());

        // Formatted like the amount field after blur: two decimals, a space and the currency
        // abbreviation.
        String amount = String.valueOf(submissionInfo.getAmount());
        amount = AppUtils.formatNumber(amount, 2, true, true);
        amount = amount.concat(" ").concat(currency.getCurrencyAbreviation());

        bankAccountNameInput.setText(submissionInfo.getBankAccountName());
        bankAccountNbInput.setText(submissionInfo.getBankAccountNumber());
        bankAddressInput.setText(submissionInfo.getBankAddress());
        swiftInput.setText(submissionInfo.getReceiverSwift());
        ibanInput.setText(submissionInfo.getReceiverIban());
        amountInput.setText(amount);
        transferReasonInput.setText(submissionInfo.getTransferReason());

        senderBankInput.setText(submissionInfo.getSenderBankName());

        senderBankContactNameInput.setText(submissionInfo.getSenderBankContactName());
        senderBankContactEmailInput.setText(submissionInfo.getSenderBankContactEmail());
        recipientContactNameInput.setText(submissionInfo.getRecipientContactName());
        recipientContactEmailInput.setText(submissionInfo.getRecipientContactEmail());
        recipientContactMobileInput.setText(submissionInfo.getRecipientContactMobile());
        recipientAddressInput.setText(submissionInfo.getRecipientAddress());

        // An empty saved list is stored as null, so a form with no tolerance currencies and no tag
        // counts as unchanged in isToleranceCurrenciesChanged.
        toleranceCurrencies = toCurrencyOptions(submissionInfo.getToleranceCurrencies());
        toleranceCurrencies = !AppUtils.isEmptyList(toleranceCurrencies) ? toleranceCurrencies
                                                                         : null;
        if (!AppUtils.isEmptyList(toleranceCurrencies)) {
            toleranceCurrenciesText.setTag(toleranceCurrencies);
            updateToleranceCurrenciesText();
        }

        // A saved tolerance of zero or null leaves the field blank, consistent with submitOffer
        // sending 0.0 for a blank field.
        if (submissionInfo.getToleranceAmount() != null && submissionInfo.getToleranceAmount() > 0.0) {
            String toleranceAmount = String.valueOf(submissionInfo.getToleranceAmount());
            toleranceAmount = AppUtils.formatNumber(toleranceAmount, 2, true, true);
            toleranceAmount = toleranceAmount.concat(" ").concat(currency.getCurrencyAbreviation());
            toleranceAmountInput.setText(toleranceAmount);
        }

        // Days follow the same rule: a saved value of zero or null leaves the field blank.
        if (submissionInfo.getToleranceDays() != null && submissionInfo.getToleranceDays() > 0) {
            String toleranceDays = String.valueOf(submissionInfo.getToleranceDays());
            toleranceDaysInput.setText(toleranceDays);
        }

        // Domestic submissions show the escrow section. When a saved escrow account exists, its
        // option is tagged and its details are loaded, which also refreshes the fees. Every other
        // path refreshes the fees directly.
        if (isEscrowRequired()) {
            escrowBankLayout.setVisibility(View.VISIBLE);
            escrowExpandIcon.setVisibility(View.VISIBLE);

            if (escrowAccount != null) {
                NamedOption bankEscrowOption = new NamedOption();
                bankEscrowOption.setId(escrowAccount.getAccountId());
                bankEscrowOption.setName(escrowAccount.getBankName());
                escrowBankText.setTag(bankEscrowOption);
                escrowBankText.setText(bankEscrowOption.getName());

                loadEscrowDetails();
            } else {
                updateFeesSection();
                updateFeesDisplay();
            }
        } else {
            updateFeesSection();
            updateFeesDisplay();
        }

        // Focus ends on the origin title, so no input is focused after loading.
        updateFocusableViews(fromCountryTitle);
        fromCountryTitle.requestFocus();
    }

    /**
     * Shows the collapse icon while the details are expanded and the expand icon while they are
     * collapsed.
     */
    public final void setEscrowDetailsExpanded(boolean expand) {
        escrowExpandIcon.setImageResource(expand ? R.drawable.ic_collapse
                                                 : R.drawable.ic_expand);
        escrowAccLayout.setVisibility(expand ? View.VISIBLE
                                             : View.GONE);
    }

    /**
     * Matches escrowBankText's tag to an escrow account and shows the expand icon only when one is
     * found. An existing escrowAccount with the same id is kept, so an edit keeps its saved
     * account even when escrowAccounts was never loaded.
     */
    public final void updateEscrowAccountSelection() {

        NamedOption escrowOption = escrowBankText.getTag() != null ? (NamedOption) escrowBankText.getTag()
                                                                   : null;
        escrowExpandIcon.setVisibility(View.GONE);

        if (escrowOption != null && escrowAccount != null && escrowAccount.getAccountId() == escrowOption.getId()) {
            escrowExpandIcon.setVisibility(View.VISIBLE);
            return;
        }

        // On a mismatch the account is cleared first, so it stays null when the tag is empty, the
        // list is not loaded, or no id matches.
        escrowAccount = null;
        if (escrowOption == null || AppUtils.isEmptyList(escrowAccounts)) {
            return;
        }

        for (MoneyTransferSolution.EscrowAccount account : (ArrayList<MoneyTransferSolution.EscrowAccount>) escrowAccounts) {

            if (account.getAccountId() == escrowOption.getId()) {
                escrowAccount = account;
                escrowExpandIcon.setVisibility(View.VISIBLE);
                return;
            }
        }
    }

    /**
     * Tags and labels one country side and clears any empty-field error on it.
     */
    public final void setCountryOption(boolean from, NamedOption option) {
        TextView textView = from ? fromCountryText
                                 : toCountryText;

        textView.setTag(option);
        textView.setText(option.getName());

        textView.setError(null);
    }

//endregion Field Methods

//region Fees

    public final void updateFeesDisplay() {
        // Each total is the amount plus a percentage. For a domestic transfer the payer adds the
        // escrow bank fee, getFromLebMTEFeesPercent and getFromLebInsentivePercent, and the
        // receiver adds nothing. Otherwise the payer adds the two getToLeb percents and the
        // receiver adds getFromLebInsentivePercent. With bank 1, system 2 and incentive 0.5, a
        // domestic amount of 1000 gives 1000 + 35 = 1035 to pay.
        double amountToPayPercent = 0.0;
        double amountToReceivePercent = 0.0;

        // Either country being set enables the computation, but only the origin decides whether
        // the transfer is domestic, so a form with only a destination uses the non-domestic
        // percentages.
        if (fromCountryText.getTag() != null || toCountryText.getTag() != null) {
            if (isDomesticTransfer()) {
                if (escrowAccount != null) {
                    amountToPayPercent = escrowAccount.getBankFeesPercent();
                }
                if (feesPolicy != null) {
                    amountToPayPercent = amountToPayPercent + feesPolicy.getFromLebMTEFeesPercent()
                        + feesPolicy.getFromLebInsentivePercent();
                }
            } else if (feesPolicy != null) {
                amountToPayPercent = feesPolicy.getToLebMTEFeesPercent() + feesPolicy.getToLebInsentivePercent();
                amountToReceivePercent = feesPolicy.getFromLebInsentivePercent();
            }
        }

        // buildAmountText reads the amount field itself; this method only supplies the
        // percentages.
        amountToPayText.setText(buildAmountText(amountToPayPercent));
        amountToReceiveText.setText(buildAmountText(amountToReceivePercent));
    }

    /**
     * Sets the three fee rows and the policy text by the same rules as updateFeesDisplay. With no
     * country on either side, the rows reset to "0%" and the policy text clears. When feesPolicy
     * is null, the system and incentive rows keep their previous text.
     */
    public final void updateFeesSection() {

        if (fromCountryText.getTag() == null && toCountryText.getTag() == null) {
            feesBankLayout.setVisibility(View.GONE);

            setFeeText(feesSystemText, 0.0);
            setFeeText(feesIncentiveText, 0.0);

            feesPolicyText.setText(null);
            return;
        }

        // The bank fee row appears only for a domestic transfer with an escrow account resolved.
        if (isDomesticTransfer()) {

            if (escrowAccount != null) {
                feesBankLayout.setVisibility(View.VISIBLE);
                setFeeText(feesBankText, escrowAccount.getBankFeesPercent());
            } else {
                feesBankLayout.setVisibility(View.GONE);
            }

            if (feesPolicy != null) {
                setFeeText(feesSystemText, feesPolicy.getFromLebMTEFeesPercent());
                setFeeText(feesIncentiveText, feesPolicy.getFromLebInsentivePercent());
            }
        } else {
            feesBankLayout.setVisibility(View.GONE);

            if (feesPolicy != null) {
                setFeeText(feesSystemText, feesPolicy.getToLebMTEFeesPercent());
                setFeeText(feesIncentiveText, feesPolicy.getToLebInsentivePercent());
            }
        }

        if (feesPolicy != null) {
            feesPolicyText.setText(feesPolicy.getPolicyDesc());
        }
    }

    /**
     * Zero and negative percentages both show as "0%"; positive ones go through formatNumber with
     * two decimals before the percent sign is added.
     */
    public final void setFeeText(TextView textView, double feesPercent) {

        if (textView == null) {
            return;
        }

        if (feesPercent <= 0) {
            textView.setText("0%");
            return;
        }

        String fees = AppUtils.formatNumber(String.valueOf(feesPercent), 2, false, true);
        fees += "%";
        textView.setText(fees);
    }

    /**
     * Applies the percentage to the parsed amount: finalAmount = amount × (1 + percent / 100),
     * e.g. 200 at 2.5% gives 200 + 5 = 205. It then formats the result and appends the currency
     * abbreviation when there is one. A blank amount gives "0", a space and the abbreviation.
     */
    public final String buildAmountText(double feesPercent) {
        MoneyTransferSolution.Currency selectedCurrency = currency;
        String currencyAbreviation = selectedCurrency != null ? selectedCurrency.getCurrencyAbreviation()
                                                              : "";

        if (amountInput.getText() == null || TextUtils.isEmpty(amountInput.getText()
            .toString())) {
            return "0 ".concat(currencyAbreviation);
        }

        double amount = AppUtils.parseDoubleCleaned(amountInput.getText()
            .toString(), true, currencyAbreviation);
        double finalAmount = amount;

        if (feesPercent > 0) {
            double fees = amount * (feesPercent / 100);
            finalAmount += fees;
        }

        String amountText = String.valueOf(finalAmount);
        amountText = AppUtils.formatNumber(amountText, 2, true, true);
        if (!TextUtils.isEmpty(currencyAbreviation)) {
            return amountText + " " + currencyAbreviation;
        }

        return amountText;
    }

    /**
     * Escrow is needed exactly when the transfer is domestic, that is, when the origin is the
     * default country.
     */
    public final boolean isEscrowRequired() {
        return isDomesticTransfer();
    }


//endregion Fees

//region UI Helper Methods

    public final boolean hasSenderBankSection() {
        // Always true, so the sender bank section is always shown, validated, sent and compared.
        return true;
    }

    /**
     * Called after origin changes, since the escrow picker belongs only to domestic transfers.
     */
    public final void updateEscrowSectionVisibility() {
        int visibility = isEscrowRequired() ? View.VISIBLE : View.GONE;
        escrowBankLayout.setVisibility(visibility);
    }

    public final void updateSenderSectionVisibility() {
        int visibility = hasSenderBankSection() ? View.VISIBLE : View.GONE;
        senderBankContactLayout.setVisibility(visibility);
    }

    /**
     * Applies edit restrictions once submissionInfo is loaded. In read-only mode (PREVIEW, or
     * submissionInfo.hasFavorites() true), every selector and input is disabled, the toolbar is
     * retitled and the save bar is hidden. Otherwise everything is enabled except the two
     * countries and the escrow bank, which stay fixed for an existing submission.
     */
    public final void updateFieldsEnabled() {
        if (mode == MODE_ADD) {
            return;
        }

        // submissionInfo is non-null here: the method returns in ADD and is otherwise called only
        // after loadSubmissionInfo has stored it.
        boolean readOnly = (mode == MODE_PREVIEW) || submissionInfo.hasFavorites();
        for (TextView textView : clickableViews) {
            textView.setEnabled(!readOnly);
        }
        for (EditText editText : editTexts) {
            editText.setEnabled(!readOnly);
        }

        if (!readOnly) {
            fromCountryText.setEnabled(false);
            toCountryText.setEnabled(false);
            escrowBankText.setEnabled(false);
        }

        if (readOnly) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.preview);
            }

            bottomLayout.setVisibility(View.GONE);

        }
    }

    /**
     * True only when no selector has a tag and no input has text. Whitespace counts as text here,
     * unlike in isFieldEmpty.
     */
    public final boolean isFormEmpty() {
        for (TextView textView : clickableViews) {
            if (textView.getTag() != null) {
                return false;
            }
        }

        for (EditText editText : editTexts) {
            if (editText.getText() != null && !TextUtils.isEmpty(editText.getText()
                .toString())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares each form value with submissionInfo and returns true at the first difference.
     * Selector tags are compared by id, text fields as trimmed strings, the amount and tolerance
     * amount as parsed numbers, tolerance days as integers, and tolerance currencies by their ids.
     */
    public final boolean hasUnsavedChanges() {
        if (isCountryChanged(fromCountryText.getTag(), submissionInfo.getFromCountryId())) {
            return true;
        }
        if (isCountryChanged(toCountryText.getTag(), submissionInfo.getToCountryId())) {
            return true;
        }
        // isCountryChanged is a plain comparison of a tag's id with a saved id, so it also serves
        // the currency, the bank and the escrow account.
        if (isCountryChanged(currencyText.getTag(), submissionInfo.getCurrencyId())) {
            return true;
        }
        if (isCountryChanged(bankText.getTag(), submissionInfo.getToBankId())) {
            return true;
        }
        if (isReferenceChanged(dueDateText.getTag(), submissionInfo.getDueDateTime())) {
            return true;
        }
        if (isEditableChanged(bankAccountNameInput.getText(), submissionInfo.getBankAccountName())) {
            return true;
        }
        if (isEditableChanged(bankAccountNbInput.getText(), submissionInfo.getBankAccountNumber())) {
            return true;
        }
        if (isEditableChanged(bankAddressInput.getText(), submissionInfo.getBankAddress())) {
            return true;
        }
        if (isEditableChanged(swiftInput.getText(), submissionInfo.getReceiverSwift())) {
            return true;
        }
        if (isEditableChanged(ibanInput.getText(), submissionInfo.getReceiverIban())) {
            return true;
        }
        // The amount uses the numeric comparison, so the formatted field text and the saved number
        // are compared by value.
        if (isToleranceAmountChanged(amountInput.getText(), submissionInfo.getAmount(), currency)) {
            return true;
        }
        if (isEditableChanged(transferReasonInput.getText(), submissionInfo.getTransferReason())) {
            return true;
        }
        // The escrow account is compared only for domestic transfers.
        if (isEscrowRequired() && isCountryChanged(escrowBankText.getTag(), submissionInfo.getEscrowAccount()
            .getAccountId())) {
            return true;
        }
        if (hasSenderBankSection()) {
            if (isEditableChanged(senderBankInput.getText(), submissionInfo.getSenderBankName())) {
                return true;
            }
            if (isEditableChanged(senderBankContactNameInput.getText(), submissionInfo.getSenderBankContactName())) {
                return true;
            }
            if (isEditableChanged(senderBankContactEmailInput.getText(), submissionInfo.getSenderBankContactEmail())) {
                return true;
            }
        }
        if (isEditableChanged(recipientContactNameInput.getText(), submissionInfo.getRecipientContactName())) {
            return true;
        }
        if (isEditableChanged(recipientContactEmailInput.getText(), submissionInfo.getRecipientContactEmail())) {
            return true;
        }
        if (isEditableChanged(recipientContactMobileInput.getText(), submissionInfo.getRecipientContactMobile())) {
            return true;
        }
        if (isEditableChanged(recipientAddressInput.getText(), submissionInfo.getRecipientAddress())) {
            return true;
        }
        if (isToleranceCurrenciesChanged(toleranceCurrenciesText.getTag(), toleranceCurrencies)) {
            return true;
        }
        Editable toleranceAmount = toleranceAmountInput.getText();
        MoneyTransferSolution.Currency selectedCurrency = currency;
        String currencyAbreviation = selectedCurrency != null ? selectedCurrency.getCurrencyAbreviation()
                                                              : "";

        // A blank field, or one that parses to zero or less, is treated as having no tolerance
        // amount, and a saved null or non-positive value is treated the same way. A blank field
        // against a saved 0.0 is therefore not a change.
        Editable toleranceAmountText = toleranceAmount != null && !TextUtils.isEmpty(toleranceAmount.toString()
            .trim()) ? toleranceAmount
                     : null;
        toleranceAmountText = toleranceAmountText != null
            && AppUtils.parseDoubleCleaned(toleranceAmountText.toString(), true, currencyAbreviation) > 0
                              ? toleranceAmountText
                              : null;

        Double savedToleranceAmount = submissionInfo.getToleranceAmount();
        savedToleranceAmount = savedToleranceAmount != null && savedToleranceAmount > 0 ? savedToleranceAmount
                                                                                        : null;
        if (isToleranceAmountChanged(toleranceAmountText, savedToleranceAmount, currency)) {
            return true;
        }

        // Days use the same rule: a blank or zero value becomes null on both sides, so a field of
        // "0" against a saved 0 is unchanged.
        Editable toleranceDays = toleranceDaysInput.getText();
        toleranceDays = toleranceDays != null && !TextUtils.isEmpty(toleranceDays.toString()
            .trim()) ? toleranceDays
                     : null;
        toleranceDays = toleranceDays != null && Integer.parseInt(toleranceDays.toString()
            .trim()) > 0 ? toleranceDays
                         : null;

        Integer toleranceDaysVal = submissionInfo.getToleranceDays();
        toleranceDaysVal = toleranceDaysVal != null && toleranceDaysVal > 0 ? toleranceDaysVal
                                                                            : null;
        if (isToleranceDaysChanged(toleranceDays, toleranceDaysVal)) {
            return true;
        }

        return false;
    }

    /**
     * Domestic means the origin country's id equals DEFAULT_COUNTRY_ID; the destination is not
     * checked.
     */
    public final boolean isDomesticTransfer() {
        return fromCountryText.getTag() != null && ((NamedOption) fromCountryText.getTag()).getId() == DEFAULT_COUNTRY_ID;
    }

    /**
     * Checks every required field in screen order and sets an error on each one that fails.
     * isValid doubles as a first-failure flag, so only the first failing field takes focus.
     * Selector views are made the only focusable selector before focusing, since
     * updateFocusableViews may have left them unfocusable.
     */
    public final boolean validateForm() {
        boolean isValid = true;
        if (isTagEmpty(fromCountryText)) {
            updateFocusableViews(fromCountryText);
            fromCountryText.requestFocus();
            isValid = false;
        }
        if (isTagEmpty(toCountryText)) {
            if (isValid) {
                updateFocusableViews(toCountryText);
                toCountryText.requestFocus();
            }
            isValid = false;
        }
        if (isTagEmpty(currencyText)) {
            if (isValid) {
                updateFocusableViews(currencyText);
                currencyText.requestFocus();
            }
            isValid = false;
        }
        if (isTagEmpty(dueDateText)) {
            if (isValid) {
                updateFocusableViews(dueDateText);
                dueDateText.requestFocus();
            }
            isValid = false;
        }
        if (isTagEmpty(bankText)) {
            if (isValid) {
                updateFocusableViews(bankText);
                bankText.requestFocus();
            }
            isValid = false;
        }
        // Text inputs are already focusable, so they only need requestFocus.
        if (isFieldEmpty(bankAccountNameInput)) {
            if (isValid) {
                bankAccountNameInput.requestFocus();
            }
            isValid = false;
        }

        if (isFieldEmpty(bankAccountNbInput)) {
            if (isValid) {
                bankAccountNbInput.requestFocus();
            }
            isValid = false;
        } else if (!bankAccountNbInput.getText()
            .toString()
            .trim()
            .matches(ALPHANUMERIC_REGEX)) {
            // A non-empty account number containing anything other than letters and digits gets
            // its own message.
            bankAccountNbInput.setError(getString(R.string.err_field_bank_acc_nb_alphanumeric));
            if (isValid) {
                bankAccountNbInput.requestFocus();
            }
            isValid = false;
        }
        if (isFieldEmpty(bankAddressInput)) {
            if (isValid) {
                bankAddressInput.requestFocus();
            }
            isValid = false;
        }

        if (isFieldEmpty(swiftInput)) {
            if (isValid) {
                swiftInput.requestFocus();
            }
            isValid = false;
        } else if (!swiftInput.getText()
            .toString()
            .trim()
            .matches(SWIFT_REGEX)) {
            // A SWIFT of 8 or 11 characters fails only because of its characters, so it gets the
            // alphanumeric message; any other length gets the 8-or-11 message. For example,
            // "ABCD-EFG" (8 characters) gets the first and "ABCDEFG" (7) gets the second.
            if (swiftInput.getText()
                .toString()
                .trim()
                .length() == 8 || swiftInput.getText()
                .toString()
                .trim()
                .length() == 11) {
                swiftInput.setError(getString(R.string.err_field_rcv_swift_alphanumeric));
            } else {
                swiftInput.setError(getString(R.string.err_field_rcv_swift_8_or_11));
            }

            if (isValid) {
                swiftInput.requestFocus();
            }
            isValid = false;
        }

        if (isFieldEmpty(ibanInput)) {
            if (isValid) {
                ibanInput.requestFocus();
            }
            isValid = false;
        } else if (!ibanInput.getText()
            .toString()
            .trim()
            .matches(DOMESTIC_IBAN_REGEX)) {
            // An IBAN that does not match DOMESTIC_IBAN_REGEX, such as one starting with a digit,
            // gets the first-two-letters message.
            ibanInput.setError(getString(R.string.err_field_rcv_iban_first_2));
            if (isValid) {
                ibanInput.requestFocus();
            }
            isValid = false;
        }

        if (isFieldEmpty(amountInput)) {
            if (isValid) {
                amountInput.requestFocus();
            }
            isValid = false;
        }

        else {
            // The amount is parsed with the currency abbreviation because the field may still hold
            // its formatted text; only values above MAX_AMOUNT fail here.
            MoneyTransferSolution.Currency selectedCurrency = currency;
            String currencyAbreviation = selectedCurrency != null ? selectedCurrency.getCurrencyAbreviation()
                                                                  : "";
            double amount = AppUtils.parseDoubleCleaned(amountInput.getText()
                .toString(), true, currencyAbreviation);

            if (amount > MAX_AMOUNT) {
                amountInput.setError(getString(R.string.err_amount_too_large));
                if (isValid) {
                    amountInput.requestFocus();
                }
                isValid = false;
            }
        }

        if (isFieldEmpty(transferReasonInput)) {
            if (isValid) {
                transferReasonInput.requestFocus();
            }
            isValid = false;
        }

        // The escrow bank is required only for domestic transfers.
        if (isEscrowRequired() && isTagEmpty(escrowBankText)) {
            if (isValid) {
                updateFocusableViews(escrowBankText);
                escrowBankText.requestFocus();
            }
            isValid = false;
        }

        // The sender bank name itself is not checked; only the contact name and e-mail are
        // required.
        if (hasSenderBankSection()) {

            if (isFieldEmpty(senderBankContactNameInput)) {
                if (isValid) {
                    senderBankContactNameInput.requestFocus();
                }
                isValid = false;
            }

            // The || short-circuits, so an empty e-mail gets only the empty-field error, and
            // isEmailInvalid runs only on non-empty text.
            if (isFieldEmpty(senderBankContactEmailInput) || isEmailInvalid(senderBankContactEmailInput)) {
                if (isValid) {
                    senderBankContactEmailInput.requestFocus();
                }
                isValid = false;
            }
        }
        if (isFieldEmpty(recipientContactNameInput)) {
            if (isValid) {
                recipientContactNameInput.requestFocus();
            }
            isValid = false;
        }
        if (isFieldEmpty(recipientContactEmailInput) || isEmailInvalid(recipientContactEmailInput)) {
            if (isValid) {
                recipientContactEmailInput.requestFocus();
            }
            isValid = false;
        }

        // The mobile number must match the platform's Patterns.PHONE after trimming.
        if (isFieldEmpty(recipientContactMobileInput) || isPhoneInvalid(recipientContactMobileInput)) {
            if (isValid) {
                recipientContactMobileInput.requestFocus();
            }
            isValid = false;
        }
        if (isFieldEmpty(recipientAddressInput)) {
            if (isValid) {
                recipientAddressInput.requestFocus();
            }
            isValid = false;
        }

        // The tolerance amount is optional; when present it has the same MAX_AMOUNT limit as the
        // amount.
        if (toleranceAmountInput.getText() != null && !TextUtils.isEmpty(toleranceAmountInput.getText()
            .toString()
            .trim())) {

            MoneyTransferSolution.Currency selectedCurrency = currency;
            String currencyAbreviation = selectedCurrency != null ? selectedCurrency.getCurrencyAbreviation()
                                                                  : "";
            double amount = AppUtils.parseDoubleCleaned(toleranceAmountInput.getText()
                .toString(), true, currencyAbreviation);

            if (amount > MAX_AMOUNT) {
                toleranceAmountInput.setError(getString(R.string.err_amount_too_large));
                if (isValid) {
                    toleranceAmountInput.requestFocus();
                }
                isValid = false;
            }
        }

        return isValid;
    }

    /**
     * Decides what back does outside PREVIEW. ADD closes directly when the form is empty, and EDIT
     * closes directly when nothing differs from submissionInfo. Otherwise a confirmation dialog
     * appears: confirming closes the screen, and cancelling leaves everything as it is.
     */
    public final void confirmDiscardChanges() {

        if (mode == MODE_ADD) {
            if (isFormEmpty()) {
                finish();
                return;
            }
        } else {
            if (!hasUnsavedChanges()) {
                finish();
                return;
            }
        }

        AppUtils.showConfirmDialog(context,
            getString(R.string.warning),
            getString(R.string.msg_all_changes_will_be_lost),
            new AppUtils.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });
    }

    /**
     * Builds the default country's option with its code as the subtitle. country must be non-null,
     * which both callers in onActivityResult check first.
     */
    public final NamedOption buildCountryOption() {
        return new NamedOption(country.getCountryId(),
            country.getCountryName(),
            country.getCountryCode());
    }

    /**
     * Views are matched by id. fromCountryTitle is included so that onCreate and populateForm can
     * park focus on it.
     */
    public final void updateFocusableViews(View v) {
        // Only the given view (if any) stays focusable among the selector views
        TextView[] items = {
            fromCountryTitle, fromCountryText, toCountryText, currencyText, toleranceCurrenciesText, dueDateText, bankText,
            escrowBankText, referenceTypeText
        };
        for (TextView textView : items) {
            boolean focusable = v != null && v.getId() == textView.getId();
            textView.setFocusable(focusable);
            textView.setFocusableInTouchMode(focusable);
        }
    }

    /**
     * Clears the receiving bank choice and its detail fields, and nulls the bank cache so the next
     * tap fetches banks for the current destination.
     */
    public final void clearBankSelection() {
        banks = null;
        bankText.setTag(null);
        bankText.setText(null);

        bankAccountNameInput.setText(null);
        bankAccountNbInput.setText(null);
        bankAddressInput.setText(null);
        swiftInput.setText(null);
        ibanInput.setText(null);
    }

    public final boolean isFieldEmpty(TextInputEditText editText) {
        return isFieldEmpty(editText, true);
    }

    /**
     * Empty means null text, or text that is blank after trimming, so spaces alone count as empty.
     * With setError false the field is checked without being marked.
     */
    public final boolean isFieldEmpty(TextInputEditText editText, boolean setError) {
        boolean isEmpty;

        isEmpty = editText.getText() == null || TextUtils.isEmpty(editText.getText()
            .toString()
            .trim());
        if (isEmpty && setError) {
            editText.setError(getString(R.string.err_empty_field));
        }

        return isEmpty;
    }

    /**
     * Shows or hides the receiving-bank title and picker and the account name, number, address,
     * SWIFT and IBAN layouts together.
     */
    public final void setRequiredFieldsVisibility(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;

        bankTitle.setVisibility(visibility);
        bankText.setVisibility(visibility);
        bankAccountNameLayout.setVisibility(visibility);
        bankAccountNbLayout.setVisibility(visibility);
        bankAddressLayout.setVisibility(visibility);
        swiftLayout.setVisibility(visibility);
        ibanLayout.setVisibility(visibility);
    }

    public final boolean isEmailInvalid(TextInputEditText editText) {
        return isEmailInvalid(editText, true);
    }

    /**
     * Null text counts as valid. Callers check emptiness first, so this only judges non-empty text
     * against Patterns.EMAIL_ADDRESS.
     */
    public final boolean isEmailInvalid(TextInputEditText editText, boolean setError) {
        boolean isInvalid;
        isInvalid = editText.getText() != null && !Patterns.EMAIL_ADDRESS.matcher(editText.getText()
            .toString()
            .trim())
            .matches();
        if (isInvalid && setError) {
            editText.setError(getString(R.string.err_email_not_valid));
        }

        return isInvalid;
    }

    public final boolean isPhoneInvalid(TextInputEditText editText) {
        return isPhoneInvalid(editText, true);
    }

    /**
     * Same shape as isEmailInvalid, but with Patterns.PHONE and the mobile error text.
     */
    public final boolean isPhoneInvalid(TextInputEditText editText, boolean setError) {
        boolean isInvalid;
        isInvalid = editText.getText() != null && !Patterns.PHONE.matcher(editText.getText()
            .toString()
            .trim())
            .matches();
        if (isInvalid && setError) {
            editText.setError(getString(R.string.err_mobile_not_valid));
        }

        return isInvalid;
    }

    public final boolean isTagEmpty(TextView textView) {
        return isTagEmpty(textView, true);
    }

    /**
     * A selector counts as empty when its tag is null, whatever text it shows.
     */
    public final boolean isTagEmpty(TextView textView, boolean setError) {
        boolean isEmpty = textView.getTag() == null;
        if (isEmpty && setError) {
            textView.setError(getString(R.string.err_empty_field));
        }
        return isEmpty;
    }

    /**
     * onActivityResult uses this to ignore re-picking the current option, so picking the same
     * country, currency or bank again resets nothing. It returns false when no option is tagged
     * yet.
     */
    public final boolean hasOptionWithId(Object item, NamedOption option) {
        return item instanceof NamedOption && (((NamedOption) item).getId() == option.getId());
    }

    /**
     * When both lists are present, it reports a change if the sizes differ or any current id is
     * missing from the saved list, so order does not matter: ids [1, 2] against [2, 1] are
     * unchanged, while [1, 3] against [1, 2] are changed. If only one side is null it reports a
     * change; if both are null it does not.
     */
    public final boolean isToleranceCurrenciesChanged(Object itag, ArrayList toleranceCurrencies) {
        if (itag != null && toleranceCurrencies != null) {
            ArrayList current = (ArrayList) itag;
            if (current.size() != toleranceCurrencies.size()) {
                return true;
            }

            // The label lets a match in the inner loop move straight on to the next current
            // option.
            outerloop:
            for (NamedOption curr1 : (ArrayList<NamedOption>) current) {
                for (NamedOption currentObj : (ArrayList<NamedOption>) toleranceCurrencies) {
                    if (curr1.getId() == currentObj.getId()) {
                        continue outerloop;
                    }
                }

                return true;
            }
            return false;
        }

        if (itag == null && toleranceCurrencies == null) {
            return false;
        }

        return true;
    }

    /**
     * Both sides become strings of plain integers, so leading zeros in the field do not count as a
     * change: "07" against a saved 7 compares "7" with "7". A null on either side becomes an empty
     * string.
     */
    public final boolean isToleranceDaysChanged(Editable itext, Integer toleranceDays) {
        String fieldValue = itext != null ? String.valueOf(Integer.parseInt(itext.toString()
            .trim()))
                                          : "";
        String savedValue = toleranceDays != null ? String.valueOf(toleranceDays) : "";

        return !fieldValue.equals(savedValue);
    }

    /**
     * Compares the due date tag, an API-format string, with the saved value; null and empty are
     * equal on either side.
     */
    public final boolean isReferenceChanged(Object itag, String value) {
        String fieldValue = itag != null ? (String) itag : "";
        String savedValue = TextUtils.isEmpty(value) ? "" : value;

        return !fieldValue.equals(savedValue);
    }

    /**
     * The field is trimmed but the saved value is not, and a null or empty saved value is treated
     * as empty text.
     */
    public final boolean isEditableChanged(Editable itext, String value) {

        String fieldValue = itext != null ? itext.toString()
            .trim() : "";
        String savedValue = TextUtils.isEmpty(value) ? "" : value;

        return !fieldValue.equals(savedValue);
    }

    /**
     * A blank field is a change only when a saved value exists. Otherwise the field is parsed with
     * the currency abbreviation and compared numerically with the unboxed saved value.
     */
    public final boolean isToleranceAmountChanged(Editable itext, Double value, MoneyTransferSolution.Currency selectedCurrency) {
        String fieldText = itext != null ? itext.toString()
            .trim() : "";
        if (TextUtils.isEmpty(fieldText)) {
            return value != null;
        }

        String currencyAbreviation = selectedCurrency != null ? selectedCurrency.getCurrencyAbreviation()
                                                              : "";
        double fieldValue = AppUtils.parseDoubleCleaned(fieldText, true, currencyAbreviation);

        return value == null || value != fieldValue;
    }

    /**
     * Null on both sides means unchanged, and null on one side means changed; otherwise the tag's
     * NamedOption id is compared with the saved int id.
     */
    public final boolean isCountryChanged(Object itag, Integer countryId) {
        if (itag == null || countryId == null) {
            return itag != null || countryId != null;
        }

        return ((NamedOption) itag).getId() != countryId.intValue();
    }

//endregion UI Helper Methods

//region Activity Methods

    @Override
    public void onBackPressed() {
        // A preview exits immediately; the other modes may ask before discarding changes.
        if (mode != MODE_PREVIEW) {
            confirmDiscardChanges();
        } else {
            super.onBackPressed();
        }
    }

//endregion Activity Methods

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case ignores cancelled pickers and reads the choice from the selection_data extra.
        // The choice is a NamedOption, except for tolerance currencies, which arrive as a list.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_SELECTION_COUNTRY_FROM: {
                if (resultCode != RESULT_OK) {
                    return;
                }

                NamedOption option = data.getParcelableExtra("selection_data");

                // Re-picking the current origin changes nothing.
                if (hasOptionWithId(fromCountryText.getTag(), option)) {
                    return;
                }

                // After the origin is set, the destination is adjusted. A default origin clears
                // the destination and the bank fields. A non-default origin paired with a
                // non-default destination, or with none, gets the default country as destination
                // while it is loaded. A non-default destination is cleared when the default
                // country is not loaded.
                setCountryOption(true, option);
                if (toCountryText.getTag() != null) {

                    // For example, picking the default country as origin while a destination is
                    // set clears that destination, the chosen bank and its fields, and hides them
                    // until a new destination is picked.
                    if (option.getId() == DEFAULT_COUNTRY_ID) {
                        toCountryText.setTag(null);
                        toCountryText.setText(null);
                        clearBankSelection();
                        setRequiredFieldsVisibility(false);
                    } else if (((NamedOption) toCountryText.getTag()).getId() != DEFAULT_COUNTRY_ID) {
                        // Neither side is the default country here, so the destination is replaced
                        // with the default country, or cleared when that country is not loaded.
                        // The old bank choice no longer applies in either case.
                        if (country != null) {
                            NamedOption toCountryOption = buildCountryOption();
                            setCountryOption(false, toCountryOption);

                            setRequiredFieldsVisibility(true);
                        } else {
                            toCountryText.setTag(null);
                            toCountryText.setText(null);
                            setRequiredFieldsVisibility(false);
                        }

                        clearBankSelection();
                    }
                } else if (option.getId() != DEFAULT_COUNTRY_ID && country != null) {

                    // With no destination yet, a non-default origin fills in the default country
                    // as destination and shows the bank fields.
                    NamedOption toCountryOption = buildCountryOption();
                    setCountryOption(false, toCountryOption);
                    setRequiredFieldsVisibility(true);
                }

                // The sender bank details belong to the old origin, so they are cleared before
                // refreshBankList loads the new origin's banks.
                senderBankInput.setText(null);
                senderBankContactNameInput.setText(null);
                senderBankContactEmailInput.setText(null);

                // The origin decides domestic status, so the sender and escrow sections and both
                // fee views are recomputed.
                updateSenderSectionVisibility();
                updateEscrowSectionVisibility();
                updateFeesSection();
                updateFeesDisplay();
                refreshBankList();

                break;
            }
            case REQUEST_SELECTION_COUNTRY_TO: {
                if (resultCode != RESULT_OK) {
                    return;
                }

                NamedOption option = data.getParcelableExtra("selection_data");

                if (hasOptionWithId(toCountryText.getTag(), option)) {
                    return;
                }
                // This case mirrors the origin case. A default destination clears the origin, and
                // a pair of non-default countries gets the default country as origin, or an empty
                // origin when that country is not loaded. An empty origin is filled in when the
                // destination is non-default. The bank fields are shown in every case, since a
                // destination is now set.
                setCountryOption(false, option);

                setRequiredFieldsVisibility(true);

                if (fromCountryText.getTag() != null) {
                    if (option.getId() == DEFAULT_COUNTRY_ID) {
                        fromCountryText.setTag(null);
                        fromCountryText.setText(null);

                    } else if (((NamedOption) fromCountryText.getTag()).getId() != DEFAULT_COUNTRY_ID) {
                        if (country != null) {
                            NamedOption fromCountryOption = buildCountryOption();
                            setCountryOption(true, fromCountryOption);

                        } else {
                            fromCountryText.setTag(null);
                            fromCountryText.setText(null);
                        }
                    }
                } else if (option.getId() != DEFAULT_COUNTRY_ID && country != null) {
                    NamedOption fromCountryOption = buildCountryOption();
                    setCountryOption(true, fromCountryOption);
                }
                // Bank choices depend on the destination, so they are always cleared here. The
                // origin may have changed too, so the sections, the fees and the sender bank list
                // are refreshed.
                clearBankSelection();
                updateSenderSectionVisibility();
                updateEscrowSectionVisibility();
                updateFeesSection();
                updateFeesDisplay();
                refreshBankList();

                break;
            }
            case REQUEST_SELECTION_CURRENCY: {
                if (resultCode != RESULT_OK) {
                    return;
                }

                NamedOption option = data.getParcelableExtra("selection_data");

                if (hasOptionWithId(currencyText.getTag(), option)) {
                    return;
                }

                // The Currency object is looked up from the cache so that its abbreviation drives
                // the formatting and parsing of amounts.
                this.currency = VivaAppManager.findCurrencyById((int) option.getId());

                currencyText.setTag(option);
                String currencyText = option.getName().concat(" (").concat(option.getSubtitle()).concat(")");
                this.currencyText.setText(currencyText);
                this.currencyText.setError(null);

                // The amount fields appear with the first currency choice and are cleared on every
                // change, because their text carries the previous abbreviation.
                amountLayout.setVisibility(View.VISIBLE);
                toleranceAmountInput.setVisibility(View.VISIBLE);

                amountInput.setText(null);
                toleranceAmountInput.setText(null);

                updateFeesDisplay();
                break;
            }
            case REQUEST_SELECTION_TOLERANCE_CURRENCY: {
                if (resultCode != RESULT_OK) {
                    return;
                }

                // The returned list replaces the tag without a same-selection check; an empty list
                // leaves the label empty.
                ArrayList toleranceCurrencies = data.getParcelableArrayListExtra("selection_data");
                toleranceCurrenciesText.setTag(toleranceCurrencies);
                updateToleranceCurrenciesText();
                break;
            }
            case REQUEST_SELECTION_BANK: {
                if (resultCode != RESULT_OK) {
                    return;
                }

                NamedOption option = data.getParcelableExtra("selection_data");

                // Re-picking the current bank changes nothing.
                if (hasOptionWithId(bankText.getTag(), option)) {
                    return;
                }

                bankText.setTag(option);
                bankText.setText(option.getName());
                bankText.setError(null);
                break;
            }
            // Selecting a different escrow bank collapses the details, resolves the matching
            // account from escrowAccounts, fills in the details and fees, and shows the expand
            // icon.
            case REQUEST_SELECTION_ESCROW_BANK: {
                if (resultCode != RESULT_OK) {
                    return;
                }

                NamedOption option = data.getParcelableExtra("selection_data");

                if (hasOptionWithId(escrowBankText.getTag(), option)) {
                    return;
                }

                escrowBankText.setTag(option);
                escrowBankText.setText(option.getName());
                escrowBankText.setError(null);

                setEscrowDetailsExpanded(false);
                loadEscrowDetails();

                escrowExpandIcon.setVisibility(View.VISIBLE);

                break;
            }
        }
    }
}
