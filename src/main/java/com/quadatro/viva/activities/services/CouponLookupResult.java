/*
 * Runs on the UI thread with the coupon lookup response. It closes the processing dialog and, when
 * the body holds coupons, opens the activity's coupon picker with the lookup's credentials.
 * Otherwise it shows a "no ticket" message whose OK button leaves the basket through
 * NoTicketDismissListener.
 */
package com.quadatro.viva.activities.services;

import com.quadatro.viva.R;

import androidx.appcompat.app.AlertDialog;

import retrofit2.Response;

import java.util.ArrayList;

public class CouponLookupResult implements Runnable {
    public final CouponLookupTask lookupTask;
    public final Response response;

    public CouponLookupResult(CouponLookupTask lookupTask, Response response) {

        this.lookupTask = lookupTask;
        this.response = response;
    }

    @Override
    public void run() {

        lookupTask.activity.processingDialog.dismiss();
        ArrayList listItems = null;
        if (response.isSuccessful()) {
            listItems = (ArrayList) response.body();
        }
        // A failed response, a null body and an empty list all lead to the "no ticket" dialog.
        if (listItems != null && listItems.size() > 0) {
            CouponLookupTask task = lookupTask;
            task.activity.showCouponDialog(listItems, task.userName, task.password, task.authType);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(lookupTask.activity.context);
            builder.setMessage(R.string.msg_no_ticket_found);
            builder.setNeutralButton(R.string.ok, new NoTicketDismissListener(this));
            builder.show();
        }
    }
}
