package com.taltalia.eyehd.widget.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltalia.eyehd.R;

import java.util.Locale;

/**
 * Vertical picker of an int in [min, max], shown with two digits. The user changes it one step
 * per tap on the increment/decrement buttons, or by dragging (or flinging) vertically: dragging
 * down shows smaller values. With wrapping on (the default) stepping past max goes to min and
 * past min to max.
 * <p>
 * Layout R.layout.number_picker (a {@code <merge>} root) holds R.id.increment (clickable view),
 * R.id.numberpicker_input (TextView) and R.id.decrement (clickable view).
 * <p>
 * {@link #setValue} changes the value silently; user changes notify the listeners.
 */
public class NumberPicker extends LinearLayout {

    /**
     * Scroll callbacks. {@link #onScrollStateChange} is called only when a user step wraps the
     * value around: state 0 when it wrapped forward (max to min, e.g. hour 23 to 0), 1 when it
     * wrapped backward (min to max). {@link #onScrollCompleted} is called once a user change has
     * settled (after a tap, or when the finger leaves after a drag).
     */
    public interface OnScrollListener {
        void onScrollStateChange(NumberPicker view, int scrollState);

        void onScrollCompleted();
    }

    /** Notified on every user step, before any wrap notification. */
    interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    private static final int WRAP_FORWARD = 0;
    private static final int WRAP_BACKWARD = 1;

    private final TextView mInput;
    private int mMinValue;
    private int mMaxValue;
    private int mValue;
    private boolean mWrap = true;
    private OnScrollListener mScrollListener;
    private OnValueChangeListener mValueChangeListener;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mLastY;
    private boolean mDragging;
    private boolean mChangedByDrag;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);
        mInput = (TextView) findViewById(R.id.numberpicker_input);
        findViewById(R.id.increment).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(true);
                notifyScrollCompleted();
            }
        });
        findViewById(R.id.decrement).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(false);
                notifyScrollCompleted();
            }
        });
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        updateInput();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    void setOnValueChangedListener(OnValueChangeListener listener) {
        mValueChangeListener = listener;
    }

    public void setMinValue(int minValue) {
        mMinValue = minValue;
        if (mMaxValue < minValue) {
            mMaxValue = minValue;
        }
        setValue(mValue);
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        if (mMinValue > maxValue) {
            mMinValue = maxValue;
        }
        setValue(mValue);
    }

    public void setWrapSelectorWheel(boolean wrap) {
        mWrap = wrap;
    }

    /** Sets the value, clamped to [min, max], without notifying any listener. */
    public void setValue(int value) {
        mValue = Math.max(mMinValue, Math.min(mMaxValue, value));
        updateInput();
    }

    public int getValue() {
        return mValue;
    }

    /** One user step up or down; returns false when the end of a non-wrapping range stops it. */
    private boolean step(boolean increment) {
        int oldValue = mValue;
        int newValue;
        boolean wrapped = false;
        if (increment) {
            if (mValue < mMaxValue) {
                newValue = mValue + 1;
            } else if (mWrap) {
                newValue = mMinValue;
                wrapped = true;
            } else {
                return false;
            }
        } else {
            if (mValue > mMinValue) {
                newValue = mValue - 1;
            } else if (mWrap) {
                newValue = mMaxValue;
                wrapped = true;
            } else {
                return false;
            }
        }
        if (newValue == oldValue) {
            return false;
        }
        mValue = newValue;
        updateInput();
        if (mValueChangeListener != null) {
            mValueChangeListener.onValueChange(this, oldValue, newValue);
        }
        if (wrapped && mScrollListener != null) {
            mScrollListener.onScrollStateChange(this, increment ? WRAP_FORWARD : WRAP_BACKWARD);
        }
        return true;
    }

    private void notifyScrollCompleted() {
        if (mScrollListener != null) {
            mScrollListener.onScrollCompleted();
        }
    }

    private void updateInput() {
        mInput.setText(String.format(Locale.US, "%02d", mValue));
    }

    /** Pixels of vertical drag per step: a third of the height. */
    private float stepHeight() {
        return Math.max(1, getHeight() / 3f);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                mDragging = false;
                mChangedByDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - mLastY) > mTouchSlop) {
                    mDragging = true;
                    mLastY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                mDragging = false;
                mChangedByDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                if (!mDragging && Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                    mLastY = ev.getY();
                    dy = 0;
                }
                if (mDragging) {
                    int steps = (int) (dy / stepHeight());
                    for (int i = 0; i < Math.abs(steps); i++) {
                        // Finger moving down brings smaller values into view.
                        mChangedByDrag |= step(steps < 0);
                    }
                    mLastY += steps * stepHeight();
                }
                break;
            case MotionEvent.ACTION_UP:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getYVelocity();
                if (mDragging && Math.abs(velocity) > mMinFlingVelocity) {
                    // A fling adds one step per 500 px/s, in the direction of the drag.
                    int steps = (int) (velocity / 500);
                    for (int i = 0; i < Math.abs(steps); i++) {
                        mChangedByDrag |= step(steps < 0);
                    }
                }
                finishTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                finishTouch();
                break;
            default:
                break;
        }
        return true;
    }

    private void finishTouch() {
        if (mChangedByDrag) {
            notifyScrollCompleted();
        }
        mDragging = false;
        mChangedByDrag = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
