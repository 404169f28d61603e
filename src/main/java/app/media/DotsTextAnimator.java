/*
 * Animates a TextView on the main thread by redrawing its text with zero to three trailing dots,
 * one frame every delayMillis. startAnimation resets the counters and posts tickRunnable, which
 * posts itself again after each frame. Four frames make one cycle, and with a negative cycleLength
 * the dots run until stop removes the pending tick and puts back the plain text.
 */
package app.media;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.quadatro.viva.globaltools.AppUtils;

public class DotsTextAnimator {

    public final TextView textView;
    public String text;
    public long delayMillis;
    public int cycleLength;
    public int cycleIndex;
    public boolean looping;
    public int dotCount;
    public final Handler handler;

    public void startAnimation(String text) {
        startAnimation(text, this.cycleLength, this.looping);
    }

    public void startAnimation(String text, int cycleLength, boolean looping) {
        // Pending ticks are removed first, so restarting does not leave two chains running at
        // twice the speed.
        this.handler.removeCallbacks(tickRunnable);

        this.text = text == null ? "" : text;
        this.cycleLength = cycleLength;
        this.cycleIndex = 0;
        this.looping = looping;
        this.dotCount = 0;

        this.handler.post(tickRunnable);
    }

    public void stop() {
        this.handler.removeCallbacks(tickRunnable);
        if (AppUtils.isViewAttached(textView)) {
            textView.setText(this.text);
        }
    }

    // Appends up to three dots and pads the remaining places with spaces so the text width stays the same.
    public final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if(!AppUtils.isViewAttached(textView)) return;

            // For dotCount 1 this appends " ." and two pairs of spaces, six characters, the same
            // width as at every other dotCount.
            String postfix = AppUtils.repeatString("  ", 3 - dotCount);
            String prefix = AppUtils.repeatString(" .", dotCount);

            CharSequence textWithDots = TextUtils.concat(text, prefix, postfix);
            textView.setText(textWithDots);

            if (++dotCount == 4) {
                dotCount = 0;

                // cycleIndex is compared before it is incremented, so the chain ends after
                // cycleLength + 1 cycles; with cycleLength 2 it ends on the third time dotCount
                // wraps.
                if (cycleLength > -1
                        && cycleIndex++ == cycleLength) {
                    cycleIndex = 0;
                    // When looping is false, the last three-dot frame stays on screen.
                    if (looping) {
                        stop();
                    }
                    return;
                }
            }

            handler.postDelayed(this, delayMillis);
        }
    };

    public DotsTextAnimator(TextView textView, long delayMillis) {
        this(textView, delayMillis, -1, false);
    }

    public DotsTextAnimator(TextView textView, long delayMillis, int cycleLength, boolean looping) {
        this.textView = textView;
        this.text = "";
        this.delayMillis = delayMillis;
        this.cycleLength = cycleLength;
        this.cycleIndex = 0;
        this.looping = looping;
        this.handler = new Handler(Looper.getMainLooper());
    }

}
