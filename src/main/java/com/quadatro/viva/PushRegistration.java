/*
 * Obtains a push token from Huawei HMS or Firebase, stores it with its provider id in private
 * preferences, and registers it with the server through VivaAppManager.registerPushToken.
 * registerForPush picks the provider. On the Firebase path the token is stored first, then
 * refreshRegistration starts sendRegistrationToServer, which reads the stored token and provider
 * back. fetchHmsToken and sendUpdate register directly and then store the token. They coordinate
 * through two static flags: registered records whether an HMS token was obtained, and needsRetry
 * marks a deferred refresh that a later sendUpdate carries out.
 */
package com.quadatro.viva;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.TextSetting;

import com.google.firebase.iid.InstanceIdResult;

public abstract class PushRegistration {
    /**
     * Set only through setRegistered; fetchHmsToken sets it from whether the HMS token was
     * non-empty, and sendUpdate reads it to decide whether to fetch an HMS token first.
     */
    public static boolean registered = false;
    /**
     * Set true by fetchHmsToken when no token was obtained with refreshOnFailure on; sendUpdate
     * performs the refresh and clears it.
     */
    public static boolean needsRetry = false;

    /**
     * Runs on a new thread and reads the stored token and provider, which may fetch a fresh token
     * when none is stored. It registers with the flag "T", where the other callers pass "F".
     * afterPushRegistration and completePushRegistration are called in that order whatever the
     * server returned.
     */
    public static void sendRegistrationToServer(final Context context) {
        (new Thread(new Runnable() {
            public void run() {
                NumericStringValue resultCode = new NumericStringValue();
                TextSetting errorStr = new TextSetting();
                String registrationString = PushRegistration.getRegistrationId(context);
                String regProviderString = PushRegistration.getProviderId(context);
                VivaAppManager manager = VivaAppManager.getInstance(context);
                manager.registerPushToken(UserSession.getUserId(context),
                        UserSession.getPassword(context),
                        registrationString,
                        regProviderString,
                        "T",
                        resultCode,
                        errorStr,
                        new ParsedResult());
                manager.afterPushRegistration();
                manager.completePushRegistration();
            }
        })).start();
    }

