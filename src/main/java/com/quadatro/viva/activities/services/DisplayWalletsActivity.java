/*
 * Shows the signed-in user's wallets as collapsible cards under one header per environment, each
 * card holding action buttons chosen by the wallet's flags. Loading has two stages:
 * loadWalletsFromServer asks VivaAppManager to reload, and its callback reads the wallets content
 * provider in loadWalletsFromDatabase, which builds the cards through displayWallets. Balance,
 * transfer and voucher requests run on plain threads that write into this activity's holder
 * fields, such as balanceLoaded and the balance and error holders, then post a UI-thread runnable
 * that reads them. Static accessors at the end expose these fields, dialogs and runnables to the
 * listener and task classes of this package.
 */
package com.quadatro.viva.activities.services;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import app.base.BaseActivity;
import app.media.CollapsibleCardView;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.CouponActivity;
import com.quadatro.viva.activities.LocalLoginActivity;
import com.quadatro.viva.activities.PayMerchantActivity;
import com.quadatro.viva.activities.ScanToPayActivity;
import com.quadatro.viva.activities.WalletTranferActivity;
import com.quadatro.viva.android.widget.RobotoTextView;
import com.quadatro.viva.database.WalletsContentProvider;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.DecimalSetting;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.TextSetting;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.model.Wallet;
import com.quadatro.viva.objects.LoyaltyPoint;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Wallet list screen. Shows the signed-in user's wallets grouped by
 * environment as expandable cards, each exposing the available actions for
 * that wallet (balance, refill, pay, coupon, loyalty, transfer,
 * transfer-to-cash, ...).
 *
 * Wallets are reloaded from the server and then read from the local database.
 */
public class DisplayWalletsActivity extends BaseActivity {

    /**
     * Shows the wallet balance (and loyalty points) inside the balance dialog.
     */
    public static class BalanceDialogFragment extends DialogFragment {

        /**
         * @param isLoyalty whether the dialog shows loyalty balance
         *                  (otherwise the available balance)
         */
        // creating and adding the static method to instantiate fragment
        public static BalanceDialogFragment newInstance(boolean isLoyalty) {
            // The flag travels in the fragment arguments under "Loyalty", so it is still there
            // when the fragment manager recreates the fragment and onCreateDialog runs again.
            Bundle arg = new Bundle();
            arg.putBoolean("Loyalty", isLoyalty);
            BalanceDialogFragment fragment = new BalanceDialogFragment();
            fragment.setArguments(arg);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // With no arguments the dialog falls back to the available-balance title.
            boolean isLoyalty = false;

            if (getArguments() != null) {
                isLoyalty = getArguments().getBoolean("Loyalty", false);
            }

            // creating a new AlertDialog builder
            AlertDialog.Builder loyaltyBalance = new AlertDialog.Builder(getContext());

            // The flag only changes the title; the body is the same shared balance view in both
            // cases.
            loyaltyBalance.setTitle(isLoyalty ? R.string.loyalty_balance : R.string.AvailableBalance);


            // A negative button with the platform OK label and no listener just closes the dialog.
            loyaltyBalance.setNegativeButton(android.R.string.ok, null);
            // The content is the static currentView that balanceUpdate or loyaltyBalanceUpdate
            // inflates just before showing this fragment; if neither ran first, the dialog gets
            // whatever view was stored last.
            loyaltyBalance.setView(getBalanceLayout());

            return loyaltyBalance.create();

        }
    }

    /**
     * Balance / loyalty / voucher reply slots.
     */
    public TextSetting balanceRequestHandler;
    /**
     * Error holder shared by the balance, transfer and voucher refill requests; each failure path
     * shows its getDetail() text in an alert.
     */
    public ParsedResult balanceError;
    /**
     * Loyalty balance slot handed to fetchWalletBalance through getLoyaltyBalance.
     */
    public DecimalSetting loyaltyBalance;
    /**
     * Filled by fetchWalletBalance; balanceUpdate formats its decimal for the available-balance
     * dialog.
     */
    public DecimalSetting availableBalance;
    /**
     * Loyalty reply slot handed to fetchWalletBalance through getLoyaltyResponse.
     */
    public TextSetting pointsList;
    /**
     * Voucher reply slot handed to fetchWalletBalance through getVoucherResponse.
     */
    public TextSetting couponList;
    /**
     * After a successful fetchWalletBalance its value is cast to ArrayList<LoyaltyPoint> and
     * stored in loyaltyPoints.
     */
    public ValueHolder walletList;
    /**
     * Read by loyaltyBalanceUpdate: one row per entry, or the empty-points message when the list
     * is empty.
     */
    public ArrayList<LoyaltyPoint> loyaltyPoints;
    /**
     * Replaced by a fresh list each time the database read finds rows; sortWalletsByEnvironment
     * sorts this field in place.
     */
    public ArrayList<Wallet> wallets;
    /**
     * Printed after the amount in the available-balance dialog. It starts as USD and fetchBalance
     * replaces it only with a non-empty currency, so a wallet without a currency shows the code
     * left by an earlier fetch.
     */
    public String currencyCode;
    /**
     * Success flag written by the background balance and refill threads and read by the UI
     * runnables they post; each thread sets it before posting, which is what lets the runnable see
     * the current outcome.
     */
    public boolean balanceLoaded;
    /**
     * Progress dialog of a balance fetch or a voucher refill; the result runnables dismiss it in
     * both success and failure.
     */
    public ProgressDialog balanceDialog;
    /**
     * Set to this in onCreate; fetchBalance's thread posts its UI update only while this is
     * non-null.
     */
    public Context context;
    public SimpleDateFormat isoDateFormat;
    public SimpleDateFormat shortDateFormat;
    /**
     * Holds the most recent item dialog (refill choices or balance/redeem) so its item listener
     * can dismiss it after handling the tap.
     */
    public AlertDialog actionDialog;
    /**
     * Used for the retry
     */
    public boolean retryAllowed;
    /**
     * Modal loading dialog.
     */
    public ProgressDialog processingDialog;
    /**
     * Wallet selected before re-authentication for a protected action (e.g. transfer to cash).
     */
    public Wallet pendingWallet;

    /**
     * Amount formatter for the balance / points display.
     */
    public NumberFormat amountFormat;
    /**
     * Static balance layout view reused across the two balance dialogs.
     */
    public static View currentView;
    /**
     * Last text written by the amount watcher in showTransferAmountDialog; the watcher leaves
     * alone any text equal to it.
     */
    public String transferAmountText;

