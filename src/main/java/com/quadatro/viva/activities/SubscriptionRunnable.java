/*
 * Pays for the event on a background thread. It creates a transaction for the activity's products,
 * then tries up to three times to confirm it. It then posts SubscriptionDoneRunnable to the UI
 * thread, leaving the outcome in activity.requestSucceeded. The transaction id, amount and fee
 * travel through the activity's shared holders between the two calls.
 */
package com.quadatro.viva.activities;

import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.DecimalSetting;
import com.quadatro.viva.globaltools.NumericStringValue;

public class SubscriptionRunnable implements Runnable {

    public final boolean subscribe, notifyEnabled;

    public final DisplayEventsActivity activity;

    public SubscriptionRunnable(DisplayEventsActivity activity, boolean subscribe, boolean notifyEnabled) {

        this.activity = activity;

        this.subscribe = subscribe;

        this.notifyEnabled = notifyEnabled;

    }

    @Override
    public void run() {

        // Creation writes into the activity's holders; the confirmation below reads
        // transactionHolder and amountHolder from this call.
        activity.requestSucceeded = VivaAppManager.getInstance(activity)
                .createTransaction(UserSession.getLogin(activity),
                        UserSession.getPassword(activity),
                        1, activity.products,
                        activity.extraItems,
                        0L, 1, new NumericStringValue(),
                        activity.transactionHolder, activity.amountHolder,
                        activity.feeHolder, activity.discountHolder, activity.taxHolder, activity.totalHolder,
                        activity.responseHolder);

        // A failed creation skips confirmation and leaves requestSucceeded false.
        if(activity.requestSucceeded) {

            // For example, fail, fail, succeed makes three calls and ends true; three failures end
            // false.
            for (int i = 0; i < 3; i++) {

                activity.requestSucceeded = VivaAppManager.getInstance(activity)
                        .confirmTransaction(UserSession.getLogin(activity),
                                UserSession.getPassword(activity),
                                1, activity.transactionHolder.getText(), 1, activity.date,
                                activity.amountHolder, activity.feeHolder, new DecimalSetting(), activity.responseHolder);

                if(activity.requestSucceeded) {

                    break;

                }

            }

        }

        // Posted after both outcomes, so SubscriptionDoneRunnable decides on the UI thread what
        // happens next.
        activity.runOnUiThread(new SubscriptionDoneRunnable(this));

    }

}
