/*
 * Handles touches on a chat row: a tap, a long press readied after 300 ms, and a horizontal drag
 * that slides the row and a reply icon. ACTION_DOWN resets state and schedules LongPressRunnable.
 * ACTION_MOVE starts a swipe past 5% of screen width, tracks the offset and vibrates at 30%.
 * ACTION_UP or ACTION_CANCEL animates the row back and opens a reply if the 30% mark was held. The
 * static MessengerAdapter.lastLongPressedView holds the swiping row so that other rows ignore
 * touches until it ends.
 */
package com.quadatro.viva.activities.messenger;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quadatro.viva.objects.ChatMessage;

public class SwipeTouchListener implements View.OnTouchListener {

    public final MessengerAdapter conversation;
    public final ViewGroup rowView;
    public final ImageView swipeIcon;
    public final View anchor;
    public final ViewGroup contentView;
    public final ChatMessage message;
        /**
         * Set by scheduleLongPress and removed from the anchor by cancelLongPress; null before the
         * first touch down.
         */
        public Runnable longPressRunnable;
    public float downX;
    public float lastX;
    public boolean swiping;
    /**
     * Set true only by LongPressRunnable; once true, no swipe can start in this gesture.
     */
    public boolean longPressReady;
    public boolean clickPending;
    public boolean longClickPerformed;
    /**
     * True when the finger was right of the down point at swipe start; it picks the edge the icon
     * comes from.
     */
    public boolean swipeLeft;
    /**
     * True while the offset is at or past 30% of screen width; on release it triggers a reply.
     */
    public boolean deleteTriggered;
    public boolean vibrated;

    public SwipeTouchListener(MessengerAdapter conversation, ViewGroup rowView, ImageView swipeIcon, ViewGroup contentView, ChatMessage message, View anchor) {
        this.conversation = conversation;
        this.rowView = rowView;
        this.swipeIcon = swipeIcon;
        this.contentView = contentView;
        this.message = message;
        this.anchor = anchor;
        this.swiping = false;
        this.longPressReady = false;
        this.clickPending = false;
        this.longClickPerformed = false;
        this.swipeLeft = false;
        this.deleteTriggered = false;
        this.vibrated = false;
    }

    /**
     * Static setters used by LongPressRunnable; each returns the value it stores.
     */
    public static boolean setLongPressReady(SwipeTouchListener listener, boolean longPressReady) {
        listener.longPressReady = longPressReady;
        return longPressReady;
    }

    public static boolean setClickPending(SwipeTouchListener listener, boolean clickPending) {
        listener.clickPending = clickPending;
        return clickPending;
    }

    public final void cancelLongPress() {
        if (longPressRunnable != null) {
            anchor.removeCallbacks(longPressRunnable);
        }
    }

    public final boolean isSwipeable() {
        int messageType = message.getType2();
        // Types -101 and -100 never swipe, though they still get taps and long clicks.
        return messageType != -101 && messageType != -100;
    }

    public final void scheduleLongPress() {
        longPressRunnable = new LongPressRunnable(this);
        anchor.postDelayed(longPressRunnable, 300L);
    }

    public final void moveView(float dx) {
        float parentWidth = rowView.getContext().getResources().getDisplayMetrics().widthPixels;
        int iconWidth = swipeIcon.getWidth();
        // The icon starts just off the left edge or at the right edge and follows the row: on a
        // 1080 px screen with dx of -200, it sits at 880.
        float margin = swipeLeft ? -iconWidth : parentWidth;
        swipeIcon.setTranslationX(margin + dx);
    }

    public final void vibrate() {
        Vibrator vib = (Vibrator) anchor.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vib != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vib.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vib.vibrate(50);
            }
        }
    }

    @Override
    public boolean onTouch(View touchedView, MotionEvent event) {
        // only the row that started a swipe handles the touches until it ends
        View latestView = MessengerAdapter.lastLongPressedView;
        if (latestView != null && latestView != touchedView) {
            return false;
        }

        // 5% of screen width, which is 54 px on a 1080 px screen.
        float swipeTriggerThreshold = rowView.getContext().getResources().getDisplayMetrics().widthPixels * 0.05F;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                lastX = downX;
                longPressReady = false;
                clickPending = true;
                longClickPerformed = false;
                scheduleLongPress();
                vibrated = false;
                deleteTriggered = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (this.isSwipeable()) {
                    float currentX = event.getRawX();
                    float deltaX = currentX - lastX;
                    lastX = currentX;

                    if (!swiping && Math.abs(currentX - downX) > swipeTriggerThreshold && !longPressReady) {
                        swiping = true;
                        // Claiming the gesture blocks other rows and stops the parent from
                        // intercepting, so the list does not scroll mid-swipe; the pending long
                        // press and tap are dropped.
                        MessengerAdapter.lastLongPressedView = touchedView;
                        touchedView.getParent().requestDisallowInterceptTouchEvent(true);
                        this.cancelLongPress();
                        clickPending = false;
                        swipeIcon.setVisibility(View.VISIBLE);
                        if (currentX > downX) {
                            swipeLeft = true;
                        } else {
                            swipeLeft = false;
                        }
                    }

                    float translationX = 0.0F;
                    if (swiping) {
                        // The offset adds up the delta of each move, and the icon follows the same
                        // offset.
                        translationX = rowView.getTranslationX() + deltaX;
                        rowView.setTranslationX(translationX);
                        if (contentView != null) {
                            contentView.setTranslationX(translationX);
                        }
                        moveView(translationX);
                    }

                    // 30% of screen width, which is 324 px on a 1080 px screen. Crossing it
                    // vibrates once, and dropping back under it on the swipe's side re-arms the
                    // vibration.
                    float swipeThreshold = rowView.getContext().getResources().getDisplayMetrics().widthPixels * 0.3F;

                    if (Math.abs(translationX) >= swipeThreshold) {
                        if (!vibrated) {
                            deleteTriggered = true;
                            vibrate();
                            vibrated = true;
                        }
                    } else {
                        deleteTriggered = false;
                        if ((swipeLeft && translationX > 0.0F) || (!swipeLeft && translationX < 0.0F)) {
                            vibrated = false;
                        }
                    }
                }
                // Fires only when a move event arrives after LongPressRunnable ran, and at most
                // once per gesture.
                if (longPressReady && !longClickPerformed) {
                    longClickPerformed = touchedView.performLongClick();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // The row is reset as on a release, with no reply and no click.
                deleteTriggered = false;
                clickPending = false;
            case MotionEvent.ACTION_UP:
                // Releasing past the 30% mark opens a reply to this message.
                if (deleteTriggered) {
                    MessageActionModeCallback.replyTo(MessengerAdapter.getContext(conversation), message);
                }

                // The row, the content and the gesture state are reset on every release, whether
                // or not a swipe happened.
                rowView.animate().translationX(0.0F).setDuration(200L).start();
                if (contentView != null) {
                    contentView.animate().translationX(0.0F).setDuration(200L).start();
                }

                swiping = false;
                MessengerAdapter.lastLongPressedView = null;
                touchedView.getParent().requestDisallowInterceptTouchEvent(false);
                this.cancelLongPress();
                swipeIcon.setVisibility(View.GONE);

                // The click runs only when no swipe or long click happened. Returns false when
                // no selection action mode is open.
                if (clickPending && !longClickPerformed) {
                    touchedView.performClick();
                    if (MessengerAdapter.getActivity(conversation).getMessageAdapter() == null) {
                        return false;
                    }
                }
                break;

        }

        return true;
    }

}
