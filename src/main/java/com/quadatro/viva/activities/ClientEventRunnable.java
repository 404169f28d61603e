/*
 * Sends one subscribe or unsubscribe request for the activity's event on a background thread, then
 * hands the outcome to the UI thread. A completed HTTP exchange goes to ClientEventResultRunnable
 * with its status code, whatever that code is. Any exception goes to ClientEventErrorRunnable
 * instead.
 */
package com.quadatro.viva.activities;

import com.quadatro.viva.UserSession;

import java.net.HttpURLConnection;
import java.net.URL;

public class ClientEventRunnable implements Runnable {

    public final DisplayEventsActivity activity;

    public final boolean subscribe, notifyEnabled;
    
    public ClientEventRunnable(DisplayEventsActivity activity, boolean subscribe, boolean notifyEnabled) {

        this.activity = activity;

        this.subscribe = subscribe;

        this.notifyEnabled = notifyEnabled;

    }

    @Override
    public void run() {

        try {

            String request = activity.baseUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=VIVA_CLIENT_EVENT"
                    + "&CLIENT_ID=" + UserSession.getClientId(activity) + "&EVENT_ID=" + activity.eventId;

            // Only a subscription carries the notification flag. For example, subscribe=true with
            // notifyEnabled=false appends "&IS_APPROVED=T&ENABLE_NOTIFICATION=F", while
            // unsubscribing appends "&IS_APPROVED=F" alone.
            if (subscribe) {

                request = request + "&IS_APPROVED=T";

                if (notifyEnabled) {

                    request = request + "&ENABLE_NOTIFICATION=T";

                } else {

                    request = request + "&ENABLE_NOTIFICATION=F";

                }

            } else { // Should unsubscribe

                request = request + "&IS_APPROVED=F";

            }

            HttpURLConnection con = (HttpURLConnection) new URL(request).openConnection();

            try {

            // Both timeouts must be set before getResponseCode, which opens the connection and
            // waits for the reply; each wait is capped at 20 seconds.
            con.setConnectTimeout(20000);
            con.setReadTimeout(20000);

            final int responseCode = con.getResponseCode();

            activity.runOnUiThread(new ClientEventResultRunnable(this, responseCode));

            } finally {

                // Runs whether or not reading the code succeeded, releasing the connection before
                // an exception reaches the outer catch.
                con.disconnect();

            }

        } catch (Exception ex) {

            final String message = ex.getMessage();

            activity.runOnUiThread(new ClientEventErrorRunnable(this));

        }

    }

}
