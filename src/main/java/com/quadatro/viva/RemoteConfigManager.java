/*
 * Wraps Firebase Remote Config behind a singleton that is created on first use. The constructor
 * reads the app version, and only when GMS is available does it set up the config with a one-hour
 * minimum fetch interval and a false default for isVideoCallEnabled. fetchWithListeners queues the
 * caller's listeners and starts at most one fetchAndActivate at a time under a lock. The
 * completion and failure handlers run on a single-thread executor, empty the queues and call each
 * queued listener once. FeatureFlags reads from the config when it is ready and falls back to the
 * version code otherwise.
 */
package com.quadatro.viva;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.quadatro.viva.globaltools.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public final class RemoteConfigManager {

    public static RemoteConfigManager instance;

    /**
     * The application singleton serves as the context for the package lookup and the GMS check.
     */
    public final Context context = QuadatroApplication.getInstance();
    public final boolean gmsAvailable;
    /**
     * Fetch callbacks run on this one background thread, so listeners are called off the main
     * thread.
     */
    public final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Listeners wait here until the current fetch ends; each list is guarded by synchronizing on
     * the list itself.
     */
    public final ArrayList<OnCompleteListener> completeListeners = new ArrayList<>();
    public final ArrayList<OnFailureListener> failureListeners = new ArrayList<>();

    public FirebaseRemoteConfig remoteConfig;
    public Task fetchTask;
    public int versionCode;
    public String versionName;
    /**
     * Holds the boolean result of the last successful fetchAndActivate, and is reset to false when
     * a new fetch starts.
     */
    public boolean activated;

    public final FeatureFlags features;

    public RemoteConfigManager() {

        this.gmsAvailable = AppUtils.isGmsAvailable(context);

        // Get the app version
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            // If the lookup fails, versionCode stays 0 and versionName stays null, so the
            // video-call fallback returns false.
            this.versionCode = pInfo.versionCode;
            this.versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // initRemoteConfig must run first, because setDefaults returns early while remoteConfig is
        // null.
        this.initRemoteConfig();
        this.setDefaults();

        this.features = new FeatureFlags();
    }

    /**
     * The object is built on the first call, and later calls return the same object.
     */
    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            instance = new RemoteConfigManager();
        }
        return instance;
    }

    public void fetch() {
        fetchWithListeners(null, null);
    }

    public void fetchWithListeners(OnCompleteListener onCompleteListener, OnFailureListener onFailureListener) {
        // When the config is not ready, a completion listener is called at once with a finished
        // task holding false, and a failure listener is dropped.
        if (!this.isReady()) {
            if (onCompleteListener != null) {
                onCompleteListener.onComplete(Tasks.forResult(false));
            }
            return;
        }
        if (onCompleteListener != null) {
            synchronized (completeListeners) {
                completeListeners.add(onCompleteListener);
            }
        }
        if (onFailureListener != null) {
            synchronized (failureListeners) {
                failureListeners.add(onFailureListener);
            }
        }

        // Listeners are queued before this check, so a caller that joins a running fetch is
        // notified when that fetch ends.
        if (isFetching()) {
            return;
        }
        synchronized (this) {
            // Checked again under the lock, so two callers that both pass the first check still
            // start only one fetch.
            if (isFetching()) {
                return;
            }
            activated = false;
            fetchTask = this.remoteConfig.fetchAndActivate();

            // Add on complete and on error listeners
            final RemoteConfigManager _this = this;
            OnCompleteListener completeHandler = task -> _this.onFetchComplete(task);
            OnFailureListener failureHandler = exception -> _this.onFetchFailure(exception);
            // Both handlers run on the same single-thread executor, so they never overlap each
            // other.
            this.fetchTask.addOnCompleteListener(executor, completeHandler);
            this.fetchTask.addOnFailureListener(executor, failureHandler);
        }
    }

    public FeatureFlags getFeatures() {
        return features;
    }

    public final void initRemoteConfig() {
        if (!this.gmsAvailable) {
            return;
        }
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        // 3600 seconds sets a minimum interval of one hour between fetches from the backend.
        configSettings.setMinimumFetchIntervalInSeconds(3600);
        try {
            this.remoteConfig = FirebaseRemoteConfig.getInstance();
            this.remoteConfig.setConfigSettingsAsync(configSettings.build());
        } catch (Exception ex) {
            // If getInstance throws, remoteConfig stays null and isReady reports false from then
            // on.
            ex.printStackTrace();
        }
    }

    public boolean isFetching() {
        if (!isReady()) {
            return false;
        }
        // True only while a task exists that is neither cancelled nor complete; it is always false
        // when the config is not ready.
        return this.fetchTask != null && !this.fetchTask.isCanceled() && !this.fetchTask.isComplete();
    }

    public boolean isReady() {
        return this.gmsAvailable && this.remoteConfig != null;
    }

    public final void onFetchComplete(Task task) {
        // A successful task fires no failure callbacks, so the failure listeners still queued are
        // discarded.
        if (task.isSuccessful()) {
            this.activated = (boolean) task.getResult();
            synchronized (failureListeners) {
                if (failureListeners.size() > 0) {
                    failureListeners.clear();
                }
            }
        }
        ArrayList<OnCompleteListener> listeners;
        synchronized (completeListeners) {
            // The listeners are copied and cleared under the lock and called outside it, so a
            // listener added during these calls waits for the next fetch.
            listeners = new ArrayList<>(completeListeners);
            completeListeners.clear();
        }
        for (OnCompleteListener listener : listeners) {
            listener.onComplete(task);
        }
    }

    public final void onFetchFailure(Exception ex) {
        ArrayList<OnFailureListener> listeners;
        synchronized (failureListeners) {
            // On a failed fetch, both this handler and onFetchComplete run, so complete listeners
            // also receive the failed task.
            listeners = new ArrayList<>(failureListeners);
            failureListeners.clear();
        }
        for (OnFailureListener listener : listeners) {
            listener.onFailure(ex);
        }
    }

    public final void setDefaults() {
        if (!isReady()) {
            return;
        }
        HashMap<String, Object> defaults = new HashMap<>();
        // isVideoCallEnabled reads false until a fetched value is activated.
        defaults.put("isVideoCallEnabled", false);
        this.remoteConfig.setDefaultsAsync(defaults);
    }


    public final class FeatureFlags {

        /**
         * Example: when the config is not ready, versionCode 205 gives true and 150 gives false;
         * when it is ready, the remote boolean decides.
         */
        public boolean isVideoCallEnabled() {
            boolean ready = RemoteConfigManager.this.isReady();
            if (!ready) {
                // Without remote config, decide by app version
                return RemoteConfigManager.this.versionCode >= 200;
            }
            return RemoteConfigManager.this.remoteConfig.getBoolean("isVideoCallEnabled");
        }
    }

}
