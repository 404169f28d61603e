/*
 * Runs on a thread started by fetchVoucherList and requests the wallet's VCoupons using the
 * session's account token. The Retrofit call runs synchronously here, and either its response or
 * the exception is handed to a task posted to the UI thread.
 */
package com.quadatro.viva.activities.services;

import com.quadatro.viva.UserSession;
import com.quadatro.viva.globaltools.ApiClientFactory;

import retrofit2.Retrofit;
import retrofit2.Response;

/**
 * Fetches the list of VCoupons / physical items of a wallet.
 */
class VoucherFetchTask implements Runnable {
    final DisplayWalletsActivity activity;
    final long walletId;
    final boolean isPhysicalItems;
    final long storeId;

    public VoucherFetchTask(DisplayWalletsActivity activity, long walletId, boolean isPhysicalItems, long storeId) {
        this.activity = activity;
        this.walletId = walletId;
        this.isPhysicalItems = isPhysicalItems;
        this.storeId = storeId;
    }

    @Override
    public void run() {
        try {
            // request the VCoupons of the wallet
            final Retrofit instance = ApiClientFactory.createTimeoutRetrofit(DisplayWalletsActivity.getContextOf(activity));
            final String accountToken = UserSession.getInstance(activity.getApplicationContext()).getAccountToken();
            // walletId + "" turns the long id into the string parameter; execute() blocks until
            // the reply arrives, which is why this runs off the UI thread.
            final Response response = instance.create(ApiClientFactory.VCouponApi.class).getVCoupons(accountToken, walletId + "").execute();
            activity.runOnUiThread(new VoucherFetchResultTask(this, response));
        } catch (Exception e) {
            // on the UI thread show the result
            activity.runOnUiThread(new VoucherFetchErrorTask(this, e));
        }
    }
}
