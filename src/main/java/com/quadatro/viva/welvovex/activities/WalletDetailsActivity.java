/*
 * Shows one wallet, taken from a list passed in the Intent, as a card carousel with a three-column
 * grid of services below it. Each service screen is launched with the selected wallet and its
 * formatted balance as extras. Grid clicks arrive by position and are dispatched by the item's
 * title, so the titles built in onCreate and the cases in onServiceClick must match. The
 * receipt-scan screen goes through refreshLauncher, and an OK result reloads the balance over
 * Retrofit, rewrites the wallet and walletBalance, and redraws its card. The pay button and the
 * card's share action open a non-cancelable dialog showing a payment QR code, fetched from the
 * merchant server or built from the wallet id.
 */
package com.quadatro.viva.welvovex.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.WelvoVexModel;

import app.base.BaseActivity;
import app.welvovex.adapters.WalletListAdapter;
import app.welvovex.adapters.WalletServiceAdapter;
import app.ui.binding.WalletDetailsBinding;
import app.wallet.model.ServiceItem;
import app.wallet.model.TopUpState;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wallet Details Activity.
 *
 * <p>Displays a swipeable wallet card carousel and a grid of service shortcuts.
 * Each service opens the matching activity.
 *
 * <h3>Intent Extras:</h3>
 * <ul>
 *   <li>{@code "wallets"}           — {@code List<TopUpState>} (parcelable list)</li>
 *   <li>{@code "currentWalletIndex"} — {@code int} (index of initially selected wallet, default: 0)</li>
 * </ul>
 */
public class WalletDetailsActivity extends BaseActivity implements WalletServiceAdapter.ServiceClickListener, WalletListAdapter.ShareClickListener {

    /** Binding for this activity's layout. */
    public app.ui.binding.WalletDetailsBinding binding;

    // ── State ──────────────────────────────────────────────────────────────

    /** Full list of wallets loaded from the Intent. */
    public ArrayList<TopUpState> wallets;

    /**
     * Index into wallets of the wallet this screen acts on; read by the pay button and by
     * applyAccountBalance.
     */
    public int currentWalletIndex;

    /** The wallet at the index passed in the Intent. */
    public TopUpState selectedWallet;

    /** The selected wallet's available balance formatted as a string "#,###.##" */
    public String walletBalance;

    // ── Adapters ───────────────────────────────────────────────────────────

    public WalletListAdapter walletCardAdapter;
    public WalletServiceAdapter menuAdapter;
    /**
     * Holds ServiceItem entries in display order; onServiceClick casts each entry back.
     */
    public List menuItems;

    // ── Activity result launchers ──────────────────────────────────────────

    public ActivityResultLauncher finishLauncher;
    /**
     * Used by openReceiptScan; an OK result reloads the balance.
     */
    public ActivityResultLauncher refreshLauncher;

    /**
     * Groups thousands and keeps at most two decimals with no padding: 1234.5 gives "1,234.5",
     * 1234567.891 gives "1,234,567.89", 0 gives "0" and 0.5 gives ".5".
     */
    public final NumberFormat amountFormat = new DecimalFormat("#,###.##");

    // ══════════════════════════════════════════════════════════════════════
    // LIFECYCLE
    // ══════════════════════════════════════════════════════════════════════

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = app.ui.binding.WalletDetailsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Make toolbar appear above content
        binding.toolbar.bringToFront();

        // Setup toolbar
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        // Get wallets data from intent
        wallets = intent.getParcelableArrayListExtra("wallets");
        currentWalletIndex = intent.getIntExtra("currentWalletIndex", 0);

        // With no wallets there is nothing to show, so the activity closes before any view or
        // launcher is set up.
        if (wallets == null || wallets.isEmpty()) {
            finish();
            return;
        }

        // currentWalletIndex must lie within wallets, since get is called without a bounds check.
        selectedWallet = wallets.get(currentWalletIndex);
        // Formatted here and again after a balance reload. The same string is passed as the
        // "walletBalance" extra to every service screen.
        walletBalance = amountFormat.format(selectedWallet.balance);

