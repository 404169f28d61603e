/*
 * Voids a card transaction in three steps. The typed transaction number is validated and combined
 * with the terminal's store id into a full transaction id. The transaction is loaded to show its
 * amount in a preview dialog. After confirmation, MerchantService.voidTransaction is called, and
 * the returned Transaction2 opens TicketActivity. The terminal info is read once in onCreate, and
 * every request depends on it being present.
 */
package com.telsano.merchant.activities;

import app.cache.LayoutRes;
import app.cache.MerchantStrings;
import app.cache.ResourceIds;
import app.merchant.AppUtils;
import app.merchant.MerchantService;
import app.transaction.filter.BaseActivity;
import app.transaction.filter2.Transaction2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.telsano.merchant.models.ClientBalance;
import com.telsano.merchant.models.TerminalInfo;
import com.telsano.merchant.models.Transaction;

import java.util.Locale;

/**
 * Activity to handle card transaction cancellation
 */
public class CancelTransActivity extends BaseActivity implements View.OnClickListener {

    // views
    public TextInputEditText transNbInput;
    public AppCompatButton confirmButton;

    // terminal info
    public TerminalInfo terminalInfo;
    /**
     * When no terminal info is stored, currencyId is empty, and confirming shows the
     * terminal-not-found toast instead of sending a request.
     */
    public String currencyId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_cancel_trans);

        // initialize fields
        terminalInfo = sessionManager.getTerminalInfo();
        currencyId = (terminalInfo != null) ? terminalInfo.getCurrencyId() : "";

        // initialize toolbar
        Toolbar toolbar = (Toolbar) findViewById(ResourceIds.toolbar);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // views
        transNbInput = (TextInputEditText)findViewById(ResourceIds.etTransNb);
        confirmButton = (AppCompatButton)findViewById(ResourceIds.btnConfirm);

        // set handler
        confirmButton.setOnClickListener(this);
        transNbInput.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        int id = v.getId();
        if(id == ResourceIds.btnConfirm){
            // A missing or too long number stops here, leaving its error on the input.
            if(!checkTransNumber()) return;

            // reset cursor
            AppUtils.hideCursor(activity.getCurrentFocus());

            // hide keyboard
            AppUtils.hideKeyboard(activity.getCurrentFocus());

            // fetch transaction state
            if(terminalInfo != null){
                // buildTransactionId reads the store id from terminalInfo, so it is only reached
                // inside this non-null branch.
                fetchTransaction();
            }
            else{
                AppUtils.showToastResource(activity, MerchantStrings.tlpmerchant_err_terminal_not_found, Toast.LENGTH_LONG);
            }
        }
        else if(id == ResourceIds.etTransNb){
            // Tapping the field shows the cursor again after hideCursor.
            AppUtils.showCursor(v);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        //handle menu item selection
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean checkTransNumber(){
        return validateTransNumber();
    }

    /**
     * The trimmed number must be non-empty and at most 9 characters long. The 9-character cap
     * matches the 9-digit padding in buildTransactionId and keeps the value within int range, up
     * to 999999999.
     */
    public final boolean validateTransNumber(){
        String msgIncompleteInfo = getString(MerchantStrings.tlpmerchant_err_incomplete_info);
        String msgInvalidTransNb = getString(MerchantStrings.tlpmerchant_err_invalid_trans_number);

        // get transaction number
        String transNb = transNbInput.getText().toString().trim();

        // check empty field
        if(TextUtils.isEmpty(transNb)){
            transNbInput.setError(msgIncompleteInfo);
            return false;
        }

        // it must have at most 9 characters
        if (transNb.length() > 9) {
            transNbInput.setError(msgInvalidTransNb);
            return false;
        }

        transNbInput.setError(null);
        return true;
    }

    public final String buildTransactionId(){
        // build pattern PXB-<STOREID><TRANSNB>; ie PXB-000001000000011
        // NOTE: PXB-000001 = static part & 000000011 = concated part
        String id = "PXB-" + String.format(Locale.US, "%06d", terminalInfo.getStoreId());
        // Worked example: store id 1 and the input "11" give "PXB-" + "000001" + "000000011",
        // which is PXB-000001000000011.
        id += String.format(Locale.US, "%09d", Integer.parseInt(transNbInput.getText().toString().trim()));

        return id;
    }

    public final void showVoidPreview(final String transId, double amount){
        // load inflater
        LayoutInflater inflater = getLayoutInflater();
        // The preview view is inflated without a parent, because it is only used as the content of
        // the confirmation dialog.
        View view = inflater.inflate(LayoutRes.view_preview_void_trans, null, false);

        // load views
        TextView txtTransNb = (TextView)view.findViewById(ResourceIds.txtTransNb);
        TextView txtAmount = (TextView)view.findViewById(ResourceIds.txtAmount);

        // update views
        txtTransNb.setText(transId);
        // The amount is formatted to two decimals by AppUtils, and the terminal's currency id is
        // appended after a space.
        txtAmount.setText(AppUtils.formatAmountWithDecimals(String.valueOf(amount), 2) + " " + currencyId);

        // display voiding details
        AppUtils.showConfirmDialogResource(
                context, MerchantStrings.tlpmerchant_title_void_transaction_preview, view, new AppUtils.ConfirmListener() {
            // Only confirming submits the void. Cancelling closes the preview and sends nothing.
            @Override
            public void onConfirm() {
                // process voiding
                submitVoidTransaction(transId);
            }

            @Override
            public void onCancel() {}
        });
    }

    public final void fetchTransaction(){
        // build transaction id
        final String transactionId = buildTransactionId();

        // transactionId is final so the callback can pass the exact id that was loaded on to the
        // preview and then to the void.
        MerchantService.loadTransaction(activity, transactionId, new MerchantService.TransactionCallback() {
            @Override
            public void onLoaded(Transaction transaction) {
                showVoidPreview(transactionId, transaction.getAmount());
            }

            @Override
            public void onComplete() {}

            @Override
            public void onError(Exception ex) {
                AppUtils.showErrorDialog(context, ex);
            }
        });
    }

    public final void showTicket(final Transaction2 transaction){
        // Posting to the UI thread makes the ticket launch run there, whatever thread the callback
        // comes from. The isFinishing check skips the launch once the screen is closing.
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                if(!isFinishing()){
                    // initialize intent
                    Intent intent = new Intent(context, TicketActivity.class);
                    intent.putExtra(TicketActivity.EXTRA_TICKET, transaction);

                    // switch to ticket activity
                    startActivity(intent);
                }
            }
        });
    }

    public final void submitVoidTransaction(String transId){
        // The void goes through voidTransaction with the transaction id. Only the returned
        // Transaction2 is used here, to open the ticket screen.
        MerchantService.voidTransaction(activity, transId, new MerchantService.ClientBalancePaymentCallback() {
            @Override
            public void onLoaded(ClientBalance balance, Transaction2 transaction) {
                showTicket(transaction);
            }

            @Override
            public void onComplete() {}

            @Override
            public void onError(Exception ex) {
                // Failed voids only show an error dialog, and the screen stays open so the user
                // can try again.
                AppUtils.showErrorDialog(context, ex);
            }
        });
    }
}
