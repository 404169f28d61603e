/*
 * Upgrades the signed-in user's account to a wallet in two stages on one screen. The register
 * button validates the form, asks the user to confirm the email, and runs startRegistration on a
 * plain thread. That thread asks the app manager to send a verification; on success the
 * registration layout is swapped for the verification layout. The confirm button then runs
 * RegisterTask, which activates the wallet, logs in again in the background and routes the user
 * onward. Form contents survive between visits in a static draft on the application, written by
 * saveFormData on exit and read by prefillFields at the end of onCreate.
 */
package com.quadatro.viva.activities;

import androidx.appcompat.app.AlertDialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import app.base.BaseActivity;

import com.quadatro.viva.PushRegistration;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.services.VivaRepository;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.Encoder;
import com.quadatro.viva.globaltools.InvalidInputException;
import com.quadatro.viva.globaltools.MessageOptions;
import com.quadatro.viva.globaltools.TransactionHolder;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.model.PartnerUpgradeInfo;
import com.quadatro.viva.objects.Currency2;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Handles clicks for both buttons itself. onCreate must run before any other method, because every
 * view field and context is assigned there.
 */
public class UpgradeAccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Plain holder for the form values kept across visits. A null field means that field was empty
     * when saved; gender is "1" for male and "2" otherwise.
     */
    public static class RegistrationDraft {
        public String firstName;
        public String lastName;
        public String email;
        public String dateOfBirth;
        public String gender;
    }

    /**
     * Assigned to the activity itself in onCreate and used for dialogs, toasts and singleton
     * lookups.
     */
    public Context context;
    /**
     * String form of the session country id, or a currencyId found in onCreate; passed to
     * activateWallet and applyDefaultCurrency.
     */
    public String countryId = "";
    /**
     * Read from the session in onCreate. It changes the back-press behaviour, replaces the partner
     * code and sends a successful upgrade to LoginActivity.
     */
    public boolean hasAccount;
    /**
     * Supplies the partnership code and the back-press alert text when hasAccount is true.
     */
    public PartnerUpgradeInfo partnerInfo;
    public ProgressDialog progressDialog;
    /**
     * Filled by activateWallet and then overwritten by loginWithCredentials on the background
     * thread; onPostExecute reads its code and detail to choose the route or the error shown.
     */
    public ErrorHolder authResult = new ErrorHolder();
    /**
     * Filled by startWalletUpgrade; its text is sent to activateWallet, so the confirm step relies
     * on a prior successful register step.
     */
    public TransactionHolder sessionInfo = new TransactionHolder();
    /**
     * Its detail, when non-empty, becomes the message of the registration failure dialog.
     */
    public ErrorHolder registerResult = new ErrorHolder();
    /**
     * Set by a first back press and cleared 2000 ms later; a second press inside that window
     * leaves the screen.
     */
    public boolean exitPending = false;
    /**
     * Set from the activation's value holder after a successful activateWallet.
     */
    public ArrayList responseList;
    public Calendar calendar;
    /**
     * Dates picked or prefilled look like 2000-03-05 for 5 March 2000; Locale.US keeps the digits
     * ASCII whatever the device locale.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Replaced in onCreate by the "EnvironmentKey" intent extra when present, and passed to
     * loadIfNotLoaded after activation.
     */
    public String environmentKey = "VIVA";

    public EditText firstNameField;
    public EditText lastNameField;
    public EditText dateField;
    public EditText emailField;
    public EditText usernameField;
    public EditText passwordField;
    public EditText retypePasswordField;
    public EditText pincodeField;
    public EditText mobileField;
    public EditText partnerField;
    public RadioGroup genderGroup;
    public AppCompatButton registerButton;
    public AppCompatButton confirmButton;
    public LinearLayout registerLayout;
    public RelativeLayout verifyLayout;

    /**
     * Incremented at the start of every doInBackground and never reset, so it counts user taps and
     * automatic retries together.
     */
    public int attemptCount = 0;
    /**
     * True while the verification layout is shown; the back press uses it to offer a return to the
     * registration layout.
     */
    public boolean verificationSent = false;

    /**
     * Checks every rule without stopping at the first, so each failing field gets its own error,
     * and returns false if any check failed. A later setError on the same field replaces the
     * earlier one: an empty password first gets the empty message, then the length check (0 < 4)
     * replaces it with the length message.
     */
    private boolean validateForm() {
        boolean valid = true;
        if (TextUtils.isEmpty(firstNameField.getText())) {
            firstNameField.setError(getString(R.string.Registration_emptyFname));
            valid = false;
        }
        if (TextUtils.isEmpty(lastNameField.getText())) {
            lastNameField.setError(getString(R.string.Registration_emptyLname));
            valid = false;
        }
        if (TextUtils.isEmpty(passwordField.getText())) {
            passwordField.setError(getString(R.string.Registration_emptypassword));
            valid = false;
        } else if (!AppUtils.isValidUsername(passwordField.getText().toString().trim())) {
            passwordField.setError(getString(R.string.Registration_PasswordError));
            valid = false;
        }
        if (TextUtils.isEmpty(dateField.getText())) {
            dateField.setError(getString(R.string.empty_date_of_birth));
            valid = false;
        }
        // Runs even after the checks above, so a three-character password that failed the previous
        // check ends up showing the length message.
        if (passwordField.getText().length() < 4) {
            passwordField.setError(String.format(getString(R.string.Registration_passlengh), String.valueOf(4)));
            valid = false;
        }
        // Compares the untrimmed contents of both fields character by character.
        if (!TextUtils.equals(passwordField.getText(), retypePasswordField.getText())) {
            retypePasswordField.setError(getString(R.string.Registration_passmatch));
            valid = false;
        }
        if (TextUtils.isEmpty(emailField.getText())) {
            emailField.setError(getString(R.string.Registration_emptyemail));
            valid = false;
        } else if (!Pattern.matches(Patterns.EMAIL_ADDRESS.pattern(), emailField.getText())) {
            emailField.setError(getString(R.string.Registration_wrongemail));
            valid = false;
        }
        return valid;
    }

    /**
     * With no draft it does nothing. Otherwise it fills only the fields whose draft value is
     * non-empty, so values already in the views are left alone.
     */
    public final void prefillFields() {
        RegistrationDraft draft = QuadatroApplication.upgradeRegistrationDraft;
        if (draft == null) return;
        if (!TextUtils.isEmpty(draft.firstName)) {
            firstNameField.setText(draft.firstName);
        }
        if (!TextUtils.isEmpty(draft.lastName)) {
            lastNameField.setText(draft.lastName);
        }
        if (!TextUtils.isEmpty(draft.dateOfBirth)) {
            dateField.setText(draft.dateOfBirth);
        }
        if (!TextUtils.isEmpty(draft.email)) {
            emailField.setText(draft.email);
        }
        if (!TextUtils.isEmpty(draft.gender)) {
            // "1" checks male and any other non-empty value checks female, mirroring saveFormData.
            if (draft.gender.equalsIgnoreCase("1")) {
                genderGroup.check(R.id.rb_male);
            } else {
                genderGroup.check(R.id.rb_female);
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog, then calls startWalletUpgrade off the UI thread with
     * 451 and the trimmed email, which fills sessionInfo and registerResult. It hops back to the
     * UI thread to dismiss the dialog and either switch to the verification layout or show a
     * failure dialog.
     */
    public void startRegistration() {
        progressDialog = ProgressDialog.show(UpgradeAccountActivity.this.context, null, getString(R.string.processing), true, false);
        new Thread(new Runnable() {
            public void run() {
                boolean registered = VivaAppManager.getInstance(UpgradeAccountActivity.this.context).startWalletUpgrade(451, UpgradeAccountActivity.this.emailField.getText().toString().trim(), sessionInfo, registerResult);

                UpgradeAccountActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Dismisses only a dialog that is still showing.
                        if (UpgradeAccountActivity.this.progressDialog != null) {
                            if (UpgradeAccountActivity.this.progressDialog.isShowing())
                                UpgradeAccountActivity.this.progressDialog.dismiss();
                        }
                        if (registered) {
                            verificationSent = true;
                            UpgradeAccountActivity.this.registerLayout.setVisibility(View.GONE);
                            UpgradeAccountActivity.this.verifyLayout.setVisibility(View.VISIBLE);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(UpgradeAccountActivity.this.context);
                            builder.setTitle(R.string.failed);
                            // Falls back to a generic try-later message when the failure carries
                            // no detail.
                            if (TextUtils.isEmpty(registerResult.getDetail())) {
                                builder.setMessage(R.string.msg_try_again_later);
                            } else {
                                builder.setMessage(registerResult.getDetail());
                            }
                            builder.setPositiveButton(R.string.ok, null);
                            builder.show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Mirror of prefillFields, called when leaving an unregistered session. Gender is always set:
     * if no radio button is checked, getCheckedRadioButtonId returns -1, gender becomes "2", and
     * the next prefill checks female.
     */
    public final void saveFormData() {
        RegistrationDraft draft = new RegistrationDraft();
        if (!TextUtils.isEmpty(firstNameField.getText())) {
            draft.firstName = firstNameField.getText().toString();
        }
        if (!TextUtils.isEmpty(lastNameField.getText())) {
            draft.lastName = lastNameField.getText().toString();
        }
        if (!TextUtils.isEmpty(dateField.getText())) {
            draft.dateOfBirth = dateField.getText().toString();
        }
        if (!TextUtils.isEmpty(emailField.getText())) {
            draft.email = emailField.getText().toString();
        }
        if (this.genderGroup.getCheckedRadioButtonId() == R.id.rb_male) {
            draft.gender = "1";
        } else {
            draft.gender = "2";
        }
        // Replaces any earlier draft, so empty fields now overwrite previously saved values with
        // null.
        QuadatroApplication.upgradeRegistrationDraft = draft;
    }

    /**
     * onPreExecute copies the fields on the UI thread, doInBackground uses only those copies and
     * the session, and onPostExecute routes on the result. A retry builds a new instance because
     * an AsyncTask runs only once.
     */
    public class RegisterTask extends AsyncTask<Void, String, Boolean> {
        public String partnerCode = "";
        public String email;
        public String mobile;
        public String password;
        public String gender;
        public String firstName;
        public String lastName;
        public String dateOfBirth;
        public String pincode;

        public RegisterTask() {
        }

        public void onPreExecute() {
            UpgradeAccountActivity.this.progressDialog = ProgressDialog.show(UpgradeAccountActivity.this.context, null, UpgradeAccountActivity.this.getString(R.string.authenticating), true, false);

            // A typed partner code is used, but for an existing account partnerInfo's code always
            // replaces it.
            if (!TextUtils.isEmpty(UpgradeAccountActivity.this.partnerField.getText().toString())) {
                partnerCode = UpgradeAccountActivity.this.partnerField.getText().toString();
            }
            if (hasAccount) {
                partnerCode = partnerInfo.partnershipCode;
            }
            pincode = pincodeField.getText().toString();
            firstName = UpgradeAccountActivity.this.firstNameField.getText().toString();
            lastName = UpgradeAccountActivity.this.lastNameField.getText().toString();
            email = UpgradeAccountActivity.this.emailField.getText().toString();
            password = UpgradeAccountActivity.this.passwordField.getText().toString();
            // Same gender mapping as saveFormData: "1" for male, "2" for anything else, including
            // no selection.
            if (UpgradeAccountActivity.this.genderGroup.getCheckedRadioButtonId() == R.id.rb_male) {
                gender = "1";
            } else {
                gender = "2";
            }
            dateOfBirth = UpgradeAccountActivity.this.dateField.getText().toString();
        }

        /**
         * Runs on the UI thread with doInBackground's result.
         */
        public void onPostExecute(Boolean result) {
            UpgradeAccountActivity.this.progressDialog.dismiss();

            // Success applies the country's default currency, then follows one of the three routes
            // below and closes this screen.
            if (result) {
                VivaRepository.getInstance(context).applyDefaultCurrency(countryId);
                // When the login asked for verification, AuthenticationActivity is already open.
                // Otherwise an existing account is sent to LoginActivity, and the caller gets
                // RESULT_OK.
                if (authResult.getCode() == 100) {
                    // AuthenticationActivity was started in doInBackground.
                } else if (hasAccount) {
                    Intent intent = new Intent(UpgradeAccountActivity.this.context, LoginActivity.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.putExtra(Intent.ACTION_MAIN, true);
                    UpgradeAccountActivity.this.startActivity(intent);

                } else {
                    setResult(Activity.RESULT_OK);
                }

                UpgradeAccountActivity.this.finish();
            } else {

                // A non-empty detail other than the connection-error text is shown as a toast and
                // ends the attempt. An empty detail counts as a connection error and may trigger a
                // retry.
                if (!TextUtils.isEmpty(authResult.getDetail()) && !authResult.getDetail().equalsIgnoreCase(UpgradeAccountActivity.this.getString(R.string.checkconnectionerror))) {
                    Toast.makeText(UpgradeAccountActivity.this.context, authResult.getDetail(), Toast.LENGTH_LONG).show();
                } else {
                    // connection errors are retried, up to three attempts in total
                    if (attemptCount < 3) {
                        // The new task's onPreExecute re-reads every field and shows a fresh
                        // progress dialog. Because attemptCount is never reset, once three
                        // attempts have failed, a later tap on confirm runs a single attempt with
                        // no retry.
                        new RegisterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Toast.makeText(UpgradeAccountActivity.this.context, UpgradeAccountActivity.this.getString(R.string.checkconnectionerror), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        /**
         * Any exception, or a failed activation, returns false; onPostExecute then goes by
         * whatever authResult holds.
         */
        public Boolean doInBackground(Void... params) {
            try {
                attemptCount++;
                mobile = UserSession.getMobileNumber(context);
                // A leading plus becomes a 00 prefix, so "+123" becomes "00123".
                mobile = mobile.replace("+", "00");

                String username = UserSession.getUsername(context);

                String passwordHash;
                try {
                    // If encryption rejects the password, the task returns false without calling
                    // the server.
                    passwordHash = Encryptor.getInstance().encrypt(password);
                } catch (InvalidInputException e) {
                    return false;
                }

                try {
                    // Names are encoded from their UTF-8 bytes; on the exception the plain name is
                    // sent. Retries are not encoded twice, because onPreExecute reloads the raw
                    // names.
                    firstName = Encoder.encode(firstName.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {

                }
                try {
                    lastName = Encoder.encode(lastName.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {

                }

                ValueHolder valueHolder = new ValueHolder();
                MessageOptions usernameHolder = new MessageOptions();
                MessageOptions statusHolder = new MessageOptions();
                // Sends the encoded names, email, mobile, country, encrypted password, partner
                // code, the register step's session text, pin, birth date and gender. Account
                // number, status and a response list come back through the holders.
                if (VivaAppManager.getInstance(UpgradeAccountActivity.this.context).activateWallet(firstName, lastName, email, mobile, countryId, "-1", "-1", "", passwordHash, partnerCode,
                        sessionInfo.getText(), pincode,dateOfBirth,gender, usernameHolder, statusHolder, valueHolder, authResult)) {
                    responseList = (ArrayList) valueHolder.getValue();

                    // After activation the session stores the upgraded flag, the typed password,
                    // the new user number and the status.
                    UserSession.getInstance(context).setAccountUpgraded(true);
                    UserSession.setPassword(context, password);
                    UserSession.setUserNumber(context, usernameHolder.getNumber());
                    UserSession.getInstance(context).setUserStatus(statusHolder.getNumber());

                    // The session is reset and the user logged in again with the stored username
                    // and the password just saved. The login result is not checked here, but its
                    // code in authResult decides the route.
                    VivaAppManager.getInstance(UpgradeAccountActivity.this.context).resetSession();
                    String userPass = UserSession.getPassword(context);
                    VivaAppManager.getInstance(UpgradeAccountActivity.this.context).setLoggedIn(true);
                    VivaAppManager.getInstance(UpgradeAccountActivity.this.context).refreshData();
                    VivaAppManager.getInstance(UpgradeAccountActivity.this.context).synchronize(false, true);
                    UserSession.getInstance(UpgradeAccountActivity.this.context).setAccountUpgraded(true);
                    VivaAppManager.getInstance(UpgradeAccountActivity.this.context).loginWithCredentials(username, userPass, PushRegistration.getRegistrationId(context), PushRegistration.getProviderId(context), "T", new MessageOptions(), new TransactionHolder(), authResult);

                    VivaRepository.getInstance(UpgradeAccountActivity.this.context).loadIfNotLoaded(environmentKey);
                    UserSession.getInstance(UpgradeAccountActivity.this.context).setLoggedOut(false);
                    // the login asks for the account to be verified first
                    if (authResult.getCode() == 100) {
                        UserSession.getInstance(UpgradeAccountActivity.this.context).setVerified(false);
                        startActivity(new Intent(UpgradeAccountActivity.this.context, AuthenticationActivity.class));
                        finish();
                    }
                    // True means activation succeeded, whatever the later login returned.
                    return true;
                }
            } catch (Exception e) {
                e.getMessage();
            }
            return false;
        }

    }

    /**
     * Opens at the calendar's date, which is today at first and the last picked date afterwards.
     * The max date stops future birth dates. A pick updates the calendar and writes it to the
     * field in yyyy-MM-dd form.
     */
    public final void showDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(UpgradeAccountActivity.this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(year, monthOfYear, dayOfMonth);
                dateField.setText(dateFormat.format(calendar
                        .getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        // Clicks and underlines the picker's first touchable view. If that fails, for example with
        // no touchables, the error is printed and the dialog is still shown.
        try {
            datePickerDialog.getDatePicker().getTouchables().get(0).performClick();

            TextView editText = (TextView) datePickerDialog.getDatePicker().getTouchables().get(0);
            editText.setPaintFlags(editText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        } catch (Exception e) {
            e.printStackTrace();
        }
        datePickerDialog.show();

    }

    /**
     * Only delegates to the base class.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
    }

    /**
     * Checks its cases in order. An existing account only sees the partner alert and never leaves
     * by back. After verification was sent, OK returns to the registration layout. A second press
     * within two seconds saves the draft when unregistered and leaves. Otherwise the first press
     * arms exitPending.
     */
    @Override
    public void onBackPressed() {
        if (hasAccount) {
            AlertDialog.Builder builder = new AlertDialog.Builder(UpgradeAccountActivity.this);
            builder.setMessage(this.partnerInfo.alert);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();

        } else if (verificationSent) {
            AlertDialog.Builder builder = new AlertDialog.Builder(UpgradeAccountActivity.this);
            builder.setMessage(R.string.close_view);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    verificationSent = false;
                    registerLayout.setVisibility(View.VISIBLE);
                    verifyLayout.setVisibility(View.GONE);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();


        } else if (exitPending) {

            if (!UserSession.getInstance(this.context).isRegistered()) {
                saveFormData();
            }
            super.onBackPressed();
        } else {
            this.exitPending = true;
            Toast.makeText(this, getString(R.string.msg_click_again_to_exit), Toast.LENGTH_SHORT).show();
            // A Handler created on the main thread clears the flag after 2000 ms, so presses
            // further apart never exit.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    /**
     * The register button goes through validation and an email confirmation dialog before
     * startRegistration. The confirm button needs a non-blank pin before starting RegisterTask.
     * Other view ids are ignored.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.b_confirm) {
            if (id == R.id.b_register && validateForm()) {
                final String email = emailField.getText().toString().trim();
                AlertDialog.Builder builder = new AlertDialog.Builder(UpgradeAccountActivity.this);
                builder.setMessage(this.getString(R.string.email_confirmation_message, email));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startRegistration();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }
        } else if (TextUtils.isEmpty(pincodeField.getText().toString().trim())) {
            pincodeField.setError(getString(R.string.pincantbeempty));
        } else {
            new RegisterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Binds all views, fills the username and mobile from the session, and loads hasAccount,
     * partnerInfo, the environment key and the country id. It then wires the listeners and
     * restores the draft last, after every view it writes to is bound.
     */
    public void onCreate(Bundle savedInstanceState) {
        String id;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_account_new);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.VivaPayActivation);
        this.context = this;
        calendar = Calendar.getInstance();
        this.genderGroup = (RadioGroup) findViewById(R.id.radioGroup);
        this.registerLayout = (LinearLayout) findViewById(R.id.ly_reg);
        this.verifyLayout = (RelativeLayout) findViewById(R.id.ly_verf);
        this.firstNameField = (EditText) findViewById(R.id.et_firstName);
        this.lastNameField = (EditText) findViewById(R.id.et_lastName);
        this.usernameField = (EditText) findViewById(R.id.et_username);
        this.passwordField = (EditText) findViewById(R.id.et_password);
        this.retypePasswordField = (EditText) findViewById(R.id.et_retypePassword);
        this.emailField = (EditText) findViewById(R.id.et_email);
        this.mobileField = (EditText) findViewById(R.id.et_mobile);
        this.pincodeField = (EditText) findViewById(R.id.et_pincode);
        this.partnerField = (EditText) findViewById(R.id.et_partner);
        this.dateField = (EditText) findViewById(R.id.et_date);
        this.usernameField.setText(UserSession.getUsername(this));
        this.mobileField.setText(UserSession.getMobileNumber(this));
        this.registerButton = (AppCompatButton) findViewById(R.id.b_register);
        this.registerButton.setOnClickListener(this);
        this.confirmButton = (AppCompatButton) findViewById(R.id.b_confirm);
        this.confirmButton.setOnClickListener(this);
        this.hasAccount = UserSession.getInstance(this.context).hasAccount();
        this.partnerInfo = UserSession.getInstance(this.context).getPartnerUpgradeInfo();
        environmentKey = getIntent().getStringExtra("EnvironmentKey");
        if (TextUtils.isEmpty(environmentKey)) {
            environmentKey = "VIVA";
        }
        // The loop below runs only when this string is empty. It takes the first country whose
        // code equals the session country code and uses its currencyId.
        countryId = String.valueOf(UserSession.getCountryId(this.context));
        if (TextUtils.isEmpty(countryId)) {
            ArrayList<Currency2> countries = AppUtils.loadCountries(UpgradeAccountActivity.this);
            id = UserSession.getCountryCode(UpgradeAccountActivity.this);
            for (Currency2 c : countries) {
                if (c.code.equals(id)) {
                    countryId = String.valueOf(c.currencyId);
                    break;
                }
            }
        }

        registerLayout.setVisibility(View.VISIBLE);

        // The email and password fields show their hints only while focused.
        this.emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((EditText) v).setHint(R.string.Registration_EmailHint);

                } else {
                    ((EditText) v).setHint("");
                }
            }
        });
        this.passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((EditText) v).setHint(R.string.Registration_PasswordHint);

                } else {
                    ((EditText) v).setHint("");
                }
            }
        });
        this.retypePasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((EditText) v).setHint(R.string.Registration_PasswordHint);

                } else {
                    ((EditText) v).setHint("");
                }
            }
        });
        // Both focusing and tapping the date field open the picker, because the field accepts no
        // typing.
        this.dateField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showDatePicker();
                }
            }
        });
        this.dateField.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDatePicker();
            }
        });


        // A null key listener blocks keyboard input, so username and mobile stay as loaded and the
        // date comes only from the picker.
        usernameField.setKeyListener(null);
        mobileField.setKeyListener(null);
        dateField.setKeyListener(null);
        prefillFields();
    }

    /**
     * The up arrow goes through onBackPressed, so the same back rules apply. The method always
     * reports the item as handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }


}