    /**
     * On Huawei devices the HMS token is fetched with refreshOnFailure on. Otherwise the Firebase
     * instance id is requested asynchronously, and both success and failure end in
     * refreshRegistration, so a failure still sends whatever registration is already stored. The
     * final getToken listener does nothing with its result.
     */
    public static void registerForPush(final Context context) {
        if(AppUtils.isHuaweiAvailable(context)){
            fetchHmsToken(context, true);
        } else {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener() {
                        public void onTokenReceived(InstanceIdResult result) {
                            String regId = result.getToken();
                            storeRegistration(context.getApplicationContext(),
                                    regId, "GMS");
                            PushRegistration.refreshRegistration(context.
                                    getApplicationContext());
                        }

                        @Override
                        public void onSuccess(Object result) {
                            // The listener is raw, so the result arrives as Object and is cast
                            // before use.
                            onTokenReceived((InstanceIdResult) result);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        public void onFailure(Exception e) {
                            PushRegistration.refreshRegistration(context.getApplicationContext());
                        }
                    });
        }

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener() {
                    public void onComplete(Task task) {
                    }
                });
    }

    public static void storeRegistration(Context context, String registration,
                                            String providerId) {
        saveRegistrationData(context, registration, providerId);
    }

    public static boolean getNeedsRetry() {
        return needsRetry;
    }

    /**
     * Returns the value it was given so it can be used inline.
     */
    public static boolean setNeedsRetry(boolean changeStatus) {
        needsRetry = changeStatus;
        return changeStatus;
    }

    public static void refreshRegistration(Context context) {
        sendRegistrationToServer(context);
    }

    public static boolean getRegistered() {
        return registered;
    }

    /**
     * Returns the value it was given, like setNeedsRetry.
     */
    public static boolean setRegistered(boolean registed) {
        registered = registed;
        return registed;
    }

    /**
     * The stored "appVersion" value comes from NotificationHelper.getMaxTextLength; any failure is
     * rethrown unchecked, which aborts saveRegistrationData before anything is written.
     */
    public static int getAppVersion(Context context) {
        try {
            return NotificationHelper.getMaxTextLength(context);
        } catch (Exception e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static SharedPreferences getPrefs(Context context) {
        // The file is named after the package and opened in private mode.
        return context.getSharedPreferences(context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Falls back to "GMS" only when the key is absent; after clearRegistration the stored "" is
     * returned instead.
     */
    public static String getProviderId(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString("provider_id", "GMS");
    }

    /**
     * Prefers the stored id. When it is empty, a token is fetched synchronously from HMS or
     * Firebase and returned without being saved; an HMS failure leaves the result empty. As a side
     * effect, the first call sets the update89 flag in the default preferences.
     */
    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String registrationId = prefs.getString("registration_id", "");
        if (TextUtils.isEmpty(registrationId)) {
            if (AppUtils.isHuaweiAvailable(context)) {
                try {
                    String appid = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
                    registrationId = HmsInstanceId.getInstance(context).getToken(appid, "HCM");
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else {
                registrationId = FirebaseInstanceId.getInstance().getToken();
            }
        }

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        boolean update89 = p.getBoolean("update89", false);
        if (!update89) {
            SharedPreferences.Editor editor = p.edit();
            editor.putBoolean("update89", true);
            editor.apply();
        }

        return registrationId;
    }

    /**
     * Runs on a new thread. An empty token sets registered to false and skips registration and
     * storing. With a token, the server call happens only when the user id string is non-empty,
     * but the token is stored either way. With refreshOnFailure on, a registered result triggers a
     * second registration via refreshRegistration, and otherwise needsRetry is set. Failures are
     * dropped, and the flags keep whatever values they had reached.
     */
    public static void fetchHmsToken(final Context context, final boolean refreshOnFailure) {
        new Thread() {
            public void run() {
                try {
                    String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
                    String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                    PushRegistration.setRegistered(!TextUtils.isEmpty(token));
                    if (PushRegistration.getRegistered()) {
                        NumericStringValue resultCode = new NumericStringValue();
                        TextSetting errorStr = new TextSetting();
                        ParsedResult response = new ParsedResult();
                        String User_ID = String.valueOf(UserSession.getUserId(context));
                        String Password = UserSession.getPassword(context);
                        if (!TextUtils.isEmpty(User_ID)) {
                            VivaAppManager manager = VivaAppManager.getInstance(context);
                            manager.registerPushToken(
                                    User_ID,
                                    Password,
                                    token,
                                    "HMS",
                                    "F",
                                    resultCode, errorStr, response);
                        }

                        PushRegistration.storeRegistration(context, token, "HMS");
                    }

                    if (refreshOnFailure) {
                        if (PushRegistration.getRegistered()) {
                            PushRegistration.refreshRegistration(context.getApplicationContext());
                        } else {
                            PushRegistration.setNeedsRetry(true);
                        }
                    }
                } catch (Throwable t) {
                    (new StringBuilder()).
                            append("getToken failed, ").
                            append(t);
                }

            }
        }.start();
    }

    /**
     * On Huawei devices that are not yet registered, regIds are ignored and an HMS token is
     * fetched without a refresh. Otherwise a background task registers only regIds[0] with
     * providerId; passing no ids throws inside the task, where it is printed. The task then stores
     * the id and, if needsRetry is set, performs the refresh and clears the flag.
     */
    public static void sendUpdate(final Context context, final String providerId, String... regIds) {
        if (AppUtils.isHuaweiAvailable(context) && !PushRegistration.registered) {
            fetchHmsToken(context, false);
        } else {
            (new AsyncTask<String, Void, Void>() {
                protected Void sendInBackground(String... params) {
                    try {
                        String regId = params[0];
                        NumericStringValue resultCode
                                = new NumericStringValue();
                        TextSetting errorStr = new TextSetting();
                        ParsedResult response = new ParsedResult();
                        String username = String.valueOf(UserSession.getUserId(context));
                        String password = UserSession.getPassword(context);
                        if (!TextUtils.isEmpty(username)) {
                            VivaAppManager appManager = VivaAppManager.getInstance(context);
                            appManager.registerPushToken(
                                    username,
                                    password,
                                    regId,
                                    providerId,
                                    "F",
                                    resultCode,
                                    errorStr,
                                    response);
                        }

                        PushRegistration.storeRegistration(context, regId, providerId);
                        if (PushRegistration.getNeedsRetry()) {
                            PushRegistration.refreshRegistration(context.getApplicationContext());
                            PushRegistration.setNeedsRetry(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    return null;
                }

                @Override
                protected Void doInBackground(String... strings) {
                    return sendInBackground(strings);
                }
            }).execute(regIds);
        }

    }

    /**
     * All three keys go in one editor, and apply() makes them visible in memory at once while
     * writing to disk in the background.
     */
    public static void saveRegistrationData(Context context, String regId, String providerId) {
        SharedPreferences prefs = getPrefs(context);
        int appVersion = getAppVersion(context);
        (new StringBuilder()).
                append("Saving regId on app version ").
                append(appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        editor.putString("provider_id", providerId);
        editor.apply();
    }

    /**
     * Storing "" for both values makes getRegistrationId treat the id as missing and fetch a new
     * token on its next call.
     */
    public static void clearRegistration(final Context context) {
        (new AsyncTask<Void, Void, Void>() {
            protected Void clearInBackground(Void... params) {
                try {
                    PushRegistration.storeRegistration(context, "", "");
                    return null;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                return clearInBackground(voids);
            }
        }).execute(new Void[0]);
    }
}
