/*
 * Runs a lock-settings screen where a switch turns a 4-digit passcode on or off in UserSession,
 * and a change-passcode entry and a biometric switch are shown only while a passcode is set.
 * Toggling the switch never flips it directly: onPreferenceChange rejects the change and opens a
 * dialog, and only that dialog's confirm handler calls setChecked after the code checks out.
 * Creating a code asks for it twice and compares the two entries, and disabling asks for the saved
 * code. Changing asks for the old code, refuses a new one equal to it, then asks twice. The
 * biometric entry appears only when BiometricManager reports the device can authenticate.
 */
package app.privacy;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.biometric.BiometricManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.quadatro.viva.R;
import com.quadatro.viva.customcontrols.PinEntryEditText;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.preferences.SwitchPreferenceCompat;

/**
 * The preference references are kept in fields because the change and biometric entries are
 * removed from and re-added to the screen, and a removed preference can no longer be looked up on
 * it.
 */
public class LockPreferencesFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Ends up holding getContext(); it backs the dialogs, the toasts and every UserSession lookup.
     */
    public Context appContext;

    public PreferenceScreen screen;
    public SwitchPreferenceCompat passCodeSwitch;
    public Preference changePassCodePref;
    public SwitchPreferenceCompat biometricSwitch;

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // create the preferences
        setPreferencesFromResource(R.xml.preferences_lock, s);

        appContext = getActivity();
        // Captured after inflation so it is the root that the change-passcode and biometric
        // entries are added to and removed from.
        screen = getPreferenceScreen();

        // Get the fragment's context
        appContext = getContext();

        // get the preferences' references
        biometricSwitch = (SwitchPreferenceCompat) findPreference("useBiometric");
        changePassCodePref = findPreference("changePassCode");
        passCodeSwitch = (SwitchPreferenceCompat) findPreference("enablePassCode");

        // populate the passcode switch
        final boolean passCodeEnabled = UserSession.getSession(appContext).isPassCodeEnabled();

        // get the saved password code
        final String passCode = UserSession.getSession(appContext).getPassCode();

        // is valid state?
        if (passCodeEnabled && !TextUtils.isEmpty(passCode)) {
            // The switch shows as on only when the session flag is set and a code is stored; a set
            // flag with an empty code falls to the else branch and reads as off.
            passCodeSwitch.setTitle(R.string.title_disable_passcode);
            passCodeSwitch.setChecked(true);

            // is biometric authentication supported?
            updateBiometricVisibility();
        } else {
            passCodeSwitch.setTitle(R.string.title_enable_passcode);
            passCodeSwitch.setChecked(false);

            // hide change pass and biometric by default
            screen.removePreference(changePassCodePref);
            // Both entries start hidden when no passcode exists; the create and change flows add
            // them back after a code is saved.
            screen.removePreference(biometricSwitch);
        }

        if (passCodeSwitch != null) {
            // Routes toggles to onPreferenceChange, which shows the passcode dialog instead of
            // letting the switch change on its own.
            passCodeSwitch.setOnPreferenceChangeListener(this);
        }

        if (changePassCodePref != null) {
            changePassCodePref.setOnPreferenceClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the title is restored whenever the fragment comes back to the
        // foreground.
        getActivity().setTitle(R.string.title_passcode_lock);
    }

    /**
     * Show passcode input
     *
     * @param enable state
     */
    public final void showPassCodeDialog(final boolean enable) {

        // get cancel, ok button and pin edit text
        final View dialogView = getLayoutInflater().inflate(R.layout.passcode_layout, null);
        final TextView txtTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        final AppCompatButton btnConfirm = (AppCompatButton) dialogView.findViewById(R.id.btnConfirm);
        final AppCompatButton btnCancel = (AppCompatButton) dialogView.findViewById(R.id.btnCancel);
        final PinEntryEditText etPassCode = (PinEntryEditText) dialogView.findViewById(R.id.etPassCode);

        // The dialog is not cancelable, so back presses and outside taps do not close it; only
        // Cancel or a finished confirm flow dismisses it.
        final AlertDialog.Builder ab = new AlertDialog.Builder(appContext);
        ab.setCancelable(false);
        ab.setView(dialogView);

        final AlertDialog passCodeDialog = ab.create();

        passCodeDialog.show();

        // enable is the value the switch would have taken: true starts the create flow, false asks
        // for the current code before turning the lock off.
        if (enable) {
            txtTitle.setText(R.string.create_new_passcode);
        } else {
            txtTitle.setText(R.string.msg_enter_your_passcode);
        }

        // Posting defers focus and the soft keyboard until the view has been attached inside the
        // shown dialog.
        etPassCode.post(new Runnable() {
            @Override
            public void run() {
                etPassCode.requestFocus();
                InputMethodManager imm = (InputMethodManager) etPassCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etPassCode, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // Tapping anywhere on the dialog body refocuses the PIN field and reopens the keyboard if
        // the user closed it.
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPassCode.requestFocus();
                InputMethodManager imm = (InputMethodManager) etPassCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etPassCode, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // Holds the first entry between two confirm clicks; it is local to this dialog, so every
        // dialog starts with it empty, and empty means the first entry has not been taken yet.
        final StringBuilder tempPasscode = new StringBuilder();
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String passCode = etPassCode.getText().toString();

                // validate the passcode
                if (TextUtils.isEmpty(passCode)) {
                    Toast.makeText(appContext, R.string.msg_passcode_should_not_empty, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only exactly four characters pass: "123" or "12345" shows a toast and leaves the
                // dialog open with the text in place.
                if (passCode.length() != 4) {
                    Toast.makeText(appContext, R.string.msg_passcode_length_should_4, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Create flow example: the first "1234" is stored in tempPasscode and the field is
                // cleared; a second "1234" saves the code, while "4321" only shows a mismatch
                // toast and keeps "1234" so the user can retry the confirmation.
                if (enable) {
                    // first entry of the new passcode
                    if (TextUtils.isEmpty(tempPasscode.toString())) {
                        tempPasscode.append(passCode);
                        etPassCode.setText("");
                        txtTitle.setText(R.string.msg_confirm_your_passcode);
                    }
                    // both passcodes are equal
                    else if (tempPasscode.toString().equals(passCode)) {
                        // save the passcode and the state
                        final UserSession session = UserSession.getSession(appContext);
                        session.setPassCode(passCode);
                        if (passCodeSwitch != null) {
                            passCodeSwitch.setChecked(true);
                            passCodeSwitch.setTitle(R.string.title_disable_passcode);

                            // Show change pass preference
                            screen.addPreference(changePassCodePref);

                            // is biometric authentication support?
                            updateBiometricVisibility();
                        }
                        // Dismissed only after the two entries match; the switch is updated by
                        // hand here because onPreferenceChange rejected the original toggle.
                        passCodeDialog.dismiss();
                    } else // no -> password didn't match
                    {
                        Toast.makeText(appContext, R.string.msg_passcode_didnt_match, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // and is the same as the saved one?
                    if (UserSession.getSession(appContext).getPassCode().equals(passCode)) {
                        // Storing an empty code is what turns the lock off; onCreatePreferences
                        // treats an empty stored code as disabled whatever the flag says.
                        UserSession.getSession(appContext).setPassCode("");
                        if (passCodeSwitch != null) {
                            passCodeSwitch.setChecked(false);
                            passCodeSwitch.setTitle(R.string.title_enable_passcode);

                            // Hide change pass preference
                            screen.removePreference(changePassCodePref);
                            // hide biometric
                            screen.removePreference(biometricSwitch);
                        }
                        passCodeDialog.dismiss();
                    } else {
                        Toast.makeText(appContext, R.string.msg_wrong_passcode, Toast.LENGTH_SHORT).show();
                        // A wrong code closes the dialog, and the switch keeps its checked state
                        // because the toggle was never applied.
                        passCodeDialog.dismiss();

                    }

                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passCodeDialog.dismiss();
            }
        });
    }

    /**
     * Show change passcode dialog
     */
    public final void showChangePassCodeDialog() {
        // get cancel, ok button and pin edit text
        final View dialogView = getLayoutInflater().inflate(R.layout.passcode_layout, null);
        final TextView txtTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        final AppCompatButton btnConfirm = (AppCompatButton) dialogView.findViewById(R.id.btnConfirm);
        final AppCompatButton btnCancel = (AppCompatButton) dialogView.findViewById(R.id.btnCancel);
        final PinEntryEditText etPassCode = (PinEntryEditText) dialogView.findViewById(R.id.etPassCode);

        final android.app.AlertDialog.Builder ab = new android.app.AlertDialog.Builder(appContext);
        ab.setCancelable(false);
        ab.setView(dialogView);

        final android.app.AlertDialog passCodeDialog = ab.create();

        passCodeDialog.show();

        // This title text also marks the stage: the confirm handler compares it with the same
        // string to decide whether the old code is still being asked for.
        txtTitle.setText(R.string.msg_enter_your_passcode);

        etPassCode.post(new Runnable() {
            @Override
            public void run() {
                etPassCode.requestFocus();
                InputMethodManager imm = (InputMethodManager) etPassCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etPassCode, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        final StringBuilder tempPasscode = new StringBuilder();
        // Read once when the dialog opens, and used both to check the old code and to refuse
        // reusing it as the new one.
        final String savedPassCodePass = UserSession.getSession(appContext).getPassCode();

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String passCode = etPassCode.getText().toString();

                // validate the passcode
                if (TextUtils.isEmpty(passCode)) {
                    Toast.makeText(appContext, R.string.msg_passcode_should_not_empty, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (passCode.length() != 4) {
                    Toast.makeText(appContext, R.string.msg_passcode_length_should_4, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Still asking for the old passcode?
                if (txtTitle.getText().equals(LockPreferencesFragment.this.getString(R.string.msg_enter_your_passcode))) {
                    // valid old password
                    if (savedPassCodePass.equals(passCode)) {
                        // Changing the title away from the "enter your passcode" string moves the
                        // next confirm click into the new-code stage.
                        txtTitle.setText(R.string.create_new_passcode);
                        etPassCode.setText("");
                    } else {
                        Toast.makeText(appContext, R.string.msg_wrong_passcode, Toast.LENGTH_SHORT).show();
                        // A wrong old code ends the change flow at once; the stored code stays as
                        // it was.
                        passCodeDialog.dismiss();
                    }
                }
                // Enter the new passcode
                else {
                    // first entry of the new passcode
                    if (TextUtils.isEmpty(tempPasscode.toString())) {
                        // same old passcode?
                        if (passCode.equals(savedPassCodePass)) {
                            // Entering the old code as the new one is refused; tempPasscode stays
                            // empty, so the next click is still treated as the first entry.
                            Toast.makeText(appContext, R.string.msg_you_should_use_new_pass, Toast.LENGTH_SHORT).show();
                            etPassCode.setText("");
                            return;
                        }
                        tempPasscode.append(passCode);
                        etPassCode.setText("");
                        // Example: old "1111" was accepted, "2222" is stored here, and the next
                        // click must repeat "2222" to save it.
                        txtTitle.setText(R.string.msg_confirm_your_passcode);
                    }
                    // both passcodes are equal
                    else if (tempPasscode.toString().equals(passCode)) {
                        // save the new password and update state (it's already true)
                        final UserSession session = UserSession.getSession(appContext);
                        // Overwrites the stored code; the switch is already on, so
                        // setChecked(true) and re-adding the entries only restore the enabled
                        // layout.
                        session.setPassCode(passCode);
                        if (passCodeSwitch != null) {
                            passCodeSwitch.setChecked(true);

                            // Show change pass preference
                            screen.addPreference(changePassCodePref);
                            // is biometric authentication supported?
                            updateBiometricVisibility();
                        }

                        // show message
                        Toast.makeText(appContext, R.string.msg_passcode_changed, Toast.LENGTH_SHORT).show();
                        passCodeDialog.dismiss();
                    } else // no -> password didn't match
                    {
                        // tempPasscode keeps the first new entry, so after a mismatch only the
                        // confirmation has to be typed again.
                        Toast.makeText(appContext, R.string.msg_passcode_didnt_match, Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passCodeDialog.dismiss();
            }
        });

    }

    /**
     * Update the visibility of biometric option
     */
    public final void updateBiometricVisibility() {
        BiometricManager biometricManager = BiometricManager.from(getActivity());
        // Only BIOMETRIC_SUCCESS shows and enables the switch; any other result from
        // canAuthenticate hides it.
        if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
            // Device has the required hardware/software for biometric
            screen.addPreference(biometricSwitch);
            biometricSwitch.setEnabled(true);
        } else {
            // device does not meet biometric requirements
            screen.removePreference(biometricSwitch);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final String prefKey = preference.getKey();
        // Matches the key ignoring case; a click on any other preference does nothing here.
        if (prefKey.equalsIgnoreCase("changePassCode")) {
            showChangePassCodeDialog();
        }
        // Returning false leaves the click to the default preference handling.
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        final String prefKey = preference.getKey();
        if (prefKey.equals("enablePassCode")) {
            final Boolean enable = (Boolean) newValue;
            // The cast expects a Boolean because this listener is registered only on the passcode
            // switch.
            showPassCodeDialog(enable);
        }
        // Rejecting the change keeps the switch in its old state until the dialog's confirm
        // handler calls setChecked.
        return false;
    }
}
