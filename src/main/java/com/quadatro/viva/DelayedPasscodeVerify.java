/*
 * Runnable that PasscodeTextWatcher posts 150 ms after the PIN field reaches four characters. When
 * it runs, it hands the captured entry to a new PasscodeVerifier, reusing the watcher's lock
 * callbacks and the dialog's shared attempt counter.
 */
package com.quadatro.viva;

import android.app.Activity;

import com.quadatro.viva.customcontrols.PinEntryEditText;
import com.quadatro.viva.globaltools.IntCounter;

public class DelayedPasscodeVerify implements Runnable {
    public final PasscodeTextWatcher watcher;
    public final IntCounter attemptCounter;
    public final PinEntryEditText pinEntry;
    public final Activity activity;
    public final String storedPasscode;
    /**
     * Snapshot of the field's text at posting time; edits made during the 150 ms delay do not
     * change what is verified.
     */
    public final String enteredPasscode;

    public DelayedPasscodeVerify(PasscodeTextWatcher passcodeTextWatcher, IntCounter attemptCounter, PinEntryEditText pinEntryEditText, Activity activity, String storedPasscode, String enteredPasscode) {
        this.watcher = passcodeTextWatcher;
        this.attemptCounter = attemptCounter;
        this.pinEntry = pinEntryEditText;
        this.activity = activity;
        this.storedPasscode = storedPasscode;
        this.enteredPasscode = enteredPasscode;
    }

    @Override
    public void run() {
        new PasscodeVerifier(watcher.lockCallbacks, enteredPasscode, storedPasscode, activity, pinEntry, attemptCounter).verifyPasscode();
    }

}
