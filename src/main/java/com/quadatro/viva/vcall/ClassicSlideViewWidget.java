/*
 * A RelativeLayout with a draggable image at each end and a centre text: the user drags one image
 * toward the other, and a listener decides what the release means. initAttributes reads the XML
 * attributes, captures the widget's own background and padding, inflates the child layout and
 * wires both images to onTouch. On touch-down the widget swaps in a per-image background, hides
 * the arrow images and optionally the other image, and fades in a shimmering hint. Moves then
 * translate the touched image within bounds. On release or cancel the text fades and animateBack
 * steps the image back to translation 0 with posted runnables, restoring the idle look at the end.
 * The cancelled flag set by cancel is checked at each stage, and a true result from
 * onSlideFinishing leaves the image where it is.
 */
package com.quadatro.viva.vcall;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadatro.viva.R;

public class ClassicSlideViewWidget extends RelativeLayout implements View.OnTouchListener {

    /**
     * Hint texts shown in the centre while the start or end image is held; both default to the
     * same phrase when the XML leaves them unset.
     */
    public String imgStartText;
    public String imgEndText;

    public ImageView imgStart;
    public ImageView imgEnd;
    public ImageView imgSlideDirectionOfImgStart;
    public ImageView imgSlideDirectionOfImgEnd;

    public ShimmerText slideController;

    /**
     * Optional backgrounds for the whole widget while the start or end image is held; null keeps
     * the current background during the drag.
     */
    public Drawable backgroundOnImgStartTouch;
    public Drawable backgroundOnImgEndTouch;

    /**
     * When true, the image not being dragged turns INVISIBLE on touch-down and is made VISIBLE
     * again once the dragged image is back at translation 0.
     */
    public boolean onTouchHideV2;

    /**
     * Raw screen X of the touch-down; each move measures the drag distance from it.
     */
    public float touchStartX;

    public SlideListener imageTouchListener;

    /**
     * Background and padding treated as the idle look: captured in initAttributes, kept current by
     * the setPadding override, and put back by animateBack when a drag ends.
     */
    public Drawable background;
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;

    /**
     * Once set by cancel, drags no longer move images and pending animateBack steps stop; within
     * this class only initAttributes sets it back to false.
     */
    public boolean cancelled;

    /**
     * Gap in pixels between the two images' X positions at or under which listeners are told the
     * images meet (the isInside flag); 150dp, so 300px at a density of 2.
     */
    public int slideThreshold;

    public TextView textView;

    public ClassicSlideViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public String getImgStartText() {
        return imgStartText;
    }

    public void setImgStartText(String imgStartText) {
        this.imgStartText = imgStartText;
    }

    public String getImgEndText() {
        return imgEndText;
    }

    public void setImgEndText(String imgEndText) {
        this.imgEndText = imgEndText;
    }

    public ImageView getImgStart() {
        return imgStart;
    }

    public ImageView getImgEnd() {
        return imgEnd;
    }

    public Drawable getBackgroundOnImgStartTouch() {
        return backgroundOnImgStartTouch;
    }

    public void setBackgroundOnImgStartTouch(Drawable backgroundOnImgStartTouch) {
        this.backgroundOnImgStartTouch = backgroundOnImgStartTouch;
    }

    public Drawable getBackgroundOnImgEndTouch() {
        return backgroundOnImgEndTouch;
    }

    public void setBackgroundOnImgEndTouch(Drawable backgroundOnImgEndTouch) {
        this.backgroundOnImgEndTouch = backgroundOnImgEndTouch;
    }

    public boolean getOnTouchHideV2() {
        return onTouchHideV2;
    }

