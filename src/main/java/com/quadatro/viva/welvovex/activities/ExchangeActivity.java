/*
 * Converts an amount from the wallet passed in the intent to another of the user's wallets and
 * sends the transfer. The other wallets are loaded on the disk executor and fill a dropdown.
 * Picking one reveals the exchange section, and selectWallet sets the rate, the target currency
 * and the target field's watcher. The two amount fields mirror each other: editing the source runs
 * updateTargetAmount and editing the target runs updateSourceAmount, each detaching the written
 * field's watcher while it writes. Confirm sends a WalletTransferRequest through WelvoVexClient.
 */
package com.quadatro.viva.welvovex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AmountTextWatcher;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.welvovex.database.WelvoVexDatabase;
import com.quadatro.viva.model.WelvoVexModel;

import app.base.BaseActivity;
import app.welvovex.WelvoVexClient;
import app.wallet.model.TopUpState;
import app.media.DebouncedClickListener;
import app.ui.binding.WelvoVexExchangeBinding;
import app.wallet.data.AppExecutors;

import java.text.DecimalFormat;
import java.util.List;

public class ExchangeActivity extends BaseActivity {
    public WelvoVexExchangeBinding binding;
    public TopUpState wallet;
    public String walletBalance;

    public TopUpState targetWallet;
    /**
     * Set only in selectWallet. Both update methods unbox it, so a wallet must be picked before
     * either amount watcher fires.
     */
    public Double exchangeRate;
    public AmountTextWatcher fromWatcher;
    public AmountTextWatcher toWatcher;
    /**
     * The number shown in the rate label: 1 when the two currencies match, otherwise 89700.
     */
    public long displayRate;

    public WelvoVexDatabase database;

    /**
     * Groups thousands and keeps at most two decimals, so 1234.5 formats as "1,234.5" and 8790600
     * as "8,790,600".
     */
    public final DecimalFormat formatter = new DecimalFormat("#,###.##");
    public String targetCurrency;
    /**
     * Filled on the disk executor. The dropdown names are built in the same order, so dropdown
     * position i maps to wallets.get(i).
     */
    public List wallets;

