// Stand-in for Android-ObservableScrollView's ObservableScrollView (com.github.ksoichiro), not
// served here: a ScrollView that reports its scroll position and the touches on it.
package com.github.ksoichiro.android.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    private ObservableScrollViewCallbacks callbacks;
    private int prevScrollY;
    private int downScrollY;
    private boolean firstScroll;
    private boolean dragging;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        callbacks = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callbacks != null) {
            callbacks.onScrollChanged(t, firstScroll, dragging);
            firstScroll = false;
        }
        prevScrollY = t;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (callbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    firstScroll = true;
                    dragging = true;
                    downScrollY = prevScrollY;
                    callbacks.onDownMotionEvent();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    ScrollState state = prevScrollY > downScrollY ? ScrollState.UP
                            : prevScrollY < downScrollY ? ScrollState.DOWN : ScrollState.STOP;
                    callbacks.onUpOrCancelMotionEvent(state);
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
