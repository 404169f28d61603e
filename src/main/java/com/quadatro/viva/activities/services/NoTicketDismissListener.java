/*
 * Handles OK on the "no ticket" message by calling the activity's onBackPressed, which sets
 * RESULT_CANCELED and closes the basket.
 */
package com.quadatro.viva.activities.services;

import android.content.DialogInterface;

public class NoTicketDismissListener implements DialogInterface.OnClickListener {
    public final CouponLookupResult lookupResult;

    public NoTicketDismissListener(CouponLookupResult lookupResult) {
        this.lookupResult = lookupResult;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        lookupResult.lookupTask.activity.onBackPressed();
    }
}
