/*
 * Handles HMS push messages and tokens along the same path as the FCM listener. A null message is
 * ignored, pushes within a second of the last one are dropped, and a newer recorded version drops
 * the push. After the login and foreground-screen gates, a non-call push with a pending list is
 * dispatched; otherwise the messenger service is started or signalled, and call pushes start the
 * call service. The class also holds compareVersions, the part-by-part numeric version comparison
 * that both push handlers call. Non-empty tokens are sent to the server.
 */
package com.quadatro.viva;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.quadatro.viva.activities.AuthenticationActivity;
import com.quadatro.viva.activities.CreationActivity;
import com.quadatro.viva.activities.InitializingProgressActivity;
import com.quadatro.viva.activities.LoginActivity;
import com.quadatro.viva.activities.RegistrationCountriesActivity;
import com.quadatro.viva.activities.VerificationActivity;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ClassFlagRegistry;
import com.quadatro.viva.globaltools.MainHandler;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.globaltools.StringCodec;
import com.quadatro.viva.model.PushNotification;
import com.quadatro.viva.services.BackgroundMessengerService;
import com.quadatro.viva.vcall.CallUtils;
import com.quadatro.viva.vcall.ManageCallService;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MyHmsPushService extends HmsMessageService {
    /**
     * Called with a new HMS push token; registers it with the server.
     *
     * @param token token
     */
    @Override
    public void onNewToken(String token) {
        CallUtils.appendCallLog("onNewToken  Hms token= " + token);
        // Null or empty tokens are logged but not reported.
        if (!TextUtils.isEmpty(token)) {
            PushRegistration.sendUpdate(this, "HMS", token);
        }
    }

    /**
     * Handles an incoming HMS push message.
     *
     * @param remoteMessage message
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A null message ends handling before the shared throttle timestamp is touched.
        if (remoteMessage == null) {
            return;
        }
        if (new Date().getTime() - BackgroundMessengerService.lastPushTime < 1000) // ignore pushes arriving within a second of the previous one
            return;
        // lastPushTime is shared with the FCM handler, so a push on either channel blocks the
        // other for one second. It is stamped before the version and login checks.
        BackgroundMessengerService.lastPushTime = new Date().getTime();
        Map<String, String> data = remoteMessage.getDataOfMap();
        // A push that arrives sets the application's network flag to true whenever it was false.
        if (!QuadatroApplication.getInstance().isNetConnected())
            QuadatroApplication.getInstance().setNetConnected(true);
        // A push counts as a call only when type is exactly "call".
        boolean isCall = (data.containsKey("type") && data.get("type").equals("call"));
        CallUtils.appendCallLog("Hms Push Received    call = " + isCall);
        UserSession session = UserSession.getInstance(this);
        String latestVersion = session.getLatestVersionName();
        // The push is dropped whenever the stored latest version, compared part by part, is
        // greater than the installed version. Exceptions are swallowed and
        // handling continues.
        if (!TextUtils.isEmpty(latestVersion)) {
            String validateVersion = latestVersion;
            try {
                String currentVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                // Example: a stored "3.1" against an installed "3.0.9" compares 1 with 0 in the
                // second part, so the result is positive and the push is dropped. If versionName
                // is null, trim throws, and the catch lets handling continue.
                if (compareVersions(validateVersion, currentVersion) > 0) return;
            } catch (Exception ex) {
                ex.getMessage();
            }
        }
        // The gates run in order and stop at the first false, so the sync-account check runs last.
        if (!InitializingProgressActivity.running && UserSession.isLoggedIn(this) && canHandlePush() && canRunInBackground()) {
            // On this channel the pending-list path needs API 26 (O) or higher, a non-call push
            // and a pending key.
            if (!isCall && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && data.containsKey("pending")) {
                String notification = "";
                try {
                    notification= data.get("pending");
                    // The pending value must be a JSON array of PushNotification; a parse error is
                    // logged in the catch, and the push then goes on to the service-start path.
                    final ArrayList<PushNotification> notifications = new Gson().fromJson(notification, new TypeToken<ArrayList<PushNotification>>() {
                    }.getType());
                    // A null or empty list still ends the push at the return below, with no
                    // services started.
                    if (!AppUtils.isEmptyList(notifications)) {
                        for (PushNotification item : notifications) {
                            if (!TextUtils.isEmpty(item.ExtraInfo)) {
                                item.ExtraInfo = StringCodec.decodeUtf8(item.ExtraInfo);
                            }
                        }
                        // The list goes to the app manager singleton through MainHandler.execute.
                        MainHandler.execute(() -> dispatchPending(this, notifications));
                    }
                    return;
                } catch (Exception e) {
                    CallUtils.appendCallLog("MyFcmListenerService notification " + notification);
                    CallUtils.appendCallLog("MyFcmListenerService exception " + e.getMessage());
                }
            }
            // If the messenger service is not running, it is started; if it is running, a local
            // broadcast is sent instead.
            boolean needMigrate = !NotificationHelper.isServiceRunning(this, BackgroundMessengerService.class.getName());
            if (needMigrate) {
                try {
                    // When the app is in the background on O or later, the service's
                    // ClassFlagRegistry flag is set and it is started in the foreground; otherwise
                    // a deferred normal start is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !AppUtils.isAppInForeground()) {
                        ClassFlagRegistry.setFlag(BackgroundMessengerService.class, true);
                        AppUtils.startForegroundService(this, BackgroundMessengerService.class);
                    } else {
                        AppUtils.startServiceDeferred(this, BackgroundMessengerService.class);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("pushMessage isRunningInForeground  " + AppUtils.isAppInForeground() + " \n " + e.getMessage()));
                }
                BackgroundMessengerService.migrated = true;//flag to initialize in case of migrating service, with time out
                // migrated goes back to false 3500 ms later through clearFromPushFlag.
                MainHandler.getHandler().postDelayed(MyHmsPushService::clearFromPushFlag, 3500);
            } else {
                Intent intent = new Intent(getString(R.string.broadcast_push));
                // ForceInit is true for message pushes and false for call pushes.
                intent.putExtra("ForceInit", !isCall);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
            if (isCall) {
                try {
                    // The foreground start is used only when the app is in the background on O or
                    // later; otherwise the call service starts through CallUtils.startActivity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !AppUtils.isAppInForeground()) {
                        ClassFlagRegistry.setFlag(ManageCallService.class, true);
                        AppUtils.startForegroundService(this, ManageCallService.class);
                    } else {
                        CallUtils.startActivity(this, ManageCallService.class);
                    }
                    // Sends the force-init call broadcast 1500 ms after the call service is
                    // started.
                    MainHandler.getHandler().postDelayed(() -> sendForceInitBroadcast(this), 1500);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("pushCall isRunningInForeground  " + AppUtils.isAppInForeground() + " \n " + e.getMessage()));
                }
            } else {
                // Non-call pushes may still start the call service 1500 ms later, but only in the
                // cases that startCallServiceIfNeeded allows.
                MainHandler.getHandler().postDelayed(() ->startCallServiceIfNeeded(this), 1500);
            }

        }

    }
    public static void dispatchPending(Context context, ArrayList<PushNotification> notifications) {
        VivaAppManager.getInstance(context).handlePushNotifications(notifications);
    }

    public static void clearFromPushFlag(){
        BackgroundMessengerService.migrated = false;//flag to reset in case of migrating service
        CallUtils.appendCallLog("isFromPush set false");
    }

    /**
     * Trims both strings, splits them on dots and compares part by part as longs, with a missing
     * part read as 0; it returns the first non-zero Long.compare result, or 0. Examples: "2.10"
     * against "2.9" gives 1, "1.2" against "1.2.0" gives 0, and "1.3-beta" against "1.3" gives 0.
     */
    public static int compareVersions(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        // The loop runs to the longer array's length, so an extra non-zero part in either version
        // decides the result.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int c = Long.compare(versionPart(pa, i), versionPart(pb, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        if (i >= parts.length) return 0;
        // Keeps only the leading digits by cutting at the first non-digit, so "7b2" reads as 7 and
        // "rc1" as 0. A digit run longer than a long can hold makes parseLong throw
        // NumberFormatException.
        String digits = parts[i].replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
    public static void startCallServiceIfNeeded(Context context){
        // Starts the call service only below O or while the app is in the foreground.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || AppUtils.isAppInForeground()) {
            CallUtils.startActivity(context, ManageCallService.class);
        }
    }

    @Override
    public void onTokenError(Exception e) {
        // Token errors are only passed on to the superclass.
        super.onTokenError(e);
    }

    /**
     * Upstream send results and send errors are ignored.
     */
    @Override
    public void onMessageSent(String msgId) {
    }

    @Override
    public void onSendError(String msgId, Exception e) {
    }

    /**
     * Background pushes are always accepted; in the foreground, shouldHandlePush checks the top
     * activity.
     */
    public final boolean canHandlePush(){
        if (!AppUtils.isAppInForeground()) return true;
        String topActivity = AppUtils.getTopActivityClassName();
        if (!shouldHandlePush(topActivity))
            return false;
        return true;
    }

    /**
     * Returns false for a null or empty name and for the listed sign-up and verification screens,
     * and for LoginActivity only when ensureSyncAccount fails; any other activity gives true.
     */
    public boolean shouldHandlePush(String activityName){
        if (TextUtils.isEmpty(activityName)) return false;
        if (activityName.equals(LoginActivity.class.getName()) && !canRunInBackground())
            return false;
        if (activityName.equals(VerificationActivity.class.getName()))
            return false;
        if (activityName.equals(CreationActivity.class.getName()))
            return false;
        if (activityName.equals(InitializingProgressActivity.class.getName()))
            return false;
        if (activityName.equals(AuthenticationActivity.class.getName()))
            return false;
        if (activityName.equals(RegistrationCountriesActivity.class.getName()))
            return false;
        return true;
    }

    /**
     * The result of ensureSyncAccount is the last gate before any push is handled.
     */
    public final boolean canRunInBackground(){
        return AppUtils.ensureSyncAccount(this);
    }
    /**
     * Goes out on the broadcast_call_push action through LocalBroadcastManager, so only receivers
     * in this process see it.
     */
    public final void sendForceInitBroadcast(Context context) {
        Intent intent = new Intent(getString(R.string.broadcast_call_push));
        intent.putExtra("ForceInit", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
