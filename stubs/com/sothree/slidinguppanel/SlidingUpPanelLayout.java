/*
 * Stand-in for com.sothree.slidinguppanel:library's SlidingUpPanelLayout. The served 3.4.0 AAR is
 * built on the old android.support.v4 library, which the registry doesn't serve, so its layout
 * can't inflate here. This small replacement keeps the members the app calls: the first child is
 * the main content, the second the panel that slides up from the bottom (collapsed to a peek
 * height, anchored at half, expanded), moved by setPanelState or by dragging it.
 */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingUpPanelLayout extends FrameLayout {

    public enum PanelState {EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING}

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private static final float ANCHOR_POINT = 0.5f;

    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private final int peekHeight;
    private PanelState state = PanelState.COLLAPSED;
    private float slideOffset;
    private float downY;
    private float downOffset;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        peekHeight = (int) (68 * context.getResources().getDisplayMetrics().density);
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public void removePanelSlideListener(PanelSlideListener listener) {
        listeners.remove(listener);
    }

    public PanelState getPanelState() {
        return state;
    }

    public void setPanelState(PanelState newState) {
        if (newState == null || newState == PanelState.DRAGGING) {
            return;
        }
        slideTo(offsetOf(newState));
        changeState(newState);
    }

    private float offsetOf(PanelState s) {
        switch (s) {
            case EXPANDED:
                return 1f;
            case ANCHORED:
                return ANCHOR_POINT;
            case HIDDEN:
                return -1f;
            default:
                return 0f;
        }
    }

    private View panel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private void changeState(PanelState newState) {
        if (newState == state) {
            return;
        }
        PanelState previous = state;
        state = newState;
        for (PanelSlideListener listener : new ArrayList<>(listeners)) {
            listener.onPanelStateChanged(panel(), previous, newState);
        }
    }

    private void slideTo(float offset) {
        slideOffset = offset;
        placePanel();
        for (PanelSlideListener listener : new ArrayList<>(listeners)) {
            listener.onPanelSlide(panel(), offset);
        }
    }

    /** Collapsed shows the peek height; the offset runs from 0 (collapsed) to 1 (expanded). */
    private void placePanel() {
        View panel = panel();
        if (panel == null || getHeight() == 0) {
            return;
        }
        int range = getHeight() - peekHeight;
        float top = slideOffset < 0 ? getHeight() : range - slideOffset * range;
        panel.setTranslationY(top);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placePanel();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View panel = panel();
        if (panel != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getY() >= panel.getTranslationY()) {
            downY = ev.getY();
            downOffset = slideOffset;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && panel != null && Math.abs(ev.getY() - downY) > peekHeight / 4f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int range = Math.max(1, getHeight() - peekHeight);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                changeState(PanelState.DRAGGING);
                slideTo(Math.max(0f, Math.min(1f, downOffset + (downY - ev.getY()) / range)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                PanelState nearest = slideOffset > (1 + ANCHOR_POINT) / 2 ? PanelState.EXPANDED
                        : slideOffset > ANCHOR_POINT / 2 ? PanelState.ANCHORED : PanelState.COLLAPSED;
                setPanelState(nearest);
                return true;
            default:
                return true;
        }
    }
}
