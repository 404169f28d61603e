/*
 * Runs on the UI thread after VoucherFetchTask throws. It dismisses the processing dialog opened
 * by fetchVoucherList and shows the exception's message in a long toast.
 */
package com.quadatro.viva.activities.services;

import android.widget.Toast;

/**
 * Handles an exception raised while fetching the voucher list.
 */
class VoucherFetchErrorTask implements Runnable {
    final Exception error;
    final VoucherFetchTask fetchTask;

    public VoucherFetchErrorTask(VoucherFetchTask task, Exception e) {
        this.error = e;
        this.fetchTask = task;
    }

    @Override
    public void run() {
        DisplayWalletsActivity.getProgressDialog(fetchTask.activity).dismiss();
        Toast.makeText(DisplayWalletsActivity.getContextOf(fetchTask.activity), error.getMessage(),
                Toast.LENGTH_LONG).show();
    }
}
