/*
 * Container that toggles its playback controls. When the PagedDragDropGrid with id gv_windows
 * calls back through OnHideOrShowListener, show flips the visibility of the menu container, the
 * scale panel and the scale button together. onFinishInflate looks up the child views, so the
 * layout has to come from XML holding all four ids before show can run.
 */
package com.taltalia.eyehd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.listener.OnHideOrShowListener;
import com.taltalia.eyehd.widget.playwindow.PagedDragDropGrid;

public class PlayBackLayout extends RelativeLayout implements OnHideOrShowListener {

    private int mMenuTop;
    private int mPlayLayoutBottom;
    private ViewGroup bottomLayout;
    private ScalePanel scalePanel;
    private Button scaleAdjustBtn;
    private PagedDragDropGrid mPagedDragDropGrid;
    private boolean isShow = true;

    public PlayBackLayout(Context context) {
        super(context);
    }

    public PlayBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void show() {
        // isShow starts true, so the first call hides the three views and the next shows them
        // again; despite its name, show toggles.
        isShow = !isShow;
        int visibility = isShow ? VISIBLE : GONE;
        bottomLayout.setVisibility(visibility);
        scalePanel.setVisibility(visibility);
        scaleAdjustBtn.setVisibility(visibility);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bottomLayout = (ViewGroup) findViewById(R.id.menu_layout_container);
        scalePanel = (ScalePanel) findViewById(R.id.scalePanel);
        scaleAdjustBtn = (Button) findViewById(R.id.scaleAdjustBtn);
        mPagedDragDropGrid = (PagedDragDropGrid) findViewById(R.id.gv_windows);
        // Registers this layout as the grid's listener, tying the grid's callbacks to show;
        // without a gv_windows child, this call throws NullPointerException.
        mPagedDragDropGrid.setHideOrShowListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
