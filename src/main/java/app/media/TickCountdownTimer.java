package app.media;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * Schedules countdown until a certain amount of time while updating the
 * progress periodically.
 * <p>
 * Listeners can be added to the CountdownTimer
 * for notification of progress.
 */
public class TickCountdownTimer implements Runnable {

    /**
     * A totalMillis of 0 means the timer ticks without end and reports -1 ticks left.
     */
    public long totalMillis;
    public long intervalMillis;
    public long ticks;
    public TickListener listener;

    public Handler handler;
    public boolean started;

    public boolean invalidConfig;

    public TickCountdownTimer(long intervalInMillis, TimeUnit intervalUnit,
                              long ticksInFuture, TimeUnit totalTimeUnit,
                              TickListener listener) {
        this.intervalMillis = intervalUnit.toMillis(intervalInMillis);
        this.totalMillis = totalTimeUnit.toMillis(ticksInFuture);
        this.ticks = 0;
        this.listener = listener;

        this.handler = new Handler(Looper.getMainLooper());

        // A nonzero total shorter than one interval marks the timer invalid, and start() then
        // ignores it.
        if (this.totalMillis != 0 && this.totalMillis < this.intervalMillis) {
            this.invalidConfig = true;
        }
    }

    public TickCountdownTimer(long intervalInMillis, TimeUnit intervalUnit, long ticksInFuture,
                              TickListener listener) {
        // The total is interval × ticks in the interval unit. For example, 500 ms × 10 gives 5000
        // ms.
        this(intervalInMillis, intervalUnit, intervalInMillis * ticksInFuture,
                intervalUnit, listener);
    }

    public TickCountdownTimer(long intervalInMillis, long ticksInFuture, TimeUnit stdTimeUnit,
                              TickListener listener) {
        // Here the second value is passed on as the total time in stdTimeUnit.
        this(intervalInMillis, stdTimeUnit, ticksInFuture, stdTimeUnit, listener);
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    /**
     * Start the countdown.
     */
    public void start(boolean initialTick) {
        if (invalidConfig) {
            android.util.Log.w("TickCountdownTimer", "CountDownTimer object has destroyed, the request is ignored!!");
            return;
        }

        // started is set here and never cleared in this class, so an instance starts only once.
        if (this.started) return;
        this.started = true;

        if (initialTick && listener != null) {
            // The initial tick reports 0 elapsed and the full count, for example 5000 / 500 = 10.
            this.listener.onTick(ticks, totalMillis / intervalMillis);
        }

        handler.postDelayed(this, intervalMillis);
    }

    @Override
    public void run() {
        ticks = ticks + 1;

        if (totalMillis == 0) {
            if (listener != null) {
                listener.onTick(ticks, -1);
            }

            handler.postDelayed(this, intervalMillis);
            return;
        }

        // With total 5000 and interval 500, tick 3 leaves 3500 ms and 7 ticks.
        long millisUntilFinished = totalMillis - (intervalMillis * ticks);
        long ticksUntilFinished = (totalMillis / intervalMillis) - ticks;

        if (millisUntilFinished >= 0) {
            if (listener != null) {
                listener.onTick(ticks, ticksUntilFinished);
            }
        }

        // Once no time is left, onFinish fires and nothing is reposted.
        if (millisUntilFinished <= 0) {
            if (listener != null) {
                listener.onFinish();
            }
        } else {
            if (started) {

                // With total 1200 and interval 500, 200 ms remain after tick 2, so the next run is
                // posted after 200 ms.
                long delay = millisUntilFinished < intervalMillis ?
                        millisUntilFinished : intervalMillis;

                handler.postDelayed(this, delay);
            }
        }

    }

    public interface TickListener {

        /**
         * Callback fired on regular interval.
         *
         * @param ticks            The number of ticks elapsed so far.
         * @param ticksUntilFinish The number of ticks left, or -1 when there is no total time.
         */
        void onTick(long ticks, long ticksUntilFinish);

        /**
         * Callback fired when the time is up.
         */
        void onFinish();
    }

}