    /**
     * Creates the reply holders once per activity. Repeated requests reuse the same instances, so
     * each request overwrites the values the previous one left.
     */
    public DisplayWalletsActivity() {
        balanceRequestHandler = new TextSetting();
        balanceError = new ParsedResult();
        loyaltyBalance = new DecimalSetting();
        availableBalance = new DecimalSetting();
        pointsList = new TextSetting();
        couponList = new TextSetting();
        walletList = new ValueHolder();
        this.balanceDialog = null;
        loyaltyPoints = new ArrayList<>();
        wallets = new ArrayList<>();
        // Default shown until a balance fetch supplies a non-empty wallet currency.
        currencyCode = "USD";
        retryAllowed = true;
        // Groups thousands and keeps at most two decimals, e.g. 1234.567 shows as "1,234.57" and
        // 1500 as "1,500".
        this.amountFormat = new DecimalFormat("#,###.##");
        this.transferAmountText = "";
    }

    /**
     * Updates the UI once the loyalty balance / points request finishes.
     */
    public Runnable loyaltyBalanceUpdate = new Runnable() {

        // Posted by fetchBalance when isLoyalty is true, after its thread has set balanceLoaded,
        // loyaltyPoints and the error holder.
        @Override
        public void run() {
            // Closes the progress dialog opened by fetchBalance before either outcome is shown.
            getBalanceProgressDialog(DisplayWalletsActivity.this).dismiss();
            // show the result whether it was successful or not
            if (isBalanceLoaded(DisplayWalletsActivity.this)) {
                // A fresh balance_layout is inflated for each result and stored in the static
                // currentView, which BalanceDialogFragment reads; it has to be assigned before the
                // fragment below is shown.
                currentView = LayoutInflater.from(context)
                        .inflate(R.layout.balance_layout, null);
                TextView tv_balanceLabel = currentView.findViewById(R.id.tv_balance_label);
                TextView tv_balance = currentView.findViewById(R.id.tv_balance);
                TextView tv_avlbleBalanceLabel = currentView.findViewById(R.id.tv_availableBalance_label);
                TextView tv_avlbleBalance = currentView.findViewById(R.id.tv_availableBalance);
                // The plain balance label and value are hidden; both branches below also hide the
                // available-balance pair, leaving only the rows they add to ll_balanceLayout.
                tv_balanceLabel.setVisibility(View.GONE);
                tv_balance.setVisibility(View.GONE);
                tv_avlbleBalance.setText(AppUtils.formatMoney(getBalanceResult(DisplayWalletsActivity.this).getDecimal(), currencyCode));

                final LinearLayout ll_balanceLayout = (LinearLayout) currentView.findViewById(R.id.ll_balanceLayout);

                // A non-empty list gets one full-width row per loyalty point, added in list order.
                if (getLoyaltyPoints(DisplayWalletsActivity.this).size() > 0) {
                    tv_avlbleBalance.setVisibility(View.GONE);
                    tv_avlbleBalanceLabel.setVisibility(View.GONE);
                    for (LoyaltyPoint loyaltyPoint : getLoyaltyPoints(DisplayWalletsActivity.this)) {
                        TextView txtView = new TextView(context);
                        final LinearLayout.LayoutParams layoutParam = new
                                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        txtView.setLayoutParams(layoutParam);
                        // Each row reads name, a tab gap, the formatted points and the points
                        // word, e.g. a point named Gold with 1234.5 points becomes " Gold\t\t\t
                        // 1,234.5 " followed by the localized points label.
                        String text = TextUtils.concat(" ", loyaltyPoint.getName(), "\t\t\t ",
                                DisplayWalletsActivity.this.amountFormat.format(loyaltyPoint.getPoints()),
                                " ", getString(R.string.points)).toString();

                        // setTextSize with a bare number uses scaled pixels, so 20 follows the
                        // user's font size setting.
                        txtView.setTextSize(20);
                        txtView.setText(text);
                        ll_balanceLayout.addView(txtView, layoutParam);
                    }
                } else {
                    tv_avlbleBalance.setVisibility(View.GONE);
                    tv_avlbleBalanceLabel.setVisibility(View.GONE);
                    TextView txtView = new TextView(context);
                    final LinearLayout.LayoutParams layoutParam = new
                            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Only the empty-points message gets a left margin; setMargins takes pixels,
                    // so it is 10 pixels whatever the screen density.
                    layoutParam.setMargins(10, 0, 0, 0);
                    txtView.setLayoutParams(layoutParam);
                    txtView.setTextSize(20);
                    txtView.setText(R.string.walletemptypoints);
                    ll_balanceLayout.addView(txtView, layoutParam);
                }
                // create an object of the class
                BalanceDialogFragment walletBalanceFragment = BalanceDialogFragment.newInstance(true);
                // Launch the Alert dialog Fragment
                walletBalanceFragment.show(getSupportFragmentManager(), "");
            }
            // error
            else {
                // building a alert dialog box
                String error = getString(R.string.msg_error_getting_loyalty_bal) + "\n" + getErrorInfo(DisplayWalletsActivity.this).getDetail();
                // The error alert shows the localized loyalty error with the error holder's detail
                // on a second line.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.error);
                builder.setMessage(error);
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
            }

        }
    };

