/*
 * Checks a card's balance. A card number, typed or filled in from a ZXing scan, is validated and
 * encrypted into an Identification with authentication type 2 and the fixed PIN 0000. It is then
 * sent to MerchantService.loadClientBalance. The returned balance is shown in a dialog, and
 * failures are shown in an error dialog.
 */
package com.telsano.merchant.activities;

import app.cache.LayoutRes;
import app.cache.MerchantStrings;
import app.cache.ResourceIds;
import app.merchant.AppUtils;
import app.merchant.CryptoHelper;
import app.merchant.MerchantService;
import app.transaction.filter.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.zxing.integration.android.IntentIntegrator;
import com.telsano.merchant.models.ClientBalance;
import com.telsano.merchant.models.Identification;

/**
 * Activity to handle balance check
 */
public class BalanceActivity extends BaseActivity implements View.OnClickListener {

    // views
    public TextInputEditText cardNumberInput;
    /**
     * The scan button starts a barcode scan, and its result fills cardNumberInput in
     * onActivityResult.
     */
    public ImageView scanButton;
    public AppCompatButton checkBalanceButton;

    // models
    public Identification identification;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_balance);

        // initialize toolbar
        Toolbar toolbar = (Toolbar) findViewById(ResourceIds.toolbar);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // views
        cardNumberInput = (TextInputEditText)findViewById(ResourceIds.etCardNb);
        scanButton = (ImageView)findViewById(ResourceIds.imgScan);
        checkBalanceButton = (AppCompatButton)findViewById(ResourceIds.btnCheckBalance);

        // set handler
        scanButton.setOnClickListener(this);
        checkBalanceButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        int id = v.getId();
        if(id == ResourceIds.imgScan){
            AppUtils.startBarcodeScan(activity);
        }
        else if(id == ResourceIds.btnCheckBalance){
            // An invalid card number leaves its error on the input and sends no request.
            if(!isCardNumberValid()) return;

            // reset
            identification = null;

            try{
                // get card nb
                String cardNb = cardNumberInput.getText().toString().trim();

                // initialize identification -> PIN code is fixed to 0000
                identification = new Identification();
                identification.setAuthenticationType(2);
                // The card number is encrypted before it is stored. An exception from the
                // encryption is caught below and only shows a toast, so queryBalance is not
                // reached.
                identification.setIdentity1(CryptoHelper.getInstance().encrypt(cardNb));
                identification.setIdentity2("0000");

                // identification was rebuilt just above, so each check uses the current input and
                // never a previous card.
                queryBalance();
            }
            catch(Exception ex){
                ex.printStackTrace();
                AppUtils.showToastResource(activity, MerchantStrings.tlpmerchant_err_error_occurred, Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // barcode scan result
        if(requestCode == IntentIntegrator.REQUEST_CODE && resultCode == RESULT_OK){
            // Only a successful ZXing result is passed on. If handleScanResult returns false, the
            // detect-card-number toast is shown.
            if(!AppUtils.handleScanResult(data, cardNumberInput)){
                AppUtils.showToastResource(activity, MerchantStrings.tlpmerchant_err_detect_card_number, Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        //handle menu item selection
        if(item.getItemId() == android.R.id.home){
            // The Up button is handled as a plain Back press, since this screen has only one step.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isCardNumberValid(){
        return validateCardNumber();
    }

    /**
     * The trimmed input must be non-empty and at least 16 characters long. For example,
     * "4000123412341234" passes, while "40001234" fails with the invalid-card message. A pass
     * clears any earlier error.
     */
    private boolean validateCardNumber(){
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

    public final void queryBalance(){
        // The balance dialog has no button listener. onError shows the exception in an error
        // dialog, and onComplete does nothing.
        MerchantService.loadClientBalance(activity, identification, new MerchantService.ClientBalanceCallback() {
            @Override
            public void onLoaded(ClientBalance balance) {
                // display balance
                AppUtils.showAlertDialogResource(context, MerchantStrings.tlpmerchant_title_card_balance, balance.toString(context), null);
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
