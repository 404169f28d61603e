/*
 * Compares an entered passcode with the stored one and acts on the result. A match shows the
 * content view again, hides the keyboard, dismisses the dialog, clears the setup-pending flag and
 * runs the messenger foreground step. A mismatch uses up an attempt in the shared counter and
 * exits the app once the limit is reached. It also shows a toast and clears the field.
 */
package com.quadatro.viva;

import android.app.Activity;
import android.widget.Toast;

import com.quadatro.viva.customcontrols.PinEntryEditText;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.IntCounter;

public class PasscodeVerifier {

    public final PasscodeLockCallbacks callbacks;
    public final String storedPasscode;
    public final Activity activity;
    public final PinEntryEditText pinEntry;
    public final IntCounter attemptCounter;
    public final String enteredPasscode;

    public PasscodeVerifier(PasscodeLockCallbacks callbacks, String enteredPasscode, String storedPasscode, Activity activity, PinEntryEditText pinEntryEditText, IntCounter attemptCounter) {
        this.callbacks = callbacks;
        this.storedPasscode = storedPasscode;
        this.activity = activity;
        this.pinEntry = pinEntryEditText;
        this.attemptCounter = attemptCounter;
        this.enteredPasscode = enteredPasscode;
    }

    public void verifyPasscode() {
        // storedPasscode is dereferenced here, so it must not be null.
        if (storedPasscode.equals(enteredPasscode)) {

            PasscodeLockCallbacks.setOverlayVisibleOf(callbacks, activity, true);
            AppUtils.hideSoftKeyboard(pinEntry);
            PasscodeLockCallbacks.getPasscodeDialog(callbacks).dismiss();
            callbacks.owner.setSetupPending(false);
            PasscodeLockCallbacks.stopMessengerServiceOf(callbacks, activity);
        } else {
            // Example with the counter starting at 1: the first miss sees 1 and raises it to 2,
            // the second raises it to 3, and the third sees 3 and exits. The toast and clearing
            // below still run on that third miss.
            if (attemptCounter.getValueAsInt() >= 3) {
                PasscodeLockCallbacks.getPasscodeDialog(callbacks).dismiss();
                AppUtils.exitApp(activity);
            } else {
                attemptCounter.increment();
            }
            Toast
                    .makeText(
                            QuadatroApplication.getApplicationInstance(),
                            R.string.msg_wrong_passcode,
                            Toast.LENGTH_SHORT)
                    .show();

            // Clear the PinEntryEditText
            pinEntry.setText("");
        }

    }
}