    /**
     * Updates the UI once the available balance request finishes.
     */
    public Runnable balanceUpdate = new Runnable() {

        // Posted by fetchBalance when isLoyalty is false; shows the available balance in
        // BalanceDialogFragment or an error alert.
        @Override
        public void run() {
            getBalanceProgressDialog(DisplayWalletsActivity.this).dismiss();
            // show the result whether it was successful or not
            if (isBalanceLoaded(DisplayWalletsActivity.this)) {
                // As in loyaltyBalanceUpdate, the static currentView is replaced before the
                // fragment is created, so the dialog shows this new layout.
                currentView = LayoutInflater.from(context)
                        .inflate(R.layout.balance_layout, null);
                TextView tv_balanceLabel = currentView.findViewById(R.id.tv_balance_label);
                TextView tv_balance = currentView.findViewById(R.id.tv_balance);
                TextView tv_avlbleBalanceLabel = currentView.findViewById(R.id.tv_availableBalance_label);
                TextView tv_avlbleBalance = currentView.findViewById(R.id.tv_availableBalance);

                tv_balanceLabel.setVisibility(View.GONE);
                tv_balance.setVisibility(View.GONE);
                tv_avlbleBalanceLabel.setVisibility(View.GONE);
                // Shown as formatted amount, a space and currencyCode, e.g. 1234.5 with USD gives
                // "1,234.5 USD".
                tv_avlbleBalance.setText(TextUtils.concat(DisplayWalletsActivity.this.amountFormat.format(getBalanceResult(DisplayWalletsActivity.this).getDecimal()), " ", currencyCode));
                // false selects the available-balance title in the fragment.
                BalanceDialogFragment walletBalanceFragment = BalanceDialogFragment.newInstance(false);
                // Launch the Alert dialog Fragment
                walletBalanceFragment.show(getSupportFragmentManager(), "");
            }
            // error
            else {
                // building a alert dialog box
                String error = getString(R.string.gettingbalanceerror) + "\n" + getErrorInfo(DisplayWalletsActivity.this).getDetail();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.error);
                builder.setMessage(error);
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from LocalLoginActivity after authenticating, show the transfer dialog
        if (resultCode == Activity.RESULT_OK && requestCode == 110) {
            // pendingWallet was stored by the transfer-to-cash button just before
            // LocalLoginActivity started with request code 110; a cancelled login or any other
            // request code shows nothing.
            showTransferAmountDialog(pendingWallet);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.displaywallets_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.my_wallets);

        // context must be set before loadWalletsFromServer, because the session check, the
        // progress dialogs and the later card building all use it.
        context = this;
        // Initialize the date formats for formatting date strings
        this.isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // Both formats use Locale.US, so month names and digits do not depend on the device
        // locale.
        this.shortDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);

        // Without a logged-in session nothing is loaded and the screen closes through
        // onBackPressed.
        if (UserSession.getInstance(context).isLoggedIn()) {
            loadWalletsFromServer();
        } else {
            onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The refresh item takes id Menu.FIRST, which onOptionsItemSelected maps back to
        // loadWalletsFromServer.
        menu.add(Menu.FIRST, Menu.FIRST, 1, R.string.msg_refresh_wallets)
                .setIcon(R.drawable.ic_navigation_refresh_dark)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The balance item takes the next id, Menu.FIRST + 1, which onOptionsItemSelected turns
        // into opening BalanceListActivity.
        int balanceMenuId = Menu.FIRST + 1;
        menu.add(Menu.FIRST, balanceMenuId, 2, R.string.balance).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        final int itemId = item.getItemId();
        // The ids match those added in onCreateOptionsMenu; every branch, including unknown ids,
        // reports the item as handled by returning true.
        switch (itemId) {
            case Menu.FIRST:
                loadWalletsFromServer();
                break;
            case (Menu.FIRST + 1):
                //Show the balance list
                Intent offlineIntent = new Intent(DisplayWalletsActivity.this, BalanceListActivity.class);
                // The balance list opens as its own screen without extras.
                startActivity(offlineIntent);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Builds one collapsible card per wallet, grouped by environment, with
     * the actions available for each wallet.
     */
    public final void showWalletCards(List<Wallet> allWallets) {
        // Any exception while building stops the loop, keeps the cards added so far and shows a
        // generic error toast. A wallet whose hasCoupon, hasLoyalty or hasTransfer is null also
        // ends up here, since those flags are compared without a null check.
        try {

            // An empty list leaves the previous cards on screen, because removeAllViews is only
            // reached when there is at least one wallet.
            if (allWallets.size() > 0) {

                final String accountKey = UserSession.getAccountKey(context);
                final String accountSecret = UserSession.getAccountSecret(context);

                // One typeface is loaded from the assets once and shared by every action button
                // built in this pass.
                final Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Medium.ttf");

                // sort the wallets so they are grouped by environment
                sortWalletsByEnvironment();

                // Old cards are cleared before rebuilding. The sort above orders the wallets
                // field, so the loop follows that order only when allWallets is that same list, as
                // it is when loadWalletsFromDatabase calls displayWallets.
                final LinearLayout linearLayout = findViewById(R.id.rl_payment);
                linearLayout.removeAllViews();

                // Starting empty forces a header before the first wallet; after that a header is
                // added whenever the key changes, ignoring case.
                String currentEnvironment = "";

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // Dividers are one dp tall, converted to pixels for the current screen density.
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(DisplayWalletsActivity.this, 1.0F));

                //Layout params for the action button
                final LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 45.0F));

                // Each action button is 45 dp tall, centered, with 20 dp side margins and 5 dp
                // above it.
                paramsButton.gravity = Gravity.CENTER_HORIZONTAL;
                paramsButton.leftMargin = AppUtils.dpToPx(context, 20.0F);
                paramsButton.rightMargin = AppUtils.dpToPx(context, 20.0F);
                paramsButton.topMargin = AppUtils.dpToPx(context, 5.0F);

                TypedValue typedValue = new TypedValue();
                DisplayWalletsActivity.this.context.getTheme().resolveAttribute(
                        R.attr.selectableItemBackground, typedValue, true);

                for (int i = 0; i < allWallets.size(); i++) {

                    Wallet myWallet = allWallets.get(i);
                    // Example: sorted keys "a", "A", "B" give two headers, "a" and "B", since "A"
                    // equals "a" ignoring case. After a wallet with an empty key the next wallet
                    // always starts a new header, because the empty check is true again.
                    if (TextUtils.isEmpty(currentEnvironment) || !currentEnvironment.equalsIgnoreCase(myWallet.EnvironmentKey)) {
                        currentEnvironment = myWallet.EnvironmentKey;
                        View header;
                        header = getLayoutInflater().inflate(R.layout.product_checkout_cart_header_row, null);
                        RobotoTextView startTextView = header.findViewById(R.id.tvCartName);
                        startTextView.setText(currentEnvironment);
                        linearLayout.addView(header);

                        // Each environment key except the one compared here is registered with
                        // VivaRepository once per header, and again on every rebuild of the cards.
                        if (!myWallet.EnvironmentKey.equalsIgnoreCase("VIVA"))
                            VivaRepository.getInstance(context).registerEnvironment(myWallet.EnvironmentKey);

                    }


                    //initialize the divider view
                    View divider = new View(this);

                    divider.setLayoutParams(layoutParams);

                    divider.setBackgroundColor(getResources().getColor(R.color.divider_default_color));

                    final CollapsibleCardView collapsibleCardView = new CollapsibleCardView(context);
                    // The card id is the wallet's index in allWallets.
                    collapsibleCardView.setId(i);
                    collapsibleCardView.setLayoutParams(params);
                    collapsibleCardView.setCardTitle(myWallet.walletDisplayName);

                    //Balance option
                    View balanceView = getLayoutInflater().inflate(R.layout.subwallet_row, null);
                    AppCompatButton balanceButton = balanceView.findViewById(R.id.button1);

                    balanceButton.setText(R.string.Balance);
                    balanceButton.setTypeface(tf);
                    balanceButton.setLayoutParams(paramsButton);

                    //Set current wallet to the tag property
                    balanceButton.setTag(myWallet);

                    // balance button click listener
                    balanceButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The wallet comes from the tag set above. A non-empty additionalInfo
                            // is used as the pin hint, so those wallets ask for a pin first, while
                            // others fetch at once with an empty pin; false selects the plain
                            // balance display.
                            final Wallet wallet = (Wallet) v.getTag();
                            if (!TextUtils.isEmpty(wallet.additionalInfo))
                                showPinDialogFor(DisplayWalletsActivity.this, false, accountKey, accountSecret, 1, wallet.walletId,
                                        wallet.currency, wallet.additionalInfo, wallet.EnvironmentKey);
                            else {
                                fetchBalance(false, accountKey, accountSecret, 1, wallet.walletId,
                                        "", wallet.currency, wallet.EnvironmentKey);
                            }
                        }
                    });

                    //Add balance view
                    collapsibleCardView.setCardView(balanceView);

                    //Adding refill option
                    View refillView = getLayoutInflater().inflate(R.layout.subwallet_row, null);
                    AppCompatButton refillButton = refillView.findViewById(R.id.button1);

                    refillButton.setText(R.string.refill);
                    refillButton.setTypeface(tf);
                    refillButton.setLayoutParams(paramsButton);

                    //Set current wallet to the tag property
                    refillButton.setTag(myWallet);
                    refillButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Offers two refill choices; the tapped row index picks the text back
                            // out of items, which is then compared with the same localized
                            // strings.
                            final Wallet tag = (Wallet) v.getTag();
                            final ArrayList<String> items = new ArrayList<>();
                            items.add(getString(R.string.have_voucher));
                            items.add(getString(R.string.buy_voucher));
                            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                            final String[] tempItems = items.toArray(new String[0]);
                            dialogBuilder.setItems(tempItems, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    String value = items.get(which);
                                    if (value.equals(getString(R.string.have_voucher))) {
                                        // The wallet id is turned into a string, the form in which
                                        // VoucherRefillClickListener keeps it and
                                        // VoucherRefillTask sends it with the pin.
                                        showVoucherRefillDialog(tag.EnvironmentKey, String.valueOf(tag.walletId), tag.currency);

                                    } else if (value.equals(getString(R.string.buy_voucher))) {
                                        AppUtils.showFeatureComingSoon(context);
                                    }
                                    // actionDialog still holds this dialog here, because it was
                                    // assigned just before show() and the dialog stays open until
                                    // a row is tapped.
                                    actionDialog.dismiss();
                                }
                            });
                            actionDialog = dialogBuilder.create();
                            actionDialog.show();

                        }
                    });

                    collapsibleCardView.setCardView(refillView);

                    //Setting pay merchant option
                    View payView = getLayoutInflater().inflate(R.layout.subwallet_row, null);
                    AppCompatButton payButton = payView.findViewById(R.id.button1);

                    payButton.setText(R.string.pay_merchant);
                    payButton.setTypeface(tf);
                    payButton.setLayoutParams(paramsButton);

                    //Set current wallet to the tag property
                    payButton.setTag(myWallet);

                    // pay merchant button click listener
                    payButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            final Wallet wallet = (Wallet) v.getTag();
                            // Pay merchant and scan to pay both pass the wallet id and environment
                            // key as extras; scan to pay also passes the display name.
                            final Intent payMerchantIntent = new Intent(context, PayMerchantActivity.class);
                            payMerchantIntent.putExtra("WalletID", wallet.walletId);
                            payMerchantIntent.putExtra("EnvironmentKey", wallet.EnvironmentKey);
                            startActivity(payMerchantIntent);
                        }
                    });

                    //Add pay merchant view
                    collapsibleCardView.setCardView(payView);

                    //Setting scan to pay option
                    View scanView = getLayoutInflater().inflate(R.layout.subwallet_row, null);
                    AppCompatButton scanButton = scanView.findViewById(R.id.button1);

                    scanButton.setText(R.string.scan_to_pay);
                    scanButton.setTypeface(tf);
                    scanButton.setLayoutParams(paramsButton);

                    //Set current wallet to the tag property
                    scanButton.setTag(myWallet);
                    scanButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            final Wallet wallet = (Wallet) v.getTag();
                            // Same extras as pay merchant, plus the wallet name under
                            // "WalletName".
                            final Intent scanIntent = new Intent(context, ScanToPayActivity.class);
                            scanIntent.putExtra("WalletID", wallet.walletId);
                            scanIntent.putExtra("WalletName", wallet.walletDisplayName);
                            scanIntent.putExtra("EnvironmentKey", wallet.EnvironmentKey);
                            startActivity(scanIntent);
                        }
                    });

                    //Add scan to pay view
                    collapsibleCardView.setCardView(scanView);

                    //Setting statement of account option
                    View statementView = getLayoutInflater().inflate(R.layout.subwallet_row, null);
                    AppCompatButton statementButton = statementView.findViewById(R.id.button1);

                    statementButton.setText(R.string.statement_of_account);
                    statementButton.setTypeface(tf);
                    statementButton.setLayoutParams(paramsButton);

                    //Set current wallet to the tag property
                    statementButton.setTag(myWallet);

                    // No action
                    statementButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });

                    //Add statement view
                    collapsibleCardView.setCardView(statementView);


                    //Setting last transactions option
                    View transactionsView = getLayoutInflater().inflate(R.layout.subwallet_row, null);
                    AppCompatButton transactionButton = transactionsView.findViewById(R.id.button1);

                    transactionButton.setText(R.string.last_transactions);
                    transactionButton.setTypeface(tf);
                    transactionButton.setLayoutParams(paramsButton);

                    //Set current wallet to the tag property
                    transactionButton.setTag(myWallet);
                    // No action
                    transactionButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });

                    //Add last transactions view
                    collapsibleCardView.setCardView(transactionsView);


                    // The coupon, VCoupon, loyalty, transfer and transfer-to-cash buttons appear
                    // only when the matching flag is exactly "T"; for VCoupon and transfer-to-cash
                    // a null or empty flag just leaves the button out.
                    if (myWallet.hasCoupon.equals("T")) {
                        //%%% Coupon
                        View couponView = getLayoutInflater().inflate(R.layout.subwallet_row, null);
                        AppCompatButton couponButton = couponView.findViewById(R.id.button1);

                        couponButton.setText(R.string.coupon);
                        couponButton.setTypeface(tf);
                        couponButton.setLayoutParams(paramsButton);

                        //Set current wallet to the tag property
                        couponButton.setTag(myWallet);

                        // coupon button click listener
                        couponButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                final Wallet wallet = (Wallet) v.getTag();
                                final Intent couponIntent = new Intent(DisplayWalletsActivity.this.context, CouponActivity.class);
                                couponIntent.putExtra("WalletID", wallet.walletId);
                                couponIntent.putExtra("EnvironmentKey", wallet.EnvironmentKey);
                                startActivity(couponIntent);
                            }
                        });

                        //Add coupon view
                        collapsibleCardView.setCardView(couponView);
                    }

                    //$$$ Add VCoupon option
                    if (myWallet.hasVCoupon != null && myWallet.hasVCoupon.equals("T")) {

                        View vCouponView = getLayoutInflater().inflate(R.layout.subwallet_row, null);
                        AppCompatButton vCouponButton = vCouponView.findViewById(R.id.button1);

                        // behaviourId 3 switches the label to physical item, makes the click pass
                        // true as isPhysicalItems, and also adds the payment button further down.
                        if (myWallet.behaviourId == 3)
                            vCouponButton.setText(R.string.physical_item);
                        else
                            vCouponButton.setText(R.string.vcoupon);
                        vCouponButton.setTypeface(tf);
                        vCouponButton.setLayoutParams(paramsButton);

                        //Set current wallet to the tag property
                        vCouponButton.setTag(myWallet);

                        // vcoupon button click listener
                        vCouponButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                final Wallet tag = (Wallet) v.getTag();
                                // fetchVoucherList shows a progress dialog and fetches on another
                                // thread; VoucherFetchResultTask decides what appears next.
                                fetchVoucherList(tag.walletId, tag.behaviourId == 3, tag.ownerStoreId);
                            }
                        });
                        //Add vcoupon view
                        collapsibleCardView.setCardView(vCouponView);
                    }

                    //Add payment if behavior is physical item
                    if (myWallet.behaviourId == 3) {
                        //$$$ Add payment option

                        View paymentView = getLayoutInflater().inflate(R.layout.subwallet_row, null);
                        AppCompatButton paymentBtn = paymentView.findViewById(R.id.button1);

                        paymentBtn.setText(R.string.payment);
                        paymentBtn.setTypeface(tf);
                        paymentBtn.setLayoutParams(paramsButton);

                        //Set current wallet to the tag property
                        paymentBtn.setTag(myWallet);

                        // payment button click listener
                        paymentBtn.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                final Wallet tag = (Wallet) v.getTag();
                                final Intent consumeIntent = new Intent(context, ConsumeStoreListActivity.class);
                                // The whole Wallet object goes in as the "Wallet" extra rather
                                // than single fields.
                                consumeIntent.putExtra("Wallet", tag);
                                startActivity(consumeIntent);
                            }
                        });
                        //Add payment view
                        collapsibleCardView.setCardView(paymentView);
                    }

                    //%%% Loyalty
                    if (myWallet.hasLoyalty.equals("T")) {

                        //$$$ Add Loyalty option

                        View loyaltyView = getLayoutInflater().inflate(R.layout.subwallet_row, null);
                        AppCompatButton loyaltyButton = loyaltyView.findViewById(R.id.button1);

                        loyaltyButton.setText(R.string.loyalty);
                        loyaltyButton.setTypeface(tf);
                        loyaltyButton.setLayoutParams(paramsButton);

                        //Set current wallet to the tag property
                        loyaltyButton.setTag(myWallet);


                        // loyalty button click listener
                        loyaltyButton.setOnClickListener(new BalanceMenuListener(DisplayWalletsActivity.this, accountKey, accountSecret));
                        // The loyalty button uses BalanceMenuListener, whose menu fetches the
                        // balance in loyalty mode or opens redeem.
                        collapsibleCardView.setCardView(loyaltyView);

                    }
                    if (myWallet.hasTransfer.equals("T")) {
                        //Adding transfer option
                        View transferView = getLayoutInflater().inflate(R.layout.subwallet_row, null);
                        AppCompatButton transferButton = transferView.findViewById(R.id.button1);

                        transferButton.setText(R.string.wtransfer);
                        transferButton.setTypeface(tf);
                        transferButton.setLayoutParams(paramsButton);

                        //Set current wallet to the tag property
                        transferButton.setTag(myWallet);

                        // transfer button click listener
                        transferButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                final Wallet tag = (Wallet) v.getTag();
                                final Intent floatExchangeIntent = new Intent(context, WalletTranferActivity.class);
                                // The transfer screen gets the source wallet's id, name,
                                // additionalInfo, currency, currency id and environment as extras.
                                floatExchangeIntent.putExtra("FromWalletId", tag.walletId);
                                floatExchangeIntent.putExtra("tranferFrom", tag.walletDisplayName);
                                floatExchangeIntent.putExtra("additionalInfo", tag.additionalInfo);
                                floatExchangeIntent.putExtra("Currency", tag.currency);
                                floatExchangeIntent.putExtra("FromCurrencyID", tag.currencyId);
                                floatExchangeIntent.putExtra("EnvironmentKey", tag.EnvironmentKey);
                                startActivity(floatExchangeIntent);
                            }
                        });

                        collapsibleCardView.setCardView(transferView);
                    }
                    if (!TextUtils.isEmpty(myWallet.hasTransferToCash) && myWallet.hasTransferToCash.equals("T")) {
                        //Adding Transfer To Cash option
                        View transferToCashView = getLayoutInflater().inflate(R.layout.subwallet_row, null);
                        AppCompatButton transferToCashButton = transferToCashView.findViewById(R.id.button1);

                        transferToCashButton.setText(R.string.transfer_to_cash);
                        transferToCashButton.setTypeface(tf);
                        transferToCashButton.setLayoutParams(paramsButton);

                        //Set current wallet to the tag property
                        transferToCashButton.setTag(myWallet);

                        // transferToCash button click listener
                        transferToCashButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                //the pending wallet
                                pendingWallet = (Wallet) v.getTag();
                                // Launching the local Login activity
                                final Intent loginProtectedArea = new Intent(context,
                                        LocalLoginActivity.class);
                                // onActivityResult only gets back the request code and result, so
                                // the wallet has to be kept in pendingWallet; 110 is the code that
                                // onActivityResult checks for.
                                loginProtectedArea.putExtra("authenticate", true);
                                startActivityForResult(loginProtectedArea, 110);
                            }
                        });

                        collapsibleCardView.setCardView(transferToCashView);
                    }

                    // The divider follows every card, so the last card is followed by one as well.
                    linearLayout.addView(collapsibleCardView);
                    linearLayout.addView(divider);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
        }
    }

    public final void dismissLoading() {
        try {
            // Closes processingDialog only when it exists and is showing; any exception from
            // dismissing is swallowed, so the delayed refresh can call this whether or not loading
            // already finished.
            if (this.processingDialog != null && this.processingDialog.isShowing()) {
                this.processingDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Displays a dialog to enter a voucher pin and refill the wallet.
     */
    public void showVoucherRefillDialog(String environmentKey, final String walletId, final String currency) {

        // Reuses alert_layout with its title hidden: the password field becomes a numeric voucher
        // pin input, and the fill section is made visible.
        View dialoglayout = LayoutInflater.from(this.context).inflate(R.layout.alert_layout, null);
        final EditText pinInput = dialoglayout.findViewById(R.id.et_confPassword);
        TextView tv_dialogTitle = dialoglayout.findViewById(R.id.tv_confPassword);
        Button cancelButton;
        Button okButton;
        tv_dialogTitle.setVisibility(View.GONE);
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinInput.setHint(R.string.voucherpin);
        cancelButton = dialoglayout.findViewById(R.id.b_cancel);
        okButton = dialoglayout.findViewById(R.id.b_ok);
        okButton.setText(R.string.ok);
        // Each dialog gets its own DecimalSetting for the refilled balance;
        // VoucherRefillResultTask reads it back through the click listener.
        final DecimalSetting result = new DecimalSetting();

        final View rlVoucher = dialoglayout.findViewById(R.id.ly_fill);
        rlVoucher.setVisibility(View.VISIBLE);


        final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(R.string.refillaccount);
        // Not cancelable, so only the cancel button or a confirm with a non-empty pin closes it.
        builder.setCancelable(false);
        builder.setView(dialoglayout);

        final AlertDialog dialog = builder.create();

        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // ok
        okButton.setOnClickListener(new VoucherRefillClickListener(this, pinInput,
                environmentKey, walletId, result, currency, dialog));

        // VoucherRefillClickListener checks the pin, starts the refill thread, dismisses this
        // dialog and shows the recharging progress dialog.
        dialog.show();
    }

    /**
     * Dismisses the loading dialog after ten seconds.
     */
    public final void refreshAfterDelay() {
        // The ten-second wait runs on its own thread so the UI thread is never blocked, and the
        // dismissal is posted back to the UI thread where dialogs are handled. It fires whether or
        // not the wallets have loaded; dismissLoading does nothing if the dialog is already
        // closed.
        new Thread(new Runnable() {

            @Override
            public void run() {
                //Sleep for 10 seconds and dismiss dialog if wallet not loaded
                AppUtils.sleepQuietly(10 * 1000);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissProgressDialog(DisplayWalletsActivity.this);
                    }
                });
            }
        }).start();
    }

    /**
     * Tells the user that the OTP SMS was sent.
     */
    public final void showSmsSentAlert() {
        // Shown after issuePaymentCode reports success; notifySmsSent also reaches it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_sms_sent_otp);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    /**
     * Spawns a thread that submits the transfer request off the UI
     * thread.
     */
    public final void transferAmount(final long walletId, final double amount) {

        // Without a usable connection, as judged by AppUtils.isOnlineNotRoaming, only a short
        // toast appears and no dialog or thread is started.
        if (!AppUtils.isOnlineNotRoaming(this.context)) {
            Toast.makeText(this.context, R.string.checkconnectionerror,
                    Toast.LENGTH_SHORT).show();
        } else {
            // show the progress dialog
            this.processingDialog = ProgressDialog.show(this.context, null,
                    getString(R.string.processing), true, false);

            // issuePaymentCode runs on this thread with the server response and error holders; the
            // posted runnable reads the error holder when the request fails.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        final VivaAppManager vivaAppManager = VivaAppManager
                                .getInstance(context);
                        final boolean sent = vivaAppManager.issuePaymentCode(walletId,
                                amount, -1L, 9, getServerResponse(DisplayWalletsActivity.this), getErrorInfo(DisplayWalletsActivity.this));
                        // on the UI thread show the result
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                    // clear the progress bar if it is show
                                    if (getProgressDialog(DisplayWalletsActivity.this) != null
                                            && getProgressDialog(DisplayWalletsActivity.this).isShowing()) {
                                        getProgressDialog(DisplayWalletsActivity.this).dismiss();
                                    }

                                    // true leads to the SMS-sent alert; false shows the error
                                    // holder's detail.
                                    if (sent) {
                                        showSmsSentAlert();
                                    }
                                    // error
                                    else {
                                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setTitle(R.string.error);
                                        builder.setMessage(getErrorInfo(DisplayWalletsActivity.this)
                                                .getDetail());
                                        builder.setPositiveButton(R.string.ok, null);
                                        builder.show();
                                    }



                            }

                        });

                    } catch (final Exception e) {
                        // on the UI thread show the result
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // clear the progress bar
                                getProgressDialog(DisplayWalletsActivity.this).dismiss();
                                // An exception from the request ends with the progress dialog
                                // closed and the exception message in a long toast.
                                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                            }

                        });
                    }
                }
            }).start();
        }
    }

    /**
     * get the balance and loyalty balance for the wallet
     * for the given pin
     */
    public void fetchBalance(final boolean isLoyalty, final String accountKey, final String accountSecret, final int type,
                              final long walletId, final String pin, final String currency, final String environmentKey) {

        // show progress dialog
        this.balanceDialog = ProgressDialog.show(this.context, null,
                getString(R.string.gettingbalance), true);

        // fetchWalletBalance runs against the VivaAppManager of the wallet's environment with the
        // activity's holders. The UI runnable is posted only after balanceLoaded, loyaltyPoints
        // and currencyCode are set, e.g. the loyalty menu passes true and ends in
        // loyaltyBalanceUpdate, while the card's Balance button passes false and ends in
        // balanceUpdate.
        new Thread(new Runnable() {

            @Override
            public void run() {


                final VivaAppManager vivaAppManager = VivaAppManager.getInstanceForEnvironment(context, environmentKey);
                // Besides the success flag, the code below reads back only the walletList value
                // and, in the UI runnables, the balance and error holders.
                boolean success = vivaAppManager.fetchWalletBalance(accountKey, accountSecret, type, walletId, pin,
                        getLoyaltyBalance(DisplayWalletsActivity.this), getBalanceResult(DisplayWalletsActivity.this),
                        getLoyaltyResponse(DisplayWalletsActivity.this), getVoucherResponse(DisplayWalletsActivity.this),
                        getDataStore(DisplayWalletsActivity.this), getErrorInfo(DisplayWalletsActivity.this));

                // was it successful
                if (success) {
                    // save the loyalty points
                    loyaltyPoints = (ArrayList<LoyaltyPoint>) getDataStore(DisplayWalletsActivity.this).getValue();
                    if (!TextUtils.isEmpty(currency))
                        currencyCode = currency;
                    balanceLoaded = true;
                } else
                    balanceLoaded = false;

                // if we are still on the context of the activity
                if (context != null) {
                    // update the UI
                    if (isLoyalty)
                        DisplayWalletsActivity.this.runOnUiThread(getLoyaltyBalanceRunnable(DisplayWalletsActivity.this));
                    else
                        DisplayWalletsActivity.this.runOnUiThread(getBalanceRunnable(DisplayWalletsActivity.this));
                }
            }
        }).start();
    }

    /**
     * Asks for the wallet pin, then fetches the balance.
     */
    public final void showPinDialog(final boolean isLoyalty, final String accountKey, final String accountSecret, final int type,
                               final long walletId, final String currency, final String hint, final String environmentKey) {
        // Reuses amount_dialog with the amount field hidden and the pin field shown; both callers
        // pass the wallet's additionalInfo as hint.
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.amount_dialog, null);

        final EditText amount = view.findViewById(R.id.et_amount);
        amount.setVisibility(View.GONE);
        final EditText pinInput = view.findViewById(R.id.et_pin);
        pinInput.setVisibility(View.VISIBLE);
        pinInput.setHint(hint);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.balance);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setView(view);
        // The positive button gets an empty listener here and its real handler after show(), so a
        // tap with an empty pin leaves the dialog open instead of closing it.
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        // show() must come before getButton below, which returns null until the dialog is shown.
        dialog.show();
        // when the Ok button is clicked
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {
                            // A blank or whitespace-only pin marks the field with an error and
                            // keeps the dialog open; otherwise the trimmed pin goes to
                            // fetchBalance and the dialog closes.
                            if (TextUtils.isEmpty(pinInput.getText().toString().trim()))
                                pinInput.setError(getString(R.string.emptypin));
                            else {
                                final String pin = pinInput.getText().toString().trim();
                                //Fetch balance
                                fetchBalance(isLoyalty, accountKey, accountSecret, type, walletId, pin, currency, environmentKey);
                                //Dismiss
                                dialog.dismiss();

                            }
                        } catch (Exception e) {
                        }
                    }

                });


    }

    /**
     * Asks for the amount to transfer to cash.
     */
    public final void showTransferAmountDialog(final Wallet wallet) {
        final LayoutInflater inflater = LayoutInflater.from(this);
        // The wallet must be non-null; onActivityResult passes pendingWallet, which the
        // transfer-to-cash button sets before login.
        final String currency = wallet.currency;
        final View dialoglayout = inflater.inflate(R.layout.alert_layout, null);
        final EditText amountInput = dialoglayout.findViewById(R.id.et_confPassword);
        TextView tv_dialogTitle = dialoglayout.findViewById(R.id.tv_confPassword);
        tv_dialogTitle.setText(R.string.messenger_transferAmount);
        // The numeric keyboard is requested, and the watcher below adds the currency text itself.
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        //Set initial text and move cursor before the currency code
        transferAmountText = TextUtils.concat("  ", currency).toString();

        //Allows showing the currency when editing
        amountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Skipping text equal to the last formatted value keeps the watcher from
                // reformatting its own output; removing the listener around setText also stops the
                // change from re-entering.
                if (!s.toString().equals(transferAmountText)) {
                    try {
                        amountInput.removeTextChangedListener(this);
                        DecimalFormat format = new DecimalFormat("#.##");
                        // Example with USD: typing 5 before "  USD" gives "5  USD"; stripping
                        // leaves "5", which "#.##" formats back to "5", and 1.239 would become
                        // 1.24.
                        String cleanString = s.toString().replaceAll("[^\\d.]", "");
                        String formattedValue;
                        // With nothing numeric left, the text resets to two spaces and the
                        // currency, with the cursor at 0.
                        if (TextUtils.isEmpty(cleanString))
                            formattedValue = TextUtils.concat("  ", currency).toString();
                        else {
                            double parsed = Double.parseDouble(cleanString);
                            formattedValue = TextUtils.concat(format.format(parsed), "  ", currency).toString();
                        }
                        // Recorded before setText, so the next call sees its own output as
                        // unchanged.
                        transferAmountText = formattedValue;
                        amountInput.setText(formattedValue);
                        // The cursor goes just before the two spaces and currency code, e.g. "5
                        // USD" has length 6 and 6 - (3 + 2) = 1 puts it right after the 5.
                        amountInput.setSelection(formattedValue.length() - (currency.length() + 2));
                        amountInput.addTextChangedListener(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        //Clean the textbox, this will trigger the textwatcher
        amountInput.setText("");
        // The empty setText above ran the watcher once, which filled in two spaces plus the
        // currency and stored that as transferAmountText.
        amountInput.requestFocus();
        amountInput.setSelection(0);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.transfer_to_cash);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setView(dialoglayout);
        //avoid automatically dismissing the dialog when clicking a button
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });

        final AlertDialog dialog = builder.create();
        // Asks for the soft keyboard to appear together with the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // As in showPinDialog, the dialog is shown before getButton so the replacement handler can
        // be attached.
        dialog.show();
        // when the Ok button is clicked
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {
                            // The amount is parsed as a whole number: a decimal such as 12.5 makes
                            // Long.parseLong throw and ends in the catch with the amount-input
                            // error, and 0 is rejected as not positive.
                            String cleanString = amountInput.getText().toString().replaceAll("[^\\d.]", "");

                            if (TextUtils.isEmpty(cleanString))
                                amountInput.setError(getString(R.string.amountempty));
                            else {
                                final long amount = Long.parseLong(cleanString);

                                if (amount > 0) {
                                    // The dialog closes first; transferAmount then shows its own
                                    // progress dialog or the connection toast.
                                    dialog.dismiss();
                                    transferAmount(wallet.walletId, amount);
                                } else
                                    amountInput
                                            .setError(getString(R.string.amountshouldbepostive));
                            }
                        } catch (final Exception e) {
                            dismissProgress();
                            amountInput
                                    .setError(getString(R.string.messenger_Amountinput));
                        }
                    }

                });


    }

    /**
     * Reloads the wallets from the server, then reads them from the local
     * database through {@link #loadWalletsFromDatabase()}.
     */
    public final void loadWalletsFromServer() {
        // show the progress bar
        this.processingDialog = ProgressDialog.show(this, null,
                getString(R.string.processing), true, false);
        // The callback closes the loading dialog and reads the refreshed wallets from the
        // database; refreshAfterDelay also closes the dialog after its wait, whether or not the
        // callback has run.
        VivaAppManager.getInstance(context)
                .reloadWalletsWithCallback(true, true, new VivaAppManager.CancelCallback() {

                    @Override
                    public void cancel() {
                        dismissProgressDialog(DisplayWalletsActivity.this);
                        //Get data from database
                        loadWalletsFromDatabase();
                    }
                }, this);
        //Clear loading when enough time has passed
        refreshAfterDelay();
    }

    /**
     * Sorts the loaded wallets by environment key (case-insensitive).
     */
    public final void sortWalletsByEnvironment() {
        // Case-insensitive order by EnvironmentKey keeps each environment's wallets next to each
        // other, which the single header per group in showWalletCards relies on. Collections.sort
        // is stable, so wallets keep their database order inside an environment, and null entries
        // compare as equal.
        if (wallets != null && wallets.size() != 0) {
            Collections.sort(wallets, new Comparator<Wallet>() {

                @Override
                public int compare(Wallet first, Wallet second) {
                    if (first != null && second != null) {
                        return first.EnvironmentKey.compareToIgnoreCase(second.EnvironmentKey);
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Static form of dismissLoading, used from the delayed refresh and the reload callback.
     */
    public static void dismissProgressDialog(final DisplayWalletsActivity context) {
        context.dismissLoading();
    }

    /**
     * Loads the wallet list from the local database and displays it once it is
     * available.
     */
    public void loadWalletsFromDatabase() {
        Cursor cursor = null;
        try {
            // Nothing is read unless the session is logged in. The column order in the array must
            // match the cursor indexes read below.
            if (UserSession.getInstance(context).isLoggedIn()) {
                //List of columns to get
                String[] columns = {"_id", "wallet_name", "hasRefill", "isMaster", "Currency", "OwnerStoreID",
                        "behaviourId", "activatedAt", "excludedModules", "hasLoyalty", "hasCoupon", "hasTransfer",
                        "additionalInfo", "EnvironmentKey", "hasVCoupon", "currencyId ", "hasTransferToCash "};
                //Request for data from wallet
                cursor = this.getContentResolver().query(WalletsContentProvider.contentUri, columns, null, null, null);

                //Get all the wallets
                if (cursor.getCount() > 0) {
                    // The list is replaced only when the query returns rows, so an empty table
                    // keeps the previous wallets in memory.
                    wallets = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        Wallet wallet = new Wallet();
                        // The _id column becomes the wallet id that every action button passes on.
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
                        wallet.hasTransfer = cursor.getString(11);
                        wallet.additionalInfo = cursor.getString(12);
                        //Ignore wallet if it is excluded
                        if (wallet.excludedModules.contains("1"))
                            continue;
                        // Wallets whose excludedModules contains "1" are skipped before the last
                        // four columns are read, so they never reach the list.
                        wallet.EnvironmentKey = cursor.getString(13);
                        wallet.hasVCoupon = cursor.getString(14);
                        wallet.currencyId = cursor.getLong(15);
                        wallet.hasTransferToCash = cursor.getString(16);
                        wallets.add(wallet);
                    }
                    //Display available wallets through the main thread handler
                    Handler handler = new Handler();
                    // The Handler is tied to the calling thread's looper, so the cards are built
                    // in a later message on that looper rather than while the cursor is open.
                    handler.postAtTime(new Runnable() {

                        @Override
                        public void run() {
                            //Show the wallets
                            displayWallets(DisplayWalletsActivity.this, wallets);
                        }
                    }, 1000L);
                }//If data is not available in database, fetch from server
                else {
                    // With no rows, the wallets are reloaded from the server once, whose callback
                    // reads this table again.
                    if (retryAllowed) {
                        // retryAllowed is also consumed by the 401 retry in
                        // VoucherFetchResultTask, so a retry in either place uses up the other.
                        retryAllowed = false;
                        loadWalletsFromServer();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
        } finally {
            // The cursor is closed whether or not reading succeeded; it is still null here when
            // the user is not logged in.
            AppUtils.closeQuietly(cursor);
        }
    }

    /**
     * Spawns a thread to fetch the voucher (VCoupon) list of the given wallet.
     *
     * @param walletId        the wallet whose vouchers should be fetched
     * @param isPhysicalItems <code>true</code> when the behavior is
     *                        physical-item (otherwise VCoupons)
     * @param ownerStoreId    the owner store id of the wallet
     */
    public void fetchVoucherList(final long walletId,
                                  final boolean isPhysicalItems, final long ownerStoreId) {

        // processingDialog is the same field wallet loading and transferAmount use;
        // VoucherFetchResultTask or VoucherFetchErrorTask dismisses it.
        this.processingDialog = ProgressDialog.show(this.context, null,
                getString(R.string.processing), true, false);

        // A new thread is needed because VoucherFetchTask makes a blocking Retrofit call.
        new Thread(new VoucherFetchTask(DisplayWalletsActivity.this, walletId, isPhysicalItems, ownerStoreId)).start();

    }

    /**
     * The static accessors below give the listener and task classes of this package the activity's
     * holders, dialogs and runnables; they return the live fields, so values written through them
     * are what later readers see.
     */
    public static ValueHolder getDataStore(DisplayWalletsActivity w) {
        return w.walletList;
    }

    public static void displayWallets(DisplayWalletsActivity w, List<Wallet> allWallets) {
        w.showWalletCards(allWallets);
    }

    public static ProgressDialog getProgressDialog(DisplayWalletsActivity w) {
        return w.processingDialog;
    }

    public static TextSetting getVoucherResponse(DisplayWalletsActivity w) {
        return w.couponList;
    }

    public static TextSetting getLoyaltyResponse(DisplayWalletsActivity w) {
        return w.pointsList;
    }

    /**
     * The same holder fetchWalletBalance receives and balanceUpdate formats.
     */
    public static DecimalSetting getBalanceResult(DisplayWalletsActivity w) {
        return w.availableBalance;
    }

    public static DecimalSetting getLoyaltyBalance(DisplayWalletsActivity w) {
        return w.loyaltyBalance;
    }

    /**
     * Shared by balance, transfer and refill requests, so a detail shown here belongs to the last
     * request that wrote it.
     */
    public static ParsedResult getErrorInfo(DisplayWalletsActivity w) {
        return w.balanceError;
    }

    /**
     * Handed to issuePaymentCode as its server response slot in transferAmount.
     */
    public static TextSetting getServerResponse(DisplayWalletsActivity w) {
        return w.balanceRequestHandler;
    }

    public static Runnable getBalanceRunnable(DisplayWalletsActivity w) {
        return w.balanceUpdate;
    }

    /**
     * Returns the static currentView used as BalanceDialogFragment's content; being static, it is
     * shared across activity instances.
     */
    public static View getBalanceLayout() {
        return currentView;
    }

    public static Runnable getLoyaltyBalanceRunnable(DisplayWalletsActivity w) {
        return w.loyaltyBalanceUpdate;
    }

    public static ArrayList<LoyaltyPoint> getLoyaltyPoints(DisplayWalletsActivity w) {
        return w.loyaltyPoints;
    }

    public static NumberFormat getAmountFormat(DisplayWalletsActivity w) {
        return w.amountFormat;
    }

    /**
     * Read on the UI thread by the result runnables; it reflects a request only after that
     * request's thread has set it and posted them.
     */
    public static boolean isBalanceLoaded(DisplayWalletsActivity w) {
        return w.balanceLoaded;
    }

    public static ProgressDialog getBalanceProgressDialog(DisplayWalletsActivity w) {
        return w.balanceDialog;
    }

    public static Context getContextOf(DisplayWalletsActivity w) {
        return w.context;
    }

    /**
     * Writes the same static field that getBalanceLayout returns.
     */
    public static View setBalanceLayout(View view) {
        currentView = view;
        return view;
    }

    /**
     * The refill listener stores its recharging dialog here so VoucherRefillResultTask can dismiss
     * it.
     */
    public static ProgressDialog setBalanceProgressDialog(DisplayWalletsActivity w, ProgressDialog pd) {
        w.balanceDialog = pd;
        return pd;
    }

    public static ArrayList<LoyaltyPoint> setLoyaltyPoints(DisplayWalletsActivity w, ArrayList<LoyaltyPoint> list) {
        w.loyaltyPoints = list;
        return list;
    }

    /**
     * Reset to false by the refill listener before its thread starts, then set to the refill
     * outcome by VoucherRefillTask.
     */
    public static boolean setBalanceLoaded(DisplayWalletsActivity w, boolean value) {
        w.balanceLoaded = value;
        return value;
    }

    public static void notifySmsSent(DisplayWalletsActivity w) {
        w.showSmsSentAlert();
    }

    /**
     * Lets BalanceMenuItemListener open the pin dialog with the wallet's additionalInfo as hint.
     */
    public static void showPinDialogFor(DisplayWalletsActivity w, boolean isLoyalty, String accountKey, String accountSecret, int type, long walletId, String currency, String hint, String environmentKey) {
        w.showPinDialog(isLoyalty, accountKey, accountSecret, type, walletId, currency, hint, environmentKey);
    }

    /**
     * Static form of transferAmount taking the wallet id and amount.
     */
    public static void startTransfer(DisplayWalletsActivity w, long walletId, double amount) {
        w.transferAmount(walletId, amount);
    }
}
