package com.taltalia.eyehd.widget.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.taltalia.eyehd.R;

import java.util.Calendar;

/**
 * Hour (0-23) and minute (0-59) pickers in a row (R.layout.time_picker: NumberPickers
 * R.id.time_hours, R.id.time_minutes). Both wrap around; the hour picker's wrap is reported
 * through OnScrollListener.onScrollStateChange (0 = 23 to 0, 1 = 0 to 23).
 */
public class TimePicker extends LinearLayout {

    private final NumberPicker mHourPicker;
    private final NumberPicker mMinutePicker;
    private NumberPicker.OnScrollListener mScrollListener;

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.time_picker, this, true);
        mHourPicker = (NumberPicker) findViewById(R.id.time_hours);
        mMinutePicker = (NumberPicker) findViewById(R.id.time_minutes);
        mHourPicker.setMinValue(0);
        mHourPicker.setMaxValue(23);
        mMinutePicker.setMinValue(0);
        mMinutePicker.setMaxValue(59);
        setCalendar(Calendar.getInstance());
    }

    /** Sets the listener on both pickers. */
    public void setOnScrollListener(NumberPicker.OnScrollListener listener) {
        mScrollListener = listener;
        mHourPicker.setOnScrollListener(listener);
        mMinutePicker.setOnScrollListener(listener);
    }

    /**
     * Shows the hour and minute of the calendar, then reports the change as settled: the
     * listener gets one onScrollCompleted().
     */
    public void setCalendar(Calendar calendar) {
        mHourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        mMinutePicker.setValue(calendar.get(Calendar.MINUTE));
        if (mScrollListener != null) {
            mScrollListener.onScrollCompleted();
        }
    }

    public int getHourOfDay() {
        return mHourPicker.getValue();
    }

    public int getMinute() {
        return mMinutePicker.getValue();
    }
}
