/*
 * Value-change listener for the schedule picker that writes the newly selected index back to the
 * picker. The pick button later reads that value.
 */
package com.quadatro.viva.activities.messenger;

import android.widget.NumberPicker;

public class PickerValueChangeListener implements NumberPicker.OnValueChangeListener {

    public final TemporaryChatClickListener listener;

    public PickerValueChangeListener(TemporaryChatClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        picker.setValue(newVal);
    }
}
