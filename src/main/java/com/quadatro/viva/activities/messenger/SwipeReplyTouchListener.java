/*
 * Lets a chat row be swiped sideways to reply. Past 5% of the screen width the bubble follows the
 * finger and a reply icon slides in. Releasing after the drag reaches 30% of the width starts a
 * reply to the message. A press also schedules a 300 ms long-press runnable, and a plain tap
 * becomes a click. The static ChatMessageAdapter2.pressedView, shared by all rows, makes other
 * rows ignore touches while one row is being dragged. The gesture fields are reset on each
 * ACTION_DOWN.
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

public class SwipeReplyTouchListener implements View.OnTouchListener {
    /**
     * Example: on a 1080 px wide screen, a drag starts after 54 px of travel.
     */
    private static final float SWIPE_THRESHOLD_FRACTION = 0.05f;
    /**
     * Example: on a 1080 px wide screen, the vibration and the reply trigger at 324 px.
     */
    private static final float VIBRATION_THRESHOLD_FRACTION = 0.3f;

    public final ChatMessageAdapter2 adapter;
    public final ViewGroup contentView;
    public final ImageView replyIcon;
    public final ViewGroup extraContent;
    public final ChatMessage message;
    public final View rowView;

    public boolean dragging = false;
    public float startX;
    public float lastX;
    public boolean longPressFired = false;
    public boolean clickPending = false;
    public boolean longClickPerformed = false;
    public boolean swipingLeft = false;
    public boolean vibrated = false;
    /**
     * Posted on rowView and removed by cancelLongPress when a drag starts or the touch ends.
     */
    public Runnable pendingLongPress;

    public SwipeReplyTouchListener(ChatMessageAdapter2 adapter, ViewGroup contentView, ImageView replyIcon, ViewGroup extraContent, ChatMessage message, View rowView) {
        this.adapter = adapter;
        this.contentView = contentView;
        this.replyIcon = replyIcon;
        this.extraContent = extraContent;
        this.message = message;
        this.rowView = rowView;
    }

    public final void cancelLongPress() {
        if (pendingLongPress != null) {
            rowView.removeCallbacks(pendingLongPress);
        }
    }

    public final void scheduleLongPress() {
        pendingLongPress = new SwipeReplyLongPressRunnable(this);
        rowView.postDelayed(pendingLongPress, 300L);
    }

    public final void translateContent(float translation) {
        int screenWidth = contentView.getContext().getResources().getDisplayMetrics().widthPixels;
        int iconSize = replyIcon.getWidth();
        float start;
        // When swipingLeft is true the icon starts one icon width left of zero, otherwise at
        // screenWidth. Example: width 1080, swipingLeft false and translation -100 place it at
        // 980.
        start = swipingLeft ? -iconSize : screenWidth;
        replyIcon.setTranslationX(start + translation);
    }

    public final void vibrate() {
        var v = (Vibrator) rowView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(50);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View pressedView = ChatMessageAdapter2.pressedView;
        // Another row owns the current gesture; returning false means this view gets no further
        // events of that gesture.
        if (pressedView != null && pressedView != v) {
            return false;
        }
        var metrics = contentView.getContext().getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        float swipeThreshold = screenWidth * SWIPE_THRESHOLD_FRACTION;
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_MOVE) {
                float currentX = event.getRawX();
                float deltaX = currentX - lastX;
                lastX = currentX;
                // A drag starts once the total travel from startX passes the threshold and no long
                // press has fired; once started, it lasts until up or cancel.
                if (!dragging && Math.abs(currentX - startX) > swipeThreshold) {
                    if (!longPressFired) {
                        dragging = true;
                        ChatMessageAdapter2.pressedView = v;
                        // Stops the list from taking the gesture over for scrolling while the row
                        // is dragged.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        cancelLongPress();
                        clickPending = false;
                        replyIcon.setVisibility(View.VISIBLE);
                        swipingLeft = currentX > startX;
                    }
                }
                float translation = 0f;
                if (dragging) {
                    // Only the delta of each move is added, so the travel before the drag began is
                    // not applied to the content.
                    translation = contentView.getTranslationX() + deltaX;
                    contentView.setTranslationX(translation);
                    if (extraContent != null) {
                        extraContent.setTranslationX(translation);
                    }
                    translateContent(translation);
                }
                var metrics2 = contentView.getContext().getResources().getDisplayMetrics();
                float vibrationThreshold = metrics2.widthPixels * VIBRATION_THRESHOLD_FRACTION;
                // translation stays 0 unless dragging, so a row that is not dragged never
                // vibrates.
                float absTranslation = Math.abs(translation);
                if (absTranslation >= vibrationThreshold) {
                    // vibrated limits the vibration to once per crossing rather than once per
                    // move event.
                    if (!vibrated) {
                        vibrated = true;
                        vibrate();
                    }
                } else {
                    // Below the threshold it re-arms, so crossing it again vibrates and sets
                    // vibrated again.
                    vibrated = false;
                }
                // performLongClick is called on each move after the long press fires, until one
                // call returns true.
                if (longPressFired && !longClickPerformed) {
                    longClickPerformed = v.performLongClick();
                }
            }
        } else {
            startX = event.getRawX();
            lastX = startX;
            longPressFired = false;
            clickPending = true;
            longClickPerformed = false;
            scheduleLongPress();
            vibrated = false;
        }
        boolean indeterminate = true;
        switch (action) {
            default:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A reply starts only on ACTION_UP, not on cancel, and only if the last move was
                // at or past 30%; dragging back below that clears vibrated.
                if (vibrated && action == MotionEvent.ACTION_UP) {
                    MessageActionModeCallback.replyTo(ChatMessageAdapter2.getContext(adapter), message);
                }
                contentView.animate().translationX(0f).setDuration(200).start();
                if (extraContent != null) {
                    extraContent.animate().translationX(0f).setDuration(200).start();
                }
                dragging = false;
                ChatMessageAdapter2.pressedView = null;
                v.getParent().requestDisallowInterceptTouchEvent(false);
                cancelLongPress();
                replyIcon.setVisibility(View.GONE);
                // A tap is an up with no drag, since a drag clears clickPending, and with no long
                // click; its return value depends on whether the activity's replyCallback is set.
                if (action == MotionEvent.ACTION_UP && clickPending && !longClickPerformed) {
                    v.performClick();
                    return ChatMessageAdapter2.getActivity(adapter).replyCallback != null;
                }
        }
        return indeterminate;
    }
}
