/*
 * A horizontal scroll view that holds one DragDropGrid and pages through it by scrolling whole
 * page widths. notifyDataSetChanged replaces the grid, so the adapter, item click listener,
 * gesture detector listener and gesture scanner are kept here and handed to each new grid.
 * activePage records the current page: scrollToPage updates it and notifies the page listener, and
 * restoreCurrentPage defers its scroll until the next onLayout. A landscape tap detector sees
 * events in dispatchTouchEvent and an external scanner sees them during interception, while the
 * view's own dragging stays blocked unless setScrollAble(true) is called.
 */
package com.taltalia.eyehd.widget.playwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.fragment.BottomMenuPanel;
import com.taltalia.eyehd.fragment.PlayBackBottomMenuPanel;
import com.taltalia.eyehd.listener.OnHideOrShowListener;
import com.taltalia.eyehd.utils.Utils;

public class PagedDragDropGrid extends HorizontalScrollView implements PagedContainer {

	/**
	 * Background resource id that initGrid applies to each new grid. It stays 0 in constructors
	 * without attributes and is -1 when the attribute is absent.
	 */
	private int xmlRes;
    /**
     * Page last passed to scrollToPage or restoreCurrentPage. scrollToPage compares against it to
     * decide whether onPageChanged fires.
     */
    private int activePage = 0;
    /**
     * Set by restoreCurrentPage and cleared by the next onLayout that runs while no item is
     * long-clicked; that layout scrolls to activePage once.
     */
    private boolean activePageRestored = false;

    private PagedDragDropGridAdapter adapter;
    private OnPageChangedListener pageChangedListener;
    /**
     * The only child. notifyDataSetChanged replaces it with a new instance, so an earlier
     * reference to it no longer refers to the displayed grid.
     */
    public DragDropGrid grid;
    private OnItemClickListener itemClickListener;
    private GestureDetector mGestureDetector;
    private OnHideOrShowListener mHideOrShowListener;
    
    private GestureDetector gestureScanner;
    // 是否关闭滚动
    private boolean mIsScrollable;
    
    /**
     * 是否长按GridItem
     */
    public boolean isChildOnLongClicked=false;
    
    /**
     * ScrollRightOrLeft compares the signed velocity against this value. For example, -800 is
     * below -500 and scrolls right, while any speed from -500 to 500 changes nothing.
     */
    private static final int FLING_VELOCITY = 500; //每秒移动500px时则滚屏  
    
    /**
     * Kept so that each rebuilt grid receives the same listener.
     */
    private DragDropGrid.OnGestureDetectorListener GestureDetectorListener;

    /**
     * Reads android:background as a resource id and defaults to -1. It must run before initGrid,
     * which applies xmlRes.
     */
    private void setBackground(AttributeSet attrs){
    	xmlRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", -1);
    }

    public PagedDragDropGrid(Context context) {
        super(context);
        
        initPagedScroll();
        initGrid();
        initListener();
    }