    public void setOnTouchHideV2(boolean onTouchHideV2) {
        this.onTouchHideV2 = onTouchHideV2;
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * Stops further dragging and return steps and cancels the shimmer's pending callbacks; the
     * flag stays set afterwards.
     */
    public void cancel() {
        cancelled = true;
        if (slideController != null) {
            slideController.cancelCallbacks();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Stops the shimmer if it is running, then fades the centre text to transparent over 750 ms
     * and sets it GONE when the fade ends; text that is not VISIBLE is left alone.
     */
    public final void fadeOutText() {
        if (slideController.isRunning()) {
            slideController.reset();
        }

        if (slideController.getTextView().getVisibility() == VISIBLE) {
            // Detaches any listener left from showText's fade-in before the fade-out attaches its
            // own.
            slideController.getTextView().animate().setListener(null);

            slideController.getTextView().animate().setDuration(750)
                    .alpha(0)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            controllerOf(ClassicSlideViewWidget.this)
                                    .getTextView()
                                    .setVisibility(GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
        }

    }

    /**
     * Reads the XML attributes, or fixed defaults when attrs is null, then builds the child views
     * and hooks up touches. It is called from the constructor and also resets cancelled to false.
     */
    public final void initAttributes(AttributeSet attrs) {
        slideThreshold = CallUtils.dpToPx(getContext(), 150);

        Drawable bgImgStart = null;
        int paddingLeftImgStart = 0;
        int paddingTopImgStart = 0;
        int paddingRightImgStart = 0;
        int paddingBottomImgStart = 0;
        Drawable srcImgStart = null;
        Drawable bgImgEnd = null;
        int paddingLeftImgEnd = 0;
        int paddingTopImgEnd = 0;
        int paddingRightImgEnd = 0;
        int paddingBottomImgEnd = 0;
        Drawable srcImgEnd = null;
        int highlightColor, textColor;
        float textSize;
        Drawable srcImgSlideDirectionOfImgEnd = null;
        Drawable srcImgSlideDirectionOfImgStart = null;

        cancelled = false;

        if (null == attrs) {
            imgStartText = "Slide on this way";
            imgEndText = "Slide on this way";
            onTouchHideV2 = true;
            backgroundOnImgStartTouch = null;
            backgroundOnImgEndTouch = null;
            textColor = Color.GRAY;
            highlightColor = Color.WHITE;
            textSize = 16;
        } else {
            // Attributes come from the ClassicSlideViewWidget styleable; the array is recycled in
            // finally even if reading throws.
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ClassicSlideViewWidget, 0, 0);

            try {

                // Text size is read as a plain float and later passed to TextView.setTextSize,
                // which treats it as scaled pixels.
                textSize = a.getFloat(R.styleable.ClassicSlideViewWidget_textSize, 16);
                textColor = a.getColor(R.styleable.ClassicSlideViewWidget_textColor, Color.GRAY);
                highlightColor = a.getColor(R.styleable.ClassicSlideViewWidget_highlightColor, Color.WHITE);

                imgStartText = a.getString(R.styleable.ClassicSlideViewWidget_imgStartText);
                if (null == imgStartText) {
                    imgStartText = "Slide on this way";
                }

                imgEndText = a.getString(R.styleable.ClassicSlideViewWidget_imgEndText);
                if (null == imgEndText) {
                    imgEndText = "Slide on this way";
                }


                // A uniform padding attribute wins over the four per-side ones: paddingImgStart of
                // 8dp at density 2 gives 16px on every side of imgStart, and any per-side values
                // are then ignored.
                if (a.hasValue(R.styleable.ClassicSlideViewWidget_paddingImgStart)) {
                    paddingLeftImgStart = a.getDimensionPixelSize(R.styleable.ClassicSlideViewWidget_paddingImgStart, 0);
                    paddingTopImgStart = paddingLeftImgStart;
                    paddingRightImgStart = paddingLeftImgStart;
                    paddingBottomImgStart = paddingLeftImgStart;
                } else {
                    paddingLeftImgStart = a.getDimensionPixelSize(R.styleable.ClassicSlideViewWidget_paddingLeftImgStart, 0);
                    paddingTopImgStart = a.getDimensionPixelSize(R.styleable.ClassicSlideViewWidget_paddingTopImgStart, 0);
                    paddingRightImgStart = a.getDimensionPixelSize(R.styleable.ClassicSlideViewWidget_paddingRightImgStart, 0);
                    paddingBottomImgStart = a.getDimensionPixelSize(R.styleable.ClassicSlideViewWidget_paddingBottomImgStart, 0);

                }

                bgImgStart = a.getDrawable(R.styleable.ClassicSlideViewWidget_bgImgStart);
                srcImgStart = a.getDrawable(R.styleable.ClassicSlideViewWidget_srcImgStart);

                if (a.hasValue(R.styleable.ClassicSlideViewWidget_paddingImgEnd)) {
                    paddingLeftImgEnd = a.getDimensionPixelSize(R.styleable.ClassicSlideViewWidget_paddingImgEnd, 0);
                    paddingTopImgEnd = paddingLeftImgEnd;
                    paddingRightImgEnd = paddingLeftImgEnd;
                    paddingBottomImgEnd = paddingLeftImgEnd;
                } else {
                    paddingLeftImgEnd = a.getDimensionPixelSize(R.styleable.ClassicSlideViewWidget_paddingLeftImgEnd, 0);
                    paddingTopImgEnd = a.getDimensionPixelSize(R.styleable.ClassicSlideViewWidget_paddingTopImgEnd, 0);
                    paddingRightImgEnd = a.getDimensionPixelSize(R.styleable.ClassicSlideViewWidget_paddingRightImgEnd, 0);
                    paddingBottomImgEnd = a.getDimensionPixelSize(R.styleable.ClassicSlideViewWidget_paddingBottomImgEnd, 0);

                }

                bgImgEnd = a.getDrawable(R.styleable.ClassicSlideViewWidget_bgImgEnd);
                srcImgEnd = a.getDrawable(R.styleable.ClassicSlideViewWidget_srcImgEnd);

                // A missing boolean defaults to hiding the other image, the same as the no-attrs
                // branch.
                onTouchHideV2 = a.getBoolean(R.styleable.ClassicSlideViewWidget_onTouchHideV2, true);
                backgroundOnImgStartTouch = a.getDrawable(R.styleable.ClassicSlideViewWidget_backgroundOnImgStartTouch);
                backgroundOnImgEndTouch = a.getDrawable(R.styleable.ClassicSlideViewWidget_backgroundOnImgEndTouch);

                srcImgSlideDirectionOfImgStart = a.getDrawable(R.styleable.ClassicSlideViewWidget_srcImgSlideDirectionOfImgStart);
                srcImgSlideDirectionOfImgEnd = a.getDrawable(R.styleable.ClassicSlideViewWidget_srcImgSlideDirectionOfImgEnd);

            } finally {
                a.recycle();
            }
        }

        // Captured after the super constructor has applied this view's own background and padding
        // and before any touch swaps them, so this is what animateBack restores.
        background = getBackground();
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater layoutInflater;
        layoutInflater = (LayoutInflater) getContext().getSystemService(infService);
        // attachToRoot true puts the layout's children directly under this RelativeLayout, so the
        // findViewById calls below search them.
        layoutInflater.inflate(R.layout.widget_classic_slide_view, this, true);

        textView = findViewById(R.id.txtCenter);
        imgStart = findViewById(R.id.imgStart);
        imgSlideDirectionOfImgStart = findViewById(R.id.imgSlideDirectionOfImgStart);
        imgEnd = findViewById(R.id.imgEnd);
        imgSlideDirectionOfImgEnd = findViewById(R.id.imgSlideDirectionOfImgEnd);


        textView.setTextColor(textColor);
        textView.setTextSize(textSize);

        // The shimmer runs on the centre text in the highlight colour; showText's fade-in starts
        // it and fadeOutText resets it.
        slideController = new ShimmerText(textView, highlightColor, null);

        CallUtils.setViewBackground(imgStart, bgImgStart);
        imgStart.setImageDrawable(srcImgStart);
        imgStart.setPadding(paddingLeftImgStart, paddingTopImgStart, paddingRightImgStart, paddingBottomImgStart);
        // Both images send their touches to onTouch, which ignores any other view.
        imgStart.setOnTouchListener(this);
        imgSlideDirectionOfImgStart.setImageDrawable(srcImgSlideDirectionOfImgStart);

        CallUtils.setViewBackground(imgEnd, bgImgEnd);
        imgEnd.setImageDrawable(srcImgEnd);
        imgEnd.setPadding(paddingLeftImgEnd, paddingTopImgEnd, paddingRightImgEnd, paddingBottomImgEnd);
        imgEnd.setOnTouchListener(this);
        imgSlideDirectionOfImgEnd.setImageDrawable(srcImgSlideDirectionOfImgEnd);
    }

    public final void resetImgEndDirection() {
    }

    /**
     * These setters replace the arrow image beside the start or end image; the arrows are hidden
     * during a drag and shown again when the dragged image returns to 0.
     */
    public void setImgSlideDirectionOfImgStartImageDrawable(Drawable drawable) {
        resetImgStartDirection();
        imgSlideDirectionOfImgStart.setImageDrawable(drawable);
    }

    public void setImgSlideDirectionOfImgStartImageBitmap(Bitmap bitmap) {
        resetImgStartDirection();
        imgSlideDirectionOfImgStart.setImageBitmap(bitmap);
    }

    public void setImgSlideDirectionOfImgStartImageResource(int id) {
        resetImgStartDirection();
        imgSlideDirectionOfImgStart.setImageResource(id);
    }

    public void setImgSlideDirectionOfImgEndImageDrawable(Drawable drawable) {
        resetImgEndDirection();
        imgSlideDirectionOfImgEnd.setImageDrawable(drawable);
    }

    public void setImgSlideDirectionOfImgEndImageBitmap(Bitmap bitmap) {
        resetImgEndDirection();
        imgSlideDirectionOfImgEnd.setImageBitmap(bitmap);
    }

    public void setImgSlideDirectionOfImgEndImageResource(int id) {
        resetImgEndDirection();
        imgSlideDirectionOfImgEnd.setImageResource(id);
    }

    /**
     * INVISIBLE rather than GONE, so the arrows keep their space and the layout does not shift
     * during a drag.
     */
    public final void hideSlideDirections() {
        imgSlideDirectionOfImgStart.setVisibility(INVISIBLE);
        imgSlideDirectionOfImgEnd.setVisibility(INVISIBLE);
    }

    public final void showSlideDirections() {
        imgSlideDirectionOfImgStart.setVisibility(VISIBLE);
        imgSlideDirectionOfImgEnd.setVisibility(VISIBLE);
    }

    /**
     * Handles touches on imgStart and imgEnd only, returning true for them so the rest of the
     * gesture keeps arriving. v1 is the touched image and v2 the other one.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v != imgStart && v != imgEnd) {
            return false;
        }

        final View v1 = v;
        final View v2;
        if (v1 == imgStart) {
            v2 = imgEnd;
        } else {
            v2 = imgStart;
        }

        // Uses current X positions, which include translation, before this event moves anything;
        // with a 300px threshold, imgStart at 520 and imgEnd at 800 give a gap of 280, so isInside
        // is true.
        final boolean isInside = imgEnd.getX() - imgStart.getX() <= slideThreshold;

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            // Listeners get onSlideStarted even when cancelled, but the widget's own visuals
            // change only when it is not cancelled.
            case MotionEvent.ACTION_DOWN:
                if (!cancelled) {
                    hideSlideDirections();

                    if (v1 == imgStart && null != backgroundOnImgStartTouch) {
                        // The stored padding is applied again right after the background swap, so
                        // the held state keeps the same padding as the idle one.
                        CallUtils.setViewBackground(this, backgroundOnImgStartTouch);
                        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    } else if (v1 == imgEnd && null != backgroundOnImgEndTouch) {
                        CallUtils.setViewBackground(this, backgroundOnImgEndTouch);
                        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    }

                    if (onTouchHideV2) {
                        v2.setVisibility(INVISIBLE);
                    }

                    showText(v1 == imgStart);

                    // Moves are measured in raw coordinates because the touched image itself
                    // shifts under the finger, which would skew view-relative X.
                    touchStartX = event.getRawX();

                    // Draws the dragged image above its sibling so it can pass over the other
                    // image.
                    v1.bringToFront();
                }

                if (null != imageTouchListener) {
                    imageTouchListener.onSlideStarted(v1 == imgStart);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                break;

            // If the listener returns true from onSlideFinishing, the widget does no fade, no
            // return animation and no onSlideReleased, so the image keeps its translation.
            case MotionEvent.ACTION_UP:
                boolean consumed = false;
                if (null != imageTouchListener) {
                    consumed = imageTouchListener.onSlideFinishing(v1 == imgStart,
                            imgStart.getX(), imgEnd.getX(), isInside);
                }

                if (!consumed) {
                    if (!cancelled) {
                        fadeOutText();
                        animateBack(v1, 1000, v1 == imgStart);
                    }

                    if (null != imageTouchListener) {
                        imageTouchListener.onSlideReleased(v1 == imgStart,
                                imgStart.getX(), imgEnd.getX(), isInside);
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                break;

            // Unlike ACTION_UP, a cancelled gesture returns the image without consulting or
            // notifying the listener.
            case MotionEvent.ACTION_CANCEL:
                if (!cancelled) {
                    fadeOutText();
                    animateBack(v1, 1000, v1 == imgStart);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (!cancelled) {
                    // d is the signed raw-X distance since touch-down; positive means rightwards.
                    final float d = event.getRawX() - touchStartX;
                    if (v1 == imgStart) {
                        // Upper bound for the start image's translation: the other image's right
                        // edge minus this image's width and the left padding. With imgEnd at X 600
                        // and width 100, imgStart width 100 and padding 20, the bound is 580; a d
                        // of 700 clamps to 580, and a negative d leaves the translation unchanged.
                        final float newX = v2.getX() + v2.getWidth() - v1.getWidth() - getPaddingLeft();
                        if (d >= 0 && d <= newX) {
                            v1.setTranslationX(d);
                        } else if (d > newX) {
                            v1.setTranslationX(newX);
                        }
                    } else {
                        // For the end image, getX plus the absolute value of its negative
                        // translation is its untranslated left, so the bound is minus its distance
                        // from the left padding. With left 620 and padding 20 the bound is -600; a
                        // d of -700 clamps to -600, and a positive d changes nothing.
                        final float newX = ((v1.getX() + Math.abs(v1.getTranslationX()) - getPaddingLeft()) * (-1));
                        if (d <= 0 && d >= newX) {
                            v1.setTranslationX(d);
                        } else if (d < newX) {
                            v1.setTranslationX(newX);
                        }
                    }
                }

                // onSlideMoved fires on every move, cancelled or not, with positions read after
                // this move's translation, while isInside still reflects the positions from before
                // it.
                if (null != imageTouchListener) {
                    imageTouchListener.onSlideMoved(v1 == imgStart,
                            imgStart.getX(), imgEnd.getX(), isInside);
                }
                break;
        }
        return true;
    }

    /**
     * Shows the text for the touched side and fades it in over 500 ms. When the fade ends it
     * points the shimmer LTR for the start image or RTL for the end image, and starts it unless
     * the widget was cancelled meanwhile.
     */
    public final void showText(final boolean isStart) {
        slideController.getTextView().setText(isStart ? imgStartText : imgEndText);
        // The previous animation's listener is detached before the text is reset to transparent
        // and shown.
        slideController.getTextView().animate().setListener(null);
        slideController.getTextView().setAlpha(0);
        slideController.getTextView().setVisibility(VISIBLE);

        slideController.getTextView().animate().setDuration(500)
                .alpha(1)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        controllerOf(ClassicSlideViewWidget.this)
                                .setDirection(isStart ? ShimmerText.ShimmerDirection.LTR : ShimmerText.ShimmerDirection.RTL);
                        if (!isCancelledOf(ClassicSlideViewWidget.this)) {
                            controllerOf(ClassicSlideViewWidget.this).start();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
    }

    /**
     * Steps v back to translation 0 two pixels at a time with runnables posted on v, spaced
     * duration/|translation| ms apart, so a run takes about half the duration. Both images stay
     * disabled until the step carrying 0 runs or the widget is cancelled. Example: translation
     * 100, reverse true, duration 1000 gives positions 100, 98 and so on down to 0 at 0, 10 and so
     * on up to 500 ms, 51 posts in all.
     */
    public final void animateBack(final View v, long duration, boolean reverse) {
        imgStart.setEnabled(false);
        imgEnd.setEnabled(false);

        final float xDistance = v.getTranslationX();
        // reverse marks the start image, whose translation is positive, so positions count down;
        // the end image's negative translation counts up.
        int step = (reverse ? -1 : 1) * 2;  //each iteration, we will shift
        int view_pos;
        float sleep_time = 0f; //ms
        float sleep_step;

        if (duration >= 0 && xDistance != 0) {
            // A zero translation uses 1 ms instead of dividing by zero; the loop then posts a
            // single step at 0, which still re-enables the images.
            sleep_step = duration / Math.abs(xDistance);
        } else {
            sleep_step = 1;
        }

        // The bound runs one step past 0 so an odd translation still ends on a step clamped to 0:
        // from 101 the values are 101, 99 and so on to 1, then -1, which is posted as 0. Posting
        // stops early once cancelled.
        for (view_pos = (int) xDistance; (reverse ? view_pos > step : view_pos < step) && !cancelled; view_pos += step) {
            final int view_pos1;

            if (reverse ? view_pos > 0 : view_pos < 0) {
                view_pos1 = view_pos;
            } else {
                view_pos1 = 0;

            }

            // Each runnable sets one position. The one carrying 0 re-enables both images, shows
            // the other image again if it was hidden, restores the idle background and padding,
            // and shows the arrows.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If a cancel arrives while steps are still pending, the images are re-enabled
                    // and v stays where it is.
                    if (isCancelledOf(ClassicSlideViewWidget.this)) {
                        imgStartOf(ClassicSlideViewWidget.this).setEnabled(true);
                        imgEndOf(ClassicSlideViewWidget.this).setEnabled(true);
                        return;
                    }

                    v.setTranslationX(view_pos1);

                    if (view_pos1 == 0) {
                        imgStartOf(ClassicSlideViewWidget.this).setEnabled(true);
                        imgEndOf(ClassicSlideViewWidget.this).setEnabled(true);

                        final View v1 = (v != imgStartOf(ClassicSlideViewWidget.this)
                                ? imgStartOf(ClassicSlideViewWidget.this)
                                : imgEndOf(ClassicSlideViewWidget.this));

                        if (v1.getVisibility() != VISIBLE) {
                            v1.setVisibility(VISIBLE);
                        }

                        // The background goes back first, and the stored padding is then applied
                        // over it.
                        CallUtils.setViewBackground(ClassicSlideViewWidget.this, backgroundOf(ClassicSlideViewWidget.this));
                        setPadding(paddingLeftOf(ClassicSlideViewWidget.this),
                                paddingTopOf(ClassicSlideViewWidget.this),
                                paddingRightOf(ClassicSlideViewWidget.this),
                                paddingBottomOf(ClassicSlideViewWidget.this));

                        showSlideDirectionsOf(ClassicSlideViewWidget.this);
                    }
                }
            }, (long) sleep_time);
            sleep_time += sleep_step;
        }

        // When cancelled before or during posting, the step carrying 0 may never set the enabled
        // state, so the images are re-enabled here.
        if (cancelled){
            imgStart.setEnabled(true);
            imgEnd.setEnabled(true);
        }
    }

    /**
     * Keeps the stored padding in step with every padding change, so touch-down and animateBack
     * reuse the latest values.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingBottom = bottom;
        this.paddingRight = right;
    }

    /**
     * Holds one listener for all slide callbacks; a later call replaces it, and null turns them
     * off, since every call site checks for null.
     */
    public void setOnImageViewTouched(SlideListener listener) {
        imageTouchListener = listener;
    }

    /**
     * Each callback gets whether the start image is the one dragged, both images' current X, and
     * whether their gap is within slideThreshold.
     */
    public interface SlideListener {
        void onSlideStarted(boolean isStart);
        /**
         * Returning true claims the release, and the widget then skips its return animation and
         * onSlideReleased.
         */
        boolean onSlideFinishing(boolean isStart, float start, float end, boolean EndPosIsStop);
        void onSlideReleased(boolean isStart, float start, float end, boolean EndPosIsStop);
        // this callback returns start, end, and EndPosIsStop
        void onSlideMoved(boolean isStart, float start, float end, boolean EndPosIsStop);
    }

    /**
     * Static accessors that the posted runnables and animation listeners use to read this widget's
     * fields at the moment they run.
     */
    public static boolean isCancelledOf(ClassicSlideViewWidget classicSlideViewWidget) {
        return classicSlideViewWidget.cancelled;
    }

    public static ImageView imgStartOf(ClassicSlideViewWidget classicSlideViewWidget) {
        return classicSlideViewWidget.imgStart;
    }
    public static ImageView imgEndOf(ClassicSlideViewWidget classicSlideViewWidget) {
        return classicSlideViewWidget.imgEnd;
    }

    public static Drawable backgroundOf(ClassicSlideViewWidget classicSlideViewWidget) {
        return classicSlideViewWidget.background;
    }

    public static int paddingLeftOf(ClassicSlideViewWidget classicSlideViewWidget) {
        return classicSlideViewWidget.paddingLeft;
    }

    public static int paddingTopOf(ClassicSlideViewWidget classicSlideViewWidget) {
        return classicSlideViewWidget.paddingTop;
    }

    public static int paddingRightOf(ClassicSlideViewWidget classicSlideViewWidget) {
        return classicSlideViewWidget.paddingRight;
    }

    public static int paddingBottomOf(ClassicSlideViewWidget classicSlideViewWidget) {
        return classicSlideViewWidget.paddingBottom;
    }

    public static void showSlideDirectionsOf(ClassicSlideViewWidget classicSlideViewWidget) {
        classicSlideViewWidget.showSlideDirections();
    }

    public static ShimmerText controllerOf(ClassicSlideViewWidget classicSlideViewWidget){
        return classicSlideViewWidget.slideController;
    }

    public final void resetImgStartDirection() {
    }
}
