/*
 * Runs the Live Account screen: it lists wallets cached in the local database, refreshes them from
 * WelvoVexClient, and offers logout or disconnect. loadAccounts reads the database on the disk-IO
 * executor and posts either showAccountList or showEmptyState to the main looper. The empty state
 * also calls loadWallets, which stores any server result with clearFirst true and then reloads
 * from the database. Disconnect first needs a biometric success, or a passcode checked by
 * verifyPassword. The static database field is set in onCreate before the first background load
 * reads it.
 */
package com.quadatro.viva.welvovex.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.biometric.BiometricPrompt;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.welvovex.database.WelvoVexDatabase;
import com.quadatro.viva.model.WelvoVexModel;

import androidx.core.content.ContextCompat;

import app.media.DebouncedClickListener;
import app.ui.binding.AccountBinding;
import app.base.BaseActivity;
import app.welvovex.WelvoVexClient;
import app.welvovex.adapters.WalletListAdapter;
import app.wallet.data.AppExecutors;
import app.wallet.model.TopUpState;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity for managing a Live Account and its wallets.
 */
public class WelvoVexActivity extends BaseActivity implements WalletListAdapter.ShareClickListener {

    public static WelvoVexDatabase database;
    public final NumberFormat wholeAmountFormat = new DecimalFormat("#,###");
    public final NumberFormat amountFormat = new DecimalFormat("#,###.##");
    public AccountBinding binding;
    /**
     * Built in onCreate from the primary domain and the user id; onCreateOptionsMenu appends "&t="
     * and a timestamp to load the toolbar avatar.
     */
    public String accountUrl;
    /**
     * Moves the database read off the main thread; loadAccounts posts its UI work back to the main
     * looper.
     */
    public void loadAccountsInBackground() {
        AppExecutors
                .getInstance()
                .getDiskIO()
                .execute(this::loadAccounts);
    }

    /**
     * Biometric prompt whose negative button offers the passcode instead; its callbacks run on the
     * main executor given below.
     */
    private void authenticateUser() {
        BiometricPrompt.AuthenticationCallback authenticationCallback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);