        // Setup wallet card carousel
        setupWalletPager(wallets);

        // Setup service grid
        binding.rvService.setLayoutManager(new GridLayoutManager(this, 3));
        int spacing = 8;
        // The decoration's span count must equal the layout manager's 3 columns so the spacing
        // lines up with the real grid.
        binding.rvService.addItemDecoration(new WalletServiceAdapter.GridSpacingDecoration(3, spacing, false));

        // Fifteen entries, filling five rows of three. Each title is also the key onServiceClick
        // switches on, so renaming one here without renaming its case leaves that tile doing
        // nothing. Both scan tiles share one icon.
        menuItems = new ArrayList<>();
        menuItems.add(new ServiceItem(R.drawable.welvovex_topup, "Top up"));
        menuItems.add(new ServiceItem(R.drawable.welvovex_cashin, "Cash in"));
        menuItems.add(new ServiceItem(R.drawable.welvovex_cashout, "Cash out"));
        menuItems.add(new ServiceItem(R.drawable.welvovex_transfer, "Transfer"));
        menuItems.add(new ServiceItem(R.drawable.welvovex_exchange, "Exchange"));
        menuItems.add(new ServiceItem(R.drawable.welvovex_bills, "Bills"));
        menuItems.add(new ServiceItem(R.drawable.welvovex_coupons, "Coupons"));
        menuItems.add(new ServiceItem(R.drawable.welvovex_gifts, "Gifts"));
        menuItems.add(new ServiceItem(R.drawable.welvovex_donations, "Donations"));
        menuItems.add(new ServiceItem(R.drawable.welvovex_statistics, "Statistics"));
        menuItems.add(new ServiceItem(R.drawable.welvovex_statement, "Statement"));
        menuItems.add(new ServiceItem(R.drawable.welvovex_transactions, "Transactions"));
        menuItems.add(new ServiceItem(R.drawable.welvovex_scan_qr, "Scan Facture"));
        menuItems.add(new ServiceItem(R.drawable.welvovex_scan_qr, "Scan Receipt"));
        menuItems.add(new ServiceItem(R.drawable.welvovex_claim, "Claim"));

        menuAdapter = new WalletServiceAdapter(this, menuItems);
        menuAdapter.setOnServiceClickListener(this);
        binding.rvService.setAdapter(menuAdapter);

