package com.taltalia.eyehd.widget.XRefreshView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taltalia.eyehd.widget.XRefreshView.listener.OnBottomLoadMoreTime;
import com.taltalia.eyehd.widget.XRefreshView.listener.OnTopRefreshTime;

/**
 * Pull-to-refresh container around one scrollable child (declared in XML). A header sits just
 * above the child and a footer just below; pulling moves the whole view by half the finger
 * distance. Releasing with the header fully shown (at the top of the child) starts a refresh and
 * calls onRefresh(); with load-more enabled, releasing with the footer fully shown (at the
 * bottom) calls onLoadMore(). The caller ends them with {@link #stopRefresh()} and
 * {@link #stopLoadMore()}. Top and bottom default to the child being unable to scroll further;
 * {@link #setOnTopRefreshTime} / {@link #setOnBottomLoadMoreTime} replace those checks.
 */
public class XRefreshView extends FrameLayout {

    /** Refresh / load-more callbacks; override the ones needed. */
    public static class SimpleXRefreshListener {
        public void onRefresh() {
        }

        public void onLoadMore() {
        }
    }

    private static final int DRAG_NONE = 0;
    private static final int DRAG_REFRESH = 1;
    private static final int DRAG_LOAD = 2;

    /** True from the start of a load-more until {@link #stopLoadMore()}. */
    public boolean mPullLoading;

    private final XRefreshViewHeader mHeader;
    private final XRefreshViewFooter mFooter;
    private View mContent;
    private SimpleXRefreshListener mListener;
    private OnTopRefreshTime mTopCheck;
    private OnBottomLoadMoreTime mBottomCheck;
    private boolean mPullRefreshing;
    private boolean mPullLoadEnable;
    private long mLastRefreshTime;

    private final int mTouchSlop;
    private float mStartY;
    private int mDragMode = DRAG_NONE;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new XRefreshViewHeader(context);
        mFooter = new XRefreshViewFooter(context);
        mFooter.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildAt(0);
        addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mFooter, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        mHeader.layout(0, -mHeader.getMeasuredHeight(), width, 0);
        mFooter.layout(0, height, width, height + mFooter.getMeasuredHeight());
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        mListener = listener;
    }

    /** With true, a refresh (calling onRefresh) starts once the view is attached to a window. */
    public void setAutoRefresh(boolean autoRefresh) {
        if (autoRefresh) {
            post(new Runnable() {
                @Override
                public void run() {
                    startRefresh();
                }
            });
        }
    }

    /** Shows the refreshing header and calls onRefresh(); does nothing while refreshing. */
    public void startRefresh() {
        startRefresh(true);
    }

    /**
     * Shows the refreshing header; onRefresh() is called only when notify is true. Does nothing
     * while a refresh is running.
     */
    public void startRefresh(boolean notify) {
        if (mPullRefreshing) {
            return;
        }
        mPullRefreshing = true;
        mHeader.setState(XRefreshViewState.STATE_REFRESHING);
        scrollTo(0, -mHeader.getHeaderContentHeight());
        if (notify && mListener != null) {
            mListener.onRefresh();
        }
    }

    /** Ends the refresh: records now as the last refresh time and hides the header. */
    public void stopRefresh() {
        mPullRefreshing = false;
        mLastRefreshTime = System.currentTimeMillis();
        mHeader.setState(XRefreshViewState.STATE_NORMAL);
        mHeader.setRefreshTime(mLastRefreshTime);
        if (!mPullLoading) {
            scrollTo(0, 0);
        }
    }

    /** Enables pulling up at the bottom to load more (off by default). */
    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mFooter.setVisibility(enable ? VISIBLE : GONE);
    }

    /** Ends the load-more and hides the footer. */
    public void stopLoadMore() {
        mPullLoading = false;
        mFooter.setState(XRefreshViewState.STATE_NORMAL);
        if (!mPullRefreshing) {
            scrollTo(0, 0);
        }
    }

    /** Moves the view back to its rest position, hiding header and footer. */
    public void clearOffset() {
        scrollTo(0, 0);
    }

    /** @return time (ms since the epoch) of the last {@link #stopRefresh()}, 0 if none */
    public long getLastRefreshTime() {
        return mLastRefreshTime;
    }

    /** Sets the last refresh time shown in the header, e.g. one kept from an earlier view. */
    public void restoreLastRefreshTime(long lastRefreshTime) {
        mLastRefreshTime = lastRefreshTime;
        mHeader.setRefreshTime(lastRefreshTime);
    }

    public void setOnTopRefreshTime(OnTopRefreshTime topCheck) {
        mTopCheck = topCheck;
    }

    public void setOnBottomLoadMoreTime(OnBottomLoadMoreTime bottomCheck) {
        mBottomCheck = bottomCheck;
    }

    private boolean isTop() {
        return mTopCheck != null ? mTopCheck.isTop() : !mContent.canScrollVertically(-1);
    }

    private boolean isBottom() {
        return mBottomCheck != null ? mBottomCheck.isBottom() : !mContent.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                mDragMode = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPullRefreshing || mPullLoading) {
                    break;
                }
                float dy = ev.getY() - mStartY;
                if (dy > mTouchSlop && isTop()) {
                    mDragMode = DRAG_REFRESH;
                    mHeader.setRefreshTime(mLastRefreshTime);
                } else if (dy < -mTouchSlop && mPullLoadEnable && isBottom()) {
                    mDragMode = DRAG_LOAD;
                }
                if (mDragMode != DRAG_NONE) {
                    mStartY = ev.getY();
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
        if (mDragMode == DRAG_NONE) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            // Half the finger distance, only in the pulling direction.
            int offset = (int) ((ev.getY() - mStartY) / 2);
            if (mDragMode == DRAG_REFRESH) {
                offset = Math.max(0, offset);
                scrollTo(0, -offset);
                mHeader.setState(offset >= mHeader.getHeaderContentHeight()
                        ? XRefreshViewState.STATE_READY : XRefreshViewState.STATE_NORMAL);
            } else {
                offset = Math.max(0, -offset);
                scrollTo(0, offset);
                mFooter.setState(offset >= mFooter.getMeasuredHeight()
                        ? XRefreshViewState.STATE_READY : XRefreshViewState.STATE_NORMAL);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            boolean released = action == MotionEvent.ACTION_UP;
            if (mDragMode == DRAG_REFRESH) {
                if (released && -getScrollY() >= mHeader.getHeaderContentHeight()) {
                    startRefresh(true);
                } else {
                    mHeader.setState(XRefreshViewState.STATE_NORMAL);
                    scrollTo(0, 0);
                }
            } else {
                if (released && getScrollY() >= mFooter.getMeasuredHeight()) {
                    startLoadMore();
                } else {
                    mFooter.setState(XRefreshViewState.STATE_NORMAL);
                    scrollTo(0, 0);
                }
            }
            mDragMode = DRAG_NONE;
        }
        return true;
    }

    private void startLoadMore() {
        mPullLoading = true;
        mFooter.setState(XRefreshViewState.STATE_LOADING);
        scrollTo(0, mFooter.getMeasuredHeight());
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }
}
