/*
 * Screen for moving money from one wallet to another, in two steps shown within the same activity.
 * The first step lists the user's other wallets from WalletsContentProvider in a spinner. Pressing
 * the first button stores the choice in selectedWallet and, on a background thread, loads balances
 * and the exchange rate between the two currencies. On success the second layout appears, where
 * the amount typed in the target currency is divided by the rate to show the source amount. The
 * second button validates that amount and starts TransferRunnable, whose result or error runnables
 * report back through the shared processingDialog and messageHolder fields.
 */
package com.quadatro.viva.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;

import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.database.WalletsContentProvider;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.DecimalSetting;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.TextSetting;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.model.Rate;
import com.quadatro.viva.model.Wallet;

import retrofit2.Response;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields are public and are read or written directly by TransferRunnable, TransferResultRunnable
 * and TransferErrorRunnable, for example processingDialog, currency, transferType and
 * messageHolder.
 */
public class WalletTranferActivity extends BaseActivity {

    public WalletAdapter walletAdapter = null;
    /**
     * Raw list of Wallet objects offered as transfer targets; its size decides whether the first
     * button proceeds.
     */
    public ArrayList wallets;
    /**
     * Target wallet picked from toSpinner when the first button is pressed; later used for the
     * rate request, the target currency label and the transfer id.
     */
    public Wallet selectedWallet;

    /**
     * Source wallet id and its currency id come from the intent extras and are -1 when an extra is
     * absent.
     */
    public long fromWalletId;
    public long fromCurrencyId;
    public String additionalInfo;
    /**
     * Source currency label from the intent, shown after the balance and beside the source amount.
     */
    public String currency;
    /**
     * Last validated target-currency amount, kept so onActivityResult can repeat the transfer with
     * the same value.
     */
    public double amount;
    public String remark = "";
    /**
     * Written on background threads and read on the UI thread by the error toast and the failure
     * dialog.
     */
    public ParsedResult messageHolder = new ParsedResult();

    public Context context;
    /**
     * Modal progress dialog shared by toCurrency and doTransfer; whichever runnable finishes the
     * work dismisses it.
     */
    public ProgressDialog processingDialog;

    public LinearLayout walletLayout;
    public RelativeLayout transferLayout;
    public Spinner fromSpinner;
    public Spinner toSpinner;
    public TextView balanceText;
    public EditText fromAmountEdit;
    public EditText toAmountEdit;
    public TextView fromWalletText;
    public TextView fromCurrencyText;
    public TextView toCurrencyText;

    /**
     * These holders are handed to the server calls; toBalance is read afterwards in showNewLayout.
     */
    public TextSetting sourceData = new TextSetting();
    public TextSetting targetData = new TextSetting();
    public DecimalSetting fromBalance = new DecimalSetting();
    public DecimalSetting toBalance = new DecimalSetting();
    public TextSetting fromResponse = new TextSetting();
    public TextSetting toResponse = new TextSetting();
    public ValueHolder rateResponse = new ValueHolder();
    /**
     * Null until the first successful rate fetch; set on the background thread and read by the
     * amount TextWatcher.
     */
    public Rate rate;
    /**
     * At most two fraction digits and no trailing zeros, so 3.3333 is shown as "3.33" and 20.0 as
     * "20".
     */
    public NumberFormat amountFormat = new DecimalFormat("#.##");;

    /**
     * Passed unchanged to transferBetweenWallets.
     */
    public String transferType = "A";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;

        setContentView(R.layout.wallertransfer_layout);
        getSupportActionBar().setTitle(R.string.wallettransfer);

        // Missing long extras fall back to -1, and missing string extras come back as null.
        fromWalletId = getIntent().getLongExtra("FromWalletId", -1);
        fromCurrencyId = getIntent().getLongExtra("FromCurrencyID", -1);
        String fromWalletName=getIntent().getStringExtra("tranferFrom");
        additionalInfo = getIntent().getStringExtra("additionalInfo");
        currency = getIntent().getStringExtra("Currency");

