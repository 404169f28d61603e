/*
 * Click listener that lets one click through per burst: a click blocks further clicks, and a
 * main-thread handler lifts the block a set delay after onSafeClick returns.
 */
package app.media;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    public boolean blocked;
    public Handler handler;
    public long delayMillis;
    public Runnable unblockRunnable;

    public abstract void onSafeClick(View view);

    public DebouncedClickListener() {
        this.handler = new Handler(Looper.getMainLooper());
        this.unblockRunnable = new Runnable() {
            @Override
            public void run() {
                DebouncedClickListener.this.blocked = false;
            }
        };
        this.delayMillis = 750;
    }

    public DebouncedClickListener(long delayMillis) {
        this.handler = new Handler(Looper.getMainLooper());
        this.unblockRunnable = new Runnable() {
            @Override
            public void run() {
                DebouncedClickListener.this.blocked = false;
            }
        };
        this.delayMillis = delayMillis;
    }

    public final void updateBlockState(boolean shouldBlock) {
        // Dropping any pending unblock first keeps an earlier scheduled run from clearing a newer
        // block.
        this.handler.removeCallbacks(this.unblockRunnable);
        if (shouldBlock) {
            this.blocked = true;
        } else {
            this.handler.postDelayed(this.unblockRunnable, this.delayMillis);
        }
    }

    @Override
    public void onClick(View v) {
        if (!this.blocked) {
            updateBlockState(true);
            onSafeClick(v);
            // With the default 750 ms, a click whose handler takes 100 ms keeps taps ignored until
            // about 850 ms after it; if onSafeClick throws, no unblock is posted and clicks stay
            // blocked until updateBlockState(false) is called.
            updateBlockState(false);
        }
    }
}
