/*
 * Click handler on the passcode dialog's root view: a tap anywhere on it focuses the PIN field
 * again and opens the keyboard through AppUtils.showKeyboardWithMode with mode 1, so typing can
 * resume.
 */
package com.quadatro.viva;

import android.view.View;

import com.quadatro.viva.customcontrols.PinEntryEditText;
import com.quadatro.viva.globaltools.AppUtils;

public class PasscodeFocusClickListener implements View.OnClickListener {
    public final PasscodeLockCallbacks callbacks;
    public final PinEntryEditText pinEntry;

    public PasscodeFocusClickListener(PasscodeLockCallbacks passcodeLockCallbacks, PinEntryEditText pinEntryEditText) {
        this.callbacks = passcodeLockCallbacks;
        this.pinEntry = pinEntryEditText;
    }

    @Override
    public void onClick(View v) {
        pinEntry.requestFocus();
        AppUtils.showKeyboardWithMode(pinEntry, 1);

    }
}
