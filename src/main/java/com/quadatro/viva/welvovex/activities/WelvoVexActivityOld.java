/*
 * Lists the user's live-account wallets as collapsible cards and drives their actions: activation
 * or profile, balance lookup, a QR payment code, logout and disconnect. onCreate opens the
 * database into a static field, registers the activation launcher and then syncs with the server.
 * Wallets the server returns are written to the database on the disk I/O executor and read back,
 * and the cards are built on the main thread from the stored rows. An activation screen that
 * returns RESULT_OK triggers the same reload. Disconnect needs biometric confirmation or, through
 * the prompt's negative button, the account password; plain logout only clears the session flag.
 */
package com.quadatro.viva.welvovex.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.AesCipherHelper;
import com.quadatro.viva.welvovex.database.WelvoVexDatabase;
import com.quadatro.viva.model.WelvoVexModel;

import app.base.BaseActivity;
import app.ui.binding.WelvoVexOldBinding;
import app.wallet.data.AppExecutors;
import app.welvovex.WelvoVexClient;
import app.media.CollapsibleCardView;
import app.wallet.model.TopUpState;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class WelvoVexActivityOld extends BaseActivity {

    public WelvoVexOldBinding binding;
    public ActivityResultLauncher<Intent> walletActivationLauncher;

    /**
     * Number formatter for displaying balance amounts.
     */
    public final NumberFormat decimalFormat = new DecimalFormat("#,###.##");

    /**
     * Number formatter for displaying points balance.
     */
    public final NumberFormat integerFormat = new DecimalFormat("#,###");

    /**
     * Static reference to the Live Account database for wallet caching.
     */
    public static WelvoVexDatabase dataBase;

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = WelvoVexOldBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.toolbar.bringToFront();
        setSupportActionBar(binding.toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Assigned before anything touches storage, because the static storeAccounts and
        // loadWalletsFromDb read this field.
        dataBase = WelvoVexDatabase.getInstance(getApplicationContext());

        // Registration has to happen during creation, before the activity is started; results come
        // back to onActivationResult.
        walletActivationLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onActivationResult(result)
        );

        // Startup always asks the server first; the database is read only after a non-empty server
        // reply or an activation result.
        syncAccounts();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.menu_show_bottom_sheet) {
            showLogoutSheet();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // -------------------------------------------------------------------------
    // Menu / bottom sheet
    // -------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.live_account_menu, menu);
        return true;
    }

    private void showLogoutSheet() {
        View sheetView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_logout, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(sheetView);

        Button logoutOnly = sheetView.findViewById(R.id.btnLogoutOnly);
        // Logout only clears the session flag, while disconnect goes through biometric
        // confirmation first.
        logoutOnly.setOnClickListener(view -> onLogoutOnlyClicked(dialog, view));

        Button disconnect = sheetView.findViewById(R.id.btnDisconnectWelvoVex);
        disconnect.setOnClickListener(view -> onLogoutConfirmed(dialog, view));

        dialog.show();
    }

    // -------------------------------------------------------------------------
    // Activation
    // -------------------------------------------------------------------------

    private void onActivationResult(ActivityResult result) {
        // A cancelled or failed activation leaves the wallet list as it is.
        if (result.getResultCode() == Activity.RESULT_OK) {
            reloadWallets();
        }
    }

    public final void onActivateWalletClicked(TopUpState wallet, View view) {
        // These are the same extras onProfileClicked sends: the activation screen receives the
        // wallet's id and API URL.
        Intent intent = new Intent(this, WalletActivationActivity.class);
        intent.putExtra("WalletId", wallet.id);
        intent.putExtra("WalletApiUrl", wallet.apiUrl);
        walletActivationLauncher.launch(intent);
    }

    // -------------------------------------------------------------------------
    // Sync & reload
    // -------------------------------------------------------------------------

    private void syncAccounts() {
        syncWithServer();
    }

    private void syncWithServer() {
        // The success data is cast to an ArrayList of TopUpState, so the client must deliver that
        // type.
        WelvoVexClient.initial(this, null, new WelvoVexClient.WalletCallback() {
            @Override
            public void onSuccess(Object data) {
                ArrayList<TopUpState> accounts = (ArrayList<TopUpState>) data;
                // Passing true clears the table first, so the cache holds exactly the latest
                // server list; a null or empty reply stores nothing and keeps the old rows.
                cacheAccountsAsync(accounts, true);
                if (accounts != null && !accounts.isEmpty()) {
                    // The reload is submitted to the same disk I/O executor after the caching
                    // task.
                    reloadWallets();
                }
            }

            @Override
            public void onDone() {
                AppUtils.showToastRes(activity, R.string.msg_operation_already_in_task, Toast.LENGTH_LONG);
            }

            @Override
            public void onError(Exception e) {
                AppUtils.showError(hostContext, e);
            }
        });
    }

    public static void cacheAccountsAsync(ArrayList<TopUpState> accounts, boolean cleanUpDb) {
        // Null or empty lists return without touching the database; otherwise the Room work is
        // kept off the main thread.
        if (accounts != null && !accounts.isEmpty()) {
            AppExecutors.getInstance().getDiskIO().execute(() -> storeAccounts(cleanUpDb, accounts));
        }
    }

    public static void storeAccounts(boolean cleanUpDb, ArrayList<TopUpState> accounts) {
        // deleteAll followed by insertAll replaces the cache, while false only adds rows. dataBase
        // must already be set by onCreate.
        if (cleanUpDb) {
            dataBase.getWalletDao().deleteAll();
        }
        dataBase.getWalletDao().insertAll(accounts);
    }

    /**
     * Asynchronously loads wallets from the Room database on a background thread,
     * then posts the result back to the main thread for UI update.
     */
    public void reloadWallets() {
        AppExecutors.getInstance().getDiskIO().execute(() -> loadWalletsFromDb());
    }

    public final void loadWalletsFromDb() {
        // This runs on the disk I/O thread through reloadWallets.
        final List<TopUpState> accounts = dataBase.getWalletDao().getAll();

        // An empty table starts another server sync instead of clearing the cards.
        if (accounts == null || accounts.isEmpty()) {
            syncAccounts();
        } else {
            // Views may only be touched on the main thread, so the list is posted to the main
            // looper.
            new Handler(Looper.getMainLooper())
                    .post(() -> populateWalletsOnMain(accounts));
        }
    }

    public final void populateWalletsOnMain(List<TopUpState> accounts) {
        populateWallets(accounts);
    }

    // -------------------------------------------------------------------------
    // Wallet UI population
    // -------------------------------------------------------------------------

    private void populateWallets(List<TopUpState> wallets) {
        // A null or empty list leaves the current cards in place.
        if (wallets == null || wallets.isEmpty()) return;

        // The font is loaded once per rebuild and shared by every button.
        Typeface medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        LinearLayout container = findViewById(R.id.rl_payment);
        // Old cards are removed, so a reload replaces the list instead of appending to it.
        container.removeAllViews();

        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(this, 1.0F));

        // Each row button is 45dp high with 20dp side margins and a 5dp top margin, converted to
        // pixels for this screen.
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(hostContext, 45.0F));
        rowParams.gravity = Gravity.CENTER_HORIZONTAL;
        rowParams.leftMargin = AppUtils.dpToPx(hostContext, 20.0F);
        rowParams.rightMargin = AppUtils.dpToPx(hostContext, 20.0F);
        rowParams.topMargin = AppUtils.dpToPx(hostContext, 5.0F);

        TypedValue outValue = new TypedValue();
        hostContext.getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);

        for (TopUpState wallet : wallets) {
            View divider = new View(this);
            divider.setLayoutParams(dividerParams);
            divider.setBackgroundColor(getResources().getColor(R.color.divider_default_color));

            CollapsibleCardView card = new CollapsibleCardView(hostContext);
            card.setLayoutParams(cardParams);
            card.setCardTitle(wallet.name);

            // --- Activate / profile row ---
            if (!UserSession.getInstance(hostContext).isWalletActivated(wallet.id)) {
                // Activation state is read from UserSession by wallet id. Wallets not yet
                // activated get a red Activate Wallet button, activated ones a Profile button, and
                // both open WalletActivationActivity.
                View row = getLayoutInflater().inflate(R.layout.subwallet_row, null);
                AppCompatButton button = row.findViewById(R.id.button1);
                button.setText("Activate Wallet");
                button.setTypeface(medium);
                button.setTextColor(Color.RED);
                button.setLayoutParams(rowParams);
                // The wallet is stored as the view tag so click handlers such as onBalanceClicked
                // can read it back from the clicked view.
                button.setTag(wallet);
                button.setOnClickListener(view -> onActivateWalletClicked(wallet, view));
                card.setCardView(row);
            } else {
                View row = getLayoutInflater().inflate(R.layout.subwallet_row, null);
                AppCompatButton button = row.findViewById(R.id.button1);
                button.setText(R.string.profile);
                button.setTypeface(medium);
                button.setLayoutParams(rowParams);
                button.setTag(wallet);
                button.setOnClickListener(view -> onProfileClicked(wallet, view));
                card.setCardView(row);
            }

            // --- Balance row ---
            View balanceRow = getLayoutInflater().inflate(R.layout.subwallet_row, null);
            AppCompatButton balanceButton = balanceRow.findViewById(R.id.button1);
            // The balance row hides its layout divider.
            balanceRow.findViewById(R.id.divider).setVisibility(View.GONE);
            balanceButton.setText(R.string.Balance);
            balanceButton.setTypeface(medium);
            balanceButton.setLayoutParams(rowParams);
            balanceButton.setTag(wallet);
            balanceButton.setOnClickListener(view -> onBalanceClicked(view));
            card.setCardView(balanceRow);

            // --- Pay Merchant row ---
            View payRow = getLayoutInflater().inflate(R.layout.subwallet_row, null);
            AppCompatButton payButton = payRow.findViewById(R.id.button1);
            payButton.setText(R.string.pay_merchant);
            payButton.setTypeface(medium);
            payButton.setLayoutParams(rowParams);
            payButton.setTag(wallet);
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TopUpState selectedWallet = (TopUpState) view.getTag();
                    WelvoVexActivityOld.this.showPayWithQrDialog();
                }
            });
            card.setCardView(payRow);

            // Each card is followed by a 1dp divider, so the list also ends with one.
            container.addView(card);
            container.addView(divider);
        }
    }

    /**
     * Extracted click handler for the Balance button.
     */
    public final void onBalanceClicked(View view) {
        // The wallet comes from the tag set in populateWallets.
        TopUpState wallet = (TopUpState) view.getTag();
        showBalance(wallet);
    }

    /**
     * Extracted click handler for the Profile button.
     */
    public final void onProfileClicked(TopUpState wallet, View view) {
        // Profile opens the same activation screen with the same extras, so its RESULT_OK also
        // reloads the list.
        Intent intent = new Intent(this, WalletActivationActivity.class);
        intent.putExtra("WalletId", wallet.id);
        intent.putExtra("WalletApiUrl", wallet.apiUrl);
        walletActivationLauncher.launch(intent);
    }

    // -------------------------------------------------------------------------
    // Pay with QR
    // -------------------------------------------------------------------------

    /**
     * Shows a dialog with a QR code for the user's payment credentials.
     */
    public final void showPayWithQrDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.activity_pay_with_qr, null);
        builder.setView(dialogView);
        // The dialog is not cancelable, so only the Close button dismisses it.
        builder.setCancelable(false);

        final ImageView qrCodeImageView = dialogView.findViewById(R.id.ivQrCode);
        final CircularProgressIndicator progressBar = dialogView.findViewById(R.id.progressBar);
        // The spinner stays visible until showQrCode hides it on the main thread.
        progressBar.setVisibility(View.VISIBLE);

        // Decryption and bitmap work run on a new plain thread, off the main thread.
        new Thread(() -> generateQrAsync(qrCodeImageView, progressBar)).start();

        builder.setPositiveButton("Close", (dialog, which) -> WelvoVexActivityOld.dismissQrDialog(dialog, which));
        builder.show();
    }

    /**
     * Builds the encrypted QR payload from the stored session keys and renders it;
     * on any failure shows an error and closes the screen.
     */
    public final void generateQrAsync(final ImageView qrCodeImageView,
                                      final ProgressBar progressBar) {
        try {
            // Both stored secrets are decrypted with the session key and IV. The timestamp is then
            // encrypted with the decrypted content and token passed in the key and IV positions,
            // which gives a bearer that changes with time.
            String aesKey = sessionManager.getAesKey();
            String ivKey = sessionManager.getIvKey();
            String content = AesCipherHelper.getInstance().decrypt(sessionManager.getEncryptedContent(), aesKey, ivKey);
            String authToken = AesCipherHelper.getInstance().decrypt(sessionManager.getEncryptedAuthToken(), aesKey, ivKey);
            String bearer = AesCipherHelper.getInstance().encrypt(AppUtils.getUtcTimestamp(), content, authToken);
            // A fixed digit prefix is added and the whole string is encrypted again with the
            // session key and IV.
            String encrypted = AesCipherHelper.getInstance().encrypt("9961001590176565".concat(bearer), aesKey, ivKey);

            // If encryption returns an empty string, nothing is posted, so the image stays blank
            // and the spinner keeps showing.
            if (!TextUtils.isEmpty(encrypted)) {
                // The bitmap is square, with each side three quarters of the screen size.
                int qrSize = AppUtils.getThreeQuarterScreenSize(activity);
                final Bitmap qrBitmap = AppUtils.generateQrBitmap(hostContext, encrypted, qrSize, qrSize);
                // The result is posted to the UI thread because this method runs on the worker
                // thread.
                runOnUiThread(() -> showQrCode(qrCodeImageView, qrBitmap, progressBar));
            }
        } catch (Exception e) {
            // Any exception from decryption, encryption or QR generation ends up here.
            runOnUiThread(() -> showQrError());
        }
    }

    public static void showQrCode(ImageView imageView, Bitmap qrBitmap, ProgressBar progressBar) {
        imageView.setImageBitmap(qrBitmap);
        progressBar.setVisibility(View.GONE);
    }

    public final void showQrError() {
        Toast.makeText(hostContext, R.string.err_error_generating_qr_code, Toast.LENGTH_LONG).show();
        // finish closes the whole wallet screen, not only the dialog.
        finish();
    }

    /**
     * Extracted dismiss handler.
     */
    public static void dismissQrDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    // -------------------------------------------------------------------------
    // Disconnect
    // -------------------------------------------------------------------------

    public void promptPasscode() {
        final TextInputEditText passcodeInput = new TextInputEditText(hostContext);

        new MaterialAlertDialogBuilder(hostContext)
                .setTitle("Enter Passcode")
                .setView(passcodeInput)
                .setPositiveButton("OK", (dialog, which) -> onPasscodeConfirmed(String.valueOf(passcodeInput.getText())))
                .setNegativeButton("Cancel", (dialog, which) -> dismissPasscodeDialog(dialog, which))
                .show();
    }

    /**
     * Checks the passcode typed in the dialog as the account's password, then disconnects.
     */
    public final void onPasscodeConfirmed(String passcode) {
        // The email comes from the stored messenger account, and disconnectWelvoVex is handed to
        // WelvoVexClient as the follow-up action.
        WelvoVexClient.verifyPassword(activity, sessionManager.getMessengerAccount().Email, passcode, this::disconnectWelvoVex);
    }

    /**
     * Extracted dismiss handler for passcode dialog.
     */
    private static void dismissPasscodeDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void disconnectWelvoVex() {
        WelvoVexModel.MessengerAccount account = sessionManager.getMessengerAccount();
        WelvoVexClient.disconnect(activity, account, new WelvoVexClient.AccountCallback() {
            @Override
            public void onSuccess(Object response) {
                // The status text is stored in a static field of MessengerMainActivity before this
                // screen closes.
                MessengerMainActivity.pendingStatusMessage = "Live Account Disconnected!";
                finish();
            }

            @Override
            public void onCancel() {
                AppUtils.showToastRes(activity, R.string.msg_operation_already_in_task, Toast.LENGTH_LONG);
            }

            @Override
            public void onError(Exception e) {
                AppUtils.showError(hostContext, e);
            }
        });
    }

    /**
     * Asks for biometric confirmation before disconnecting; the negative button falls back to the passcode dialog.
     */
    private void showBiometricPrompt() {
        // The main executor delivers callbacks on the UI thread, so they can show toasts and
        // dialogs directly.
        Executor executor = ContextCompat.getMainExecutor(this);
        BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor,
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        // Pressing the negative button is reported as ERROR_NEGATIVE_BUTTON and
                        // opens the password dialog; cancellation and other errors only show a
                        // toast.
                        if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                            promptPasscode();
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "Authentication error: " + errString, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onAuthenticationSucceeded(
                            @NonNull BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        disconnectWelvoVex();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // A non-matching attempt keeps the prompt open, so only a toast is shown
                        // here.
                        super.onAuthenticationFailed();
                        Toast.makeText(getApplicationContext(),
                                "Authentication failed", Toast.LENGTH_SHORT).show();
                    }
                });

        // A negative button text is required because no device-credential option is set; build()
        // rejects a prompt without one.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Verify to Proceed")
                .setNegativeButtonText("Use account password")
                .build();

        biometricPrompt.authenticate(promptInfo);
    }

    // -------------------------------------------------------------------------
    // Balance
    // -------------------------------------------------------------------------

    public final void showBalance(TopUpState wallet) {
        // The lookup uses the wallet's own API URL and id.
        WelvoVexClient.getBalance(activity, wallet.apiUrl, wallet.id, new WelvoVexClient.WalletCallback() {
            @Override
            public void onSuccess(Object data) {
                WelvoVexModel.AccountBalanceResponse response = (WelvoVexModel.AccountBalanceResponse) data;
                // For example, availableBalance 1234.5 formats as 1,234.5 with the #,###.##
                // pattern, and 1000 shows as 1,000 with no decimals.
                String balanceText = "Amount: " + decimalFormat.format(response.availableBalance);

                // Type T wallets also show points from the first accountBalance entry; for
                // example, 12345 shows as 12,345. This needs a non-null walletType and at least
                // one entry.
                if (wallet.walletType.equals("T")) {
                    balanceText += "\nPoints: " + integerFormat.format(response.accountBalance.get(0).balance);
                }

                LinearLayout dialogLayout = new LinearLayout(hostContext);
                dialogLayout.setOrientation(LinearLayout.VERTICAL);
                // This gives 24dp of side padding and 12dp at the top, converted with the display
                // density.
                int padding = AppUtils.dpToPxDensity(24.0F);
                dialogLayout.setPadding(padding, AppUtils.dpToPxDensity(12.0F), padding, 0);

                TextView balanceView = new TextView(hostContext);
                balanceView.setText(balanceText);
                balanceView.setTextColor(Color.BLACK);
                balanceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
                dialogLayout.addView(balanceView);

                // A null listener on OK lets the button simply dismiss the dialog.
                new MaterialAlertDialogBuilder(hostContext)
                        .setTitle("Available Balance")
                        .setView(dialogLayout)
                        .setPositiveButton("OK", null)
                        .show();
            }

            @Override
            public void onDone() {
                AppUtils.showToastRes(activity, R.string.msg_operation_already_in_task, Toast.LENGTH_LONG);
            }

            @Override
            public void onError(Exception e) {
                AppUtils.showError(hostContext, e);
            }
        });
    }

    // -------------------------------------------------------------------------
    // Bottom sheet actions
    // -------------------------------------------------------------------------

    /**
     * Logs out of the live account without disconnecting it.
     */
    public final void onLogoutOnlyClicked(BottomSheetDialog dialog, View view) {
        // Only the login flag is cleared; the account stays connected and the cached wallets
        // remain in the database.
        sessionManager.setWelvoVexLoggedIn(false);
        MessengerMainActivity.pendingStatusMessage = "Logged out from Live Account!";
        finish();
        dialog.dismiss();
    }

    /**
     * Shows biometric prompt to confirm live account disconnect.
     */
    private void onLogoutConfirmed(BottomSheetDialog dialog, View view) {
        // The sheet closes right away, and the disconnect happens only from the prompt's success
        // or passcode callbacks.
        showBiometricPrompt();
        dialog.dismiss();
    }
}