    /**
     * Every constructor runs the steps in the same order. The attribute read comes first because
     * initGrid uses xmlRes.
     */
    public PagedDragDropGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackground(attrs);
        initPagedScroll();
        initGrid();
        initListener();
    }

    public PagedDragDropGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(attrs);
        initPagedScroll();
        initGrid();
        initListener();
    }

    /**
     * The adapter is only stored here. The grid receives it later through setAdapter or
     * notifyDataSetChanged.
     */
    public PagedDragDropGrid(Context context, PagedDragDropGridAdapter adapter) {
        super(context);
        this.adapter = adapter;
        initPagedScroll();
        initGrid();
        initListener();
    }

    public PagedDragDropGrid(Context context, AttributeSet attrs, PagedDragDropGridAdapter adapter) {
        super(context, attrs);
        setBackground(attrs);
        this.adapter = adapter;
        initPagedScroll();
        initGrid();
        initListener();
    }

    public PagedDragDropGrid(Context context, AttributeSet attrs, int defStyle, PagedDragDropGridAdapter adapter) {
        super(context, attrs, defStyle);
        setBackground(attrs);
        this.adapter = adapter;
        initPagedScroll();
        initGrid();
        initListener();
    }

	/**
	 * A confirmed single tap in full screen calls show, so setHideOrShowListener must be called
	 * before such a tap.
	 */
	private void initListener() {
		mGestureDetector = new GestureDetector(getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (Constants.isFullScreen) {
							mHideOrShowListener.show();
						}
						return super.onSingleTapConfirmed(e);
					}
				});
	}

	public void setHideOrShowListener(OnHideOrShowListener hideOrShowListener) {
		this.mHideOrShowListener = hideOrShowListener;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees events only outside portrait. Every event still goes to the normal
        // dispatch afterwards.
        if(!Utils.isPortait(getContext())){
        	if(mGestureDetector!=null)
        	mGestureDetector.onTouchEvent(ev);
        }
	   return super.dispatchTouchEvent(ev);
	}

    /**
     * HorizontalScrollView accepts only one child, so notifyDataSetChanged calls removeAllViews
     * before this adds a new grid.
     */
    private void initGrid() {
		grid = new DragDropGrid(getContext());
        grid.setBackgroundResource(xmlRes);
        addView(grid);
    }
    
    /**
     * 通过position获得GridItem
     * 
     * @param pos
     * @return
     */
    public View getChildAtPos(int pos){
    	return grid.getChildAt(pos);
    }
    
    public View getChildAtPosAfterRemoveThis(int pos){
    	View v = getChildAtPos(pos);
    	grid.removeView(v);
    	return v;
    }

    public void removeChildView(View v){
    	grid.removeView(v);
    }
    
    public int getPositionByPageAndIndex(int page,int index){
    	return grid.positionOfItem(page, index);
    }
    
    public int pointToPosition(int x,int y){
    	return grid.getTargetAtCoor(x, y);
    }
    
    /**
     * 返回当前dragDropGrid的坐标
     * 
     * @return
     */
    public int[] getWindowLocation(){
    	int[] location = {0,0};
    	if(grid!=null){
    		grid.getLocationInWindow(location);
    	}
    	return location;
    }

    public void initPagedScroll(){
      this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    public void setOnPageChangedListener(OnPageChangedListener listener){
        this.pageChangedListener = listener;
    }
    
    public void setOnItemClickListener(OnItemClickListener l){
    	itemClickListener = l;
    	grid.setOnItemClickListener(l);
    }

    public void setGestrureScanner(GestureDetector gestureScanner){
    	this.gestureScanner = gestureScanner;
        grid.setGestrureScanner(gestureScanner);
    }
    
    public boolean onLongClick(View v){
    	return grid.onLongClick(v);
    }
    
    

    public void setIsPopDeleteView(boolean ispopDeleteView){
    	 grid.setIsPopDeleteView(ispopDeleteView);
    }
    
    public void setOnGestureDetectorListener(final DragDropGrid.OnGestureDetectorListener GestureDetectorListener){
    	this.GestureDetectorListener = GestureDetectorListener;
    	grid.setOnGestureDetectorListener(GestureDetectorListener);
    }
    
    /**
     * 设置是否支持整体页面滚动
     * @param isScrollable
     */
    public void setScrollAble(boolean isScrollable) {
		mIsScrollable = isScrollable;
	}
    
    /**
     * setContainer(this) lets the grid call back into the PagedContainer paging methods.
     */
    public void setAdapter(PagedDragDropGridAdapter adapter){
        this.adapter = adapter;
        grid.setAdapter(adapter);
        grid.setContainer(this);
        grid.setOnItemClickListener(itemClickListener);
    }

    /**
     * Changes nothing on screen until the next notifyDataSetChanged rebuilds the grid.
     */
    public void setAdapterOnly(PagedDragDropGridAdapter adapter){
        this.adapter = adapter;
    }

    /**
     * Builds a fresh grid and replays every stored setting onto it. Scrollability is set before
     * the adapter, and any stored listener that is null is passed on as null.
     */
    public void notifyDataSetChanged(boolean isScrollable){
		removeAllViews();
		initGrid();
		setScrollAble(isScrollable);
		grid.setScrollAble(isScrollable);
        grid.setAdapter(adapter);
        grid.setContainer(this);
        grid.setOnItemClickListener(itemClickListener);
        grid.setOnGestureDetectorListener(this.GestureDetectorListener);
        grid.setGestrureScanner(this.gestureScanner);
    }


    /**
     * Disables scrolling only on this view. Unlike the overload, it does not call
     * grid.setScrollAble.
     */
    public void notifyDataSetChanged(){
		removeAllViews();
		initGrid();
		setScrollAble(false);
        grid.setAdapter(adapter);
        grid.setContainer(this);
        grid.setOnItemClickListener(itemClickListener);
        grid.setOnGestureDetectorListener(this.GestureDetectorListener);
        grid.setGestrureScanner(this.gestureScanner);
    }

    /**
     * 是否进行事件分发
     *
     * OnTouchEvent 表示是否处理事件
     * 返回false则把事件传递给上层view处理
     * 返回true则自己处理
     *
     * */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		super.onInterceptTouchEvent(ev);

		// 通过手势动作处理拖动享屏事件
		if (gestureScanner != null) {
			// The scanner sees every event that reaches interception, including events a child
			// will go on to consume.
			gestureScanner.onTouchEvent(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

    /**
     *  不允许scrollView 整体滚动
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	
    	// mIsScrollable defaults to false, so by default the event is left unconsumed and its own
    	// scrolling is blocked.
    	if (mIsScrollable) {
    		return super.onTouchEvent(ev);
		}
        return false;
    }

    @Override
    public void scrollToPage(int page, boolean isSmoothScroll){
    	getMeasuredWidth();
    	int nextX=0;
		// While the navigation bar flag is set, the page width comes from the bottom panel for the
		// current mode; clearing the flag limits that to this single scroll. Otherwise page 2 with
		// a measured width of 1080 gives nextX 2160.
		if (Constants.isShowOrHiddenNavigationbar) {
			if (Constants.mIsPlaybackMode) {
				nextX = page * PlayBackBottomMenuPanel.currentPageWidth;
			} else {
				nextX = page * BottomMenuPanel.currentPageWidth;
			}
			Constants.isShowOrHiddenNavigationbar=false;
		} else {
			nextX = page * getMeasuredWidth();
		}

        // 界面滚动之前
        if (pageChangedListener != null) {
        	pageChangedListener.onPageChangedBefore(page);
        }

		if (isSmoothScroll) {
			smoothScrollTo(nextX, 0);
		} else {
			scrollTo(nextX, 0);
		}
		
		// activePage changes immediately, even for a smooth scroll that is still animating. The
		// listener receives the old page as prePage.
		if(activePage!=page){
			if (pageChangedListener != null) {
				pageChangedListener.onPageChanged(this, page, activePage);
			}
			activePage = page;
		}
    }

    @Override
    public void computeScroll() {
      super.computeScroll();
    }

    @Override
    public void scrollLeft(){
        // At page 0 nothing happens, because canScrollToPreviousPage returns false.
        int previousPage = this.currentPage()-1;
        if(canScrollToPreviousPage()){
            scrollToPage(previousPage,true);
        }
    }

    @Override
    public void scrollRight(){
        int nextPage = this.currentPage()+1;
        if(canScrollToNextPage()){
            scrollToPage(nextPage,true);
        }
    }

    @Override
    public int currentPage(){
        return activePage;
    }

    @Override
    public void enableScroll() {
      // requestDisallowInterceptTouchEvent affects this view and its ancestors. The framework
      // clears the flag again at the next down event.
      this.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void disableScroll() {
      this.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean canScrollToNextPage(){
        int nextPage = this.currentPage()+1;
        // Requires an adapter. With pageCount 3 at page 2, nextPage is 3, which is not below 3, so
        // this returns false.
        return nextPage<adapter.pageCount();
    }

    @Override
    public boolean canScrollToPreviousPage(){
        int previousPage = this.currentPage()-1;
        return previousPage>=0;
    }

    /**
     * Neither scrolls nor notifies. The later scrollToPage finds activePage already equal to the
     * page, so only onPageChangedBefore fires.
     */
    public void restoreCurrentPage(int currentPage){
        this.activePage = currentPage;
        this.activePageRestored = true;
    }
    
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// While an item is long-clicked the whole layout is skipped, including super.onLayout, so
		// the grid keeps its position.
		if(!isChildOnLongClicked){
			int titleBarHeight = (int) getContext().getResources().getDimension(
					R.dimen.title_height);
			int bottomHeight = (int) getResources().getDimension(
					R.dimen.bottom_menu_height);
			int height=0;
			int top=0;
			// In portrait the grid is centred vertically above the bottom menu. For example, b-t
			// 1600, bottom menu 100 and height 1080 give top 210. In landscape top stays 0.
			if (Utils.isPortait(getContext())) {
				height=Constants.sWidth;
				top = (b-t-bottomHeight-height)/2;
				Constants.gridBottomPos=top+height+titleBarHeight+ Utils.getStatusBarHeight(getContext());
			}else{
				height = Constants.sHeight;
				Constants.gridBottomPos=height;
			}	
			// The grid is laid out again after super, which overrides its position with the
			// measured width and the computed height.
			super.onLayout(changed, l, top, r, b);
			int width = grid.getMeasuredWidth();
			grid.layout(l, top, l+width, top+height);
			
			if (activePageRestored) {
				activePageRestored = false;
				scrollToRestoredPage();
			}
		}
	}

    public void scrollToRestoredPage(){
      scrollToPage(activePage, false);
    }
    /**
     * 为了实现gridView在左右边界时，控制整体滑动和切换大屏同步
     * @param velocityX
     * @return
     * 
     */
	public boolean ScrollRightOrLeft(float velocityX) {
		// 如果移动超过一定的速度即从一个viewgroup滑到另一个Viewgroup  
        if (velocityX < -FLING_VELOCITY/* 向左划 */) {  
        	// 向左手势
        	scrollRight();
        } else if (velocityX > FLING_VELOCITY/* 向右划 */) {  
        	//向右手势  
        	scrollLeft();
        }else{
			// Returns true whenever the speed threshold is exceeded, even at an edge page where no
			// scroll happens.
			return false;
		}
		return true;
	}

}