                // the user chose the negative button ("Use account password")
                if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                    // ERROR_NEGATIVE_BUTTON means the user tapped "Use account password", so the
                    // passcode dialog opens; any other error, such as a cancel, only shows a
                    // toast.
                    askPasscode();
                } else {
                    Toast.makeText(getApplicationContext(), "Authentication error: " + errString, Toast.LENGTH_SHORT).show();
                }
            }

            // Called for a rejected attempt while the prompt stays open, so only a toast is shown
            // and the user can retry.
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Toast.makeText(getApplicationContext(), "Authentication failed", Toast.LENGTH_SHORT).show();
            }

            // Only a biometric success disconnects directly; the passcode path disconnects from
            // verifyPassword's callback.
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                disconnectAfterAuthentication(WelvoVexActivity.this);
            }
        };

        BiometricPrompt biometricPrompt = new BiometricPrompt(
                WelvoVexActivity.this,
                ContextCompat.getMainExecutor(WelvoVexActivity.this),
                authenticationCallback
        );

        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Verify to Proceed")
                .setNegativeButtonText("Use account password")
                .build();

        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * The typed text goes to confirmPasscodeAndDisconnect only when OK is pressed; Cancel just
     * closes the dialog.
     */
    public void askPasscode() {
        TextInputEditText passcode = new TextInputEditText(hostContext);
        new com.google.android.material.dialog.MaterialAlertDialogBuilder(hostContext)
                .setTitle("Enter Passcode")
                .setView(passcode)
                .setPositiveButton("OK", (dialog, which) -> confirmPasscodeAndDisconnect(String.valueOf(passcode.getText())))
                .setNegativeButton("Cancel", (dialog, which) -> dismissDialog(dialog, which))
                .show();
    }

    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void disconnectAfterAuthentication(WelvoVexActivity welvoVexActivity) {
        welvoVexActivity.disconnectAccount();
    }

    /**
     * Null or empty lists are skipped, so an empty server reply never wipes the stored wallets.
     */
    public static void saveWalletsAsync(ArrayList<TopUpState> wallets, boolean clearFirst) {
        if (wallets != null && !wallets.isEmpty()) {
            AppExecutors.getInstance().getDiskIO().execute(() -> persistWallets(clearFirst, wallets));
        }
    }

    /**
     * A RESULT_OK from AddWalletActivity triggers a full refresh from the server.
     */
    private void onAddWalletResult(androidx.activity.result.ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            loadWallets();
        }
    }

    @Override
    public void onShare(long walletId) {

    }

    /**
     * Runs on the disk-IO thread; with clearFirst the table is emptied first, so the stored set
     * becomes exactly the given list.
     */
    public static void persistWallets(boolean clearFirst, ArrayList<TopUpState> wallets) {
        if (clearFirst) {
            database.getWalletDao().deleteAll();
        }

        database.getWalletDao().insertAll(wallets);
    }

    /**
     * Disconnects the session's messenger account; on success it sets the status text and closes
     * the screen.
     */
    private void disconnectAccount() {
        final WelvoVexModel.MessengerAccount account = sessionManager.getMessengerAccount();
        WelvoVexClient.disconnect(
                activity,
                account,
                new WelvoVexClient.AccountCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // The message is left in MessengerMainActivity's static field before this
                        // screen finishes.
                        MessengerMainActivity.pendingStatusMessage = "Live Account Disconnected!";
                        finish();
                    }

                    @Override
                    public void onError(Exception e) {
                        AppUtils.showError(contextForDisconnectError(WelvoVexActivity.this), e);
                    }

                    @Override
                    public void onCancel() {
                        AppUtils.showToastRes(activityForDisconnectBusy(WelvoVexActivity.this), R.string.msg_operation_already_in_task, Toast.LENGTH_LONG);
                    }
                });
    }

    public final void loadWallets() {
        WelvoVexClient.initial(this, null, new WelvoVexClient.WalletCallback() {
            @Override
            public void onSuccess(Object data) {
                // Unchecked cast: the callback's data is taken as a list of TopUpState.
                ArrayList<TopUpState> response = (ArrayList<TopUpState>) data;
                // On an empty reply the local database and the current layout stay unchanged.
                if (response == null || response.isEmpty()) {
                    AppUtils.showSnackbar(activityForNoWallets(WelvoVexActivity.this), "No wallets found!");
                    return;
                }

                // Replaces every stored wallet, then queues a reread on the same disk-IO executor
                // to redraw the screen.
                saveWalletsAsync(response, true);
                loadAccountsInBackground();
            }

            @Override
            public void onError(Exception e) {
                AppUtils.showError(contextForWalletError(WelvoVexActivity.this), e);
            }

            @Override
            public void onDone() {
                AppUtils.showToastRes(activityForWalletLoad(WelvoVexActivity.this), R.string.msg_operation_already_in_task, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Also starts a server fetch. On a first open with no stored wallets, a reply with two wallets
     * is saved, and the reread then switches to the list.
     */
    public final void showEmptyState() {
        binding.walletsLayout.setVisibility(View.GONE);
        binding.noWalletsLayout.setVisibility(View.VISIBLE);
        binding.videoView.start();
        loadWallets();
    }

    /**
     * A new adapter is made on each call; this activity is passed as its ShareClickListener.
     */
    public final void showAccountList(List<TopUpState> wallets) {
        binding.noWalletsLayout.setVisibility(View.GONE);
        binding.walletsLayout.setVisibility(View.VISIBLE);
        binding.videoView.stopPlayback();
        WalletListAdapter adapter = new WalletListAdapter(this, wallets, Boolean.FALSE, this);
        binding.walletList.setAdapter(adapter);
    }

    public final void loadAccounts() {
        // Called on the disk-IO thread, so both outcomes post to the main looper, because the
        // views may only be touched there.
        final List<TopUpState> wallets = database.getWalletDao().getAll();
        if (wallets == null || wallets.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(this::showEmptyState);
            return;
        }

        new Handler(Looper.getMainLooper()).post(() -> showAccountList(wallets));
    }

    /**
     * Checks the entered text as the password of the session account's Email, passing
     * disconnectAccount as the callback for verifyPassword.
     */
    public final void confirmPasscodeAndDisconnect(String passcode) {
        // The entered passcode is checked as the account's password before the disconnect
        WelvoVexClient.verifyPassword(activity, sessionManager.getMessengerAccount().Email, passcode, this::disconnectAccount);
    }

    public final void openProfile(View v) {
        Intent intent = new Intent(hostContext, LiveProfileActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = AccountBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.bringToFront();
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {getSupportActionBar().setDisplayHomeAsUpEnabled(true);}

        final long requesterId = UserSession.getUserId(getApplicationContext());
        // The user id fills both REQUESTED and CLIENT_ID; the menu adds the timestamp parameter
        // later.
        accountUrl = QuadatroApplication.getInstance().getPrimaryDomain()
                + "/?USERNAME=example_user&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + requesterId
                + "&CLIENT_ID=" + requesterId;

        // Must be assigned before loadAccountsInBackground below, because loadAccounts and
        // persistWallets use this static field.
        database = WelvoVexDatabase.getInstance(getApplicationContext());

        // Set up RecyclerView
        binding.walletList.setLayoutManager((new LinearLayoutManager(this)));
        binding.walletList.addItemDecoration(new WalletListAdapter.TopSpacingDecoration(12));
        loadAccountsInBackground();

        // Registered in onCreate so that the add-wallet screen's result reaches onAddWalletResult.
        androidx.activity.result.ActivityResultLauncher<Intent> launcher = registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                this::onAddWalletResult);
        binding.addWalletButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                Intent intent = new Intent(activityForAddWallet(WelvoVexActivity.this), AddWalletActivity.class);
                launcher.launch(intent);
            }
        });

        // The android.resource URI points to the raw placeholder video; the prepared listener
        // makes it loop while the empty state shows.
        String path = "android.resource://" + getPackageName() + "/" + R.raw.no_wallet_placeholder;
        binding.videoView.setVideoURI(Uri.parse(path));
        binding.videoView.setOnPreparedListener(mp -> { mp.setLooping(true); });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu resource
        getMenuInflater().inflate(R.menu.live_account_menu, menu);

        // Find the custom view in the menu
        View actionView = menu.findItem(R.id.menu_profile).getActionView();
        // Null when the profile item has no custom action view; the avatar and click handler are
        // then skipped.
        if (actionView != null) {
            // Set up the profile image
            ShapeableImageView profileImage = actionView.findViewById(R.id.profile_image);
            // A new avatar timestamp changes the URL, so Picasso loads a fresh image instead of an
            // earlier one.
            String fullUrl = accountUrl + "&t=" + sessionManager.getAvatarTimestamp();

            com.squareup.picasso.Picasso.get().load(fullUrl)
                    .placeholder(R.drawable.avatar_contact)
                    .error(R.drawable.avatar_contact)
                    .into(profileImage);

            actionView.setOnClickListener(this::openProfile);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.menu_refresh) {
            loadWallets();
            return true;
        } else if (id == R.id.menu_show_bottom_sheet) {
            showLogoutSheet();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static Activity activityForDisconnectBusy(WelvoVexActivity welvoVexActivity) {
        return welvoVexActivity.activity;
    }

    public static Context contextForDisconnectError(WelvoVexActivity welvoVexActivity) {
        return welvoVexActivity.hostContext;
    }

    public static Activity activityForWalletLoad(WelvoVexActivity welvoVexActivity) {
        return welvoVexActivity.activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The video is restarted only when the empty-state layout is visible, since
        // showAccountList stops it.
        if (binding.noWalletsLayout.getVisibility() == View.VISIBLE) { // video is only playing on this screen
            binding.videoView.start();
        }
    }

    public static Context contextForWalletError(WelvoVexActivity welvoVexActivity) {
        return welvoVexActivity.hostContext;
    }

    public static Activity activityForNoWallets(WelvoVexActivity welvoVexActivity) {
        return welvoVexActivity.activity;
    }

    public static Activity activityForAddWallet(WelvoVexActivity welvoVexActivity) {
        return welvoVexActivity.activity;
    }

    /**
     * Shows the logout options in a bottom sheet.
     */
    public final void showLogoutSheet() {
        // Inflated without a parent because the bottom sheet becomes its container.
        View view = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_logout, null);
        com.google.android.material.bottomsheet.BottomSheetDialog sheet = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
        sheet.setContentView(view);

        // Logout Live Account only
        view.<Button>findViewById(R.id.btnLogoutOnly).setOnClickListener(v -> logoutOnly(sheet, v));

        // Disconnect with authentication
        view.<Button>findViewById(R.id.btnDisconnectWelvoVex).setOnClickListener(v -> disconnectWithAuth(sheet, v));
        sheet.show();
    }

    /**
     * Only clears the local logged-in flag and sets the status text; no server call is made.
     */
    public final void logoutOnly(com.google.android.material.bottomsheet.BottomSheetDialog sheet, View v) {
        sessionManager.setWelvoVexLoggedIn(false);
        MessengerMainActivity.pendingStatusMessage = "Logged out from Live Account!";
        finish();
        sheet.dismiss();
    }

    /**
     * The sheet closes right after the prompt starts, and any disconnect happens later from the
     * authentication callbacks.
     */
    public final void disconnectWithAuth(com.google.android.material.bottomsheet.BottomSheetDialog sheet, View v) {
        authenticateUser();
        sheet.dismiss();
    }
}
