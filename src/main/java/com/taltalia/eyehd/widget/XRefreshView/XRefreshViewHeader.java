/*
 * Renders a pull-to-refresh header whose arrow, progress view and hint text follow a refresh
 * state, with a line telling how long ago the last refresh was. The constructor inflates the
 * layout into the header and then calls setState(STATE_NORMAL) and setRefreshTime(0), so the hint
 * and the time line are set from the start. After that the caller drives the header through
 * setState and setRefreshTime. getHeaderContentHeight measures the content child on its own with
 * unspecified specs.
 */
package com.taltalia.eyehd.widget.XRefreshView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltalia.eyehd.R;

/**
 * Pull-to-refresh header (R.layout.xrefreshview_header): an arrow that turns when releasing would
 * refresh, a progress view while refreshing, a hint text and the time of the last refresh.
 */
public class XRefreshViewHeader extends LinearLayout implements XRefreshHeaderViewBase {

    /**
     * Durations in milliseconds, the unit of System.currentTimeMillis() in setRefreshTime.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private final View mContent;
    private final View mArrow;
    private final View mProgress;
    private final TextView mHint;
    private final TextView mTime;

    public XRefreshViewHeader(Context context) {
        this(context, null);
    }

    public XRefreshViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.xrefreshview_header, this, true);
        mContent = findViewById(R.id.xrefreshview_header_content);
        mArrow = findViewById(R.id.xrefreshview_header_arrow);
        mProgress = findViewById(R.id.xrefreshview_header_progressbar);
        mHint = (TextView) findViewById(R.id.xrefreshview_header_hint_textview);
        mTime = (TextView) findViewById(R.id.xrefreshview_header_time);
        setState(XRefreshViewState.STATE_NORMAL);
        setRefreshTime(0);
    }

    @Override
    public void setState(XRefreshViewState state) {
        switch (state) {
            case STATE_READY:
                mArrow.setVisibility(VISIBLE);
                // Rotation stays on the view, so both arrow-showing branches set it explicitly:
                // 180 here, 0 in the normal state.
                mArrow.setRotation(180);
                mProgress.setVisibility(GONE);
                mHint.setText(R.string.xrefreshview_header_hint_ready);
                break;
            case STATE_REFRESHING:
                // The arrow is hidden, not rotated; the next READY or normal state shows it again
                // with its own rotation.
                mArrow.setVisibility(GONE);
                mProgress.setVisibility(VISIBLE);
                mHint.setText(R.string.xrefreshview_header_hint_loading);
                break;
            default:
                mArrow.setVisibility(VISIBLE);
                mArrow.setRotation(0);
                mProgress.setVisibility(GONE);
                mHint.setText(R.string.xrefreshview_header_hint_normal);
                break;
        }
    }

    /**
     * Shows how long ago refreshTime (ms since the epoch) was: never (0), just now, or a number
     * of minutes, hours or days (those three strings take the number as %d).
     */
    @Override
    public void setRefreshTime(long refreshTime) {
        // Negative times are also treated as never refreshed.
        if (refreshTime <= 0) {
            mTime.setText(R.string.xrefreshview_never_refresh);
            return;
        }
        // A refreshTime in the future gives a negative ago, which falls into the just-now branch.
        long ago = System.currentTimeMillis() - refreshTime;
        if (ago < MINUTE) {
            mTime.setText(R.string.xrefreshview_refresh_justnow);
        } else if (ago < HOUR) {
            // Integer division truncates: ago = 150000 ms shows 2 minutes, and 59 min 59 s shows
            // 59.
            mTime.setText(getResources().getString(R.string.xrefreshview_refresh_minutes_ago, (int) (ago / MINUTE)));
        } else if (ago < DAY) {
            mTime.setText(getResources().getString(R.string.xrefreshview_refresh_hours_ago, (int) (ago / HOUR)));
        } else {
            // Days are not capped: 3 days and 5 hours shows 3.
            mTime.setText(getResources().getString(R.string.xrefreshview_refresh_days_ago, (int) (ago / DAY)));
        }
    }

    /** Natural height of the header content, whatever height the header currently has. */
    @Override
    public int getHeaderContentHeight() {
        // UNSPECIFIED in both directions lets the content report the height it wants, not one
        // limited by the header's current size.
        mContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return mContent.getMeasuredHeight();
    }
}
