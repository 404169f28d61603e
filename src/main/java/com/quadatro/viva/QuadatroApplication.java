/*
 * Application object that owns the process-wide state and startup work. onCreate builds the HTTP
 * client and image loader on one thread and starts endpoint and domain discovery on another. It
 * then begins network monitoring and registers PasscodeLockCallbacks plus a listener for
 * night-mode changes. Server addresses live in mutable fields that the resolve and refresh methods
 * fill from lists stored in UserSession: the first entry that answers a ping when online, with
 * built-in defaults as fallback. A theme change swaps PasscodeLockCallbacks for a lighter callback
 * set while an activity is recreated, then swaps it back.
 */
package com.quadatro.viva;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.quadatro.viva.activities.UpgradeAccountActivity;
import com.quadatro.viva.activities.balbale.BalbaleHelper;
import com.quadatro.viva.activities.walletactivation.ActivityNewWallet;
import com.quadatro.viva.database.UpdatesContentProvider;
import com.quadatro.viva.globaltools.RequestInterceptor;
import com.quadatro.viva.globaltools.ChatMessageUtils;
import com.quadatro.viva.globaltools.GiphyConfig;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.PreferencesHelper;
import com.quadatro.viva.globaltools.CacheHelper;
import com.quadatro.viva.globaltools.WorkingServer;
import com.quadatro.viva.model.BalbaleItem;
import com.quadatro.viva.model.ServerConfiguration;
import com.quadatro.voip.PjCameraInfo2;

import app.media.MediaCacheFactory;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.image.ImageLoaderHolder;

import androidx.multidex.MultiDex;

import app.net.RemoteApiClient;

