/*
 * Fetches two images through the shared image loader and tells a listener whether both bitmaps are
 * pixel-identical, or which side failed. One load() call starts both requests with a target per
 * side; each target reports its outcome into shared counters, and the request id tags every
 * callback so that results of an earlier run are dropped. While a run is in flight, further load()
 * calls only report a cancel, and once both bitmaps are held, later calls repeat the comparison
 * without loading again.
 */
package app.media;

import com.squareup.picasso.Picasso;

import com.squareup.picasso.Target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import app.image.ImageLoaderHolder;

import java.util.HashMap;

public class DualImageLoader {
    public final String firstUrl;
    public final String secondUrl;
    public ImageLoadListener listener;
    public int timeoutMillis;
    public int completedCount;
    public int requestId;
    public Bitmap firstBitmap;
    public Bitmap secondBitmap;
    public boolean loading;
    public boolean completed;
    public boolean identical;
    /**
     * Maps side 1 or 2 to an error code: 1 for a failed load, 0 for a timeout.
     */
    public final HashMap errors;
    public final Handler handler;

    public interface ImageLoadListener {
        void onComparison(Bitmap bitmap, Bitmap bitmap2, boolean identical);

        void onError(HashMap errors);

        void onCancel();
    }

    public DualImageLoader(String url1, String url2, ImageLoadListener callback, int timeoutMs) {
        this.firstUrl = url1;
        this.secondUrl = url2;
        this.listener = callback;
        // A zero or negative timeout falls back to 10000 ms.
        this.timeoutMillis = timeoutMs <= 0 ? 10000 : timeoutMs;
        this.completedCount = 0;
        // Bumped each time a run ends, so callbacks that carry an older value are ignored.
        this.requestId = 1;
        this.firstBitmap = null;
        this.secondBitmap = null;
        this.loading = false;
        this.completed = false;
        this.identical = false;
        this.errors = new HashMap();
        this.handler = new Handler(Looper.getMainLooper());
    }

    public DualImageLoader(String url1, String url2, ImageLoadListener callback) {
        this(url1, url2, callback, 10000);
    }

    // Loads both images and reports whether they are identical
    public synchronized void load() {
        // A call during a run starts nothing new; it only tells the listener onCancel.
        if (this.loading) {
            if (this.listener != null) {
                this.listener.onCancel();
            }
        } else if (this.completed) {
            if (this.listener != null) {
                this.listener.onComparison(this.firstBitmap, this.secondBitmap, this.firstBitmap.sameAs(this.secondBitmap));
            }
        } else {
            this.loading = true;
            this.completedCount = 0;
            this.errors.clear();
            // Captured per run so that each LoadTarget can tell whether its run is still the
            // current one.
            final int currentRequest = this.requestId;
            class LoadTarget implements Target {
                public final boolean primary;
                public boolean finished;

                public LoadTarget(boolean primary) {
                    this.primary = primary;
                }

                @Override
                public void onBitmapFailed(Exception errorException, Drawable errorDrawable) {
                    retry(1);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    // Each call schedules a timeout that is never cancelled; it records code 0
                    // unless this side or the load has already finished
                    DualImageLoader.this.handler.postDelayed(() -> onTimeout(), DualImageLoader.this.timeoutMillis);
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (this.primary) {
                        DualImageLoader.this.firstBitmap = bitmap;
                    } else {
                        DualImageLoader.this.secondBitmap = bitmap;
                    }
                    // A side that finishes first only counts through retry(null), and the
                    // comparison runs on whichever load brings the second bitmap; the bitmap
                    // fields are not cleared between runs, so one kept from an earlier run also
                    // counts here.
                    if (DualImageLoader.this.firstBitmap != null && DualImageLoader.this.secondBitmap != null) {
                        DualImageLoader.this.completed = true;
                        DualImageLoader.this.identical = DualImageLoader.this.firstBitmap.sameAs(DualImageLoader.this.secondBitmap);
                        DualImageLoader.this.loading = false;
                        // Bumping the id makes the pending timeouts and any late callback of this
                        // run no-ops in retry.
                        DualImageLoader.this.requestId++;
                        DualImageLoader.this.errors.clear();
                        if (DualImageLoader.this.listener != null) {
                            DualImageLoader.this.listener.onComparison(DualImageLoader.this.firstBitmap, DualImageLoader.this.secondBitmap, DualImageLoader.this.identical);
                        }
                        return;
                    }
                    retry(null);
                }

                public final void onTimeout() {
                    retry(0);
                }

                // Records one finished load; results of an outdated request are ignored
                public final void retry(Integer errorCode) {
                    if (currentRequest != DualImageLoader.this.requestId || this.finished) {
                        return;
                    }
                    this.finished = true;
                    if (errorCode != null) {
                        DualImageLoader.this.errors.put(this.primary ? 1 : 2, errorCode);
                    }
                    // Reaching two without the comparison branch means a side failed or timed out;
                    // e.g. side 1 loads and side 2 times out, so the count reaches 2 and onError
                    // gets {2=0}.
                    if (++DualImageLoader.this.completedCount >= 2) {
                        DualImageLoader.this.loading = false;
                        DualImageLoader.this.requestId++;
                        if (DualImageLoader.this.listener != null) {
                            DualImageLoader.this.listener.onError(DualImageLoader.this.errors);
                        }
                    }
                }
            }
            LoadTarget firstTarget = new LoadTarget(true);
            LoadTarget secondTarget = new LoadTarget(false);
            ImageLoaderHolder.getInstance().load(this.firstUrl).into(firstTarget);
            ImageLoaderHolder.getInstance().load(this.secondUrl).into(secondTarget);
        }
    }
}