        binding.lyPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looked up at click time, so the dialog uses whatever entry applyAccountBalance
                // last stored at this index.
                TopUpState topUp = wallets.get(currentWalletIndex);
                showPaymentQrDialog(topUp.merchantUrl, topUp.id);
            }
        });

        // Both launchers are registered in onCreate, because the Activity Result API requires
        // registration before the activity is started.
        finishLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::finishOnResultOk
        );

        refreshLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::refreshOnResultOk
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.live_account_wallet_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow acts as back; every other item goes to the superclass.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ══════════════════════════════════════════════════════════════════════
    // WALLET CAROUSEL
    // ══════════════════════════════════════════════════════════════════════

    /**
     * Sets up the wallet card carousel and shows the card at the current index.
     */
    public final void setupWalletPager(List<TopUpState> wallets) {
        // The adapter receives this activity as its share listener, so a card's share action comes
        // back as onShare.
        walletCardAdapter = new WalletListAdapter(activity, wallets, true, this);
        binding.walletPager.setAdapter(walletCardAdapter);

        // Shift pages horizontally in proportion to their position
        binding.walletPager.setPageTransformer((page, position) -> {
            // position is the page's offset from the centred page in page widths, so the neighbour
            // at 1 shifts right by dpToPxDensity(12), the one at -1 shifts the same amount left,
            // and a page halfway in shifts half as far.
            page.setTranslationX(position * AppUtils.dpToPxDensity(12));
        });

        // Start at the passed index
        binding.walletPager.setCurrentItem(currentWalletIndex, false);
    }

    @Override
    public void onServiceClick(int position) {
        // position indexes menuItems in the order they were added in onCreate; a title with no
        // matching case falls through and does nothing.
        String title = ((ServiceItem) menuItems.get(position)).getTitle();
        switch (title) {
            case "Cash in":
                openMoneyOperation(MoneyOperationActivity.TransactionType.CASH_IN);
                break;
            case "Cash out":
                openMoneyOperation(MoneyOperationActivity.TransactionType.CASH_OUT);
                break;
            case "Transfer":
                openMoneyOperation(MoneyOperationActivity.TransactionType.MONEY_TRANSFER);
                break;
            case "Top up":
                openTopUp();
                break;
            case "Bills":
                openBills();
                break;
            case "Exchange":
                openExchange();
                break;
            case "Transactions":
                openTransactions();
                break;
            case "Statement":
                openStatement();
                break;
            case "Coupons":
                openCoupons();
                break;
            case "Gifts":
                openGifts();
                break;
            case "Donations":
                openDonations();
                break;
            case "Statistics":
                openStatistics();
                break;
            case "Scan Facture":
                openFactureScan();
                break;
            case "Scan Receipt":
                openReceiptScan();
                break;
            case "Claim":
                openClaim();
                break;
        }
    }

    @Override
    public void onShare(long walletId) {
        // A null URL makes showPaymentQrDialog encode the wallet id locally, with no network call.
        showPaymentQrDialog(null, walletId);
    }

    // ══════════════════════════════════════════════════════════════════════
    // SERVICE ACTIONS
    // ══════════════════════════════════════════════════════════════════════

    public final void openTopUp() {
        // Every open method passes the same two extras: the selectedWallet object and the
        // walletBalance string, both reflecting the last balance reload if there has been one.
        Intent intent = new Intent(activity, TopUpActivity.class);
        intent.putExtra("wallet", selectedWallet);
        intent.putExtra("walletBalance", walletBalance);
        startActivity(intent);
    }

    public final void openCoupons() {
        Intent intent = new Intent(activity, CouponsActivity.class);
        intent.putExtra("wallet", selectedWallet);
        intent.putExtra("walletBalance", walletBalance);
        startActivity(intent);
    }

    public final void openDonations() {
        Intent intent = new Intent(activity, DonationsActivity.class);
        intent.putExtra("wallet", selectedWallet);
        intent.putExtra("walletBalance", walletBalance);
        startActivity(intent);
    }

    public final void openExchange() {
        Intent intent = new Intent(activity, ExchangeActivity.class);
        intent.putExtra("wallet", selectedWallet);
        intent.putExtra("walletBalance", walletBalance);
        startActivity(intent);
    }


    public final void openGifts() {
        Intent intent = new Intent(activity, GiftsActivity.class);
        intent.putExtra("wallet", selectedWallet);
        intent.putExtra("walletBalance", walletBalance);
        startActivity(intent);
    }

    public final void openMoneyOperation(MoneyOperationActivity.TransactionType transactionType) {
        Intent intent = new Intent(activity, MoneyOperationActivity.class);
        // transaction_type tells the shared screen whether to do a cash in, a cash out or a
        // transfer.
        intent.putExtra("transaction_type", transactionType);
        intent.putExtra("wallet", selectedWallet);
        intent.putExtra("walletBalance", walletBalance);
        startActivity(intent);
    }

    public final void openBills() {
        Intent intent = new Intent(activity, BillsActivity.class);
        intent.putExtra("wallet", selectedWallet);
        intent.putExtra("walletBalance", walletBalance);
        startActivity(intent);
    }

    public final void openClaim() {
        Intent intent = new Intent(activity, ReceiptClaimActivity.class);
        intent.putExtra("wallet", selectedWallet);
        intent.putExtra("walletBalance", walletBalance);
        startActivity(intent);
    }

    public final void openFactureScan() {
        Intent intent = new Intent(activity, FactureNormaliseeScanActivity.class);
        intent.putExtra("wallet", selectedWallet);
        intent.putExtra("walletBalance", walletBalance);
        startActivity(intent);
    }

    public final void openReceiptScan() {
        Intent intent = new Intent(activity, ReceiptScanActivity.class);
        intent.putExtra("wallet", selectedWallet);
        intent.putExtra("walletBalance", walletBalance);
        // Unlike the other services, this screen is started through refreshLauncher, so returning
        // RESULT_OK triggers loadBalance.
        refreshLauncher.launch(intent);
    }

    public final void openStatement() {
        Intent intent = new Intent(activity, StatementActivity.class);
        intent.putExtra("wallet", selectedWallet);
        intent.putExtra("walletBalance", walletBalance);
        startActivity(intent);
    }

    public final void openStatistics() {
        Intent intent = new Intent(activity, StatisticsActivity.class);
        intent.putExtra("wallet", selectedWallet);
        intent.putExtra("walletBalance", walletBalance);
        startActivity(intent);
    }

    public final void openTransactions() {
        Intent intent = new Intent(activity, TransactionsActivity.class);
        intent.putExtra("wallet", selectedWallet);
        intent.putExtra("walletBalance", walletBalance);
        startActivity(intent);
    }

    // ══════════════════════════════════════════════════════════════════════
    // ACTIVITY RESULT LAUNCHERS
    // ══════════════════════════════════════════════════════════════════════

    private void finishOnResultOk(@NonNull ActivityResult result) {
        // Finishes this screen when a child started through finishLauncher reports RESULT_OK.
        if (result.getResultCode() == Activity.RESULT_OK) finish();
    }

    public final void refreshOnResultOk(@NonNull ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            // Reloads selectedWallet, the object the service extras are built from, so later
            // launches carry the new balance.
            loadBalance(selectedWallet);
        }
    }

    public final void loadBalance(TopUpState topUp) {
        // A Retrofit service is built against the wallet's own merchantUrl on every call.
        ApiClient.WelvoVexApi service =
                ApiClient.createMerchantRetrofit(topUp.merchantUrl).create(ApiClient.WelvoVexApi.class);
        service.getBalance(topUp.id).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // On Android, Retrofit delivers these callbacks on the main thread, so views and
                // fields can be changed directly. A non-2xx code or an empty body shows the same
                // message as a network failure.
                if (response.isSuccessful() && response.body() != null)
                    applyAccountBalance((WelvoVexModel.AccountBalanceResponse) response.body(), topUp);
                else
                    showBalanceError();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                AppUtils.showAlertDialog(activity, "Unable to Retrieve Balance.", null, null);
            }
        });
    }

    /**
     * For a loyalty wallet (hasLoyalty "T", which the wallets table keeps), the account balance is
     * the first entry's balance. Any other wallet, or an empty list, stores 0. The list entry at
     * currentWalletIndex is then replaced by topUp.
     */
    public final void applyAccountBalance(WelvoVexModel.AccountBalanceResponse response, TopUpState topUp) {
        // availableBalance also becomes the new walletBalance, so 2500.75 is stored as "2,500.75";
        // onCreate formats the balance field instead.
        double availableBalance = response.availableBalance;
        double accountBalance = 0;
        // response.accountBalance must be non-null here, since isEmpty is called on it whenever
        // hasLoyalty is "T".
        if ("T".equals(topUp.hasLoyalty) && !response.accountBalance.isEmpty()) {
            accountBalance = response.accountBalance.get(0).balance;
        }

        // Update model
        topUp.availableBalance = availableBalance;
        topUp.accountBalance = accountBalance;
        walletBalance = amountFormat.format(availableBalance);

        // Update list and notify adapter
        wallets.set(currentWalletIndex, topUp);
        walletCardAdapter.notifyItemChanged(currentWalletIndex);
    }

    public final void showBalanceError() {
        AppUtils.showAlertDialog(activity, "Unable to Retrieve Balance.", null, null);
    }

    // ══════════════════════════════════════════════════════════════════════
    // QR CODE SHARING (Main)
    // ══════════════════════════════════════════════════════════════════════

    /**
     * Shows a dialog with the wallet's payment QR code. Without a merchant URL
     * the wallet id itself is encoded.
     */
    public final void showPaymentQrDialog(String merchantUrl, long walletId) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_pay_with_qr, null);
        builder.setView(dialogView);
        // Not cancelable, so only Close, a failed, non-200 or unreadable response, or a generation error
        // removes the dialog.
        builder.setCancelable(false);
        ImageView qrImage = dialogView.findViewById(R.id.ivQrCode);
        CircularProgressIndicator progressBar = dialogView.findViewById(R.id.progressBar);
        // The spinner stays until generateQrCode sets the bitmap; if the code is empty, it stays
        // until Close.
        progressBar.setVisibility(View.VISIBLE);

        builder.setNegativeButton("Close", (dialogInterface, which) -> dialogInterface.dismiss());
        AlertDialog qrDialog = builder.create();

        if (merchantUrl == null) {
            // Runs on the main thread before the dialog is shown, so runOnUiThread inside
            // generateQrCode executes at once.
            generateQrCode(qrImage, progressBar, String.valueOf(walletId));
        } else {
            ApiClient.WelvoVexApi service = ApiClient.createMerchantRetrofit(merchantUrl)
                    .create(ApiClient.WelvoVexApi.class);
            // The request passes null as its first argument, along with the wallet id.
            service.getPaymentQr(null, walletId).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    // Only a 200 is accepted; a 200 with a null body leaves the dialog open with
                    // its spinner.
                    if(response.code() == 200) {
                        ResponseBody responseBody = (ResponseBody) response.body();
                        if (responseBody != null) {
                            try {
                                // string() reads the whole body, which can be consumed only once.
                                String responseBodyString = responseBody.string();
                                JSONObject jsonObject = new JSONObject(responseBodyString);

                                // Building the bitmap runs on a new thread so it stays off the
                                // main thread; the result comes back through runOnUiThread.
                                new Thread(() -> showPaymentCode(qrImage, progressBar, jsonObject)).start();

                            } catch (IOException e) {
                                qrDialog.dismiss();
                            } catch (JSONException e) {
                                qrDialog.dismiss();
                            }
                        }
                    }
                    else {
                        qrDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    qrDialog.dismiss();
                }
            });
        }
        // show runs before any Retrofit callback, because those are posted to the main thread
        // after this method returns, so a dismiss from a callback finds the dialog already
        // showing.
        qrDialog.show();
    }

    /**
     * Runs on the worker thread; a response without a "PaymentCode" field ends in the error toast
     * and finishes the activity.
     */
    private void showPaymentCode(ImageView qrImage, CircularProgressIndicator progressBar, JSONObject jsonObject) {
        try {
            String paymentCode = jsonObject.getString("PaymentCode");
            generateQrCode(qrImage, progressBar, paymentCode);
        } catch (JSONException e) {
            runOnUiThread(this::showErrorAndFinish);
        }
    }

    /**
     * The QR is a square whose side comes from AppUtils.getThreeQuarterScreenSize. A null or empty
     * code does nothing and leaves the spinner up, and any exception from generation ends in
     * showErrorAndFinish.
     */
    private void generateQrCode(ImageView qrImage, ProgressBar progressBar, String paymentCode) {
        try {
            if (!TextUtils.isEmpty(paymentCode)) {
                int size = AppUtils.getThreeQuarterScreenSize(activity);
                Bitmap qrBitmap = AppUtils.generateQrBitmap(hostContext, paymentCode, size, size);
                // Views may only be changed on the main thread, so the bitmap and spinner update
                // is posted there.
                runOnUiThread(() -> {
                    qrImage.setImageBitmap(qrBitmap);
                    progressBar.setVisibility(View.GONE);
                });
            }
        } catch (Exception e) {
            runOnUiThread(this::showErrorAndFinish);
        }
    }

    public final void showErrorAndFinish() {
        Toast.makeText(hostContext, R.string.err_error_generating_qr_code, Toast.LENGTH_LONG).show();
        // finish closes the whole details screen, not only the QR dialog.
        finish();
    }

}
