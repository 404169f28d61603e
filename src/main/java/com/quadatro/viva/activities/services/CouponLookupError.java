/*
 * Runs on the UI thread after CouponLookupTask fails. It closes the processing dialog opened by
 * startCouponLookup and shows the exception's message in a long toast.
 */
package com.quadatro.viva.activities.services;

import android.widget.Toast;

public class CouponLookupError implements Runnable {
    public final CouponLookupTask lookupTask;
    public final Exception exception;

    public CouponLookupError(CouponLookupTask lookupTask, Exception ex) {
        this.lookupTask = lookupTask;
        this.exception = ex;
    }

    @Override
    public void run() {
        lookupTask.activity.processingDialog.dismiss();
        Toast.makeText(lookupTask.activity.context, exception.getMessage(), Toast.LENGTH_LONG).show();
    }
}
