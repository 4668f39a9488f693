package com.taltalia.eyehd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.taltalia.eyehd.listener.OnMenuScrollListener;

/**
 * Horizontal scroll bar of menu icons (child 0 is the ViewGroup holding them). The listener gets
 * onScroll(scrollX) on every scroll change and onScrollCompeleted() once the position has stayed
 * still for {@link #SETTLE_DELAY} ms.
 */
public class MenuScrollPanel extends HorizontalScrollView {

    private static final long SETTLE_DELAY = 100;

    private OnMenuScrollListener mListener;

    private final Runnable mCompletedCheck = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onScrollCompeleted();
            }
        }
    };

    public MenuScrollPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(OnMenuScrollListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onScroll(l);
            removeCallbacks(mCompletedCheck);
            postDelayed(mCompletedCheck, SETTLE_DELAY);
        }
    }
}
