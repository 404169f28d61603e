/*
 * Builds the account settings screen from an XML resource, hides entries according to flags read
 * from UserSession, and sends every preference click through onPreferenceClick to a dialog, a
 * fragment swap or a new activity. Password change, sync and the forgot-password lookup each run
 * their server call on a new thread named "ServerCall" while a ProgressDialog is shown. That
 * thread then posts a Runnable to the UI thread with runOnUiThread, which dismisses the dialog and
 * reports the outcome. All these flows share the single progressDialog field. The password flow
 * also passes its data through the newPassword, callResult and passwordChanged fields, which the
 * static accessors at the end read and write for a given instance.
 */
package com.quadatro.viva.preferences;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.AuthenticationActivity;
import com.quadatro.viva.activities.DeleteAccountActivity;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.TransactionHolder;
import com.quadatro.viva.services.BackgroundMessengerService;
import com.quadatro.viva.vcall.CallUtils;
import com.quadatro.viva.vcall.ManageCallService;

import androidx.core.content.ContextCompat;

import app.media.ActivityUtils;
import app.media.DividerItemDecoration;

import java.io.File;

import app.privacy.LockPreferencesFragment;
import app.privacy.PrivacySettingsFragment;

/**
 * The class is a PreferenceFragmentCompat that listens to its own preferences: clicks go to
 * onPreferenceClick and value changes go to onPreferenceChange. Both are registered in
 * onCreatePreferences.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AccountPreferences extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {


    /**
     * Cached in onCreatePreferences so that onPreferenceChange can add entries to the root screen
     * or remove them from it later.
     */
    public PreferenceScreen preferenceScreen;
    /**
     * One dialog slot shared by the sync, password, forgot-password and refresh flows. Each flow
     * overwrites it, and each completion callback dismisses whatever dialog it holds at that
     * moment.
     */
    public ProgressDialog progressDialog;
    /**
     * Kept as a field because removePreference detaches it from the screen, and onPreferenceChange
     * needs this reference to add it back.
     */
    public Preference shareCallLogPreference;

    /**
     * Reassigned every time showChangePasswordDialog inflates its layout. The checkbox listener
     * and the OK handler read these fields through the static getters.
     */
    public EditText oldPasswordField;
    public EditText newPasswordField;
    public EditText confirmPasswordField;
    /**
     * Written by sendPasswordChange on the worker thread. Read afterwards on the UI thread by
     * passwordChangeDone and syncDone.
     */
    public boolean passwordChanged = false;
    /**
     * Passed into changePassword to receive error detail. The same instance is reused for every
     * attempt, so it holds whatever the most recent call left in it.
     */
    public ErrorHolder callResult = new ErrorHolder();
    /**
     * Set on the UI thread before the worker thread starts, so sendPasswordChange sends the text
     * that was entered.
     */
    public String newPassword = "";
    /**
     * Only the sync thread is stored here, so that the progress dialog's cancel listener can
     * interrupt it.
     */
    public Thread serverThread;

    /**
     * Posted to the UI thread by sendPasswordChange. It closes the progress dialog, then shows a
     * success toast or an error alert built from callResult's detail.
     */
    public Runnable passwordChangeDone = new Runnable() {
        @Override
        public void run() {
            progressDialog.dismiss();
            if (passwordChanged) {
                ActivityUtils.showLongToast(getActivity(), getString(R.string.changepasswordsucceeded));
            } else {
                AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
                ab.setTitle(R.string.error);
                ab.setMessage(getCallResult(AccountPreferences.this).getDetail());
                ab.setPositiveButton(R.string.ok, null);
                ab.show();
            }
        }
    };

    /**
     * Posted to the UI thread by onSyncFinished. It branches on the passwordChanged field to show
     * either a centered success toast or an error alert.
     */
    public Runnable syncDone = new Runnable() {
        @Override
        public void run() {
            progressDialog.dismiss();
            if (passwordChanged) {
                String msg = getString(R.string.synchronizingsucceeded);
                Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            } else {
                // The alert text is the sync error string, then "!", a newline and the callResult
                // detail, for example "<synchronizingerror>!\n<detail>".
                String err = getString(R.string.synchronizingerror) + "!\n";
                err += getCallResult(AccountPreferences.this).getDetail();
                AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
                ab.setTitle(R.string.error);
                ab.setMessage(err);
                ab.setPositiveButton(R.string.ok, null);
                ab.show();       
            }
        }
    };

    /**
     * The worker only calls onSyncFinished. The thread is started before the dialog is created.
     * The dialog can be cancelled, and cancelling interrupts the thread if it is still running.
     */
    public void startSync() {
        String messageBar = getString(R.string.synchronizing);

        serverThread = new Thread(new Runnable() {
            public void run() {
                onSyncFinished();
            }
        }, "ServerCall");

        serverThread.start();
        // The indeterminate spinner is assigned to the shared field, which syncDone later
        // dismisses.
        progressDialog = ProgressDialog.show(getActivity(), null, messageBar, true);
        progressDialog.setCancelable(true);

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The null and isAlive checks make a cancel after the thread has ended do nothing.
                if (serverThread != null && serverThread.isAlive()) {
                    getActivity();
                    serverThread.interrupt();
                }
            }
        });
    }

    /**
     * Runs on the worker thread. If the fragment is detached, getActivity returns null and
     * syncDone is not posted.
     */
    public void onSyncFinished() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(syncDone);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list view exists only after the fragment's view has been created, which is why the
        // divider decoration is added here rather than in onCreatePreferences.
        getListView().addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.line_divider)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title and a session refresh are set again on every resume, including when returning
        // from a fragment or activity opened from this screen.
        getActivity().setTitle(R.string.Account);
        UserSession.getSession(getContext()).refreshSession();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The findPreference calls below dereference their results without a null check, except
        // for switch_env. Every other key must therefore exist in preferences_account.
        setPreferencesFromResource(R.xml.preferences_account, rootKey);


       Preference cgPref = findPreference("privacy");
       cgPref.setOnPreferenceClickListener(AccountPreferences.this);
       findPreference("lock_app").setOnPreferenceClickListener(AccountPreferences.this);

       Preference refreshPref = findPreference("refreshConnections");
       refreshPref.setOnPreferenceClickListener(AccountPreferences.this);

        //Switch environment
        Preference switchEnv = findPreference("switch_env");
        if (switchEnv != null) {
            // An environment value of 0 shows the "switch to test" title; any other value shows
            // the "switch to production" title.
            switchEnv.setTitle((UserSession.getSession(getContext()).getEnvironment() == 0) ? R.string.switch_to_env_test : R.string.switch_to_env_prd);
            switchEnv.setOnPreferenceClickListener(AccountPreferences.this);
        }

        Preference deactivatePref = findPreference("deactivate");
        deactivatePref.setOnPreferenceClickListener(AccountPreferences.this);
        Preference syncPref = findPreference("sync");
        syncPref.setOnPreferenceClickListener(AccountPreferences.this);

        preferenceScreen = getPreferenceScreen();
        // The sync entry keeps its click listener but is taken off the screen, so startSync is not
        // reachable from this screen.
        preferenceScreen.removePreference(syncPref);
        Preference changePassPref = findPreference("change_pass");
        changePassPref.setOnPreferenceClickListener(AccountPreferences.this);

        Preference forgetPassPref = findPreference("forget_pass");
        forgetPassPref.setOnPreferenceClickListener(AccountPreferences.this);

        androidx.preference.SwitchPreferenceCompat enableCallLogPref = (androidx.preference.SwitchPreferenceCompat) findPreference("enableCallLog");
        enableCallLogPref.setOnPreferenceChangeListener(this);

        shareCallLogPreference = findPreference("ShareCallLog");
        shareCallLogPreference.setOnPreferenceClickListener(AccountPreferences.this);

        // Change-password and forgot-password appear only when the session allows password login.
        if (!UserSession.getSession(getActivity()).isPasswordLoginEnabled()) {
            preferenceScreen.removePreference(changePassPref);
            preferenceScreen.removePreference(forgetPassPref);
        }

        // Share-log starts hidden when call-log sharing is disabled. onPreferenceChange is the
        // only place that adds it back.
        if (!UserSession.getSession(getActivity()).isCallLogSharingEnabled()) {
            preferenceScreen.removePreference(shareCallLogPreference);
        }
        preferenceScreen.removePreference(syncPref);
        // The enableCallLog switch is taken off the screen after its change listener has been
        // registered.
        preferenceScreen.removePreference(enableCallLogPref);

    }

    /**
     * Inflates a fresh layout on each call and stores its three fields in the instance fields, so
     * the listeners below always act on the dialog currently shown.
     */
    public void showChangePasswordDialog() {
        View baseView = LayoutInflater.from(getActivity()).inflate(R.layout.change_password_layout, null);
        oldPasswordField = (EditText) baseView.findViewById(R.id.et_oldPassword);
        oldPasswordField.setHint(R.string.OldPassword);
        newPasswordField = (EditText) baseView.findViewById(R.id.et_password);
        newPasswordField.setHint(R.string.newpassword);
        confirmPasswordField = (EditText) baseView.findViewById(R.id.et_confirmPassword);
        confirmPasswordField.setHint(R.string.ConfirmPassword);
        CheckBox cbPassword = (CheckBox) baseView.findViewById(R.id.cb_showPassword);
        cbPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton group, boolean checked) {
                if (checked) {
                    // password is visible
                    getOldPasswordField(AccountPreferences.this).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    getNewPasswordField(AccountPreferences.this).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    getConfirmPasswordField(AccountPreferences.this).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                } else {
                    // password is invisible
                    getOldPasswordField(AccountPreferences.this).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    getNewPasswordField(AccountPreferences.this).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    getConfirmPasswordField(AccountPreferences.this).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.changepassword);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setView(baseView);
        // The OK button is given an empty listener here so the dialog creates it. The real handler
        // is attached after show(), because getButton returns null before that. Replacing the
        // click handler also stops the dialog from closing by itself, so it stays open while the
        // input is invalid.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        final AlertDialog alertDialogPassword = builder.create();
        // Back and outside touches are ignored. The dialog closes only through Cancel or a valid
        // submission.
        alertDialogPassword.setCancelable(false);
        alertDialogPassword.show();
        alertDialogPassword.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The old password must match, by exact string comparison, the value from
                        // UserSession.getStoredPassword.
                        boolean isOldPasswordMatch = getOldPasswordField(AccountPreferences.this).getText().toString().equals(UserSession.getStoredPassword(getActivity()));
                        // The new and confirm fields must be equal and at least 4 characters long.
                        // For example, "abc"/"abc" fails on length, while "abcd"/"abcd" passes
                        // this check.
                        boolean isFieldsMatch = getNewPasswordField(AccountPreferences.this).getText().toString().equals(getConfirmPasswordField(AccountPreferences.this).getText().toString()) && !TextUtils.isEmpty(getNewPasswordField(AccountPreferences.this).getText().toString())
                                && getNewPasswordField(AccountPreferences.this).getText().toString().length() >= 4;

                        // A third condition: AppUtils.isValidUsername must accept the trimmed new
                        // password.
                        boolean isFieldsValid = AppUtils.isValidUsername(getNewPasswordField(AccountPreferences.this).getText().toString().trim());

                        // newPassword receives the untrimmed text, even though the validity check
                        // ran on the trimmed text. For example, " abcd" is stored with its leading
                        // space.
                        if (isOldPasswordMatch && isFieldsMatch && isFieldsValid) {
                            newPassword = getNewPasswordField(AccountPreferences.this).getText().toString();
                            Runnable runnable = new Runnable() {
                                public void run() {
                                    sendPasswordChange();
                                }
                            };

                            // The worker is started before progressDialog is assigned a few lines
                            // below, and passwordChangeDone later dismisses that field.
                            Thread t = new Thread(runnable, "ServerCall");
                            t.start();
                            alertDialogPassword.dismiss();
                            progressDialog = ProgressDialog.show(getActivity(), null,
                                    getString(R.string.changingpassword), true);
                        } else if (!isOldPasswordMatch) {
                            ActivityUtils.showLongToast(getActivity(), getString(R.string.msg_wrong_old_pass));

                        } else if (!isFieldsMatch) {
                            ActivityUtils.showLongToast(getActivity(), getString(R.string.Registration_passmatch).trim());

                        } else {
                            ActivityUtils.showLongToast(getActivity(), getString(R.string.wrongentries) + " " + getString(R.string.Registration_PasswordHint));
                        }
                    }
                });
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returns true for handled keys. ShareCallLog returns false when there is no log file.
        // lock_app breaks out of the switch and falls through to return false even after opening
        // its fragment.
        switch (preference.getKey()) {
            case "change_pass":
                showChangePasswordDialog();
                return true;

            case "forget_pass":
                showForgotPasswordDialog();
                return true;

            case "ShareCallLog":
                // A null log file ends the click with nothing shown.
                File file = VivaAppManager.getLogFile(getActivity());

                if (file == null) {
                    return false;
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // setPackage limits which app can resolve the send intent to the package named
                // here.
                shareIntent.setType("application/txt");
                shareIntent.setPackage("com.quadatro.viva");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

                } else {
                    Uri fileUri = AppUtils.getFileUriDefault(file);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    shareIntent.setDataAndType(fileUri, "application/txt");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                getActivity().startActivity(Intent.createChooser(shareIntent, getString(R.string.title_share_with)));

                return true;

            case "privacy":
                // Opens the privacy settings in place of this screen, with a back-stack entry so
                // the Back button returns here.
                PrivacySettingsFragment f = new PrivacySettingsFragment();
                showFragment(f, "PrivacyPreferences");
                return true;

            case "deactivate":
                Intent intent = new Intent(getActivity(), DeleteAccountActivity.class);
                startActivity(intent);
                return true;

            case "lock_app":
                // isAdded guards the fragment transaction, which needs an attached activity.
                if (isAdded()) {
                    LockPreferencesFragment fragment = new LockPreferencesFragment();
                    showFragment(fragment, "LockPreferences");
                }
                break;

            case "refreshConnections":
                refreshConnections();
                return true;

            case "sync":
                startSync();
                return true;
            case "switch_env":
                // Builds a password prompt. Only the exact expected text triggers a logout into
                // the other environment.
                AlertDialog.Builder alertEnv = new AlertDialog.Builder(getContext());

                String message = getString(R.string.msg_please_enter_password) + "\n" + getString(R.string.msg_switch_env_note);
                alertEnv.setTitle(R.string.title_verification);
                alertEnv.setMessage(message);
                alertEnv.setCancelable(true);

                LinearLayout layout = new LinearLayout(getActivity());
                // A padding of 7dp converted to pixels, applied to the left and right only.
                int padding = AppUtils.dpToPx(getContext(), 7);
                layout.setPadding(padding, 0, padding, 0);

                final EditText passwordInput = new EditText(getActivity());
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordInput.setHint(R.string.password);
                Drawable leftDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_pp_eye_down);
                if (leftDrawable != null) {
                    // mutate keeps the color filter from changing other users of the same drawable
                    // resource. setBounds is required because setCompoundDrawables, unlike the
                    // WithIntrinsicBounds variant, draws a drawable with empty bounds as nothing.
                    leftDrawable.mutate();
                    leftDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.icon_default_color), PorterDuff.Mode.SRC_IN);
                    int iconSize = AppUtils.dpToPx(getContext(), 25);
                    leftDrawable.setBounds(0, 0, iconSize, iconSize);
                }
                // The icon goes into the right-hand slot, index 2. togglePasswordVisibility reads
                // that slot's width to find the touch area.
                passwordInput.setCompoundDrawables(null, null, leftDrawable, null);
                passwordInput.setCompoundDrawablePadding(AppUtils.dpToPx(getContext(), 8));
                // The listener returns the toggle's result. A touch on the icon is consumed, while
                // other touches still reach the EditText.
                passwordInput.setOnTouchListener((v, event) -> togglePasswordVisibility(passwordInput, v, event));

                layout.addView(passwordInput);
                alertEnv.setView(layout);

                // Layout params are set after addView. The 15-unit side margins are converted with
                // dpToPxDensity.
                passwordInput.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((LinearLayout.LayoutParams) passwordInput.getLayoutParams()).setMargins(AppUtils.dpToPxDensity(15), 0, AppUtils.dpToPxDensity(15), 0);

                alertEnv.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed text is compared exactly, with no trimming, against a fixed
                        // string literal.
                        if (passwordInput.getText().toString().equals("ENV_SWITCH_PASSWORD_PLACEHOLDER")) {
                            try {
                                // The environment flips between 0 and 1: 0 becomes 1, and 1 or any
                                // other value becomes 0. logout then receives the target
                                // environment.
                                int envType = (UserSession.getSession(getContext()).getEnvironment() == 0) ? 1 : 0;
                                VivaAppManager.getInstance(getContext()).logout(getActivity(), envType, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getContext(), R.string.msg_error_occurred, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getContext(), R.string.msg_incorrect_password, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                alertEnv.setNegativeButton(R.string.cancel, null);
                alertEnv.show();
                return true;
        }
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only enableCallLog is handled. true adds the share entry back and false removes it.
        // Returning true accepts the new value, and any other key returns false, which rejects the
        // change.
        if (preference.getKey().equals("enableCallLog")) {
            if ((Boolean) newValue) {
                preferenceScreen.addPreference(shareCallLogPreference);
            } else {
                preferenceScreen.removePreference(shareCallLogPreference);
            }

            return true;
        }
        return false;
    }

    public final void showFragment(Fragment f, String addToBackstack) {
        // Replaces the container content and names the back-stack entry, so Back restores this
        // screen. commit runs the transaction asynchronously.
        getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(addToBackstack).replace(R.id.container, f).commit();
    }

    /**
     * Runs on the worker thread. changePassword blocks, fills callResult and returns success. That
     * result is stored before passwordChangeDone is posted, and the post happens only while an
     * activity is attached.
     */
    public final void sendPasswordChange() {
        passwordChanged = VivaAppManager.getInstance(getActivity()).changePassword(newPassword, callResult);
        if (getActivity() != null) {
            getActivity().runOnUiThread(passwordChangeDone);
        }
    }

    /**
     * Shows a spinner that cannot be cancelled (the last argument is false). The work is posted
     * with a 500 ms delay on the view's handler, so it runs on the UI thread after the dialog
     * appears.
     */
    public final void refreshConnections() {
        try {
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.processing), true, false);
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Starts ManageCallService, reloads the server configuration with both flags
                    // true, then calls CallUtils.startActivity with the same service class.
                    CallUtils.startService(getContext(), ManageCallService.class);
                    VivaAppManager.getInstance(getContext()).loadServerConfiguration(true, true);
                    CallUtils.startActivity(getContext(), ManageCallService.class);
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            }, 500);
        } catch (Exception e) {
            // Any exception thrown while scheduling, including one from getView, is caught and
            // discarded.
            e.getMessage();
        }
    }

    /**
     * These static accessors read or write the fields of the instance passed in. The inner
     * listeners above use them with AccountPreferences.this.
     */
    public static EditText getOldPasswordField(AccountPreferences accountPreferences) {
        return accountPreferences.oldPasswordField;
    }

    public static EditText getNewPasswordField(AccountPreferences accountPreferences) {
        return accountPreferences.newPasswordField;
    }

    public static EditText getConfirmPasswordField(AccountPreferences accountPreferences) {
        return accountPreferences.confirmPasswordField;
    }

    /**
     * Returns the same string it stores.
     */
    public static String setNewPassword(AccountPreferences accountPreferences, String password) {
        accountPreferences.newPassword = password;
        return password;
    }

    /**
     * Calls sendPasswordChange on the caller's thread, so it blocks for the length of the server
     * call.
     */
    public static void runPasswordChange(AccountPreferences accountPreferences) {
        accountPreferences.sendPasswordChange();
    }

    public static boolean isPasswordChanged(AccountPreferences accountPreferences) {
        return accountPreferences.passwordChanged;
    }

    public static ErrorHolder getCallResult(AccountPreferences accountPreferences) {
        return accountPreferences.callResult;
    }

    public static Thread getServerThread(AccountPreferences accountPreferences) {
        return accountPreferences.serverThread;
    }

    public static ProgressDialog getProgressDialog(AccountPreferences accountPreferences) {
        return accountPreferences.progressDialog;
    }

    public static ProgressDialog setProgressDialog(
            AccountPreferences accountPreferences, ProgressDialog dialog) {
        accountPreferences.progressDialog = dialog;
        return dialog;
    }

    /**
     * The Send button requires a non-empty identifier. The lookup runs on a worker thread, and its
     * outcome is shown in a second dialog.
     */
    private void showForgotPasswordDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.title_forget_password);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.forgetpass, null, true);
        final EditText identifier = (EditText) view.findViewById(R.id.et_identifier);
        alert.setView(view);
        alert.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(identifier.getText().toString())) {
                    // The last argument false makes this a non-indeterminate ProgressDialog,
                    // stored in the shared field.
                    progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), false);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final TransactionHolder setting = new TransactionHolder();
                                final ErrorHolder error = new ErrorHolder();
                                // Blocking call that fills setting on success or error on failure.
                                // The identifier text is read here, on the worker thread.
                                final boolean sent = VivaAppManager.getInstance(getActivity()).fetchAccountStatus(identifier.getText().toString(), setting, error);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
                                        ab.setTitle(R.string.forgetpassword);

                                        if (sent) {
                                            // On success, the session records that a reset was
                                            // sent, and the message appends the text returned in
                                            // setting.
                                            UserSession.getSession(getActivity()).setPasswordResetSent(true);
                                            String message = getString(R.string.credentialssent) + " " + setting.getText();
                                            ab.setMessage(message);
                                        } else {
                                            String message = getString(R.string.error) + "\n" + error.getText();
                                            ab.setMessage(message);
                                        }
                                        ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog1, int which) {
                                                // Only after a successful send does OK stop
                                                // BackgroundMessengerService and start
                                                // AuthenticationActivity in a cleared new task.
                                                // After a failure, OK just closes the alert.
                                                if (sent) {
                                                    Intent intent = new Intent(getString(R.string.broadcast_action));
                                                    intent.setClass(getActivity(), BackgroundMessengerService.class);
                                                    AppUtils.stopServiceWithIntent(getActivity(), BackgroundMessengerService.class, intent);
                                                    getActivity().startActivity(new Intent(getActivity(), AuthenticationActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                                }
                                            }
                                        });
                                        ab.show();
                                    }
                                });
                            } catch (Exception e) {
                                progressDialog.dismiss();
                                final FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity, R.string.msg_error_occurred, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        }
                    });
                    thread.start();
                } else {
                    // An empty identifier shows a toast. The dialog still closes, because this
                    // button keeps the default dismiss behavior.
                    Toast.makeText(getActivity(), getString(R.string.nodatafilled), Toast.LENGTH_LONG).show();
                }
            }
        });
        alert.setNegativeButton(R.string.cancel, null);
        alert.show();
    }

    /**
     * Press-and-hold reveal. The field requires a drawable in its right-hand slot. On ACTION_DOWN,
     * a touch is on the icon when x is at least width minus icon width; for example, a width of
     * 600 and an icon of 70 means x ≥ 530.
     */
    public static boolean togglePasswordVisibility(EditText passwordField, View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Kiểm tra xem người dùng có chạm vào vùng icon bên phải không
            if (event.getX() >= (passwordField.getWidth() - passwordField.getCompoundDrawables()[2].getBounds().width())) {
                // Hiện mật khẩu
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordField.setSelection(passwordField.getText().length()); // Giữ con trỏ ở cuối chuỗi
                return true; // Tiêu thụ sự kiện chạm
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Ẩn mật khẩu
            if ((passwordField.getInputType() & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordField.setSelection(passwordField.getText().length()); // Giữ con trỏ ở cuối chuỗi
                return true; // Tiêu thụ sự kiện chạm
            }
        }
        return false; // Không tiêu thụ sự kiện
    }
}
