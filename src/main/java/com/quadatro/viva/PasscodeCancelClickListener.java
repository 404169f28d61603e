/*
 * Cancel button of the passcode dialog: dismisses the non-cancelable dialog held by
 * PasscodeLockCallbacks, then exits the app through AppUtils.exitApp.
 */
package com.quadatro.viva;

import android.app.Activity;
import android.view.View;

import com.quadatro.viva.globaltools.AppUtils;

public class PasscodeCancelClickListener implements View.OnClickListener {
    public final PasscodeLockCallbacks callbacks;
    public final Activity activity;

    public PasscodeCancelClickListener(PasscodeLockCallbacks passcodeLockCallbacks, Activity activity) {
        this.callbacks =
                passcodeLockCallbacks;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        PasscodeLockCallbacks.getPasscodeDialog(callbacks).dismiss();
        AppUtils.exitApp(activity);
    }
}
