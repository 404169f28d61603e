/*
 * Runs a two-step card activation screen. In the first step, on the card info layout, the card
 * number and phone are validated. They are then built into an Identification and a PhoneIdentity,
 * the user confirms the phone number, and MerchantService.activateCard is called. The Verification
 * it returns switches the screen to the activation layout. In the second step, the typed code, the
 * Verification reference and the same Identification go to loadIdentityBalance, which leads to a
 * success alert and then the card balance. The visible layout decides which validation runs and
 * how Back behaves, and the identification, phoneIdentity and verification fields carry state from
 * one step to the next.
 */
package com.telsano.merchant.activities;

import app.cache.LayoutRes;
import app.cache.MerchantStrings;
import app.cache.ResourceIds;
import app.merchant.AppUtils;
import app.merchant.CryptoHelper;
import app.merchant.MerchantService;
import app.transaction.filter.BaseActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.zxing.integration.android.IntentIntegrator;
import com.telsano.merchant.models.ClientBalance;
import com.telsano.merchant.models.Identification;
import com.telsano.merchant.models.PhoneIdentity;
import com.telsano.merchant.models.PhoneIdentityValidation;
import com.telsano.merchant.models.Verification;

/**
 * Activity to handle card activation
 */
public class ActivateCardActivity extends BaseActivity implements View.OnClickListener {

    // layouts
    public LinearLayout cardInfoLayout;
    /**
     * Only one of the two layouts is visible at a time, and toggleLayouts swaps them.
     * isCardInfoVisible reads the card info layout to tell which step is active.
     */
    public LinearLayout activationLayout;

    // card info
    public TextInputEditText cardNumberInput;
    public ImageView scanButton;
    public TextInputEditText phoneInput;
    public AppCompatButton sendCodeButton;

    // activation
    public TextInputEditText codeInput;
    public AppCompatButton activateButton;

    // models
    public Identification identification;
    /**
     * identification and phoneIdentity are built when Send Code passes validation and are reused
     * by activateCard. verification is set only by a successful requestVerification.
     */
    public PhoneIdentity phoneIdentity;
    public Verification verification;

