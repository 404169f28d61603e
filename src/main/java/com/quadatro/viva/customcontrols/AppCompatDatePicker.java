/*
 * A date picker that keeps its own reference to the listener passed to init, so callers can
 * re-fire that listener with the picker's current date on demand through notifyDateChanged.
 */
package com.quadatro.viva.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

public class AppCompatDatePicker extends DatePicker {

    public OnDateChangedListener dateChangedListener;

    public AppCompatDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing until init has stored a listener.
     */
    public void notifyDateChanged() {
        if (dateChangedListener != null) {
            dateChangedListener.onDateChanged(this, getYear(), getMonth(), getDayOfMonth());
        }
    }

    @Override
    public void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener onDateChangedListener) {
        super.init(year, monthOfYear, dayOfMonth, onDateChangedListener);
        dateChangedListener = onDateChangedListener;
    }
}
