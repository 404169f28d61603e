/*
 * Posted to the PIN field by showPasscodeDialog so it runs on a later main-thread turn, after the
 * dialog has been shown. It then focuses the field and opens the soft keyboard.
 */
package com.quadatro.viva;

import com.quadatro.viva.customcontrols.PinEntryEditText;
import com.quadatro.viva.globaltools.AppUtils;

public class PasscodeFocusRunnable implements Runnable {
    public final PasscodeLockCallbacks callbacks;
    public final PinEntryEditText pinEntry;

    public PasscodeFocusRunnable(PasscodeLockCallbacks passcodeLockCallbacks, PinEntryEditText pinEntryEditText) {
        this.callbacks = passcodeLockCallbacks;
        this.pinEntry = pinEntryEditText;
    }

    @Override
    public void run() {
        pinEntry.requestFocus();
        AppUtils.showKeyboard(pinEntry);

    }
}
