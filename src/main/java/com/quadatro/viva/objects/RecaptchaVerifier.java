/*
 * Runs a reCAPTCHA check and reports the outcome to a callback on the main thread. verify checks
 * the application and the network, asks AppUtils for an internet check, and passes the answer to
 * startVerification, which fetches a task client for the site key; executeAction then runs the
 * action to get a token. Task listeners run on a single-thread executor, and each outcome is
 * posted to mainHandler. The shared inProgress flag lets one verification run at a time: a call
 * arriving while it is set gets onVerified with no token, and every success and failure path
 * clears it.
 */
package com.quadatro.viva.objects;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.recaptcha.Recaptcha;
import com.google.android.recaptcha.RecaptchaAction;
import com.google.android.recaptcha.RecaptchaTasksClient;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.globaltools.AppUtils;

import java.net.UnknownHostException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class RecaptchaVerifier {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static RecaptchaVerifier instance;

    /**
     * Set in startVerification under the object lock and cleared by resetInProgress from the
     * executor thread; volatile makes that clear visible to the next caller.
     */
    public volatile boolean inProgress = false;

    // Runs the reCAPTCHA task listeners off the main thread
    public final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Every VerificationCallback method is invoked through this handler, so callbacks always run
     * on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static RecaptchaVerifier getInstance() {
        if (instance == null) {
            instance = new RecaptchaVerifier();
        }
        return instance;
    }

    /**
     * Callback interface for reCAPTCHA verification.
     */
    public interface VerificationCallback {
        void onVerified();

        void onError(Exception exception);

        void onToken(String token);
    }

    /**
     * Verifies the user is human using reCAPTCHA SDK.
     *
     * @param action   The reCAPTCHA action.
     * @param callback The results callback.
     */
    public void verify(@NonNull RecaptchaAction action,
                       @Nullable VerificationCallback callback) {
        final Application app = QuadatroApplication.getInstance();
        // With no application the error is posted and verification stops; with a null callback
        // this failure is silent.
        if (app == null) {
            if (callback != null) {
                final Exception e = new IllegalStateException("Application context is null");
                mainHandler.post(() -> reportContextError(callback, e));
            }
            return;
        }

        // The same runnable serves both the quick connectivity check below and the result of
        // requestInternetCheck.
        Runnable onNoNetwork = () -> reportNoNetwork(callback);

        if (!AppUtils.isNetworkConnected(app)) {
            onNoNetwork.run();
            return;
        }

        // requestInternetCheck is made only after the local check passes, and its boolean answer
        // arrives in startVerification as connected.
        AppUtils.requestInternetCheck(hasInternet ->
                startVerification(onNoNetwork, callback, app, action, hasInternet)
        );
    }

    public final void startVerification(Runnable onNoNetwork,
                                        @Nullable VerificationCallback callback,
                                        Application app,
                                        @NonNull RecaptchaAction action,
                                        boolean connected) {
        // Both no-network paths return before inProgress is touched, so they never leave the flag
        // set.
        if (!connected) {
            onNoNetwork.run();
            return;
        }

        // Checking and setting the flag under one lock stops two callers from both seeing false
        // and starting two verifications.
        synchronized (this) {
            // A verification is already running; report it as verified
            if (inProgress) {
                if (callback != null) {
                    mainHandler.post(callback::onVerified);
                }
                return;
            }
            inProgress = true;
        }

        try {
            OnSuccessListener<RecaptchaTasksClient> onSuccess =
                    client -> executeAction(callback, action, client);

            OnFailureListener onFailure =
                    e -> handleFailure(callback, e);

            Task<RecaptchaTasksClient> task = Recaptcha.fetchTaskClient(app, getSiteKey());
            // Listeners are attached with the executor so they run on its single thread rather
            // than on the main thread.
            task.addOnSuccessListener(executor, onSuccess);
            task.addOnFailureListener(executor, onFailure);

        } catch (Exception e) {
            // Clearing the flag here matters: otherwise every later call would take the
            // in-progress branch and get onVerified.
            resetInProgress();
            if (callback != null) {
                mainHandler.post(() -> reportClientError(callback, e));
            }
        }
    }

    /**
     * Runs on the executor thread once the client is fetched; a token goes to handleToken and a
     * failure to handleTaskError, and both clear inProgress.
     */
    public final void executeAction(@Nullable VerificationCallback callback,
                                    @NonNull RecaptchaAction action,
                                    RecaptchaTasksClient client) {
        OnSuccessListener<String> onSuccess =
                token -> handleToken(callback, token);

        OnFailureListener onFailure =
                e -> handleTaskError(callback, e);

        Task<String> task = client.executeTask(action);
        task.addOnSuccessListener(executor, onSuccess);
        task.addOnFailureListener(executor, onFailure);
    }

    public final void reportNoNetwork(@Nullable VerificationCallback callback) {
        if (callback != null) {
            // The failure is reported as an UnknownHostException, letting callers treat it like a
            // name-resolution failure.
            final Exception e = new UnknownHostException("Internet connection not available!");
            mainHandler.post(() -> reportNoInternet(callback, e));
        }
    }

    public final void resetInProgress() {
        inProgress = false;
    }

    public final void handleToken(@Nullable VerificationCallback callback, String token) {
        // The flag is cleared before the post, so a verify started from inside the callback is not
        // treated as in progress.
        resetInProgress();
        if (callback != null) {
            mainHandler.post(() -> deliverToken(callback, token));
        }
    }

    public final void handleTaskError(@Nullable VerificationCallback callback, Exception e) {
        resetInProgress();
        if (callback != null) {
            mainHandler.post(() -> reportExecError(callback, e));
        }
    }

    public final void handleFailure(@Nullable VerificationCallback callback, Exception e) {
        resetInProgress();
        if (callback != null) {
            mainHandler.post(() -> reportFailure(callback, e));
        }
    }

    /**
     * These static helpers each forward to the callback unchanged and differ only by the path that
     * posts them; each expects a non-null callback, which their callers check first.
     */
    public static void reportContextError(VerificationCallback callback, Exception e) {
        callback.onError(e);
    }

    public static void reportFailure(VerificationCallback callback, Exception e) {
        callback.onError(e);
    }

    public static void reportExecError(VerificationCallback callback, Exception e) {
        callback.onError(e);
    }

    public static void deliverToken(VerificationCallback callback, String token) {
        callback.onToken(token);
    }

    public static void reportClientError(VerificationCallback callback, Exception e) {
        callback.onError(e);
    }

    public static void reportNoInternet(VerificationCallback callback, Exception e) {
        callback.onError(e);
    }

    /**
     * This value is the key passed to fetchTaskClient for every verification.
     */
    public String getSiteKey() {
        return "YOUR_RECAPTCHA_SITE_KEY";
    }
}
