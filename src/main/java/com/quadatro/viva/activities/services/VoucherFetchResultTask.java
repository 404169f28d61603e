/*
 * Runs on the UI thread with the Retrofit response that VoucherFetchTask obtained. It closes the
 * processing dialog, then either opens VCouponListActivity with the coupons and the task's wallet,
 * store and item-kind values, or shows a no-coupons message. On a first 401 it instead starts the
 * whole fetch again through the activity.
 */
package com.quadatro.viva.activities.services;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;

import retrofit2.Response;

import java.util.ArrayList;

/**
 * Displays the fetched VCoupon list (or an error / empty message).
 */
class VoucherFetchResultTask implements Runnable {
    final Response response;
    final VoucherFetchTask fetchTask;

    public VoucherFetchResultTask(VoucherFetchTask fetchTask,
                                  Response response) {
        this.fetchTask = fetchTask;

        this.response = response;
    }

    @Override
    public void run() {
        // clear the progress bar if it is show
        if (DisplayWalletsActivity.getProgressDialog(fetchTask.activity) != null
                && DisplayWalletsActivity.getProgressDialog(fetchTask.activity).isShowing()) {
            DisplayWalletsActivity.getProgressDialog(fetchTask.activity).dismiss();
        }
        // Stays null for any unsuccessful response other than a retried 401, so such errors end in
        // the no-coupons message.
        ArrayList vCoupons = null;
        // on 401 refresh the session and retry once
        if (response.isSuccessful())
            vCoupons = (ArrayList) response.body();
        else if (response.code() == 401 && fetchTask.activity.retryAllowed) {
            // retryAllowed is the same activity flag loadWalletsFromDatabase uses for its single
            // server reload. Clearing it before fetching again limits repeated 401 replies to one
            // retry, shared with that path.
            fetchTask.activity.retryAllowed = false;
            VivaAppManager.getInstance(fetchTask.activity.getApplicationContext()).refreshSessionTokenQuick(true);
            fetchTask.activity.fetchVoucherList(fetchTask.walletId, fetchTask.isPhysicalItems, fetchTask.storeId);
            return;
        }
        // A null body counts as empty as well.
        if (vCoupons == null || vCoupons.size() <= 0) {
            // show the information
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DisplayWalletsActivity.getContextOf(fetchTask.activity));
            dialogBuilder.setTitle(R.string.vcoupon);
            dialogBuilder.setMessage(R.string.novcouponfound);
            dialogBuilder.setPositiveButton(R.string.ok, null);
            dialogBuilder.show();
        } else {
            final Intent voucherListIntent = new Intent(DisplayWalletsActivity.getContextOf(fetchTask.activity), VCouponListActivity.class);
            // The list goes in as a Parcelable list extra; VCoupon is Parcelable.
            voucherListIntent.putParcelableArrayListExtra("VCoupons", vCoupons);
            voucherListIntent.putExtra("WalletID", fetchTask.walletId);
            voucherListIntent.putExtra("StoreId", fetchTask.storeId);
            voucherListIntent.putExtra("isPhysicalItems", fetchTask.isPhysicalItems);
            fetchTask.activity.startActivity(voucherListIntent);
        }
    }
}
