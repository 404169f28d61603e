/*
 * Sends one GET request that sets or clears the client's subscription to the activity's event, off
 * the UI thread. Only the HTTP status code is read, never the body. Every outcome is posted to the
 * UI thread: the code goes to SubscriptionResponseTask, and any exception goes to
 * SubscriptionErrorTask.
 */
package com.quadatro.viva.activities;

import com.quadatro.viva.UserSession;

import java.net.HttpURLConnection;
import java.net.URL;

public class EventSubscriptionRequest implements Runnable {
    public final EventsActivity activity;
    public final boolean approved;
    public final boolean notifyEnabled;

    public EventSubscriptionRequest(EventsActivity activity, boolean approved, boolean notifyEnabled) {
        this.activity = activity;
        this.approved = approved;
        this.notifyEnabled = notifyEnabled;
    }

    public void run() {
        try {
            String requestUrl = activity.serverUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=VIVA_CLIENT_EVENT&CLIENT_ID=" + UserSession.getClientId(activity) + "&EVENT_ID=" + activity.eventId;
            
            // The notification flag is only sent when subscribing. An unsubscribe request carries
            // IS_APPROVED=F alone.
            if (approved) {
                requestUrl += "&IS_APPROVED=T";
                if (notifyEnabled)
                    requestUrl += "&ENABLE_NOTIFICATION=T";
                else
                    requestUrl += "&ENABLE_NOTIFICATION=F";
            } else {
                requestUrl += "&IS_APPROVED=F";
            }

            HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            final int responseCode;
            try {
                // Twenty-second connect and read limits. getResponseCode is what actually sends
                // the request and waits for the reply.
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                responseCode = connection.getResponseCode();
            } finally {
                // Runs even when getResponseCode throws, so the connection is released before the
                // exception reaches the outer catch.
                connection.disconnect();
            }
            
            activity.runOnUiThread(new SubscriptionResponseTask(this, responseCode));
        } catch (Exception e) {
            e.getMessage();
            activity.runOnUiThread(new SubscriptionErrorTask(this));
        }
    }
}