        walletLayout = (LinearLayout) findViewById(R.id.walletLayout);
        transferLayout = (RelativeLayout) findViewById(R.id.transferLayout);
        fromSpinner=(Spinner) findViewById(R.id.from_spinner);
        fromWalletText=(TextView) findViewById(R.id.tv_from);
        toSpinner= (Spinner) findViewById(R.id.to_spinner);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        fromCurrencyText = (TextView) findViewById(R.id.tv_FromCurrency);
        toCurrencyText = (TextView) findViewById(R.id.tv_ToCurrency);
        fromAmountEdit = (EditText) findViewById(R.id.et_FromCurrency);
        toAmountEdit = (EditText) findViewById(R.id.et_ToCurrency);

        Button btn_doTransfer = (Button) findViewById(R.id.btn_doTransfer);
        Button btn_Transfer = (Button) findViewById(R.id.btn_Transfer);

        fromWalletText.setText(getString(R.string.msg_transfer_from_x_wallet, fromWalletName));

        btn_doTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // wallets is assigned before fillWallets runs, so it is never null here.
                // walletAdapter wraps this same list, so the spinner position indexes it directly.
                if(wallets.size()>0) {
                    selectedWallet = (Wallet) walletAdapter.items.get(toSpinner.getSelectedItemPosition());
                    toCurrency();
                }else{
                    Toast.makeText(context, getString(R.string.msg_no_wallet_available), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_Transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AppUtils.hideSoftKeyboard(toAmountEdit);
                    // Empty and zero amounts get an inline error. Text that Double.parseDouble
                    // cannot read throws into the catch below, and nothing further happens.
                    String amountStr = toAmountEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(amountStr)) {
                        toAmountEdit.setError(getString(R.string.messenger_Amounthigherthanzero));
                    } else {
                        double val = Double.parseDouble(amountStr);
                        if (val == 0) {
                            toAmountEdit.setError(getString(R.string.messenger_Amounthigherthanzero));
                        } else {
                            // Stored in the field so a retry from onActivityResult reuses it;
                            // selectedWallet was set by the first step.
                            amount = val;
                            doTransfer(fromWalletId, selectedWallet.walletId, amount, remark);
                        }
                    }
                }catch(Exception ex){
                    ex.getMessage();
                }
            }
        });

        // Created before fillWallets so the size check above has a list even when the user is not
        // logged in or the query returns no rows.
        wallets = new ArrayList();
        fillWallets();
        // Starts on the wallet-selection step; showNewLayout and onBackPressed swap these two
        // layouts.
        walletLayout.setVisibility(View.VISIBLE);
        transferLayout.setVisibility(View.GONE);


        toAmountEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {

            }
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                try {
                    if (!s.toString().isEmpty()) {

                        //To Handle the number start with 0
                        if (s.length() > 1 ) {
                            // 48 is the character code of '0'. For example, "05" is rewritten to
                            // "5", which fires this listener again with a single character, so no
                            // further stripping happens.
                            int fristChar = s.toString().charAt(0);
                            if (fristChar == 48) {
                                toAmountEdit.setText(s.toString().substring(1, s.length()));
                                toAmountEdit.setSelection(toAmountEdit.length());
                            }
                        }


                        // The zero check avoids dividing by zero. For example, 10 at a rate of 3
                        // gives 3.333..., shown as "3.33". The field is re-read instead of s
                        // because the text may just have been rewritten above.
                        if (rate != null && rate.Value != 0) {
                            double amount = Double.parseDouble(toAmountEdit.getText().toString().trim());
                            amount = amount / rate.Value;
                            fromAmountEdit.setText(amountFormat.format(amount));
                        }
                    }
                }catch(Exception ex){
                    // Unparseable text such as a lone "." leaves the source amount unchanged.
                    ex.getMessage();
                }
            }
        });
    }

    /**
     * Loads the candidate target wallets, excluding the source wallet by _id, and binds them to
     * toSpinner; nothing is loaded unless the user is logged in.
     */
    public void fillWallets(){
        try{
            if (AppPreferences.getInstance(this).isLoggedIn()) {
                Cursor cursor = getContentResolver().query(WalletsContentProvider.contentUri,null, "_id !=?", new String[]{"" + fromWalletId}, null);
                if (cursor != null) {
                    if(cursor.getCount() > 0) {
                        wallets = new ArrayList();
                        while (cursor.moveToNext()) {
                            Wallet wallet = new Wallet();
                            // Columns are read by position, so this mapping depends on the
                            // provider's column order; index 18 supplies the currency id later
                            // used for the rate request.
                            wallet.walletId = cursor.getLong(0);
                            wallet.walletDisplayName = cursor.getString(1);
                            wallet.hasRefill = cursor.getString(2);
                            wallet.isMaster = cursor.getString(3);
                            wallet.currency = cursor.getString(4);
                            wallet.ownerStoreId = cursor.getLong(5);
                            wallet.behaviourId = cursor.getInt(6);
                            wallet.activatedAt = cursor.getString(7);
                            wallet.excludedModules = cursor.getString(8);
                            wallet.hasLoyalty = cursor.getString(9);
                            wallet.hasCoupon = cursor.getString(10);
                            wallet.hasCoupon = cursor.getString(10);
                            wallet.currencyId = cursor.getLong(18);

                            // A wallet is left out whenever its excludedModules text contains the
                            // character 1 anywhere.
                            if (!wallet.excludedModules.contains("1"))
                                wallets.add(wallet);
                        }
                    }
                    // The cursor is closed whether or not rows were found; with zero rows, wallets
                    // keeps the empty list created in onCreate.
                    cursor.close();
                }

                // The adapter wraps the same list object, so walletAdapter.items and wallets are
                // one list.
                walletAdapter = new WalletAdapter(this, wallets);
                toSpinner.setAdapter(walletAdapter);
            }
        }catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Runs the first step's network work on a new thread behind a non-cancelable, indeterminate
     * progress dialog: balances first, then the rate, then the layout switch.
     */
    public final void toCurrency() {
        processingDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);

        new Thread(new Runnable() {
                        public void run() {
                            try {
                                VivaAppManager client = VivaAppManager.getInstance(WalletTranferActivity.this.context);
                                String userId = String.valueOf(AppPreferences.getUserId(WalletTranferActivity.this.context));
                                String token = AppPreferences.getToken(WalletTranferActivity.this.context);
                                // A false result jumps to the catch, whose toast shows whatever
                                // messageHolder holds at that point.
                                boolean result = client.loadWalletBalances(userId,
                                                                        token, 1, fromWalletId, "",
                                                        fromBalance, toBalance,
                                                        fromResponse, toResponse, rateResponse,
                                                        messageHolder);
                                if (!result)
                                    throw new Exception("");


                                //get Rate
                                String new_token =AppPreferences.getInstance(context).getAccessToken();
                                ApiClientFactory apiClientFactory= ApiClientFactory.getInstance(context);
                                ApiClientFactory.CurrencyRateApi currencyRateApi = (ApiClientFactory.CurrencyRateApi) apiClientFactory.create(ApiClientFactory.CurrencyRateApi.class);
                                // execute() blocks until the response arrives, so this must stay
                                // on the background thread; the rate goes from the source currency
                                // id to the target wallet's currency id.
                                final Response restResponse = currencyRateApi.getCurrencyRate(new_token, String.valueOf(fromCurrencyId), String.valueOf(selectedWallet.currencyId)).execute();
                                //handle response
                                if (restResponse.isSuccessful()) {
                                    // The body is cast to Rate and published to the field read by
                                    // the amount watcher on the UI thread.
                                    rate = (Rate) restResponse.body();

                                } else {
                                    //Something went wrong when calling the server!
                                    String errorMsg = getString(R.string.error);
                                    // The error body text, when present, replaces the generic
                                    // message before being parsed for display.
                                    try {
                                        if (restResponse.errorBody() != null) {
                                            errorMsg = restResponse.errorBody().string();
                                        }
                                    } catch (IOException e2) {
                                        e2.printStackTrace();
                                    }
                                    messageHolder.setText(AppUtils.parseErrorMessage( errorMsg));
                                    throw new Exception("");
                                }

                                // Reached only when both calls succeeded; view changes are posted
                                // to the main thread.
                                WalletTranferActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (processingDialog != null && processingDialog.isShowing())
                                            processingDialog.dismiss();
                                        showNewLayout();
                                    }
                                });
                            } catch (Exception ex) {
                                // An IOException overwrites messageHolder with the generic error;
                                // other failures keep whatever was stored there.
                                if (ex instanceof IOException)
                                    messageHolder.setText(getString(R.string.error));
                                WalletTranferActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (processingDialog != null && processingDialog.isShowing())
                                            processingDialog.dismiss();
                                        Toast.makeText(context, messageHolder.getDetail(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
        ).start();

    }
    /**
     * Switches to the amount step and shows toBalance, formatted with amountFormat, next to the
     * source currency label.
     */
    public final void showNewLayout(){
        walletLayout.setVisibility(View.GONE);
        transferLayout.setVisibility(View.VISIBLE);

        String blnc=amountFormat.format(toBalance.getDecimal());
        balanceText.setText(TextUtils.concat(blnc, " ", currency));
        fromCurrencyText.setText(currency);
        toCurrencyText.setText(selectedWallet.currency);
        // Resetting the amount fields to 0 fires the TextWatcher, which sets the source amount to
        // "0" when a rate is present.
        fromAmountEdit.setText("0");
        toAmountEdit.setText("0");
        toAmountEdit.setText("0");
        // The cursor goes after the 0, so typing 7 gives "07", which the leading-zero handling
        // turns into "7".
        toAmountEdit.setSelection(toAmountEdit.length());
    }

    /**
     * Starts the transfer on a new thread; the dialog created here stays up until
     * TransferResultRunnable or TransferErrorRunnable dismisses it.
     */
    public final void doTransfer(long fromWalletId_, long toWalletId_, double amount_, String remark_) {
        processingDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);

        new Thread(new TransferRunnable(this, fromWalletId_, toWalletId_, amount_, remark_)
                        ).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 121 with RESULT_OK repeats the transfer using the stored amount and
        // selectedWallet; any other code is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 121:
                    doTransfer(fromWalletId, selectedWallet.walletId, amount, remark);
                    break;
            }
        }
    }

    /**
     * Spinner adapter that shows each Wallet's walletDisplayName, both in the closed spinner and
     * in the dropdown, instead of the toString text ArrayAdapter would use.
     */
    public class WalletAdapter extends ArrayAdapter {
        public List items;
        public Context context;

        public WalletAdapter(Context context, List list) {
            super(context, R.layout.support_simple_spinner_dropdown_item, android.R.id.text1, list);
            this.items = list;
            this.context = context;
        }

        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Dropdown rows are built through getView, so they use the same item layout as the
            // closed spinner.
            TextView textView = (TextView) super.getView(position, convertView, parent);
            if (textView == null) {
                textView = new TextView(this.context);
            }
            textView.setText(((Wallet) this.items.get(position)).walletDisplayName);
            return textView;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            super.getView(position, convertView, parent);
            // With no recycled view, a fresh spinner item row is inflated; the text is rewritten
            // for every position either way.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.support_simple_spinner_dropdown_item, null);
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(((Wallet) this.items.get(position)).walletDisplayName);
            return convertView;
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the amount step returns to wallet selection and stays in the activity; only
        // from the selection step does the default back behaviour run.
        if(transferLayout.getVisibility()==View.VISIBLE) {
            walletLayout.setVisibility(View.VISIBLE);
            transferLayout.setVisibility(View.GONE);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow enabled in onCreate goes through the same two-step back handling.
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
