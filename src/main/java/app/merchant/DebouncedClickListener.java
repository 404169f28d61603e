/*
 * Drops clicks that arrive while a previous click is being handled, or within delayMillis (750 ms
 * by default) after its handler returns. Subclasses put their action in onDebouncedClick.
 */
package app.merchant;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {

    private long delayMillis = 750;
    private boolean busy;
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            busy = false;
        }
    };

    public DebouncedClickListener() {

    }

    public DebouncedClickListener(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public final void lock(boolean start) {
        // Clearing any pending reset first means only the latest lock(false) counts, so the quiet
        // period restarts from it.
        handler.removeCallbacks(resetRunnable);
        if (start) {
            busy = true;
        } else {
            handler.postDelayed(resetRunnable, delayMillis);
        }
    }

    @Override
    public void onClick(View v) {
        if (busy) {
            return;
        }

        lock(true);
        onDebouncedClick(v);
        lock(false);
    }

    public abstract void onDebouncedClick(View v);
}
