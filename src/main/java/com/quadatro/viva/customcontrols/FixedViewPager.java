/*
 * A ViewPager whose swipe paging can be switched off with setSwipeable. When it is off, the pager
 * neither intercepts nor consumes touch events.
 */
package com.quadatro.viva.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class FixedViewPager extends ViewPager {
    public boolean swipeable = true;

    public FixedViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // An IllegalArgumentException from the pager's touch handling is printed, and the event is
        // reported as not handled.
        try {
            if (swipeable)
                return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (swipeable)
                return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return false;
    }

    public void setSwipeable(boolean value) {
        swipeable = value;
    }
}
