package com.taltalia.eyehd.widget.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.taltalia.eyehd.R;

import java.util.Calendar;

/**
 * Year / month / day pickers in a row (R.layout.date_picker: NumberPickers R.id.date_year,
 * R.id.date_month, R.id.date_day). The month picker shows 1-12. Changing year or month limits
 * the day to the length of that month. Month and day wrap around without carrying; the year does
 * not wrap.
 */
public class DatePicker extends LinearLayout {

    private static final int MIN_YEAR = 1970;
    private static final int MAX_YEAR = 2100;

    private final NumberPicker mYearPicker;
    private final NumberPicker mMonthPicker;
    private final NumberPicker mDayPicker;
    private NumberPicker.OnScrollListener mScrollListener;

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.date_picker, this, true);
        mYearPicker = (NumberPicker) findViewById(R.id.date_year);
        mMonthPicker = (NumberPicker) findViewById(R.id.date_month);
        mDayPicker = (NumberPicker) findViewById(R.id.date_day);
        mYearPicker.setMinValue(MIN_YEAR);
        mYearPicker.setMaxValue(MAX_YEAR);
        mYearPicker.setWrapSelectorWheel(false);
        mMonthPicker.setMinValue(1);
        mMonthPicker.setMaxValue(12);
        mDayPicker.setMinValue(1);
        NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayMax();
            }
        };
        mYearPicker.setOnValueChangedListener(monthLength);
        mMonthPicker.setOnValueChangedListener(monthLength);
        setCalendar(Calendar.getInstance());
    }

    /** Sets the listener on the three pickers. */
    public void setOnScrollListener(NumberPicker.OnScrollListener listener) {
        mScrollListener = listener;
        mYearPicker.setOnScrollListener(listener);
        mMonthPicker.setOnScrollListener(listener);
        mDayPicker.setOnScrollListener(listener);
    }

    /**
     * Shows the (normalised) date of the calendar, then reports the change as settled: the
     * listener gets one onScrollCompleted().
     */
    public void setCalendar(Calendar calendar) {
        mYearPicker.setValue(calendar.get(Calendar.YEAR));
        mMonthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        updateDayMax();
        mDayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        if (mScrollListener != null) {
            mScrollListener.onScrollCompleted();
        }
    }

    public int getYear() {
        return mYearPicker.getValue();
    }

    /** @return the month as Calendar.MONTH counts it, 0-11 */
    public int getMonth() {
        return mMonthPicker.getValue() - 1;
    }

    public int getDay() {
        return mDayPicker.getValue();
    }

    private void updateDayMax() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(getYear(), getMonth(), 1);
        mDayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }
}
