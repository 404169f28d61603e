/*
 * A compound control that shows a date picker and a time picker in a ViewSwitcher, toggled by two
 * buttons, and mirrors both pickers into one Calendar. The pickers report changes through
 * onDateChanged and onTimeChanged, and each of these overwrites only its own fields of calendar.
 * getDate and getDateTimeMillis read that calendar. setDate, setTime and setToNow move the
 * pickers, while refreshPickers re-sends the pickers' current values through the stored listeners
 * into calendar.
 */
package com.quadatro.viva.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import com.quadatro.viva.R;

import java.util.Calendar;
import java.util.Date;

public class DateTimePicker extends RelativeLayout implements View.OnClickListener, DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
    public ViewSwitcher switcher;
    public Button timeButton;
    public Button dateButton;
    public AppCompatDatePicker datePicker;
    public AppCompatTimePicker timePicker;
    public Calendar calendar;

    public DateTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
        // The outer layout is attached to this view, so findViewById finds the switcher and
        // buttons. The two picker layouts are inflated detached and added to the switcher later,
        // so their pickers are looked up on those layouts.
        inflater.inflate(R.layout.datetimepicker, this, true);
        LinearLayout dateLayout = (LinearLayout) inflater.inflate(R.layout.datepicker, null);
        LinearLayout timeLayout = (LinearLayout) inflater.inflate(R.layout.timepicker, null);
        calendar = Calendar.getInstance();
        switcher = (ViewSwitcher) findViewById(R.id.DateTimePickerVS);
        // The layouts must declare AppCompatDatePicker and AppCompatTimePicker, or these casts
        // throw ClassCastException.
        datePicker = (AppCompatDatePicker) dateLayout.findViewById(R.id.DatePicker);
        // Seeds the picker with today's date and stores this as the listener that
        // notifyDateChanged later calls.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);
        timePicker = (AppCompatTimePicker) timeLayout.findViewById(R.id.TimePicker);
        timePicker.setOnTimeChangedListener(this);
        timeButton = (Button) findViewById(R.id.SwitchToTime);
        timeButton.setOnClickListener(this);
        dateButton = (Button) findViewById(R.id.SwitchToDate);
        dateButton.setOnClickListener(this);
        // Index 0 is the date page and index 1 the time page; onClick relies on this order when it
        // calls showPrevious and showNext.
        switcher.addView(dateLayout, 0);
        switcher.addView(timeLayout, 1);
    }

    public void refreshPickers() {
        datePicker.notifyDateChanged();
        timePicker.notifyTimeChanged();
    }

    public void setToNow() {
        Calendar now = Calendar.getInstance();
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        setTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    public void setDate(int year, int month, int day) {
        datePicker.updateDate(year, month, day);
    }

    public void setTime(int hour, int minute) {
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    public Date getDate() {
        return calendar.getTime();
    }

    public long getDateTimeMillis() {
        return calendar.getTimeInMillis();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.SwitchToDate:
                // The button for the page already shown is disabled, so a repeated tap cannot move
                // the switcher past the other page.
                view.setEnabled(false);
                timeButton.setEnabled(true);
                switcher.showPrevious();
                timeButton.setTextColor(getResources().getColor(R.color.viva_light_color));
                dateButton.setTextColor(getResources().getColor(R.color.viva_default_color));
                break;
            case R.id.SwitchToTime:
                view.setEnabled(false);
                dateButton.setEnabled(true);
                switcher.showNext();
                timeButton.setTextColor(getResources().getColor(R.color.viva_default_color));
                dateButton.setTextColor(getResources().getColor(R.color.viva_light_color));
                break;
        }
    }

    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Keeps the hour and minute already in calendar. This set overload leaves seconds and
        // milliseconds untouched, so they keep the values from when calendar was created.
        calendar.set(year, monthOfYear, dayOfMonth, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Keeps the year, month and day already in calendar.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
    }

    public void setCurrentHour(Integer currentHour) {
        // Moves only the hour; the minute and calendar are left to the picker's listener.
        timePicker.setCurrentHour(currentHour);
    }

    public void setIs24HourView(boolean is24HourView) {
        timePicker.setIs24HourView(is24HourView);
    }
}
