/*
 * Two-step screen that checks an identity document with the server and then completes the customer
 * profile. In the first step the user picks an ID type, enters an ID number and a date, and
 * validateId posts them on a worker thread. A non-null profile in the reply is stored in
 * customerProfile, the validation layout is swapped for a read-only registration layout, and
 * populateFields fills it. In the second step the register button either saves the profile
 * directly or submits it through submitRegistration. A successful submission saves the profile,
 * refreshes app state, marks the profile complete and returns RESULT_OK. The fields idType,
 * customerProfile, validated and processingDialog are shared between the UI thread and the network
 * callbacks.
 */
package com.quadatro.viva.activities.services;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import app.base.BaseActivity;

import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.model.ZalbeTia;

import retrofit2.Response;

import java.io.IOException;

/**
 * Implements OnClickListener so that one onClick method handles the clicks for every view
 * registered in onCreate.
 */
public class ZalbeTiaActivationActivity extends BaseActivity implements View.OnClickListener {

    public LinearLayout validLayout;
    public RadioGroup idTypeGroup;
    public EditText validDateField;
    public EditText validIdField;
    public AppCompatButton validateButton;
    public LinearLayout regLayout;
    public EditText firstNameField;
    public EditText secondNameField;
    public EditText thirdNameField;
    public EditText lastNameField;
    public EditText mobileNumberField;
    public EditText emailField;
    public EditText dateOfBirthField;
    public EditText dateOfBirthHijriField;
    public EditText placeOfBirthField;
    public EditText nationalityCodeField;
    public EditText idField;
    public EditText idVersionField;
    public EditText idIssueDateField;
    public EditText idIssuePlaceField;
    public EditText expiryDateHijriField;
    public EditText myBaridiIdField;
    public EditText sponsorIdField;
    public EditText sponsorNameField;
    public TextView dateLabelView;
    public AppCompatButton registerButton;
    /**
     * Current ID type, set to citizen in onCreate and changed by the radio group. Its name() is
     * sent with both network calls and also chooses which message is shown for an invalid-ID
     * error.
     */
    public ZalbeTia.IDTypes idType;
    /**
     * Trimmed date text from the last validate click, kept exactly as typed with no format check.
     */
    public String validationDetail;
    /**
     * Becomes true only after validation returns a non-null profile, and it is never reset. While
     * true, back asks for confirmation.
     */
    public boolean validated = false;
    /**
     * Modal, non-cancelable dialog that each network call shows. The call dismisses it on the UI
     * thread first, in every outcome.
     */
    public ProgressDialog processingDialog;
    public Context context;
    /**
     * Profile returned by validation. It is shown in the fields and then changed in place (mobile,
     * email, issue place) before it is saved or submitted.
     */
    public ZalbeTia.CustomerProfile customerProfile;

