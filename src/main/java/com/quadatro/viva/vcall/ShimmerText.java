/*
 * Animates a moving highlight across a TextView's text by installing a LinearGradient shader on
 * its paint and redrawing it frame by frame. frameRunnable draws one frame, moves offset by
 * stepSize and reposts itself on the view every 5 ms. Between sweeps it waits for delay, and it
 * stops once tryIncrement reports that repeatLimit has been exceeded. initialize and
 * updateWidthAndSpeed post to the view, so viewWidth, the starting offset, gradientWidth and
 * stepSize are set only after the view has been laid out. reset stops the animation and runs
 * initialize again. start or startWithDelay must then be called to animate again.
 */
package com.quadatro.viva.vcall;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

public class ShimmerText {

    /**
     * Each speed sets how many frames one sweep across the text's width takes. The divisors run
     * from 25 for FASTEST to 175 for SLOWEST in updateWidthAndSpeed.
     */
    public enum ShimmerSpeed {
        SLOWEST, VERY_SLOW, SLOW, NORMAL, FAST, SO_FAST, FASTEST;

        public static ShimmerSpeed[] getAll() {
            return new ShimmerSpeed[] {
                    SLOWEST, VERY_SLOW, SLOW, NORMAL, FAST, SO_FAST, FASTEST
            };
        }
    }

    public enum ShimmerDirection {
        RTL, LTR, RTL_LTR, LTR_RTL;

        public static ShimmerDirection[] getAll() {
            return new ShimmerDirection[] {
                    RTL, LTR, RTL_LTR, LTR_RTL
            };
        }
    }

    public static final ShimmerSpeed DEFAULT_SPEED = ShimmerSpeed.SO_FAST;
    public static final ShimmerDirection DEFAULT_DIRECTION = ShimmerDirection.RTL_LTR;
    public TextView textView;
    public int viewWidth;
    public int highlightColor;
    public ShimmerDirection direction;
    public ShimmerSpeed speed;
    public boolean running;
    /**
     * Position in pixels of the gradient's leading edge, measured from the left of the text area.
     */
    public float offset;
    public int gradientWidth;
    /**
     * Pixels the gradient moves per frame. It stays 0 until updateWidthAndSpeed's posted task
     * runs.
     */
    public float stepSize;
    public long delay;
    /**
     * Used only by the bouncing directions. When true, the sweep is moving right to left.
     */
    public boolean reversed;
    /**
     * Number of extra sweeps allowed after the first one. A negative value repeats forever.
     */
    public int repeatLimit;
    public AtomicInteger repeatCount;

    /**
     * A null direction or speed falls back to the defaults, and a negative delay becomes 1000 ms.
     * initialize comes last so it can set the starting offset for the chosen direction.
     */
    public ShimmerText(TextView textView, int highlightColor, ShimmerSpeed speed, long delay, int repeatLimit,
                       ShimmerDirection direction) {
        this.textView = textView;
        this.highlightColor = highlightColor;
        setSpeed(speed);
        setDelay(delay);
        this.direction = direction == null ? DEFAULT_DIRECTION : direction;
        running = false;
        this.repeatLimit = repeatLimit;
        repeatCount = new AtomicInteger(0);
        initialize();
    }

    public ShimmerText(TextView textView, int highlightColor, int repeatLimit, ShimmerDirection direction) {
        this(textView, highlightColor, DEFAULT_SPEED, 1000L, repeatLimit, direction);
    }

    public ShimmerText(TextView textView, int highlightColor, ShimmerDirection direction) {
        // A repeat limit of -1 keeps the shimmer running until it is stopped.
        this(textView, highlightColor, -1, direction);
    }

    /**
     * Changing direction stops any running sweep and re-initialises the offsets. The caller must
     * start again.
     */
    public void setDirection(ShimmerDirection direction) {
        this.direction = direction == null ? DEFAULT_DIRECTION : direction;
        reset();
    }

    /**
     * Delay is the pause in milliseconds between full sweeps. Negative values fall back to 1000
     * ms.
     */
    public void setDelay(long delay) {
        this.delay = delay < 0 ? 1000L : delay;
    }

    public void setSpeed(ShimmerSpeed speed) {
        ShimmerSpeed previousSpeed = this.speed;
        this.speed = speed == null ? DEFAULT_SPEED : speed;
        // stepSize is recomputed only when the speed actually changes. From the constructor it
        // always runs, because speed starts out null.
        if (this.speed != previousSpeed) {
            updateWidthAndSpeed();
        }
    }

    public void start() {
        startWithDelay(250);
    }

    /**
     * Synchronized so two concurrent calls cannot both pass the running check and queue the frame
     * twice. A delay of zero or less draws the first frame right away on the calling thread.
     */
    public synchronized void startWithDelay(long delay) {
        if (running)
            return;
        running = true;
        if (delay <= 0)
            frameRunnable.run();
        else
            textView.postDelayed(frameRunnable, delay);
    }

    /**
     * Besides cancelling the pending frame, this removes the shader, so the text returns to its
     * normal color.
     */
    public void stopAnimation() {
        if (textView == null)
            return;
        textView.removeCallbacks(frameRunnable);
        running = false;
        textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        textView.getPaint().setShader(null);
    }

