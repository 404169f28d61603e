/*
 * Drives two timers on the main looper that reschedule themselves: one uploads pending vote checks
 * and the other uploads pending retry items. onCreate runs both once, and each tick posts the next
 * one 20 minutes ahead. Each tick first asks shouldStop, which removes both timers and stops the
 * service. Otherwise the next tick is posted before any pending work is looked at, so the cycle
 * goes on even when nothing is pending. onDestroy removes both timers and cancels both upload
 * calls.
 */
package com.quadatro.viva.services;

import android.app.Service;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.services.elections.ElectionsSyncHelper;
import com.quadatro.viva.globaltools.AppUtils;

import norlavel.ElectionsRepository;
import retrofit2.Call;

import java.util.concurrent.TimeUnit;

/**
 * Bound service that polls every 20 minutes for pending vote checks and pending retry items and
 * uploads them, until the elections state or demo mode stops it.
 */
public class ElectionsService extends Service {
    public static final long CHECK_DELAY_MS = TimeUnit.MINUTES.toMillis(20);
    public static final long RETRY_DELAY_MS = TimeUnit.MINUTES.toMillis(20);
    public final IBinder binder = new ElectionsBinder();
    /**
     * The runnables are held in final fields so that postCallback and removeCallbacks always refer
     * to the same objects.
     */
    public final Runnable checkRunnable = this::runCheck;
    public final Runnable retryRunnable = this::runRetry;
    public Handler handler;
    public Context context;

    public Call electionCall;
    public Call retryElectionCall;

    public ElectionsService() {
    }

    private void runCheck() {
        startCheck(getCheckThreshold());
    }

    public final int getCheckThreshold() {
        // Elections states below 4 wait until at least 15 checks are pending. Other states upload as
        // soon as any are pending.
        return UserSession.getInstance(context).getState() < 4 ? 15 : 0;
    }

    public final void runRetry() {
        startRetry(getRetryThreshold());
    }

    public final int getRetryThreshold() {
        // Same rule as the check threshold, but the cut-off is elections state 5.
        return UserSession.getInstance(context).getState() < 5  ? 15 : 0;
    }

    public final void postCallback(Runnable runnable, long delayMs) {
        // Removing first leaves at most one pending post per runnable, so an extra run does not
        // double the timer.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, delayMs);
    }

    public void cancelCalls() {
        ElectionsSyncHelper.cancelCall(electionCall, false);
        ElectionsSyncHelper.cancelCall(retryElectionCall, false);
    }

    public void startRetry(int threshold) {
        if (shouldStop()) {
            return;
        }

        // The next tick is posted before the pending check, so the 20-minute cycle goes on when
        // nothing is pending.
        postCallback(retryRunnable, RETRY_DELAY_MS);

        if (!ElectionsRepository.hasPendingFarz(context)) {
            return;
        }

        // A new upload starts only when no call exists yet, or the last one has already been
        // executed or cancelled.
        if (retryElectionCall == null || retryElectionCall.isExecuted() || retryElectionCall.isCanceled()) {
            // A negative threshold counts as zero, which uploads whenever anything is pending.
            if (threshold < 0) {
                threshold = 0;
            }
            // Example: in state 3 the threshold is 15, so 14 pending items wait for a later tick
            // and 15 start an upload; in state 5 it is 0 and any pending item is sent.
            if (threshold == 0 || ElectionsRepository.countPendingFarz(context) >= threshold) {
                retryElectionCall = ElectionsSyncHelper.uploadSecretVoteList(context, false, null);
            }
        }
    }

    public void startCheck(int threshold) {
        if (shouldStop()) {
            return;
        }

        // Posted before the work check, as in startRetry.
        postCallback(checkRunnable, CHECK_DELAY_MS);

        if (!ElectionsRepository.hasPendingVoteChecks(context)) {
            return;
        }

        if (electionCall == null || electionCall.isExecuted() || electionCall.isCanceled()) {
            if (threshold < 0) {
                threshold = 0;
            }
            // The check threshold already drops to zero at state 4, whereas the retry loop keeps
            // waiting for 15 items until state 5.
            if (threshold == 0 || ElectionsRepository.countPendingVoteChecks(context) >= threshold) {
                electionCall = ElectionsSyncHelper.uploadRunningVotes(context, false, null);
            }
        }
    }

    /**
     * Stops for a demo account, for elections state 5 once nothing is pending, and for any state above
     * 5. Stopping also clears both timers.
     */
    public final boolean shouldStop() {
        int accountType = UserSession.getInstance(context).getState();
        boolean shouldStop = AppUtils.isDemoAccount();
        if (!shouldStop) {
            if ((accountType == 5 && !ElectionsRepository.hasPendingAny(context)) || accountType > 5) {
                shouldStop = true;
            }
        }

        if (shouldStop) {
            handler.removeCallbacks(checkRunnable);
            handler.removeCallbacks(retryRunnable);
            // Once the timers are removed nothing restarts the loops; they begin again only from a
            // new onCreate.
            stopSelf();
        }

        return shouldStop;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Lets a client bound in the same process reach the service instance directly.
     */
    public class ElectionsBinder extends Binder {
        public ElectionsService getService() {
            return ElectionsService.this;
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // A main-looper handler, so both loops and their upload decisions run on the main thread.
        handler = new Handler(Looper.getMainLooper());

        // Runs both checks at once on creation; each one then reschedules itself unless shouldStop
        // ends it.
        checkRunnable.run();
        retryRunnable.run();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not restart the service after killing it, and start commands play no
        // part in the timers.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkRunnable);
        handler.removeCallbacks(retryRunnable);
        cancelCalls();
        super.onDestroy();
    }
}
