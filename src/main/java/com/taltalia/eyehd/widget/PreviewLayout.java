/*
 * Holds a preview screen whose overlays the window grid can toggle. After inflation it finds the
 * indicator bar, speed text, vertical menu and bottom menu container, hides the vertical menu, and
 * registers itself as the grid's hide/show listener. Each show() call from the grid flips all four
 * overlays between visible and gone. In landscape, touches are also fed to a gesture detector when
 * one is set, and in portrait onLayout moves the speed text to the middle of the gap between the
 * play area and the menu.
 */
package com.taltalia.eyehd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.listener.OnHideOrShowListener;
import com.taltalia.eyehd.utils.Utils;
import com.taltalia.eyehd.widget.playwindow.PagedDragDropGrid;

public class PreviewLayout extends RelativeLayout implements OnHideOrShowListener {

    private RelativeLayout mRlIndicator;
    private TextView mSpeed;
    private ViewGroup mVerticalMenu;
    private View bottomMenuLayout;


    private int mPlayLayoutBottom;
    private int mMenuTop;

    private GestureDetector gestureScanner;
    private boolean isShow = true;
    private PagedDragDropGrid mPagedDragDropGrid;

    public PreviewLayout(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
    }

    public PreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Gesture detection runs only in landscape and only observes the event; every event still
        // goes through normal dispatch.
        if (!Utils.isPortait(getContext()) && gestureScanner != null) {
            gestureScanner.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void show() {
        // isShow starts true, so the first call hides everything. The vertical menu is already
        // gone after inflation, so it becomes visible only on the second call, together with the
        // rest.
        isShow = !isShow;
        int visibility = isShow ? VISIBLE : GONE;
        mRlIndicator.setVisibility(visibility);
        mSpeed.setVisibility(visibility);
        mVerticalMenu.setVisibility(visibility);
        bottomMenuLayout.setVisibility(visibility);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRlIndicator = (RelativeLayout) findViewById(R.id.rel_indicator);
        mSpeed = (TextView) findViewById(R.id.tv_speed);
        mVerticalMenu = (ViewGroup) findViewById(R.id.menu_vertical);
        mVerticalMenu.setVisibility(GONE);
        bottomMenuLayout = findViewById(R.id.menu_layout_container);
        mPagedDragDropGrid = (PagedDragDropGrid) findViewById(R.id.gv_windows);
        mPagedDragDropGrid.setHideOrShowListener(PreviewLayout.this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (Utils.isPortait(getContext())) {
            // Depends on child order in the layout: child 1 is a ViewGroup whose first child's
            // bottom marks the end of the play area, and child 4 is the menu.
            mPlayLayoutBottom = ((ViewGroup) getChildAt(1)).getChildAt(0).getBottom();
            View menu = getChildAt(4);
            mMenuTop = menu.getTop();
            // Centers the speed text in the gap. For example, play bottom 400, menu top 700 and
            // text height 40 give (700-400-40)/2+400 = 530, and the status bar height is then
            // added; left and right stay as measured.
            int top = (mMenuTop - mPlayLayoutBottom - mSpeed.getMeasuredHeight()) / 2 + mPlayLayoutBottom + Utils.getStatusBarHeight(getContext());
            int bottom = top + mSpeed.getMeasuredHeight();
            int left = mSpeed.getLeft();
            int right = mSpeed.getRight();
            mSpeed.layout(left, top, right, bottom);
        }
    }

}
