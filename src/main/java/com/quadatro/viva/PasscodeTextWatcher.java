/*
 * TextWatcher on the passcode dialog's PIN field that verifies without a button. Each time the
 * text becomes exactly four characters, it posts a DelayedPasscodeVerify carrying that text to the
 * dialog root, to run 150 ms later. Empty, shorter or longer text does nothing.
 */
package com.quadatro.viva;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.quadatro.viva.customcontrols.PinEntryEditText;
import com.quadatro.viva.globaltools.IntCounter;

public class PasscodeTextWatcher implements TextWatcher {
    public final PasscodeLockCallbacks lockCallbacks;
    /**
     * Dialog root, used here only as the handler that posts the delayed check.
     */
    public final View rootView;
    public final IntCounter attemptCounter;
    public final PinEntryEditText pinEntry;
    public final Activity activity;
    public final String storedPasscode;

    public PasscodeTextWatcher(PasscodeLockCallbacks passcodeLockCallbacks, View view, IntCounter attemptCounter, PinEntryEditText pinEntryEditText, Activity activity, String storedPasscode) {

        this.lockCallbacks = passcodeLockCallbacks;

        this.rootView = view;
        this.attemptCounter = attemptCounter;
        this.pinEntry = pinEntryEditText;
        this.activity = activity;

        this.storedPasscode = storedPasscode;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String input = s.toString();
        // Clearing the field after a wrong entry calls back here with empty text, which is
        // ignored. Example: typing 1, 2, 3, 4 posts a check only on the fourth change.
        if (!TextUtils.isEmpty(input)) {
            if (input.length() == 4) {
                // Wait 150ms then verify
                rootView.postDelayed(new DelayedPasscodeVerify(this, attemptCounter, pinEntry, activity, storedPasscode, input), 150);
            }
        }

    }

}