    public void reset() {
        stopAnimation();
        initialize();
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * With repeatLimit 2, the first two completed sweeps raise the count to 1 and 2 and return
     * true. The third raises it to 3, which exceeds the limit, so the count is cleared, running
     * becomes false and the caller schedules no further frames.
     */
    public final boolean tryIncrement() {
        if (repeatLimit < 0)
            return true;
        if (repeatCount.incrementAndGet() > repeatLimit) {
            resetRepeatCount();
            running = false;
            return false;
        }
        return true;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Unlike stopAnimation, this leaves the current shader in place, so the last drawn frame stays
     * visible.
     */
    public void cancelCallbacks() {
        if (textView == null)
            return;
        textView.removeCallbacks(frameRunnable);
        running = false;
    }

    public final void updateWidthAndSpeed() {
        if (textView == null)
            return;
        textView.post(new Runnable() {
            @Override
            public void run() {
                // Larger divisors give smaller steps per frame, so slower speeds divide more
                stepSize = textView.getWidth() - (textView.getPaddingRight() + textView.getPaddingLeft());
                switch (speed) {
                    case FASTEST:
                        stepSize /= 25;
                        return;
                    case SO_FAST:
                        stepSize /= 50;
                        return;
                    case FAST:
                        stepSize /= 75;
                        return;
                    case NORMAL:
                        stepSize /= 100;
                        return;
                    case SLOW:
                        stepSize /= 125;
                        return;
                    case VERY_SLOW:
                        stepSize /= 150;
                        return;
                    case SLOWEST:
                        stepSize /= 175;
                        return;
                    default:
                        return;
                }
            }
        });
    }

    // Draws one shimmer frame and schedules the next one
    public Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            float x0 = 0.0f;
            float x1 = 0.0f;
            boolean hasGradient = false;
            if (textView == null) {
                running = false;
                return;
            } else if (textView.getWidth() != viewWidth || textView.getWidth() == 0) {
                if (textView.getWidth() != viewWidth)
                    reset();
                textView.postDelayed(frameRunnable, 250L);
                return;
            } else {
                int defaultColor = textView.getCurrentTextColor();
                int textPadding = textView.getPaddingRight() + textView.getPaddingLeft();
                int updateDistance = textView.getWidth() - textPadding;
                int[] colors = new int[] {
                        defaultColor, highlightColor, defaultColor
                };
                // With these color stops, the left 40 % of the span from x0 to x1 is plain, the
                // color blends to the highlight near x1, and CLAMP keeps the plain color on both
                // sides of that span.
                float[] positions = new float[] { 0.4f, 0.99f, 1.0f };
                Shader.TileMode tileMode = Shader.TileMode.CLAMP;
                switch (direction) {
                    case LTR:
                        // Left to right: offset grows from 0 until the gradient has fully passed
                        // the right edge, then it restarts at 0 after delay if another repeat is
                        // allowed.
                        if (offset > updateDistance + gradientWidth) {
                            if (tryIncrement()) {
                                offset = 0.0f;
                                textView.postDelayed(this, delay);
                            }
                            break;
                        } else {
                            hasGradient = true;
                            x1 = offset += stepSize;
                            x0 = -gradientWidth + offset;
                            break;
                        }
                    case RTL:
                        // Right to left: offset shrinks from the text width until the whole
                        // gradient is off the left edge, then it restarts at the right after
                        // delay.
                        if (offset < -gradientWidth) {
                            if (tryIncrement()) {
                                offset = updateDistance;
                                textView.postDelayed(this, delay);
                            }
                            break;
                        } else {
                            hasGradient = true;
                            x1 = offset -= stepSize;
                            x0 = gradientWidth + offset;
                            break;
                        }
                    case RTL_LTR:
                    case LTR_RTL:
                        final boolean isRightToLeft = direction == ShimmerDirection.RTL_LTR ? true : false;
                        float stepModifier;
                        // At either edge the sweep turns around; a full round counts as one repeat
                        if (reversed ? offset < 0 : offset > updateDistance) {
                            reversed = !reversed;
                            if ((isRightToLeft != reversed) || tryIncrement()) {
                                offset = reversed ? updateDistance : 0.0f;
                                textView.postDelayed(this, isRightToLeft != reversed ? 25L : delay);
                            }
                        } else {
                            hasGradient = true;
                            stepModifier = isRightToLeft ? 1 : -1;
                            x1 = offset + (stepSize * (reversed ? -1 : 1));
                            x0 = x1 + (stepModifier * gradientWidth);
                            offset = x1;
                        }
                }
                // Software layering is set before the shader on every frame, and the next frame
                // follows 5 ms later. Frames that hit an edge skip this, and they schedule their
                // own next frame or none.
                if (hasGradient) {
                    LinearGradient shader = new LinearGradient(x0, 0.0f, x1, 0.0f, colors, positions, tileMode);
                    textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    textView.getPaint().setShader(shader);
                    textView.postDelayed(this, 5L);
                }
            }
        }
    };

    /**
     * Sets the bounce phase right away, but reads the width and sets offset only in a posted task
     * that runs after layout. The gradient width, a fixed 75 dp, and stepSize are recomputed only
     * when the measured width differs from the previous one.
     */
    public final void initialize() {
        if (textView == null)
            return;
        resetRepeatCount();
        if (direction == ShimmerDirection.RTL_LTR)
            reversed = true;
        else if (direction == ShimmerDirection.LTR_RTL)
            reversed = false;
        textView.post(new Runnable() {
            @Override
            public void run() {
                int previousWidth = viewWidth;
                viewWidth = textView.getWidth();
                if (direction == ShimmerDirection.RTL || direction == ShimmerDirection.RTL_LTR)
                    offset = viewWidth - (textView.getPaddingRight() + textView.getPaddingLeft());
                else
                    offset = 0.0f;
                if (viewWidth != previousWidth) {
                    gradientWidth = CallUtils.dpToPx(textView.getContext(), 75.0F);
                    updateWidthAndSpeed();
                }
            }
        });
    }

    public final void resetRepeatCount() {
        repeatCount.set(0);
    }
}