    /**
     * Works backwards from the target amount. It divides by the rate, then by 0.98: 98 at rate 1
     * gives 100.
     */
    public final void updateSourceAmount() {
        // Detaching fromWatcher stops the setText below from running updateTargetAmount, which
        // would write the target field again and start a loop.
        binding.etAmount.removeTextChangedListener(fromWatcher);
        double amount = Double.parseDouble(toWatcher.getFormattedAmount(false));
        amount = amount / exchangeRate;
        double percentage = 0.02;

        double total = amount / (1 - percentage);
        String finalAmount = wallet.currency.trim() + " " + formatter.format(total);

        binding.etAmount.setText(finalAmount);
        binding.etAmount.addTextChangedListener(fromWatcher);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = WelvoVexExchangeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.toolbar.bringToFront();
        setSupportActionBar(binding.toolbar);
        // with back arrow
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final Intent data = getIntent();

        walletBalance = data.getStringExtra("walletBalance");
        wallet = data.getParcelableExtra("wallet");

        if (!TextUtils.isEmpty(wallet.name)) {
            binding.txtWalletName.setText(wallet.name);
        }
        if (!TextUtils.isEmpty(walletBalance)) {
            binding.txtWalletBalance.setText(walletBalance);
        }

        // Stays hidden until a beneficiary wallet is picked in the dropdown.
        binding.lyExchange.setVisibility(View.GONE);

        database = WelvoVexDatabase.getInstance(getApplicationContext());

        binding.edtBeneficiaryWallet.setOnItemClickListener((adapterView, view, position, id) -> {
            // The dropdown position is used directly as an index into wallets, which relies on the
            // names having been built in list order.
            targetWallet = (TopUpState) wallets.get(position);
            if(binding.lyExchange.getVisibility() == View.GONE)
                binding.lyExchange.setVisibility(View.VISIBLE);
            selectWallet(targetWallet);
        });

        AppExecutors.getInstance().getDiskIO().execute(
                this::loadWalletNames
        );

        // Uses the source wallet's currency as the field prefix; every edit calls
        // updateTargetAmount.
        fromWatcher = new AmountTextWatcher(binding.etAmount,
                wallet.currency.trim(),
                wallet.currency.trim(), this::updateTargetAmount);
        binding.etAmount.addTextChangedListener(fromWatcher);

        binding.btnOperation.setOnClickListener(new DebouncedClickListener(1000L) {
            @Override
            public void onSafeClick(View view) {
                // The raw text still carries the currency prefix. It is used only for the empty
                // check and the confirmation message; the number itself comes from the watcher.
                String amountStr = binding.etAmount.getText().toString().trim();

                if(!TextUtils.isEmpty(amountStr))
                {
                    double amount = Double.parseDouble(fromWatcher.getFormattedAmount(false));
                    if(amount > 0)
                    {
                        binding.etAmount.setError(null);
                        String confirmMessage = "Please confirm exchange " + amountStr;
                        AppUtils.showAlertDialogWithLabel(ExchangeActivity.this.hostContext,"Confirmation",confirmMessage,"Confirm", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                WelvoVexModel.WalletTransferRequest req = new WelvoVexModel.WalletTransferRequest();
                                // The amount is read again at confirmation, so the request carries
                                // the field's value at that moment.
                                req.amount =  Double.parseDouble(fromWatcher.getFormattedAmount(false));
                                req.primaryWalletID = wallet.id;
                                // targetWallet is whatever was last picked in the dropdown.
                                req.secondaryWalletID = targetWallet.id;

                                WelvoVexClient.transfer(ExchangeActivity.this.activity , null,1L,req,
                                        new WelvoVexClient.WalletCallback() {
                                            @Override
                                            public void onSuccess(Object data) {
                                                AppUtils.showAlertDialog(ExchangeActivity.this.activity,"Exchange Success!",null,null);
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                AppUtils.showError(ExchangeActivity.this.activity, e);
                                            }

                                            @Override
                                            public void onDone() {
                                                AppUtils.showToastRes(ExchangeActivity.this.activity,R.string.msg_operation_already_in_task,1);
                                            }
                                        });
                            }
                        });
                    }
                    else
                    {
                        binding.etAmount.setError("Invalid amount!");
                    }
                }
                else
                {
                    binding.etAmount.setError("Empty Field!");
                }
            }
        });
    }

    public final void setWalletNames(String[] walletNames) {
        binding.edtBeneficiaryWallet.setSimpleItems(walletNames);
    }

    /**
     * Runs on the disk executor and lists every wallet except the current one. The names are
     * posted to the main thread because the dropdown may only be updated there.
     */
    public final void loadWalletNames() {
        wallets = database.getWalletDao().getOtherWallets(wallet.id);

        final String[] walletNames = new String[wallets.size()];
        for(int i = 0; i < wallets.size(); i++)
        {
            walletNames[i] = ((TopUpState)wallets.get(i)).name;
        }

        new Handler(Looper.getMainLooper()).post(() -> setWalletNames(walletNames));
    }

    /**
     * Converts forward and takes off 2%. For example, USD 100 going to LBP gives 100 × 89700 =
     * 8,970,000, minus 179,400, so the field shows "LBP 8,790,600".
     */
    public final void updateTargetAmount() {
        binding.etTotalAmount.removeTextChangedListener(toWatcher);
        double amount = Double.parseDouble(fromWatcher.getFormattedAmount(false));
        amount = (amount) * exchangeRate;
        double percentage = 0.02;

        double total = amount - (amount * percentage);
        String finalAmount = targetCurrency + " " + formatter.format(total);

        binding.etTotalAmount.setText(finalAmount);
        binding.etTotalAmount.addTextChangedListener(toWatcher);
    }

    public final void selectWallet(TopUpState item) {
        targetCurrency = item.currency.trim();
        displayRate = wallet.currency.toLowerCase().trim().equals(item.currency.toLowerCase().trim()) ? 1 : 89700;

        // Matching currencies give a rate of 1. A usd→lbp pair gives 89700, and lbp→usd gives its
        // reciprocal. Any other pair leaves exchangeRate unchanged from the previous pick.
        if(wallet.currency.toLowerCase().trim().equals(item.currency.toLowerCase().trim()))
            exchangeRate = 1D;
        else
        if(wallet.currency.toLowerCase().trim().contains("usd") &&
                item.currency.toLowerCase().trim().contains("lbp"))
            exchangeRate = 89700D;
        else
        if(wallet.currency.toLowerCase().trim().contains("lbp") &&
                item.currency.toLowerCase().trim().contains("usd"))
            exchangeRate = 1.1148272017837235e-05;

        // Clears both amounts so no value worked out at the previous rate stays on screen.
        binding.etAmount.setText("");
        binding.etTotalAmount.setText("");

        // The rate is always given per USD, in the pair's other currency.
        String perUsd = targetCurrency.toLowerCase().contains("usd") ? wallet.currency.trim() : targetCurrency;
        binding.txtExchangeRate.setText("Exchange rate: USD 1 = " +  perUsd + " " + formatter.format(displayRate));
        // The fee label matches the 0.02 used in both update methods.
        binding.txtTotalFees.setText("2%");

        // Built per selection because its prefix is the target wallet's currency; it takes the
        // place of the previous pick's.
        binding.etTotalAmount.removeTextChangedListener(toWatcher);
        toWatcher = new AmountTextWatcher(binding.etTotalAmount,
                targetCurrency.trim(),
                targetCurrency.trim(),
                this::updateSourceAmount);
        binding.etTotalAmount.addTextChangedListener(toWatcher);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
