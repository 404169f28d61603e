/*
 * A time picker that keeps its own copy of the listener set through setOnTimeChangedListener, so
 * notifyTimeChanged can push the current hour and minute to it without the user touching the
 * picker.
 */
package com.quadatro.viva.customcontrols;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TimePicker;

public class AppCompatTimePicker extends TimePicker {

    public OnTimeChangedListener timeChangedListener;

    public AppCompatTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void notifyTimeChanged() {
        if (timeChangedListener != null) {
            // getHour and getMinute exist from API 23; older devices fall back to the deprecated
            // getCurrentHour and getCurrentMinute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timeChangedListener.onTimeChanged(this, getHour(), getMinute());
            } else {
                timeChangedListener.onTimeChanged(this, getCurrentHour(), getCurrentMinute());
            }
        }
    }

    @Override
    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
        super.setOnTimeChangedListener(onTimeChangedListener);
        timeChangedListener = onTimeChangedListener;
    }
}
