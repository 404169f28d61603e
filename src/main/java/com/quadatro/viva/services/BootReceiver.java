/*
 * Handles the boot-completed broadcast: it refreshes the badge, starts the messenger and call
 * services if they are not running, and, when an account is stored, repeats the saved login off
 * the main thread. BootSyncTask does that login, and its onPostExecute runs the service check a
 * second time once the attempt ends, whether or not it succeeded. A stored-version check in
 * onReceive can end the broadcast before any of this runs.
 */
package com.quadatro.viva.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.quadatro.viva.MyHmsPushService;
import com.quadatro.viva.PushRegistration;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.TextSetting;
import com.quadatro.viva.vcall.CallUtils;
import com.quadatro.viva.vcall.ManageCallService;

public class BootReceiver extends BroadcastReceiver {
    /**
     * Background task that replays the stored login; it returns the Context it was given so that
     * onPostExecute, on the main thread, can start services with it.
     */
    public static class BootSyncTask extends AsyncTask<Context, Void, Context> {
        @Override
        public Context doInBackground(Context... contexts) {

            Context context = contexts[0];

            VivaAppManager manager = VivaAppManager.getInstance(context);
            try {
                NumericStringValue accountId = new NumericStringValue();
                TextSetting access_token = new TextSetting();
                ParsedResult error = new ParsedResult();

                String username = UserSession.getUsername(context);
                String password = UserSession.getPassword(context);
                String notifiId = PushRegistration.getRegistrationId(context);
                String provid = PushRegistration.getProviderId(context);
                // The out-values accountId, access_token and error are created fresh and not read
                // afterwards. Any exception is printed and the context is still returned, so
                // onPostExecute runs either way.
                manager.loginWithCredentials(username,password, notifiId, provid, "T", accountId, access_token, error);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return context;
        }

        @Override
        public void onPostExecute(Context context) {
            startServices(context);
        }
    }
    
    /**
     * Alias for startServicesIfNeeded, called by BootSyncTask after the login attempt.
     */
    public static void startServices(Context context) {
        BootReceiver.startServicesIfNeeded(context);
    }

    public static void startServicesIfNeeded(Context context) {

        if (!NotificationHelper.isServiceRunning(context, BackgroundMessengerService.class.getName())) {
            // On Android O and later the messenger is started through NotifierJobIntentService
            // rather than startService, because background service starts are restricted there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotifierJobIntentService.enqueueNotification(context);
            } else {
                context.startService(new Intent(context, BackgroundMessengerService.class));
            }
        }

        // ManageCallService is launched only below Android O; on newer versions this method never
        // starts it.
        if (!NotificationHelper.isServiceRunning(context, ManageCallService.class.getName())
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            CallUtils.startActivity(context, ManageCallService.class);
        }

    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // An empty stored version skips this check. Otherwise both versions are compared part by
        // part, and the broadcast is ignored when the stored one is at least the installed one. A
        // lookup error is logged and handling carries on.
        String currentPinVersion = UserSession.getInstance(context).getStoredVersion();
        if (!TextUtils.isEmpty(currentPinVersion)) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String packageVersion = packageInfo.versionName;
                if (MyHmsPushService.compareVersions(currentPinVersion, packageVersion) >= 0)
                    return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only ACTION_BOOT_COMPLETED does any work; a null or different action ends the call here.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            AppUtils.updateBadgeDelayed(context);
            BootReceiver.startServicesIfNeeded(context);

            if (NotificationHelper.getAccount(context) != null) {
                // Obtains the manager on the main thread before the task calls getInstance again
                // in the background; the returned value is not used.
                VivaAppManager.getInstance(context);
                new BootSyncTask().execute(context);
            }
        }
    }
}