    // back handle
    public boolean backPressPending;
    /**
     * backPressPending marks a first Back press on the activation layout that is still inside its
     * 2.5 second window, and backToast is the hint shown on that press.
     */
    public Toast backToast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_activate_card);

        // initialize toolbar
        Toolbar toolbar = (Toolbar) findViewById(ResourceIds.toolbar);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // toast
        createBackToast();

        // views
        cardInfoLayout = (LinearLayout)findViewById(ResourceIds.layoutCardInformation);
        cardNumberInput = (TextInputEditText)findViewById(ResourceIds.etCardNb);
        scanButton = (ImageView)findViewById(ResourceIds.imgScan);
        phoneInput = (TextInputEditText)findViewById(ResourceIds.etPhone);
        sendCodeButton = (AppCompatButton)findViewById(ResourceIds.btnSendCode);
        activationLayout = (LinearLayout)findViewById(ResourceIds.layoutCardActivation);
        codeInput = (TextInputEditText)findViewById(ResourceIds.etCode);
        activateButton = (AppCompatButton)findViewById(ResourceIds.btnActivate);

        // set handler
        scanButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        activateButton.setOnClickListener(this);
        // The three text inputs route their clicks here so that a cursor hidden by hideCursor
        // becomes visible again when the user taps a field.
        cardNumberInput.setOnClickListener(this);
        phoneInput.setOnClickListener(this);
        codeInput.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        int id = v.getId();
        // The scanned card number arrives later through onActivityResult, not through this call.
        if(id == ResourceIds.imgScan){
            AppUtils.startBarcodeScan(activity);
        }
        else if(id == ResourceIds.btnSendCode){
            if(!validateActivationInput()) return;

            // reset
            identification = null;
            // The models are cleared before anything is rebuilt, so a failed build or a cancelled
            // confirmation never leaves a verification from an earlier attempt in place.
            verification = null;
            phoneIdentity = null;

            // reset cursors
            AppUtils.hideCursor(activity.getCurrentFocus());
            AppUtils.hideKeyboard(activity.getCurrentFocus());

            try{
                // get card nb
                String cardNb = cardNumberInput.getText().toString().trim();

                // initialize identification -> PIN code is fixed to 0000
                identification = new Identification();
                identification.setAuthenticationType(2);
                // The card number is encrypted through CryptoHelper before it is stored. An
                // exception from this call or from toInternationalPhone goes to the catch below
                // and only shows a toast.
                identification.setIdentity1(CryptoHelper.getInstance().encrypt(cardNb));
                identification.setIdentity2("0000");

                // initialize international phone number
                phoneIdentity = new PhoneIdentity();
                // validatePhoneNumber has already checked that this conversion gives a non-empty
                // value, so the confirmation dialog shows the converted number.
                phoneIdentity.setValue(AppUtils.toInternationalPhone(phoneInput.getText().toString().trim()));

                // confirm the phone number
                confirmPhoneNumber();
            }
            catch(Exception ex){
                ex.printStackTrace();
                AppUtils.showToastResource(activity, MerchantStrings.tlpmerchant_err_error_occurred, Toast.LENGTH_LONG);
            }
        }
        else if(id == ResourceIds.btnActivate){
            // Here the activation layout is visible, so validateActivationInput only checks that
            // the code is not empty.
            if(!validateActivationInput()) return;

            // activate card
            activateCard();
        }
        else if(id == ResourceIds.etCardNb || id == ResourceIds.etPhone || id == ResourceIds.etCode){
            AppUtils.showCursor(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // barcode scan result
        if(requestCode == IntentIntegrator.REQUEST_CODE && resultCode == RESULT_OK){
            // handleScanResult receives the scan data and the card number input, and a false
            // result is reported with the detect-card-number toast.
            if(!AppUtils.handleScanResult(data, cardNumberInput)){
                AppUtils.showToastResource(activity, MerchantStrings.tlpmerchant_err_detect_card_number, Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On the card info layout Back works as usual. On the activation layout it takes two
        // presses within 2.5 seconds to return to the card info layout.
        if(isCardInfoVisible()){
            super.onBackPressed();
        }
        else{
            if(backPressPending){
                // cancel toast & switch to card info layout
                backToast.cancel();
                // A fresh toast is built so the next first press has its own toast to show.
                createBackToast();
                toggleLayouts();
            }
            else{
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        backPressPending = false;
                    }
                };

                // set flag and post remove flag task
                backPressPending = true;
                backToast.show();
                // This starts the 2500 ms window. After it the task clears the flag, so the next
                // single press only shows the toast again.
                new Handler().postDelayed(task, 2500L);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        //handle menu item selection
        if(item.getItemId() == android.R.id.home){
            // Setting the flag first makes the Up button go straight back to the card info layout,
            // with no toast step.
            if(!isCardInfoVisible()){
                backPressPending = true;
            }
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public final void createBackToast(){
        backToast = Toast.makeText(this, MerchantStrings.tlpmerchant_msg_press_back_button_to_return_to_prev_screen, Toast.LENGTH_SHORT);

        // display toast near the bottom of the screen
        backToast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, AppUtils.dpToPixels(context, 75.0F));
    }

    /**
     * This is called when a verification succeeds, to move from card info to activation, and on a
     * confirmed second Back, to move from activation to card info.
     */
    public final void toggleLayouts(){
        // hide keyboard
        AppUtils.hideKeyboard(activity.getCurrentFocus());

        // reset layout state
        if(isCardInfoVisible()){
            // A flag left over from an earlier round is cleared, so the first Back on the
            // activation layout shows the toast again.
            backPressPending = false;
            cardInfoLayout.setVisibility(View.GONE);
            activationLayout.setVisibility(View.VISIBLE);
        }
        else{
            // The code and its error are wiped, so a later activation step starts with an empty
            // field.
            codeInput.setError(null);
            codeInput.setText(null);
            activationLayout.setVisibility(View.GONE);
            cardInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    public final boolean isCardInfoVisible(){
        return cardInfoLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * The trimmed input must be non-empty and at least 16 characters long, with no upper limit and
     * no digit check. For example, "1234 5678" has 9 characters and gets the invalid-card error.
     * On success any old error is cleared.
     */
    public final boolean validateCardNumber(){
        String msgIncompleteInfo = getString(MerchantStrings.tlpmerchant_err_incomplete_info);
        String msgInvalidCardNb = getString(MerchantStrings.tlpmerchant_err_invalid_card_number);

        // get card nb
        String cardNb = cardNumberInput.getText().toString().trim();

        // check empty field
        if(TextUtils.isEmpty(cardNb)){
            cardNumberInput.setError(msgIncompleteInfo);
            return false;
        }

        // it must have at least 16 characters
        if (cardNb.length() < 16) {
            cardNumberInput.setError(msgInvalidCardNb);
            return false;
        }

        cardNumberInput.setError(null);
        return true;
    }

    public final boolean validatePhoneNumber(){
        String msgIncompleteInfo = getString(MerchantStrings.tlpmerchant_err_incomplete_info);
        String msgInvalidPhoneNb = getString(MerchantStrings.tlpmerchant_err_invalid_phone_number);

        // get phone
        String phone = phoneInput.getText().toString().trim();

        // Three checks run in order: not empty, a phone number according to AppUtils, and a
        // non-empty international form. Any exception from these checks marks the field with the
        // generic error.
        try{
            // check empty field
            if(TextUtils.isEmpty(phone)){
                phoneInput.setError(msgIncompleteInfo);
                return false;
            }

            // check phone number
            if(!AppUtils.isPhoneNumber(phone)){
                phoneInput.setError(msgInvalidPhoneNb);
                return false;
            }

            // check international phone number
            if(TextUtils.isEmpty(AppUtils.toInternationalPhone(phone))){
                phoneInput.setError(msgInvalidPhoneNb);
                return false;
            }
        }
        catch(Exception e){
            e.printStackTrace();
            phoneInput.setError(getString(MerchantStrings.tlpmerchant_error));
            return false;
        }

        phoneInput.setError(null);
        return true;
    }

    /**
     * The code is only checked for emptiness. Its correctness is decided by the server in
     * activateCard.
     */
    public final boolean validateActivationCode(){
        String msgIncompleteInfo = getString(MerchantStrings.tlpmerchant_err_incomplete_info);

        // get code
        String code = codeInput.getText().toString().trim();

        // check empty field
        if(TextUtils.isEmpty(code)){
            codeInput.setError(msgIncompleteInfo);
            return false;
        }

        codeInput.setError(null);
        return true;
    }

    /**
     * The non-short-circuit & runs both validators, so an empty card number and a bad phone number
     * are flagged together in one tap.
     */
    private boolean validateActivationInput(){
        // determine what to check
        return isCardInfoVisible() ? (validateCardNumber() & validatePhoneNumber()) : validateActivationCode();
    }

    public final void confirmPhoneNumber(){
        // The number is wrapped in bold tags, and fromHtml turns the formatted message into styled
        // text for the dialog.
        String phone = "<b>" + phoneIdentity.getValue() + "</b>";
        Spanned msg = AppUtils.fromHtml(getString(MerchantStrings.tlpmerchant_msg_confirm_phone_nb_x, phone));

        // display confirmation
        AppUtils.showConfirmationDialog(context, msg, new AppUtils.ConfirmListener() {
            @Override
            public void onConfirm() {
                // If the user cancels, the screen stays on the card info layout, and the rebuilt
                // models stay until the next Send Code.
                requestVerification();
            }

            @Override
            public void onCancel() {}
        });
    }

    /**
     * This needs identification and phoneIdentity to have been set by the Send Code path just
     * before.
     */
    public final void requestVerification(){
        // initialize params
        MerchantService.ActivationParams params = new MerchantService.ActivationParams();
        params.identification = identification;
        params.phoneIdentity = phoneIdentity;

        MerchantService.activateCard(activity, params, new MerchantService.VerificationCallback() {
            // On success the Verification is kept for activateCard and the screen moves to the
            // activation layout. On error a dialog appears and the card info layout stays.
            @Override
            public void onVerified(Verification verification) {
                // set verification
                ActivateCardActivity.this.verification = verification;

                // switch layout
                toggleLayouts();
            }

            @Override
            public void onComplete() {}

            @Override
            public void onError(Exception ex) {
                AppUtils.showErrorDialog(context, ex);
            }
        });
    }

    /**
     * verification is expected to be set, because the activate button sits on the activation
     * layout, which appears only after onVerified.
     */
    public final void activateCard(){
        // initialize phone validation
        PhoneIdentityValidation phoneIdentityValidation = new PhoneIdentityValidation();
        phoneIdentityValidation.setIdentity(phoneIdentity);
        // Property1 carries the verification reference and property2 carries the typed code, tying
        // the code to the request that sent it.
        phoneIdentityValidation.setProperty1(verification.Reference);
        phoneIdentityValidation.setProperty2(codeInput.getText().toString().trim());

        // initialize params
        MerchantService.BalanceRequest params = new MerchantService.BalanceRequest();
        params.phoneValidation = phoneIdentityValidation;
        params.identification = identification;

        // On success a confirmation alert is shown, and pressing its button opens a second dialog
        // with the card balance rendered by balance.toString(context).
        MerchantService.loadIdentityBalance(activity, params, new MerchantService.IdentityBalanceCallback() {
            @Override
            public void onLoaded(ClientBalance balance) {
                // notify success
                AppUtils.showAlertDialog(
                        context, null, getString(MerchantStrings.tlpmerchant_msg_card_activated_successfully), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // display balance
                                AppUtils.showAlertDialogResource(
                                        context, MerchantStrings.tlpmerchant_title_card_balance, balance.toString(context), null);
                            }
                        });
            }

            @Override
            public void onComplete() {}

            @Override
            public void onError(Exception ex) {
                AppUtils.showErrorDialog(context, ex);
            }
        });
    }
}
