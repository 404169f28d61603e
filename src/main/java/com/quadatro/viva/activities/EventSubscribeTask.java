/*
 * Runs on a background thread to turn the activity's subscription items into an event transaction
 * and confirm it, then hands the outcome back to the UI thread. The create call and up to three
 * confirm calls all read and write the activity's public holders: transactionRef, paymentValue,
 * secondaryValue and serviceResult. The only result is activity.requestSucceeded, which
 * SubscribeResultTask reads afterwards.
 */
package com.quadatro.viva.activities;

import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.DecimalSetting;
import com.quadatro.viva.globaltools.NumericStringValue;

public class EventSubscribeTask implements Runnable {
    public final EventsActivity activity;
    /**
     * Not used in run; SubscribeResultTask reads it and the next field to continue with
     * requestSubscription.
     */
    public final boolean subscribe;
    public final boolean notifyEnabled;

    public EventSubscribeTask(EventsActivity activity, boolean subscribe, boolean notifyEnabled) {
        this.activity = activity;
        this.subscribe = subscribe;
        this.notifyEnabled = notifyEnabled;
    }

    public void run() {
        // Creation must come first, because the confirm calls below read transactionRef.getValue()
        // and the value holders passed in here.
        activity.requestSucceeded = VivaAppManager.getInstance(activity)
                .createEventTransaction(UserSession.getUserName(activity),
                UserSession.getUserToken(activity),
                1,
                activity.subscriptionItems,
                activity.secondaryItems,
                0L, 1,
                new NumericStringValue(),
                activity.transactionRef,
                activity.paymentValue,
                activity.secondaryValue,
                activity.firstValue,
                activity.secondValue,
                activity.thirdValue,
                activity.serviceResult);
        
        if (activity.requestSucceeded) {
            // Stops at the first success, so confirmation is tried at most three times.
            // requestSucceeded is false only if all three attempts fail.
            for (int i = 0; i < 3; i++) {
                activity.requestSucceeded = VivaAppManager
                        .getInstance(activity).confirmEventTransaction(
                        UserSession.getUserName(activity),
                        UserSession.getUserToken(activity),
                        1,
                        activity.transactionRef.getValue(),
                        1,
                        activity.requestDate,
                        activity.paymentValue,
                        activity.secondaryValue,
                        new DecimalSetting(),
                        activity.serviceResult);
                if (activity.requestSucceeded)
                    break;
            }
        }

        // Posted whether or not the calls succeeded; SubscribeResultTask branches on
        // requestSucceeded.
        activity.runOnUiThread(new SubscribeResultTask(this));
    }
}
