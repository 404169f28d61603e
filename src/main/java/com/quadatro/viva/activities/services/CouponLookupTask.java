/*
 * Looks up coupons for the products in the basket on a worker thread started by startCouponLookup.
 * It joins the product ids, calls the coupon API through the shared Retrofit client with the
 * session token, and posts either CouponLookupResult or CouponLookupError to the UI thread. The
 * credentials are held here so that later payment steps can pass them on.
 */
package com.quadatro.viva.activities.services;

import com.quadatro.viva.UserSession;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.objects.OrderItem;

import retrofit2.Retrofit;
import retrofit2.Response;

import java.util.ArrayList;

public class CouponLookupTask implements Runnable {

    public final ProductBasketActivity activity; // needed for runOnUiThread + context
    public final String userName;
    public final String password;
    public final int authType;

    public CouponLookupTask(ProductBasketActivity activity,
                            String userName,
                            String password,
                            int authType) {
        this.activity = activity;
        this.userName = userName;
        this.password = password;
        this.authType = authType;
    }

    @Override
    public void run() {
        try {
            // 1) build comma-separated list of product ids
            StringBuilder sb = new StringBuilder();
            // Example: products with ids 12 and 7 give "12,7" once the trailing comma is removed.
            for (OrderItem item : (ArrayList<OrderItem>) activity.products) {
                sb.append(item.getId());
                sb.append(",");
            }
            // With no products the builder is empty, so deleteCharAt(-1) throws and the catch
            // below takes the error path.
            sb.deleteCharAt(sb.length() - 1);

            // 2) get api client
            Retrofit apiClient = ApiClientFactory.createSharedClientRetrofit(
                    activity.context, activity.serverId);

            // 3) get the api
            ApiClientFactory.CouponApi service =
                    apiClient.create(ApiClientFactory.CouponApi.class);

            // 4) read the session token
            UserSession session = UserSession.getSession(
                    activity.getApplicationContext());
            String sessionToken = session.getSessionToken();

            // 5) make the call
            Response response = service.lookup(
                    sessionToken, 0,
                    NotificationHelper.getMaxTextLength(activity.context),
                    "coupon", activity.partnerId + "", sb.toString(), "1").execute();

            // 6) handle the response on the UI thread
            activity.runOnUiThread(new CouponLookupResult(this, response));

        } catch (Exception ex) {
            ex.getMessage();

            // Any failure, whether building ids, creating the client or making the call, is shown
            // as a toast through CouponLookupError.
            activity.runOnUiThread(new CouponLookupError(this, ex));
        }
    }
}
