/*
 * Drives a ProgressBar from 0 to 1000 through the phases of a contact sync. publish posts a
 * SyncState to a main-thread handler. applyState records it, informs the listener, and either
 * zeroes the bar and starts animateRunnable for SYNC_START or sets one phase's range and pace from
 * progressSteps. animateRunnable keeps reposting itself and creeps toward the current phase's end,
 * so each later state only moves its targets, while start and finish cancel the animation and then
 * zero or fill the bar.
 */
package app.media;

import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;

public class SyncProgressBar {

    public final ProgressBar progressBar;
    public final Handler handler;
    public int[] progressSteps;
    /**
     * Default phase bounds on the 1000 scale: phone contacts 0 to 200, email 200 to 400, contacts
     * 400 to 800, groups 800 to 990, finish 990 to 1000.
     */
    public static final int[] PROGRESS_STEPS = new int[]{0, 200, 400, 800, 990};
    public int stepStart;
    public int stepEnd;
    public int tickDelay;
    public StatusListener listener;
    public SyncState state;
    
    public SyncProgressBar(ProgressBar progressBar) {
        // The maximum is fixed at 1000 here, and the bounds and the 1000 literals below rely on
        // it.
        progressBar.setMax(1000);
        this.progressBar = progressBar;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void setProgressSteps(int... steps) {
        this.progressSteps = steps;
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    public final void resetProgressBar() {
        this.progressBar.setProgress(0);
    }

    public final void completeProgressBar() {
        this.progressBar.setProgress(this.progressBar.getMax());
    }
    
    public void start() {
        if(!AppUtils.isViewAttached(this.progressBar)) return;

        if(this.listener != null) {
            this.listener.onStatus(SyncState.SYNC_START, getStateMessage(SyncState.SYNC_START));
        }

        // start does not set state, so the animation only begins once publish(SYNC_START) is
        // applied.
        handler.removeCallbacks(animateRunnable);
        handler.post(this::resetProgressBar);
    }

    public void finish() {
        if(!AppUtils.isViewAttached(this.progressBar)) return;

        if(this.listener != null) {
            this.listener.onStatus(SyncState.SYNC_FINISH, getStateMessage(SyncState.SYNC_FINISH));
        }

        handler.removeCallbacks(animateRunnable);
        handler.post(this::completeProgressBar);
    }

    public void publish(SyncState state) {
        if(!AppUtils.isViewAttached(this.progressBar)) return;

        if (this.progressSteps == null) this.progressSteps = PROGRESS_STEPS;
        
        // Five values are needed because applyState reads progressSteps[0] through [4].
        if (this.progressSteps.length < 5) {
            android.util.Log.e("SyncProgressBar", "Calling publish method without specifying all the progress needed values!");
            return;
        }

        // The state is applied on the main-thread handler, so publish can come from another thread
        // while the bar and the listener are touched on the UI thread.
        handler.post(() -> applyState(state));
    }

    public final void applyState(SyncState state) {
        this.state = state;
        
        if(this.listener != null) {
            this.listener.onStatus(state, getStateMessage(state));
        }

        switch (state) {
            case SYNC_START:
                handler.removeCallbacks(animateRunnable);
                handler.post(this::zeroProgress);
                // zeroProgress is posted before animateRunnable, so the first tick starts from 0.
                handler.post(animateRunnable);
                break;
            case SYNC_CONTACTS_BY_PHONE:
                this.stepStart = this.progressSteps[0];
                this.stepEnd = this.progressSteps[1];
                // tickDelay is the number of milliseconds per unit inside the phase; here 200
                // units at 90 ms take about 18 seconds if no later state arrives.
                this.tickDelay = 90;
                break;
            case SYNC_CONTACTS_BY_EMAIL:
                this.stepStart = this.progressSteps[1];
                this.stepEnd = this.progressSteps[2];
                this.tickDelay = 60;
                break;
            case GET_VIVA_CONTACTS:
                this.stepStart = this.progressSteps[2];
                this.stepEnd = this.progressSteps[3];
                this.tickDelay = 150;
                break;
            case GET_VIVA_GROUPS:
                this.stepStart = this.progressSteps[3];
                this.stepEnd = this.progressSteps[4];
                this.tickDelay = 120;
                break;
            case SYNC_FINISH:
                this.stepStart = this.progressSteps[4];
                this.stepEnd = 1000;
                this.tickDelay = 20;
                break;
        }
    }

    // Moves the bar one step at a time: fast until the current step's start, then at the step's own pace.
    public final Runnable animateRunnable = new Runnable() {
        @Override
        public void run() {
            if(!AppUtils.isViewAttached(progressBar)) return;
            if (SyncProgressBar.this.state == null) return;

            if (state == SyncState.SYNC_START) {
                handler.postDelayed(this, 40);
            } else {
                int currentProgress = progressBar.getProgress();

                // At 1000 nothing is reposted, which ends the chain.
                if (currentProgress < 1000) {
                    if (currentProgress < stepEnd) {
                        // Below stepStart the bar catches up at 10 ms per unit. For example, at
                        // 150 when GET_VIVA_CONTACTS arrives, it climbs fast to 400, then at 150
                        // ms per unit to 800, then polls every 40 ms.
                        if (currentProgress >= stepStart) {
                            progressBar.setProgress(++currentProgress);
                            handler.postDelayed(this, tickDelay);
                        } else {
                            progressBar.setProgress(++currentProgress);
                            handler.postDelayed(this, 10);
                        }
                    } else {
                        handler.postDelayed(this, 40);
                    }
                }
            }
        }
    };

    public final void zeroProgress() {
        this.progressBar.setProgress(0);
    }

    public final String getStateMessage(SyncState state) {
        int resId = 0;
        switch (state) {
            case SYNC_START:
                resId = R.string.sync_start;
                break;
            // The phone and email phases share one message.
            case SYNC_CONTACTS_BY_PHONE:;
            case SYNC_CONTACTS_BY_EMAIL:
                resId = R.string.sync_contacts;
                break;
            case GET_VIVA_CONTACTS:
                resId = R.string.get_contacts;
                break;
            case GET_VIVA_GROUPS:
                resId = R.string.get_groups;
                break;
            case SYNC_FINISH:
                resId = R.string.sync_finished;
                break;
        }

        return resId != 0 ? this.progressBar.getContext().getString(resId) : "";
    }

    public enum SyncState {
        SYNC_START,
        SYNC_CONTACTS_BY_PHONE,
        SYNC_CONTACTS_BY_EMAIL,
        GET_VIVA_CONTACTS,
        GET_VIVA_GROUPS,
        SYNC_FINISH
    }

    public interface StateListener {
        void onState(SyncState state);
    }

    public interface StatusListener {
        void onStatus(SyncState state, String message);
    }

}
