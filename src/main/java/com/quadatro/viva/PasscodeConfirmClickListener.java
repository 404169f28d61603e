/*
 * Click handler for the passcode dialog's confirm button. It reads the PIN field and rejects an
 * empty entry, or one whose length is not 4, with a toast. Any other entry goes to a new
 * PasscodeVerifier that shares the dialog's attempt counter with the text watcher, so misses from
 * either path add up. showPasscodeDialog hides this button, so in that dialog entries are checked
 * by PasscodeTextWatcher instead.
 */
package com.quadatro.viva;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.quadatro.viva.customcontrols.PinEntryEditText;
import com.quadatro.viva.globaltools.IntCounter;

public class PasscodeConfirmClickListener implements View.OnClickListener {
    public final PasscodeLockCallbacks callbacks;
    public final PinEntryEditText pinEntry;
    public final IntCounter attemptCounter;
    public final Activity activity;
    public final String storedPasscode;

    public PasscodeConfirmClickListener(PasscodeLockCallbacks passcodeLockCallbacks, PinEntryEditText pinEntryEditText, IntCounter attemptCounter, Activity activity, String storedPasscode) {
        this.callbacks =
                passcodeLockCallbacks;
        this.pinEntry = pinEntryEditText;
        this.attemptCounter = attemptCounter;
        this.activity = activity;
        this.storedPasscode = storedPasscode;
    }

    @Override
    public void onClick(View v) {


        // ===== Passcode verification start
        String passcode = "";
        // getText can return null; the empty default then leads to the empty-entry toast.
        if (pinEntry.getText() != null) {
            passcode = pinEntry.getText().toString();
        }

        if (TextUtils.isEmpty(passcode)) {
            Toast.makeText(
                            QuadatroApplication.getApplicationInstance(),
                            R.string.msg_passcode_should_not_empty,
                            Toast.LENGTH_SHORT)
                    .show();
            return;
        } else if (passcode.length() != 4) {
            Toast.makeText(
                            QuadatroApplication.getApplicationInstance(),
                            R.string.msg_passcode_length_should_4,
                            Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        new PasscodeVerifier(callbacks, passcode, storedPasscode, activity, pinEntry, attemptCounter).verifyPasscode();

    }
}