import state.ThemeChangeObserver;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class QuadatroApplication extends Application implements LifecycleEventObserver {

    /**
     * Interceptor built in initHttpClient with the session's auth token and added to client; null
     * until that thread has run, and refreshHeaderToken updates its token.
     */
    public static RequestInterceptor header;
    /**
     * Set in onCreate after initHttpClient has started its thread, so it is null before then.
     */
    public static QuadatroApplication instance;
    public static UpgradeAccountActivity.RegistrationDraft upgradeRegistrationDraft;
    public static ActivityNewWallet.SavedFormState newWalletDraft;
    /**
     * Assigned after header on initHttpClient's thread, so a non-null client means header was
     * already set.
     */
    public static OkHttpClient client;
    /**
     * Class names from getName of activities whose FLAG_SECURE setting onActivityStarted leaves
     * alone; compared by isActivityExcluded.
     */
    public static final ArrayList<String> EXCLUDED_ACTIVITIES = new ArrayList<>();
    /**
     * Keyed by activity: added on create and removed on destroy by both callback sets. TRUE marks
     * an activity flagged for recreation by a night-mode change, and recreation resets it to
     * false.
     */
    public static final HashMap<Activity, Boolean> resumedActivities = new HashMap<>();
    /**
     * Weak, so holding the current activity does not keep it from being collected; set on resume
     * and cleared on pause.
     */
    public static WeakReference<Activity> currentActivityRef = new WeakReference<>(null);
    /**
     * A single worker thread, so queued tasks such as deleting notification channels run one at a
     * time in submit order.
     */
    public static final ExecutorService IO = Executors.newSingleThreadExecutor();

    public Picasso imageLoader;
    public String userAgent;
    public boolean isInForeground;
    public String primaryDomain;
    public String secondaryDomain;
    public String baseUrl;
    public String tertiaryDomain;
    public String quaternaryDomain;
    public String host;
    public int port;
    public String currMakaneCallHost;
    public String currMakaneCallPort;
    /**
     * Per-user lists of base-URL endpoints keyed by user id, loaded lazily from UserSession by
     * hasEndpoint.
     */
    public HashMap<Long, ArrayList<ServerConfiguration.EndPoint>> baseUrlArray;
    public UserSession settings;
    /**
     * True while the main activity must be unlocked on its next start. It is set from the passcode
     * setting at startup and on backgrounding, and cleared after a successful unlock.
     */
    public boolean isSetupPending;
    public boolean permissionCheckPending;
    public int selectedCountryId;
    public final int MAX_EMOJI_COUNT = 35;
    /**
     * Starts true and is overwritten by each network check.
     */
    public boolean isNetConnected = true;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean isAppInBackground = false;
    /**
     * Separate from the count in PasscodeLockCallbacks and used only during theme recreation:
     * recreateForTheme sets it to 1 and the first resume brings it to 0.
     */
    public int startedActivityCount = 0;
    /**
     * Set by recreateForTheme and called once foregroundCallbacks brings the count to 0.
     */
    public ActivityListener listener = null;

    /**
     * The normal callbacks, registered in onCreate and swapped out only while a theme recreation
     * runs.
     */
    public final ActivityLifecycleCallbacks backgroundCallbacks = new PasscodeLockCallbacks(this);

    public final ActivityLifecycleCallbacks foregroundCallbacks =
            new ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    resumedActivities.put(activity, false);
                }


                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Example: recreateForTheme sets the count to 1, the recreated activity
                    // resumes, 1 - 1 = 0 and handleActivityRestored runs.
                    if (--QuadatroApplication.this.startedActivityCount == 0) {
                        if (listener != null) {
                            listener.onActivityRestored(activity);
                        }
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    resumedActivities.remove(activity);
                }
            };

    // Checks the network state and broadcasts changes
    public Runnable networkCheck = new NetworkStatusChecker(this);

    // Re-runs the network check whenever the device connectivity changes
    public BroadcastReceiver mNetworkReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Removing before posting means a burst of connectivity broadcasts leaves one
                    // queued check, not one per broadcast.
                    mainHandler.removeCallbacks(networkCheck);
                    mainHandler.post(networkCheck);
                }
            };

    /**
     * Null when no activity is resumed or the referenced one has been collected.
     */
    public static Activity getCurrentActivity() {
        WeakReference<Activity> ref = currentActivityRef;
        return (ref != null) ? ref.get() : null;
    }

    public static QuadatroApplication getInstance() {
        return instance;
    }

    // Removes the call notification channels
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createNotificationChannels() {
        final String newCallChannelID = "call_channel";
        final String incomingCallChannelID = "call_notification_channel";

        AppUtils.deleteNotificationChannel(newCallChannelID);
        AppUtils.deleteNotificationChannel(incomingCallChannelID);
    }

    public static void recreateActivity(Activity a) {
        if (a == null) return;

        // Disable transition animation
        a.overridePendingTransition(0, 0);

        a.recreate();

        // Prevent new activity from animating in
        a.overridePendingTransition(0, 0);
    }

    /**
     * Recreates each activity still flagged TRUE, resetting its flag first so a later resume does
     * not recreate it again. setValue changes values in place and adds or removes no keys during
     * the loop.
     */
    public static void recreatePendingActivities() {
        if (resumedActivities.isEmpty()) return;
        for (Map.Entry<Activity, Boolean> entry : resumedActivities.entrySet()) {
            if (Boolean.TRUE.equals(entry.getValue())) {
                entry.setValue(false);
                recreateActivity(entry.getKey());
            }
        }
    }

    public static UserSession getSettings(QuadatroApplication application) {
        return application.settings;
    }

    public static void resetUserDataOf(QuadatroApplication application, boolean force) {
        application.resetUserData(force);
    }

    /**
     * Setter accessors like this one store one field and return the value they were given.
     */
    public static boolean setForegroundFlag(QuadatroApplication application, boolean inForeground) {
        application.isInForeground = inForeground;
        return inForeground;
    }

    /**
     * Returns the count after the decrement.
     */
    public static int decrementStartedCount(QuadatroApplication application) {
        return --application.startedActivityCount;
    }

    public static ActivityListener getListener(QuadatroApplication application) {
        return application.listener;
    }

    public static boolean setNetConnectedOf(QuadatroApplication application, boolean netConnected) {
        application.isNetConnected = netConnected;
        return netConnected;
    }

    public static Runnable getNetworkCheck(QuadatroApplication application) {
        return application.networkCheck;
    }

    public static QuadatroApplication getApplicationInstance() {
        return instance;
    }

    public static HashMap<Activity, Boolean> getResumedActivities() {
        return resumedActivities;
    }

    /**
     * Replaces the interceptor's token only when the interceptor exists and the session token is
     * non-empty; an empty token leaves the old one in place, and exceptions are swallowed.
     */
    public static void refreshHeaderToken(Context context) {
        try {
            if (header != null
                    && !TextUtils.isEmpty(UserSession.getInstance(context.getApplicationContext()).getAuthToken())) {
                header.setToken(UserSession.getInstance(context.getApplicationContext()).getAuthToken());
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    public static String getActivityClassNameOf(QuadatroApplication application, Activity activity) {
        return application.getActivityClassName(activity);
    }

    public static WeakReference<Activity> setCurrentActivity(WeakReference<Activity> reference) {
        currentActivityRef = reference;
        return reference;
    }

    /**
     * Waits until initHttpClient has built client, and with it header, before updating the token.
     */
    public static void refreshHeaderTokenIfReady(Context context) {
        try {
            if (client != null
                    && !TextUtils.isEmpty(UserSession.getInstance(context.getApplicationContext()).getAuthToken())) {
                refreshHeaderToken(context);
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    public static Handler getMainHandler(QuadatroApplication application) {
        return application.mainHandler;
    }

    /**
     * 200 MB is 200 * 1024 * 1024 = 209,715,200 bytes and 40 MB is 41,943,040 bytes, both passed
     * to MediaCacheFactory.
     */
    public DataSource.Factory createCacheFactory() {
        return new MediaCacheFactory(
                this,
                200L * 1024 * 1024, // 200 MB
                40L * 1024 * 1024
        );
    }

    /**
     * DefaultDataSource serves local sources such as files, assets and content URIs itself and
     * hands http and https to the factory from createHeaderBuilder; the listener is attached at
     * both levels.
     */
    public DataSource.Factory createImageSourceFactory(TransferListener options) {
        DataSource.Factory headerBuilder = createHeaderBuilder(options);

        DefaultDataSource.Factory builder =
                new DefaultDataSource.Factory(this, headerBuilder);

        builder.setTransferListener(options);
        return builder;
    }

    /**
     * Sends the userAgent that onCreate builds from the app name.
     */
    public DataSource.Factory createHeaderBuilder(TransferListener options) {
        DefaultHttpDataSource.Factory b = new DefaultHttpDataSource.Factory();
        b.setUserAgent(userAgent);
        b.setTransferListener(options);
        return b;
    }

    /**
     * With the passcode off, this clears the flag, so no lock appears.
     */
    public void restoreSetupFlag() {
        setSetupPending(UserSession.getInstance(this).isPasscodeEnabled());
    }

    /**
     * Once the cleared flag is set, later calls do nothing unless force is true. With a stored
     * session, it resets sync flags to false and sync times to -1, drops cached profile, contacts,
     * feed, stories, wallet, services and recents, deletes all update rows and saves empty Balbale
     * posts. The flag is set even without a session.
     */
    public final void resetUserData(boolean force) {
        if (!UserSession.getInstance(instance).isUserDataCleared() || force) {
            if (AppUtils.hasStoredSession(instance)) {
                UserSession.setInitialSyncDone(instance, false);
                UserSession.setUpdatesSynced(instance, false);
                UserSession.setLastSyncTime(instance, -1L);
                UserSession.setLastUpdatesTime(instance, -1L);
                UserSession.setLastFeedTime(instance, -1L);
                UserSession.getInstance(instance).setCachedProfile(null);
                UserSession.getInstance(instance).setCachedContacts(null);
                UserSession.getInstance(instance).setCachedFeed(null);
                UserSession.getInstance(instance).setCachedStories(null);
                UserSession.getInstance(instance).setCachedWallet(null);
                UserSession.getInstance(instance).setCachedServices(null);
                UserSession.getInstance(instance).setCachedRecents(null);
                getContentResolver().delete(UpdatesContentProvider.CONTENT_URI, null, null);
                BalbaleHelper.saveAllPosts(instance, new LinkedHashMap<>());
                BalbaleHelper.saveSuggestPost(instance, new BalbaleItem.Post());
            }
            UserSession.getInstance(instance).setUserDataCleared(true);
        }
    }

    /**
     * Channel deletion runs on the IO executor and only from API 26, where notification channels
     * exist.
     */
    public void initNotifications() {
        ChatMessageUtils.markChatsEnded(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IO.execute(() -> createNotificationChannels());
        }
    }

    /**
     * Same remove-then-post as the network receiver, leaving one queued check.
     */
    public void scheduleNetworkCheck() {
        mainHandler.removeCallbacks(networkCheck);
        mainHandler.post(networkCheck);
    }

    public final String getActivityClassName(Activity activity) {
        return activity.getClass().getName();
    }

    /**
     * Keeps baseUrl when it is non-empty and, with checkInternet, answers a ping. Otherwise it
     * starts fetchBaseUrlAsync and, if baseUrl is empty, fills it at once from the first stored
     * domain for userId. Example: empty baseUrl and no list for userId, so the lookup gives null
     * and the dereference throws. The secondary domain, or the default secondary, is then returned
     * without setting baseUrl. A non-empty but unreachable baseUrl is returned unchanged while the
     * background fetch looks for another.
     */
    public String getBaseUrl(long userId, boolean checkInternet) {
        String url = baseUrl;
        boolean usable = !TextUtils.isEmpty(url);
        if (usable) {
            if (checkInternet) {
                usable = VivaAppManager.pingUrl(url);
            }
        }
        if (!usable) {
            fetchBaseUrlAsync(userId);
            try {
                if (TextUtils.isEmpty(baseUrl)) {
                    baseUrl = "https://" + baseUrlArray.get(userId).get(0).Domain;
                }
            } catch (Exception ex) {
                return TextUtils.isEmpty(secondaryDomain) ? "https://" + GiphyConfig.DEFAULT_SECONDARY_URL : secondaryDomain;
            }
        }
        return baseUrl;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getPrimaryDomain() {
        return resolvePrimaryDomain(false);
    }

    /**
     * ready is computed before the default is filled in, so an empty field returns the built-in
     * URL now and still starts a background refresh. With check true, a stored domain that fails
     * its ping is returned as is while refreshPrimaryDomainAsync searches. With check false, a
     * non-empty field is returned without any network call.
     */
    public String resolvePrimaryDomain(boolean check) {
        String url = primaryDomain;
        boolean ready = !TextUtils.isEmpty(url) && (!check || VivaAppManager.pingUrl(url));
        if (TextUtils.isEmpty(url)) {
            url = "https://" + GiphyConfig.DEFAULT_PRIMARY_URL;
            primaryDomain = url;
        }
        if (!ready) refreshPrimaryDomainAsync();
        return url;
    }

    public String getSecondaryDomain() {
        return resolveSecondaryDomain(false);
    }

    /**
     * Users with a stored endpoint list get their base URL and all others the secondary domain; no
     * ping is made on either path.
     */
    public String getDomainFor(long userId) {
        return hasEndpoint(userId) ? getBaseUrl(userId, false) : resolveSecondaryDomain(false);
    }

    /**
     * fetch also serves as the ping flag of whichever resolver is chosen.
     */
    public String resolveDomainFor(long userId, boolean fetch) {
        return hasEndpoint(userId) ? getBaseUrl(userId, fetch) : resolveSecondaryDomain(fetch);
    }

    /**
     * Same rule as resolvePrimaryDomain, applied to the secondary domain and its default.
     */
    public String resolveSecondaryDomain(boolean check) {
        String url = secondaryDomain;
        boolean ready = !TextUtils.isEmpty(url) && (!check || VivaAppManager.pingUrl(url));
        if (TextUtils.isEmpty(url)) {
            url = "https://" + GiphyConfig.DEFAULT_SECONDARY_URL;
            secondaryDomain = url;
        }
        if (!ready) refreshSecondaryDomainAsync();
        return url;
    }

    public String getTertiaryDomain() {
        return resolveTertiaryDomain(false);
    }

    public String resolveTertiaryDomain(boolean check) {
        String url = tertiaryDomain;
        boolean ready = !TextUtils.isEmpty(url) && (!check || VivaAppManager.pingUrl(url));
        if (TextUtils.isEmpty(url)) {
            url = "https://" + GiphyConfig.DEFAULT_TERTIARY_URL;
            tertiaryDomain = url;
        }
        if (!ready) refreshTertiaryDomainAsync();
        return url;
    }

    /**
     * Unlike the other getters, it checks reachability on every call and refreshes synchronously,
     * so the calling thread waits for any pings and a possible config load.
     */
    public String getQuaternaryDomain() {
        if (TextUtils.isEmpty(quaternaryDomain) || !VivaAppManager.checkUrlReachable(quaternaryDomain))
            refreshQuaternaryDomain();
        return quaternaryDomain;
    }

    /**
     * Loads the map on first use; the result is true only for a user id present in a non-empty
     * map.
     */
    public final boolean hasEndpoint(long userId) {
        if (baseUrlArray == null) {
            baseUrlArray = UserSession.getInstance(instance).getBaseUrlMap();
        }

        return baseUrlArray.size() != 0 && baseUrlArray.containsKey(userId);
    }

    /**
     * Rediscovers servers on a new thread in a fixed order. It resets user data, then finds the
     * call registrar host and port, then walks the four domain lists and then the API endpoints.
     * It ends by reloading the server config when something was missing and both isOnline and
     * checkInternet hold. An exception ends the run in the catch at the bottom and keeps whatever
     * fields were set before it.
     */
    public void refreshEndpoints(boolean checkInternet) {

        Thread thread =
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    HashMap<String, String> multiDeploymentGateway =
                                            getSettings(QuadatroApplication.this).getMultiDeploymentGateway();

                                    // if multi deployment
                                    boolean isGatewayOnIP = false;
                                    // Only with checkInternet: user data is reset even if already
                                    // cleared when the first API endpoint host equals this
                                    // flavor's international IP entry (TestEnvInternationalIP for
                                    // VIVA, ProdEnvInternationalIP for VIVAPlus). An empty
                                    // endpoint list makes get(0) throw, which ends the run.
                                    if (checkInternet) {

                                        String firstEndpoint =
                                                getSettings(QuadatroApplication.this).getEndPoints().get(0).Host;
                                        if (!TextUtils.isEmpty(firstEndpoint)) {
                                            boolean isTestEnvOnIP =
                                                    GiphyConfig.FLAVOR.equals("VIVA")
                                                            && firstEndpoint.equals(
                                                            multiDeploymentGateway.get("TestEnvInternationalIP"));
                                            boolean isProdEnvOnIP =
                                                    GiphyConfig.FLAVOR.equals("VIVAPlus")
                                                            && firstEndpoint.equals(
                                                            multiDeploymentGateway.get("ProdEnvInternationalIP"));
                                            isGatewayOnIP = isTestEnvOnIP || isProdEnvOnIP;
                                        }
                                    }
                                    resetUserDataOf(QuadatroApplication.this, isGatewayOnIP);

                                    // scan /EndPoints
                                    boolean reloadConfig = false;
                                    boolean isOnline = AppUtils.isOnlineNotRoaming(getApplicationInstance());
                                    ArrayList<ServerConfiguration.EndPoint> endpoints =
                                            UserSession.getInstance(getApplicationInstance()).getCallRegistrarEndPoints();
                                    String newHost = "";
                                    // Starts at the current port, so an endpoint without a
                                    // positive port keeps it.
                                    String newPort = currMakaneCallPort;
                                    if (endpoints != null && endpoints.size() > 0) {
                                        String makaneCallRegistrarUrl =
                                                multiDeploymentGateway.get("MakaneCallRegistrar");
                                        for (int i = 0; i < endpoints.size(); i++) {
                                            // With checkInternet, reaching the registrar gateway
                                            // host before any reachable host stops the scan and
                                            // requests a config reload.
                                            if (checkInternet
                                                    && !TextUtils.isEmpty(endpoints.get(i).Host)
                                                    && endpoints.get(i).Host.equals(makaneCallRegistrarUrl)) {
                                                reloadConfig = true;
                                                break;
                                            }

                                            if (!TextUtils.isEmpty(endpoints.get(i).Host)
                                                    && VivaAppManager.getInstance(getApplicationInstance())
                                                    .isHostReachable(
                                                            endpoints.get(i).Host, endpoints.get(i).Port)) {
                                                newHost = endpoints.get(i).Host;
                                                if (endpoints.get(i).Port > 0)
                                                    newPort = String.valueOf(endpoints.get(i).Port);

                                                // Example: stored host A with port 5060; the first
                                                // reachable entry is host B with port 0. newHost
                                                // becomes B and newPort stays 5060, and since the
                                                // host differs, B and 5060 are saved and a
                                                // ChangeConfig broadcast is sent on the call-push
                                                // action.
                                                if (!newHost.equalsIgnoreCase(currMakaneCallHost)
                                                        || !newPort.equalsIgnoreCase(currMakaneCallPort)) {
                                                    UserSession.getInstance(getApplicationInstance())
                                                            .setCallHost(newHost);
                                                    UserSession.getInstance(getApplicationInstance())
                                                            .setCallPort(newPort);

                                                    Intent intent =
                                                            new Intent(
                                                                    getString(
                                                                            R.string.broadcast_call_push));
                                                    intent.putExtra("ChangeConfig", true);
                                                    LocalBroadcastManager.getInstance(getApplicationInstance())
                                                            .sendBroadcast(intent);
                                                }

                                                break;
                                            }
                                        }
                                    }

                                    // With no reachable host, the current call host and port stay
                                    // as they were and a config reload is requested.
                                    if (TextUtils.isEmpty(newHost)) {
                                        reloadConfig = true;
                                    } else {
                                        currMakaneCallHost = newHost;
                                        currMakaneCallPort = newPort;
                                    }

                                    // scan /Domains
                                    ArrayList<ServerConfiguration.EndPoint> domains;
                                    domains = UserSession.getInstance(getApplicationInstance()).getPrimaryDomains();
                                    if (domains != null && domains.size() > 0) {
                                        for (int i = 0; i < domains.size(); i++) {
                                            if (!TextUtils.isEmpty(domains.get(i).Domain)) {
                                                primaryDomain = "https://" + domains.get(i).Domain;
                                                if (!isOnline || VivaAppManager.pingUrl(primaryDomain)) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // The default is reached only when neither the list nor an
                                    // earlier value gave a domain.
                                    if (TextUtils.isEmpty(primaryDomain)) {
                                        primaryDomain = "https://" + GiphyConfig.DEFAULT_PRIMARY_URL;
                                        reloadConfig = true;
                                    }

                                    domains = UserSession.getInstance(getApplicationInstance()).getSecondaryDomains();
                                    if (domains != null && domains.size() > 0) {
                                        for (int i = 0; i < domains.size(); i++) {
                                            if (!TextUtils.isEmpty(domains.get(i).Domain)) {
                                                secondaryDomain = "https://" + domains.get(i).Domain;
                                                if (!isOnline || VivaAppManager.pingUrl(secondaryDomain)) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (TextUtils.isEmpty(secondaryDomain)) {
                                        secondaryDomain = "https://" + GiphyConfig.DEFAULT_SECONDARY_URL;
                                        reloadConfig = true;
                                    }

                                    domains = UserSession.getInstance(getApplicationInstance()).getTertiaryDomains();
                                    if (domains != null && domains.size() > 0) {
                                        for (int i = 0; i < domains.size(); i++) {
                                            if (!TextUtils.isEmpty(domains.get(i).Domain)) {
                                                tertiaryDomain = "https://" + domains.get(i).Domain;
                                                if (!isOnline || VivaAppManager.pingUrl(tertiaryDomain)) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (TextUtils.isEmpty(tertiaryDomain)) {
                                        tertiaryDomain = "https://" + GiphyConfig.DEFAULT_TERTIARY_URL;
                                        reloadConfig = true;
                                    }

                                    domains = UserSession.getInstance(getApplicationInstance()).getQuaternaryDomains();
                                    if (domains != null && domains.size() > 0) {
                                        for (int i = 0; i < domains.size(); i++) {
                                            if (!TextUtils.isEmpty(domains.get(i).Domain)) {
                                                quaternaryDomain = "https://" + domains.get(i).Domain;
                                                if (!isOnline || VivaAppManager.pingUrl(quaternaryDomain)) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (TextUtils.isEmpty(quaternaryDomain)) {
                                        quaternaryDomain = "https://" + GiphyConfig.DEFAULT_QUATERNARY_URL;
                                        reloadConfig = true;
                                    }

                                    // scan Endpoints
                                    ArrayList<ServerConfiguration.EndPoint> endPoints =
                                            UserSession.getInstance(getApplicationInstance()).getEndPoints();
                                    WorkingServer workingServer = new WorkingServer();
                                    // The first endpoint that connectToEndpoint accepts sets host
                                    // and port; if none does, both keep their previous values and
                                    // this step requests no reload.
                                    if (endPoints != null && endPoints.size() > 0) {
                                        for (int i = 0; i < endPoints.size(); i++) {
                                            RemoteApiClient client =
                                                    new RemoteApiClient(
                                                            getApplicationInstance(),
                                                            endPoints.get(i).Host,
                                                            endPoints.get(i).Port);
                                            if (VivaAppManager.getInstance(getApplicationInstance())
                                                    .connectToEndpoint(client, workingServer)) {
                                                host = endPoints.get(i).Host;
                                                port = endPoints.get(i).Port;
                                                break;
                                            }
                                        }
                                    }

                                    // check
                                    if (reloadConfig && isOnline && checkInternet) {
                                        // Reloads only when something came up short, the device is
                                        // online and network checks were requested; with
                                        // refreshEndpoints(false) this never runs.
                                        VivaAppManager.getInstance(getApplicationInstance())
                                                .loadServerConfig(true);
                                    }

                                } catch (Exception ex) {
                                    ex.getMessage();
                                }
                            }
                        });
        thread.start();
    }

    public boolean isInForeground() {
        return isInForeground;
    }

    public boolean isNetConnected() {
        return isNetConnected;
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Installs multidex support right after the base context is attached, before onCreate
        // runs.
        MultiDex.install(this);
    }

    public boolean isAppInBackground() {
        return isAppInBackground;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
    }

    public boolean isActivityExcluded(Activity activity) {
        String name = getActivityClassName(activity);
        return EXCLUDED_ACTIVITIES.contains(name);
    }

    public boolean isPasscodeSupported() {
        return false;
    }

    public boolean isSetupPending() {
        return isSetupPending;
    }

    public final void setAppInBackground(boolean appInBackground) {
        isAppInBackground = appInBackground;
    }

    public final void switchToBackgroundCallbacks() {
        unregisterActivityLifecycleCallbacks(foregroundCallbacks);
        registerActivityLifecycleCallbacks(backgroundCallbacks);
    }

    /**
     * Listener for the first resume after recreateForTheme. The normal callbacks come back on the
     * next main-thread turn.
     */
    public final void handleActivityRestored(Activity act) {
        currentActivityRef = new WeakReference<>(act);
        // Pending activities sit in the back stack. They are recreated there but never resume,
        // so the normal callbacks come back without waiting for them.
        recreatePendingActivities();
        startedActivityCount = 0;
        mainHandler.post(() -> switchToBackgroundCallbacks());
    }

    /**
     * Unregisters PasscodeLockCallbacks before recreating, so it sees none of the recreated
     * activity's lifecycle calls and its started count and lock state stay as they were. The count
     * of 1 makes the first resume reach 0 and run handleActivityRestored. Setting a to false first
     * keeps recreatePendingActivities from recreating it a second time.
     */
    public void recreateForTheme(Activity a) {
        if (a == null) return;
        unregisterActivityLifecycleCallbacks(backgroundCallbacks);
        registerActivityLifecycleCallbacks(foregroundCallbacks);
        startedActivityCount = 1;
        this.setActivityListener((activity) -> handleActivityRestored(activity));

        resumedActivities.put(a, false);
        recreateActivity(a);
    }

    /**
     * Builds, on a new thread, the auth header interceptor, an OkHttp client with a disk cache
     * sized by CacheHelper, and a Picasso loader that downloads through that client. It then
     * publishes the loader to ImageLoaderHolder and trims the log file. Until it finishes, header,
     * client and imageLoader stay null; a failure is printed and can leave them unset.
     */
    public void initHttpClient(Context context) {

        Thread thread =
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    File cacheDir = CacheHelper.getCacheDir(context.getApplicationContext());
                                    QuadatroApplication.header =
                                            new RequestInterceptor(
                                                    UserSession.getInstance(context.getApplicationContext())
                                                            .getAuthToken());
                                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                                    builder.cache(new Cache(cacheDir, CacheHelper.getCacheSize(cacheDir)));
                                    builder.addInterceptor(QuadatroApplication.header);
                                    QuadatroApplication.client = builder.build();
                                    imageLoader =
                                            new Picasso.Builder(context.getApplicationContext())
                                                    .listener(
                                                            new Picasso.Listener() {
                                                                @Override
                                                                public void onImageLoadFailed(Picasso loader, Uri url,
                                                                                        Exception e) {
                                                                    String errorMsg = "det: " + e.getMessage();
                                                                }
                                                            })
                                                    .downloader(
                                                            new OkHttp3Downloader(QuadatroApplication.client))
                                                    .build();
                                    ImageLoaderHolder.setInstance(imageLoader);
                                    VivaAppManager.trimLogFile(context);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
        thread.start();
    }

    /**
     * Registers a configuration listener that acts only when the theme_mode preference is "3", its
     * default from API 29 on, otherwise "1". When the night-mode bits of uiMode change, every
     * tracked activity is flagged for recreation. If the app is in the foreground, the current
     * activity is recreated at once; the others follow through recreatePendingActivities or on
     * their next resume.
     */
    public final void registerThemeCallbacks() {
        registerComponentCallbacks(new ComponentCallbacks2() {
            private int currentNight = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            final PreferencesHelper prefs = new PreferencesHelper(getApplicationInstance());
            final String defaultTheme = (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) ? "1" : "3";

            private boolean shouldRespondToThemeChanges() {
                return prefs.getPreferences().getString("theme_mode", defaultTheme).equals("3");
            }

            @Override
            public void onConfigurationChanged(@NonNull Configuration newConfig) {
                if (!shouldRespondToThemeChanges()) return;

                int newNight = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
                // Example: stored UI_MODE_NIGHT_NO and new UI_MODE_NIGHT_YES differ, so the flags
                // are set; a change in other uiMode bits leaves the masked value equal and does
                // nothing.
                if (currentNight != newNight) {
                    // Mark as pending recreation for all known activities
                    for (Map.Entry<Activity, Boolean> entry : resumedActivities.entrySet()) {
                        entry.setValue(true);
                    }

                    if (isInForeground()) {
                        Activity top = getCurrentActivity();
                        if (top != null) {
                            recreateForTheme(top);
                        }
                    }
                }
                currentNight = newNight;
            }

            @Override
            public void onLowMemory() { /* no-op */ }

            @Override
            public void onTrimMemory(int level) { /* no-op */ }
        });
    }

    /**
     * On a new thread, sets baseUrl to the first non-empty domain for userId that pings, or to the
     * first non-empty one when offline. If none qualifies, baseUrl keeps its value, and the server
     * config is reloaded only when that value is empty.
     */
    public void fetchBaseUrlAsync(long userId) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isOnline = AppUtils.isOnlineNotRoaming(getApplicationInstance());
                ArrayList<ServerConfiguration.EndPoint> serviceUrls = baseUrlArray.get(userId);
                if (serviceUrls != null && serviceUrls.size() > 0) {
                    for (int i = 0; i < serviceUrls.size(); i++) {
                        if (!TextUtils.isEmpty(serviceUrls.get(i).Domain)
                                && (!isOnline
                                || VivaAppManager.pingUrl("https://" + serviceUrls.get(i).Domain))) {
                            baseUrl = "https://" + serviceUrls.get(i).Domain;
                            break;
                        }
                    }
                }
                if (TextUtils.isEmpty(baseUrl)) {
                    VivaAppManager.getInstance(getApplicationInstance()).loadServerConfig(true);
                }
            }
        });
        thread.start();
    }

    /**
     * Startup order matters. The call host and port are loaded before refreshEndpoints compares
     * against them, and networkCheck runs once synchronously to seed the network flag.
     * restoreSetupFlag runs before PasscodeLockCallbacks is registered, so the first start of the
     * main activity already locks when a passcode is set.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        initHttpClient(this);
        instance = this;
        settings = UserSession.getInstance(this);
        VivaAppManager.refreshEnvironmentValues();
        userAgent = Util.getUserAgent(this, getString(R.string.app_name));
        currMakaneCallHost = UserSession.getInstance(this).getCallHost();
        currMakaneCallPort = UserSession.getInstance(this).getCallPort();
        ShortcutHelper2.updateShortcuts(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        refreshEndpoints(true);
        AppUtils.registerReceiverCompat(this, mNetworkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"), false);
        // Runs on the main thread now; any internet check it starts reports later through
        // NetworkStatusCallback.
        networkCheck.run();
        restoreSetupFlag();
        AppUtils.applyThemeFromPrefs(this);
        registerActivityLifecycleCallbacks(backgroundCallbacks);
        registerThemeCallbacks();
        BackgroundInitializer.getInstance().start();
        CameraManager cm = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        PjCameraInfo2.SetCameraManager(cm);
        ThemeChangeObserver.getInstance(this).observe(this::setAppInBackground);
        initNotifications();
    }

    /**
     * Uses the same choice rule as fetchBaseUrlAsync for the primary list. Only when primaryDomain
     * is still empty afterwards does it reload the server config and use the built-in default.
     */
    public void refreshPrimaryDomainAsync() {
        Thread thread =
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                boolean isOnline =
                                        AppUtils.isOnlineNotRoaming(getApplicationInstance());
                                ArrayList<ServerConfiguration.EndPoint> domains =
                                        UserSession.getInstance(getApplicationInstance()).getPrimaryDomains();
                                if (domains != null && domains.size() > 0) {
                                    for (int i = 0; i < domains.size(); i++) {
                                        if (!TextUtils.isEmpty(domains.get(i).Domain)
                                                && (!isOnline
                                                || VivaAppManager.pingUrl("https://" + domains.get(i).Domain))) {
                                            primaryDomain = "https://" + domains.get(i).Domain;
                                            break;
                                        }
                                    }
                                }
                                // If no domain worked, fall back to the built-in one
                                if (TextUtils.isEmpty(primaryDomain)) {
                                    VivaAppManager.getInstance(getApplicationInstance())
                                            .loadServerConfig(true);
                                    primaryDomain = "https://" + GiphyConfig.DEFAULT_PRIMARY_URL;
                                }
                            }
                        });
        thread.start();
    }

    public void setNetConnected(boolean netConnected) {
        isNetConnected = netConnected;
    }

    public final void setActivityListener(ActivityListener activityListener) {
        this.listener = activityListener;
    }

    /**
     * Same as refreshPrimaryDomainAsync, for the secondary list and default.
     */
    public void refreshSecondaryDomainAsync() {
        Thread thread =
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                boolean isOnline =
                                        AppUtils.isOnlineNotRoaming(getApplicationInstance());
                                ArrayList<ServerConfiguration.EndPoint> domains =
                                        UserSession.getInstance(getApplicationInstance()).getSecondaryDomains();
                                if (domains != null && domains.size() > 0) {
                                    for (int i = 0; i < domains.size(); i++) {
                                        if (!TextUtils.isEmpty(domains.get(i).Domain)
                                                && (!isOnline
                                                || VivaAppManager.pingUrl("https://" + domains.get(i).Domain))) {
                                            secondaryDomain = "https://" + domains.get(i).Domain;
                                            break;
                                        }
                                    }
                                }
                                // If no domain worked, fall back to the built-in one
                                if (TextUtils.isEmpty(secondaryDomain)) {
                                    VivaAppManager.getInstance(getApplicationInstance())
                                            .loadServerConfig(true);
                                    secondaryDomain = "https://" + GiphyConfig.DEFAULT_SECONDARY_URL;
                                }
                            }
                        });
        thread.start();
    }

    public void setSetupPending(boolean setupPending) {
        isSetupPending = setupPending;
    }

    public boolean isPermissionCheckPending() {
        return permissionCheckPending;
    }

    public void setPermissionCheckPending(boolean pending) {
        permissionCheckPending = pending;
    }

    public void setSelectedCountryId(int countryId) {
        selectedCountryId = countryId;
    }

    /**
     * Same as refreshPrimaryDomainAsync, for the tertiary list and default.
     */
    public void refreshTertiaryDomainAsync() {
        Thread thread =
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                boolean isOnline =
                                        AppUtils.isOnlineNotRoaming(getApplicationInstance());
                                ArrayList<ServerConfiguration.EndPoint> domains =
                                        UserSession.getInstance(getApplicationInstance()).getTertiaryDomains();
                                if (domains != null && domains.size() > 0) {
                                    for (int i = 0; i < domains.size(); i++) {
                                        if (!TextUtils.isEmpty(domains.get(i).Domain)
                                                && (!isOnline
                                                || VivaAppManager.pingUrl("https://" + domains.get(i).Domain))) {
                                            tertiaryDomain = "https://" + domains.get(i).Domain;
                                            break;
                                        }
                                    }
                                }
                                if (TextUtils.isEmpty(tertiaryDomain)) {
                                    VivaAppManager.getInstance(getApplicationInstance())
                                            .loadServerConfig(true);
                                    tertiaryDomain = "https://" + GiphyConfig.DEFAULT_TERTIARY_URL;
                                }
                            }
                        });
        thread.start();
    }

    /**
     * Synchronous form of the background refreshers, run on the caller's thread by
     * getQuaternaryDomain.
     */
    public void refreshQuaternaryDomain() {
        boolean isOnline = AppUtils.isOnlineNotRoaming(instance);
        ArrayList<ServerConfiguration.EndPoint> domains =
                UserSession.getInstance(this).getQuaternaryDomains();
        if (domains != null && domains.size() > 0) {
            for (int i = 0; i < domains.size(); i++) {
                if (!TextUtils.isEmpty(domains.get(i).Domain)
                        && (!isOnline
                        || VivaAppManager.pingUrl("https://" + domains.get(i).Domain))) {
                    quaternaryDomain = "https://" + domains.get(i).Domain;
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(quaternaryDomain)) {
            VivaAppManager.getInstance(this).loadServerConfig(true);
            quaternaryDomain = "https://" + GiphyConfig.DEFAULT_QUATERNARY_URL;
        }
    }

    // Adds an emoji to the front of the recently used list
    public void addRecentEmoji(String emoji) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        ArrayList<String> recentEmoji =
                new ArrayList<>(
                        sharedPrefs.getStringSet("emoji", new LinkedHashSet<>()));
        // The cap is checked before adding, so a full list of 35 drops its last entry and stays at
        // 35. An emoji already present appears twice, and the LinkedHashSet keeps only the front
        // copy: [a, b] plus b becomes [b, a, b] and is saved as {b, a}.
        if (recentEmoji.size() == MAX_EMOJI_COUNT) {
            recentEmoji.remove(recentEmoji.size() - 1);
        }
        recentEmoji.add(0, emoji);

        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putStringSet("emoji", new LinkedHashSet<>(recentEmoji));
        editor.apply();
    }

    /**
     * Used by foregroundCallbacks to report the first resume after a theme recreation.
     */
    public interface ActivityListener {
        void onActivityRestored(Activity act);
    }
}
