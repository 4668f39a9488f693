package com.taltalia.eyehd.widget.simplemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taltalia.eyehd.R;

/**
 * Sliding menu: a menu view lying under a content view. Showing the menu slides the content to
 * the right until only R.dimen.slidingmenu_offset of it stays visible; a tap on that visible
 * strip, or {@link #showContent()}, slides it back. The {@link OnClosedListener} is told when the
 * content has slid back.
 */
public class XMenu extends FrameLayout {

    /** Called when the content is fully shown again after the menu was open. */
    public interface OnClosedListener {
        void onClosed();
    }

    private static final long SLIDE_DURATION = 250;

    private final int mContentOffset;
    private View mMenu;
    private View mContent;
    private boolean mMenuShowing;
    private OnClosedListener mOnClosedListener;

    public XMenu(Context context) {
        this(context, null);
    }

    public XMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContentOffset = getResources().getDimensionPixelSize(R.dimen.slidingmenu_offset);
    }

    /** Sets the view under the content; it is as wide as this view minus the visible strip. */
    public void setMenu(View menu) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = menu;
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.rightMargin = mContentOffset;
        addView(menu, 0, lp);
        menu.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
    }

    /** Sets the view shown above the menu, filling this view. */
    public void setContent(View content) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.setTranslationX(mMenuShowing ? menuWidth() : 0);
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mOnClosedListener = listener;
    }

    /** Shows the menu when the content is shown, the content otherwise. */
    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        if (mMenuShowing) {
            return;
        }
        mMenuShowing = true;
        mMenu.setVisibility(VISIBLE);
        mContent.animate().translationX(menuWidth()).setDuration(SLIDE_DURATION);
    }

    /** Slides the content back when the menu is showing; nothing happens otherwise. */
    public void showContent() {
        if (!mMenuShowing) {
            return;
        }
        mMenuShowing = false;
        mContent.animate().translationX(0).setDuration(SLIDE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                mMenu.setVisibility(INVISIBLE);
                if (mOnClosedListener != null) {
                    mOnClosedListener.onClosed();
                }
            }
        });
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - mContentOffset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the menu shows, touches on the content strip close it instead of reaching it.
        return mMenuShowing && ev.getX() >= mContent.getTranslationX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMenuShowing && ev.getActionMasked() == MotionEvent.ACTION_UP
                && ev.getX() >= mContent.getTranslationX()) {
            showContent();
        }
        return mMenuShowing;
    }
}
