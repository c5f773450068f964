/*
 * Stand-in for SingleDateAndTimePicker (not served by any registry here): a view choosing a date
 * and a time, handed on to the framework's DatePicker and TimePicker in spinner mode. It starts at
 * the current time.
 */
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SingleDateAndTimePicker extends LinearLayout {

    private final DatePicker mDatePicker;
    private final TimePicker mTimePicker;
    private Date mMaxDate;

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Without the theme's picker styles the framework pickers use spinners, not the calendar
        // and the clock.
        mDatePicker = new DatePicker(context, null, 0, 0);
        mDatePicker.setCalendarViewShown(false);
        mTimePicker = new TimePicker(context, null, 0, 0);
        mTimePicker.setIs24HourView(true);
        Calendar now = Calendar.getInstance();
        mDatePicker.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        mTimePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(now.get(Calendar.MINUTE));
        addView(mDatePicker);
        addView(mTimePicker);
    }

    public void setMaxDate(Date maxDate) {
        mMaxDate = maxDate;
        mDatePicker.setMaxDate(maxDate.getTime());
    }

    /**
     * The chosen date and time, down to the minute; no later than the max date.
     */
    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
                mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute(), 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date date = calendar.getTime();
        return mMaxDate != null && date.after(mMaxDate) ? mMaxDate : date;
    }
}