    @Override
    public void onBackPressed() {
        // Once the registration step is showing, leaving would discard the fetched profile, so
        // back opens a confirmation dialog; before that, the default back behavior applies.
        if (validated) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.close_view);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ZalbeTiaActivationActivity.this.finish();
                }
            });
            // A null listener means Cancel only closes the dialog and the screen stays open.
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        } else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.b_register) {
            ZalbeTia.CustomerProfile customerProfile = this.customerProfile;

            // This branch relies on customerProfile having been set by a successful validation. If
            // that profile already has a MyBaridiID, no server call is made, and the activity
            // takes the same save, refresh, complete and RESULT_OK steps as a successful
            // submitRegistration.
            if (customerProfile.MyBaridiID != null) {
                UserSession.getInstance(context).saveCustomerProfile(customerProfile);
                VivaAppManager.getInstance(context).refresh(true, true);
                UserSession.getInstance(context).setProfileComplete(true);
                setResult(Activity.RESULT_OK);
                finish();
            } else if (validateIdIssuePlace()){
                customerProfile.IdIssuePlace = idIssuePlaceField.getText().toString();

                submitRegistration(customerProfile);
            }
        } else if (vid == R.id.b_validate) {
            // The empty check runs first; the digits check comes from parseLong below.
            if (validateIdNumber()) {
                try {
                    // A non-numeric value such as "12a4", or one too large for a long, throws
                    // NumberFormatException; the catch below turns it into the digits-only error.
                    // Leading zeros are not kept, so "0123" is sent as 123.
                    long id = Long.parseLong(validIdField.getText().toString().trim());
                    validationDetail = validDateField.getText().toString().trim();
                    String dob = validationDetail;
                    // The catch also wraps this call, so an exception thrown while starting
                    // validation shows the same digits-only error.
                    validateId(id, dob);
                } catch (Exception e) {
                    validIdField.setError("ID should be digits only");
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saudipostactivation_layout);
        context = this;
        // The Up arrow is handled by onOptionsItemSelected, which routes it through onBackPressed
        // so the confirmation rule applies there too.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.zalbetia_activation);
        regLayout = findViewById(R.id.ly_reg);
        firstNameField = findViewById(R.id.et_FirstName);
        secondNameField = findViewById(R.id.et_SecondName);
        thirdNameField = findViewById(R.id.et_ThirdName);
        lastNameField = findViewById(R.id.et_LastName);
        mobileNumberField = findViewById(R.id.et_MobileNumber);
        emailField = findViewById(R.id.et_EmailID);
        dateOfBirthField = findViewById(R.id.et_DateOfBirth);
        dateOfBirthHijriField = findViewById(R.id.et_DateOfBirthHijri);
        placeOfBirthField = findViewById(R.id.et_PlaceOfBirth);
        nationalityCodeField = findViewById(R.id.et_NationalityCode);
        idField = findViewById(R.id.et_Id);
        idVersionField = findViewById(R.id.et_IdVersion);
        idIssueDateField = findViewById(R.id.et_IdIssueDate);
        idIssuePlaceField = findViewById(R.id.et_IdIssuePlace);
        expiryDateHijriField = findViewById(R.id.et_ExpiryDateHijri);
        myBaridiIdField = findViewById(R.id.et_MyBaridiID);
        sponsorIdField = findViewById(R.id.et_SponsorId);
        sponsorNameField = findViewById(R.id.et_SponsorName);

        // These are the views of the validation step; the fields above belong to the registration
        // step.
        validLayout = findViewById(R.id.ly_valid);
        idTypeGroup = findViewById(R.id.grouptype);
        validIdField = findViewById(R.id.et_id);
        validDateField = findViewById(R.id.valid_date);
        validDateField.setOnClickListener(this);
        validateButton = findViewById(R.id.b_validate);
        validateButton.setOnClickListener(this);
        registerButton = findViewById(R.id.b_register);
        registerButton.setOnClickListener(this);
        dateLabelView = findViewById(R.id.tv_date);

        // The initial label and hint match the citizen default set next. The radio listener swaps
        // both whenever the selection changes.
        dateLabelView.setText(R.string.dateofbirth);
        validIdField.setHint(R.string.nationalid);
        idType = ZalbeTia.IDTypes.citizen;
        idTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two known radio ids change state. Any other checked id leaves idType
                // and the labels as they were.
                if (checkedId == R.id.rad_alien) {
                    idType = ZalbeTia.IDTypes.alien;
                    dateLabelView.setText(R.string.residency_expiry_date);
                    validIdField.setHint(R.string.iqamano);
                } else if (checkedId == R.id.rad_cit) {
                    idType = ZalbeTia.IDTypes.citizen;
                    dateLabelView.setText(R.string.dateofbirth);
                    validIdField.setHint(R.string.nationalid);
                }
            }
        });

        // The screen always starts in the validation step with the registration layout hidden.
        validLayout.setVisibility(View.VISIBLE);
        regLayout.setVisibility(View.GONE);
        // A null key listener blocks keyboard input but still shows text set from code. This keeps
        // every profile field read-only, because they are filled from the server reply.
        firstNameField.setKeyListener(null);
        secondNameField.setKeyListener(null);
        thirdNameField.setKeyListener(null);
        lastNameField.setKeyListener(null);
        mobileNumberField.setKeyListener(null);
        emailField.setKeyListener(null);
        dateOfBirthField.setKeyListener(null);
        dateOfBirthHijriField.setKeyListener(null);
        placeOfBirthField.setKeyListener(null);
        nationalityCodeField.setKeyListener(null);
        idField.setKeyListener(null);
        idVersionField.setKeyListener(null);
        idIssueDateField.setKeyListener(null);
        // Keep the original key listener so the field can be made editable again later
        idIssuePlaceField.setTag(idIssuePlaceField.getKeyListener());
        // populateFields casts this view's tag back to a KeyListener, so nothing else may
        // overwrite the tag.
        idIssuePlaceField.setKeyListener(null);
        expiryDateHijriField.setKeyListener(null);
        myBaridiIdField.setKeyListener(null);
        sponsorIdField.setKeyListener(null);
        sponsorNameField.setKeyListener(null);
    }

    /**
     * Returns false and shows an inline error when the trimmed text is empty. Whitespace-only
     * input such as "   " counts as empty.
     */
    public final boolean validateIdNumber() {
        boolean valid = true;
        String id = validIdField.getText().toString().trim();
        if (TextUtils.isEmpty(id)) {
            valid = false;
            validIdField.setError(getString(R.string.err_id_cant_be_empty));
        }
        return valid;
    }

    /**
     * Same check as validateIdNumber for the issue place. A blank value blocks submission and
     * shows the inline error.
     */
    public final boolean validateIdIssuePlace() {
        boolean valid = true;
        String place = idIssuePlaceField.getText().toString().trim();
        if (TextUtils.isEmpty(place)) {
            valid = false;
            idIssuePlaceField.setError(getString(R.string.err_id_issue_cant_be_empty));
        }
        return valid;
    }

    /**
     * Copies the validated profile into the read-only fields. Mobile number and email come from
     * UserSession, not from the reply, and overwrite the profile's values so that they are also
     * saved or submitted.
     */
    public final void populateFields() {
        firstNameField.setText(customerProfile.FirstName);
        secondNameField.setText(customerProfile.SecondName);
        thirdNameField.setText(customerProfile.ThirdName);
        lastNameField.setText(customerProfile.LastName);

        customerProfile.MobileNumber = UserSession.getMobileNumber(context);
        mobileNumberField.setText(customerProfile.MobileNumber);

        customerProfile.EmailID = UserSession.getEmail(context);
        emailField.setText(customerProfile.EmailID);

        dateOfBirthField.setText(customerProfile.DateOfBirth);
        dateOfBirthHijriField.setText(customerProfile.DateOfBirthHijri);
        placeOfBirthField.setText(customerProfile.PlaceOfBirth);
        nationalityCodeField.setText(customerProfile.NationalityCode);
        idField.setText(customerProfile.Id);
        idVersionField.setText(customerProfile.IdVersion);
        idIssueDateField.setText(customerProfile.IdIssueDate);

        // If the server sent no issue place, the stored key listener is restored so the user can
        // type one. Otherwise the value is shown and the field stays read-only.
        if (TextUtils.isEmpty(customerProfile.IdIssuePlace)) {
            idIssuePlaceField.setKeyListener((KeyListener) idIssuePlaceField.getTag());
        } else {
            idIssuePlaceField.setText(customerProfile.IdIssuePlace);
        }
        expiryDateHijriField.setText(customerProfile.ExpiryDateHijri);
        myBaridiIdField.setText(customerProfile.MyBaridiID);
        sponsorIdField.setText(customerProfile.SponsorId);
        sponsorNameField.setText(customerProfile.SponsorName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        if (id == android.R.id.home)
            onBackPressed();
        return true;
    }

    /**
     * Shows the progress dialog, makes a blocking Retrofit call on a new thread, and posts the
     * outcome back with runOnUiThread, because views and Toasts must be touched on the UI thread.
     */
    public void submitRegistration(ZalbeTia.CustomerProfile info) {
        processingDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);
        final ZalbeTia.CustomerProfile profile = info;
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The client is built on the worker thread for each call. The session token is
                    // read from the application-wide UserSession.
                    ApiClient.ZalbeTiaSubscribeApi api = ApiClient.createSharedClientRetrofit(context, 40L).create(ApiClient.ZalbeTiaSubscribeApi.class);
                    String sessionToken = UserSession.getInstance(getApplicationContext()).getSessionToken();
                    // execute() blocks until the reply arrives, which is why this runs off the UI
                    // thread. idType is read at send time, so it reflects the radio selection at
                    // that moment.
                    final Response response = api.subscribe(sessionToken, idType.name(), profile).execute();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            processingDialog.dismiss();
                            if (response.isSuccessful()) {
                                final ZalbeTia.CustomerProfile profile = (ZalbeTia.CustomerProfile) response.body();
                                // A successful status with an empty body counts as an error, and
                                // the user stays on the screen to try again.
                                if(profile!=null){
                                    UserSession.getInstance(context).saveCustomerProfile(profile);
                                    VivaAppManager.getInstance(context).refresh(true, true);
                                    UserSession.getInstance(context).setProfileComplete(true);
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                    Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(context, getString(R.string.error), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // The resource text is the fallback when there is no error body or
                                // reading it throws IOException. Otherwise the raw body is passed
                                // on for message extraction.
                                String msg = getString(R.string.invalidinfo);
                                try {
                                    if(response.errorBody()!=null)
                                        msg = response.errorBody().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // The extracted message is lowercased and matched against three
                                // known server texts; anything else keeps invalidinfo. For
                                // example, "2:Invalid BirthDate" becomes "2:invalid birthdate" and
                                // selects invalid_datofbirth.
                                int msgId = R.string.invalidinfo;
                                String errMsg = AppUtils.extractJsonMessage(msg);
                                switch (errMsg.toLowerCase()) {
                                    case "2:invalid iqamaexpdateh":
                                        msgId = R.string.invalid_residencyexpiry;
                                        break;
                                    case "2:invalid operator id.":
                                        // The same server text maps to a different resource
                                        // depending on whether the current idType is alien or
                                        // citizen.
                                        if (idType.name().equals(ZalbeTia.IDTypes.alien.name()))
                                            msgId = R.string.invalid_iqamaid;
                                        else
                                            msgId = R.string.invalid_nationalid;
                                        break;
                                    case "2:invalid birthdate":
                                        msgId = R.string.invalid_datofbirth;
                                        break;
                                }
                                Toast.makeText(context, getString(msgId), Toast.LENGTH_LONG).show();
                            }

                        }
                    });
                } catch (final Exception ex) {
                    // Any exception from building the client or making the call, such as an
                    // IOException on network failure, dismisses the dialog and shows the
                    // exception's message.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            processingDialog.dismiss();
                            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        th.start();
    }

    /**
     * Same threading pattern as submitRegistration. It sends ValidInfo(id, dob) built from the
     * parsed ID and the date text. A non-null reply moves the screen to the registration step.
     */
    public void validateId(long id, String dob) {
        processingDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);
        final long finalId = id;
        final String finalDob = dob;

        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiClient.ZalbeTiaValidationApi api = ApiClient.createSharedClientRetrofit(context, 40L).create(ApiClient.ZalbeTiaValidationApi.class);
                    String sessionToken = UserSession.getInstance(getApplicationContext()).getSessionToken();
                    ZalbeTia.ValidInfo info = new ZalbeTia.ValidInfo(finalId, finalDob);
                    final Response response = api.validate(sessionToken, idType.name(), info).execute();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            processingDialog.dismiss();
                            if (response.isSuccessful()) {
                                // The assignment happens before the null check, so a null body
                                // also clears any profile stored earlier.
                                customerProfile = (ZalbeTia.CustomerProfile) response.body();
                                if(customerProfile!=null){
                                    // The order matters: validated is set and the layouts are
                                    // swapped before populateFields reads customerProfile to fill
                                    // the now-visible fields.
                                    validated = true;
                                    validLayout.setVisibility(View.GONE);
                                    regLayout.setVisibility(View.VISIBLE);
                                    populateFields();
                                }else{
                                    Toast.makeText(context, getString(R.string.error), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                String msg = getString(R.string.invalidinfo);
                                try {
                                        if(response.errorBody()!=null)
                                            msg = response.errorBody().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // This mapping is a copy of the one in submitRegistration. Both
                                // copies must change together or the two steps will show different
                                // messages for the same server error.
                                int msgId = R.string.invalidinfo;
                                String errMsg = AppUtils.extractJsonMessage(msg);
                                switch (errMsg.toLowerCase()) {
                                    case "2:invalid iqamaexpdateh":
                                        msgId = R.string.invalid_residencyexpiry;
                                        break;
                                    case "2:invalid operator id.":
                                        if (idType.name().equals(ZalbeTia.IDTypes.alien.name()))
                                            msgId = R.string.invalid_iqamaid;
                                        else
                                            msgId = R.string.invalid_nationalid;
                                        break;
                                    case "2:invalid birthdate":
                                        msgId = R.string.invalid_datofbirth;
                                        break;
                                }
                                Toast.makeText(context, getString(msgId), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Failures here leave the validation layout visible, so the user can correct
                    // the input and press validate again.
                    runOnUiThread(new Runnable() {
                        @Override

                        public void run() {
                            processingDialog.dismiss();
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        // The thread is started without being kept, so nothing cancels it if the activity finishes
        // before the reply arrives.
        th.start();
    }
}
