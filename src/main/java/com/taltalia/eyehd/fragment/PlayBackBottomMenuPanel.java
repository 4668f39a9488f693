/*
 * Runs the playback bottom toolbar as a child fragment of PlaybackFragment, turning each button
 * click into a call on that parent (capture, record, pause, sound, zoom, close, full screen,
 * device-list toggle). onCreateView builds a SimpleOperationListener, keeps it in a static field
 * and hands it to the parent, so the parent can update the record, sound and pause icons and ask
 * the panel to leave zoom or full screen. Full-screen and device-list changes write shared static
 * fields on Constants and on this class, then re-lay out the parent's grid. A global-layout
 * listener caches the scroll panel's widths and re-fits the grid when the navigation bar height
 * changes, and scroll callbacks resize the buttons and show or hide the edge arrows.
 */
package com.taltalia.eyehd.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.activity.MainActivity;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.listener.OnMenuScrollListener;
import com.taltalia.eyehd.listener.impl.SimpleOperationListener;
import com.taltalia.eyehd.utils.ClickFilter;
import com.taltalia.eyehd.utils.DensityUtil;
import com.taltalia.eyehd.utils.LogUtils;
import com.taltalia.eyehd.utils.Utils;
import com.taltalia.eyehd.widget.MenuScrollPanel;
import com.taltalia.eyehd.widget.MyImageView;
import com.taltalia.eyehd.widget.photoview.PhotoViewAttacher;
import com.taltalia.eyehd.widget.playwindow.PagedDragDropGrid;

/**
 * @Description 回放的底部操作按钮面板
 */
public class PlayBackBottomMenuPanel extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener ,View.OnClickListener,View.OnTouchListener,OnMenuScrollListener{
	public ImageView ivZoom, ivForward, ivBackward;
	public ImageView ivPause, ivSound, ivCapture, ivRecord, ivClose, ivFullScreenPlayback;
	/**
	 * Static, so every instance shares it; initview reassigns it each time a view is created.
	 */
	public static ImageView ivShowDevPlayback;
	private ViewTreeObserver vto;
	private MenuScrollPanel hsView;
	private ImageView leftPull, rightPull;
	/**
	 * leftTemp and rightTemp hold 10dp in pixels, used by onScroll as edge margins; contentWidth
	 * and hsWidth are cached on the first useful global layout.
	 */
	private int leftTemp, rightTemp, contentWidth, hsWidth;
	private View mView;
	/**
	 * Replaced on every onCreateView and given to the parent, which calls back through it to
	 * update icons or leave zoom and full screen.
	 */
	public static  SimpleOperationListener operationListener;
	private PagedDragDropGrid mPagedDragDropGrid;
	private PlaybackFragment parent;
	//列表状态
	public static int currentPageWidth;
	/**
	 * True while the device list is hidden; getDesityWidth and initCurrentPageWidth then drop the
	 * 0.2 share they reserve for it.
	 */
	public static boolean isPlaybackDevClose=false;
	private LinearLayout llDevListPlayback;
	private RelativeLayout rlPlaybackTitle;
	/**
	 * Snapshot taken on entering full screen of whether the device list was open at that moment.
	 */
	public static  boolean isNeedShowDevList=false;
	/**
	 * True while a single picture is zoomed through a PhotoViewAttacher; exitZoomMode and the
	 * close button clear it.
	 */
	private boolean mIsPicZoomMode;
	@Override
	public void onResume(){
		super.onResume();
		if (Constants.mIsPlaybackMode&& Constants.isFullScreen) {
			LogUtils.i("fullscreen");
			fullScreenDisplay();
		}
	}
	private int isFullScreen=0;
	/**
	 * Records whether the device list was open, switches the icon and tells the parent, then sets
	 * the grid to full width and 0.9 height and restores the page that was showing.
	 */
	private void fullScreenDisplay() {
		if(isPlaybackDevClose==false){
			isNeedShowDevList=true;
		}else{
			isNeedShowDevList=false;
		}
		ivFullScreenPlayback.setImageResource(R.drawable.selector_full_screen_full_playback);
		parent.clickFullScreenButton(true);
		ivShowDevPlayback.setVisibility(View.GONE);
		// Must come before getDesityWidth on the next line, which returns 1 whenever isFullScreen
		// is true.
		Constants.isFullScreen = true;
		Constants.mDesityWidth=getDesityWidth(getActivity());
		Constants.mDesityHeight=0.9;
		ViewGroup.LayoutParams lp1 = mPagedDragDropGrid.getLayoutParams();
		mPagedDragDropGrid.setLayoutParams(lp1);
		parent.mPagedDragDropGrid.restoreCurrentPage(parent.currentPage);
		mPagedDragDropGrid.invalidate();
		mPagedDragDropGrid.notifyDataSetChanged();
		parent.selectWindow(parent.mPlayWindow.getWindowNum());
		parent.showPicInPicMode();
	}
	/**
	 * Last bottom bar height seen; onGlobalLayout compares against it to detect the bar showing or
	 * hiding.
	 */
	private int NavigationbarHeight = 0;
	/**
	 * Clears the flag first so getDesityWidth computes a fractional width again, then gives the
	 * grid 3/4 of Constants.sHeight, e.g. 1920 gives 1440.
	 */
	private void unFullScreenDisplay() {
		Constants.isFullScreen = false;
		ivFullScreenPlayback.setImageResource(R.drawable.selector_bottom_full_screen);
             parent.clickFullScreenButton(false);
					ivShowDevPlayback.setVisibility(View.VISIBLE);
	    rlPlaybackTitle.setVisibility(View.VISIBLE);
		if(isNeedShowDevList) {
			Constants.mDesityWidth = getDesityWidth(getActivity());
			Constants.mDesityHeight = 1.25;
			ViewGroup.LayoutParams lp1 = mPagedDragDropGrid.getLayoutParams();
			lp1.height = Constants.sHeight * 3 / 4;
			mPagedDragDropGrid.setLayoutParams(lp1);
			parent.mPagedDragDropGrid.restoreCurrentPage(parent.currentPage);
			mPagedDragDropGrid.invalidate();
			mPagedDragDropGrid.notifyDataSetChanged();
		}
		else {
			Constants.isFullScreen = false;
			Constants.mDesityWidth = getDesityWidth(getActivity());
			Constants.mDesityHeight = 1.25;
			ViewGroup.LayoutParams lp1 = mPagedDragDropGrid.getLayoutParams();

			lp1.height = Constants.sHeight * 3 / 4;
			mPagedDragDropGrid.setLayoutParams(lp1);
			parent.mPagedDragDropGrid.restoreCurrentPage(parent.currentPage);
			mPagedDragDropGrid.invalidate();
			mPagedDragDropGrid.notifyDataSetChanged();
		}
		parent.selectWindow(parent.mPlayWindow.getWindowNum());
		parent.showPicInPicMode();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		mView = inflater.inflate(R.layout.playback_bottom_menu, container,false);
		leftTemp = dip2px(getActivity(), 10);
		rightTemp = dip2px(getActivity(), 10);
		initview();
		addListener();
		// The listener is removed again in onDestroyView, so layout callbacks stop once the view
		// is gone.
		vto = hsView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(this);
		// The parent must be a PlaybackFragment; any other parent makes this cast throw.
		parent=(PlaybackFragment)getParentFragment();
		// The title bar and device list sit outside this fragment's layout, so they are looked up
		// through the activity.
		rlPlaybackTitle = (RelativeLayout) parent.getActivity().findViewById(R.id.rl_playback_title);
		// The parent's own grid: preview's layout uses the same id, so the activity would find
		// preview's grid once preview has been shown.
		mPagedDragDropGrid= parent.mPagedDragDropGrid;
		llDevListPlayback = (LinearLayout) parent.getActivity().findViewById(R.id.rl_playback_dev);
		 operationListener=new SimpleOperationListener(){

			@Override
			public void operateRecord(boolean isRecord) {
				// Pressed-style icon while recording, normal icon otherwise.
				if(isRecord)
				{
					ivRecord.setImageResource(R.drawable.btn_live_view_record_pre);
				}
				else
				{
					ivRecord.setImageResource(R.drawable.btn_live_view_record);
				}
			}

			@Override
			public void operateSound(boolean isOpen) {
				if(isOpen)
				{
					ivSound.setImageResource(R.drawable.selector_btn_open_sound);
				}
				else
				{
					ivSound.setImageResource(R.drawable.selector_btn_close_sound);
				}
			}

			@Override
			public void operateCloseOrPlay(boolean isPlay) {
			}

			@Override
			public void operatePauseOrResume(boolean isResume) {
				// A false isResume shows the pause icon and a true one shows the play icon.
				if(!isResume)
				{
					ivPause.setImageResource(R.drawable.selector_btn_pause);
				}
				else
				{
					ivPause.setImageResource(R.drawable.selector_btn_play);
				}
			}

			@Override
			public void operateCloudMode(BaseWindowFragment.PlayMode lastMode) {
				exitZoomMode(lastMode);
			}

			@Override
			public void unFullScreen() {
				unFullScreenDisplay();
			}
		};
		// From here on the parent reports record, sound and pause changes back through this
		// listener.
		parent.setOperationListener(PlayBackBottomMenuPanel.operationListener);
		return mView;
	}

	@Override
	public void onDestroyView() {
		hsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		super.onDestroyView();
	}

	/**
	 * Picture playback uses previous/next buttons in place of record and sound; switchToRecordMode
	 * below makes the reverse swap.
	 */
	public void switchToPictureMode() {
		ivRecord.setVisibility(View.GONE);
		ivBackward.setVisibility(View.VISIBLE);
		ivSound.setVisibility(View.GONE);
		ivForward.setVisibility(View.VISIBLE);
	}
	public void switchToRecordMode() {
		ivRecord.setVisibility(View.VISIBLE);
		ivBackward.setVisibility(View.GONE);
		ivSound.setVisibility(View.VISIBLE);
		ivForward.setVisibility(View.GONE);
	}
	/**
	 * Every button goes through onClick; scrolling of the menu panel goes to onScroll.
	 */
	private void addListener() {
		ivCapture.setOnClickListener(this);
		ivRecord.setOnClickListener(this);
		ivSound.setOnClickListener(this);
		ivPause.setOnClickListener(this);
		ivClose.setOnClickListener(this);
    	ivZoom.setOnClickListener(this);
    	ivBackward.setOnClickListener(this);
    	ivForward.setOnClickListener(this);
    	hsView.setScrollListener(this);
		ivShowDevPlayback.setOnClickListener(this);
		ivFullScreenPlayback.setOnClickListener(this);

	}
	private void initview() {
		ivShowDevPlayback= (ImageView) mView.findViewById(R.id.menu_show_dev_playback);
		ivFullScreenPlayback= (ImageView) mView.findViewById(R.id.menu_full_screen_playback);
		hsView = (MenuScrollPanel) mView.findViewById(R.id.hscroll_layout);
		leftPull = (ImageView) mView.findViewById(R.id.leftpull);
		rightPull = (ImageView) mView.findViewById(R.id.rightpull);
		ivCapture = (ImageView) mView.findViewById(R.id.menu_capture_playback);
		ivRecord = (ImageView) mView.findViewById(R.id.menu_record_playback);
		ivSound = (ImageView) mView.findViewById(R.id.menu_sound_playback);
		ivPause = (ImageView) mView.findViewById(R.id.menu_pause_playback);
		ivClose = (ImageView) mView.findViewById(R.id.menu_close_playback);
		ivZoom = (ImageView) mView.findViewById(R.id.menu_digital_playback);
		ivBackward = (ImageView) mView.findViewById(R.id.menu_backward_playback);
    	ivForward = (ImageView) mView.findViewById(R.id.menu_forward_playback);
	}

	/**
	 * Sizes the scrolling row for six slots whatever the child count. Portrait with sWidth 1080:
	 * each slot 216, row 1296, so it scrolls; landscape with 1920: 1920*3/32 = 180 per slot, row
	 * 1080. With sHeight 1920 each button is 192*3/5 = 115 high.
	 */
	private void measureChild() {
		int width = Constants.sWidth;
		int height = Constants.sHeight / 10;
		LogUtils.i("width=" + width);
		int perWidth;
		int totalWidth;
		if (Utils.isPortait(getActivity())) {
			perWidth = width / 5;
			totalWidth = perWidth * 6;
		} else {
			perWidth = width * 3 / (16 * 2);
			totalWidth = perWidth * 6;
		}

		ViewGroup viewGroup = (ViewGroup) hsView.getChildAt(0);
		ViewGroup.LayoutParams vgLayoutParams = viewGroup.getLayoutParams();
		vgLayoutParams.width = totalWidth;
		viewGroup.setLayoutParams(vgLayoutParams);
		int childCount = viewGroup.getChildCount();

		for (int i = 0; i < childCount; i++) {
			View view = viewGroup.getChildAt(i);
			ViewGroup.LayoutParams viewLayoutParams = view.getLayoutParams();
			viewLayoutParams.width = perWidth;
			viewLayoutParams.height = height * 3 / 5;
			view.setLayoutParams(viewLayoutParams);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onGlobalLayout() {
		// Runs until the first layout that gives the content a non-zero width, then caches both
		// widths and the bar height.
		if (contentWidth == 0) {
			contentWidth = hsView.getChildAt(0).getWidth();
			hsWidth = hsView.getWidth();
			NavigationbarHeight = MainActivity.getBottomStatusHeight(getActivity());
		}
		// Re-fits the grid only when the bar height has changed while the playback screen is
		// active.
		if (NavigationbarHeight != MainActivity.getBottomStatusHeight(getActivity())&& Constants.mIsPlaybackMode&& Constants.isInPreviewOrPlaybackModule) {
			initCurrentPageWidth();
			NavigationbarHeight=MainActivity.getBottomStatusHeight(getActivity());
			ViewGroup.LayoutParams lp = mPagedDragDropGrid.getLayoutParams();
			Constants.mDesityWidth = getDesityWidth(getActivity());
			parent.mPagedDragDropGrid.restoreCurrentPage(parent.mPagedDragDropGrid.currentPage());
			mPagedDragDropGrid.setLayoutParams(lp);
			mPagedDragDropGrid.invalidate();
			parent.showPicInPicMode();
		}
	}

	/**
	 * Computes the page height in pixels: screen height minus mScreenHeight times (h + f), h being
	 * 0.2 with the device list open and 0 with it closed, f 0.05. With both heights 1920: 1440
	 * open, 1824 closed, and 1920 in full screen.
	 */
	private void initCurrentPageWidth() {
		Constants.isShowOrHiddenNavigationbar=true;
		int height = MainActivity.getScreenHeight(getActivity());
		double h;
		double f=0.05;
		if (Constants.mIsPlaybackMode) {
			if (isPlaybackDevClose) {
				h=0;
			}else{
				h=0.2;
			}

		} else {
				f=0.05;
				h=0.2;
		}
		final double mDesityHeight = (height - MainActivity.mScreenHeight * (h + f));
		currentPageWidth =(int) Math.ceil(mDesityHeight);
		if(Constants.isFullScreen) currentPageWidth = height;
	}

	/**
	 * Same formula as initCurrentPageWidth, divided by the screen height to give a fraction: with
	 * both heights 1920, 0.75 with the list open, 0.95 with it closed, 1 in full screen. Outside
	 * playback mode h is always 0.2.
	 */
	public static double getDesityWidth(Context activity) {
		int height = MainActivity.getScreenHeight(activity);
		double h,f;
		if (Constants.mIsPlaybackMode ) {
			if (isPlaybackDevClose) {
				h = 0;
			}else{
				h=0.2;
			}
			f = 0.05;
		} else {
			h = 0.2;
			f = 0.05;

		}
		double i = (height - MainActivity.mScreenHeight * (h + f)) / height;
		if(Constants.isFullScreen) i=1;
		return i;
	}

	public int dip2px(Context context, float dpValue) {
		return DensityUtil.dip2px(context, dpValue);
		
	}
	@Override
	public void onClick(View v) {
		// A click is handled only when ClickFilter.filter() returns false.
		if(!ClickFilter.filter()) {
			// Fetches the parent again if it has not been set yet.
			if (this.parent == null) {
				parent = (PlaybackFragment) getParentFragment();
			}
			// Clicks are dropped while a grid window is being dragged.
			if (PlaybackFragment.isDragginggrid) {
				return;
			}
			switch (v.getId()) {
				case R.id.menu_show_dev_playback:
					// Toggles the device list; the flag is flipped before getDesityWidth runs so
					// the new width fraction reflects the new state.
					if(isPlaybackDevClose==false){
						isPlaybackDevClose=true;
						llDevListPlayback.setVisibility(View.GONE);
                       	ViewGroup.LayoutParams lp1 = mPagedDragDropGrid.getLayoutParams();
						mPagedDragDropGrid.setLayoutParams(lp1);
						parent.mPagedDragDropGrid.restoreCurrentPage(parent.currentPage);
						parent.mPagedDragDropGrid.notifyDataSetChanged();
						Constants.mDesityWidth=getDesityWidth(getActivity());
						mPagedDragDropGrid.invalidate();
						ivShowDevPlayback.setImageResource(R.drawable.selector_show_device_list);
					}
					else {
						isPlaybackDevClose=false;
						llDevListPlayback.setVisibility(View.VISIBLE);
						ViewGroup.LayoutParams lp1 = mPagedDragDropGrid.getLayoutParams();
						mPagedDragDropGrid.setLayoutParams(lp1);
						parent.mPagedDragDropGrid.restoreCurrentPage(parent.currentPage);
						Constants.mDesityWidth=getDesityWidth(getActivity());
						mPagedDragDropGrid.invalidate();
						ivShowDevPlayback.setImageResource(R.drawable.btn_live_view_device_pre);
					}
					parent.showPicInPicMode();

					break;
				case R.id.menu_capture_playback:
					parent.capture();
					break;
				case R.id.menu_record_playback:
					parent.record();
					break;
				case R.id.menu_backward_playback:
					parent.playPrevPic();
					break;


				case R.id.menu_pause_playback:
					parent.pauseOrResumePlay(false);
					break;
				case R.id.menu_sound_playback:
					parent.OpenOrCloseSound(false);
					break;

				case R.id.menu_forward_playback:
					parent.playNextPic();
					break;
				case R.id.menu_digital_playback:
					// Already zoomed: leave zoom, and in picture mode redraw the status of the
					// first four windows that are playing, passing 2 with the playing text and 6
					// with the pause text.
					if (parent.isZoomMode()||mIsPicZoomMode == true){
						if(PlaybackFragment. mIsPictureMode){
							exitZoomMode(null);
							parent.refreshRlList();
							for(int i = 0; i<4; i++) {
								if (PlaybackFragment.picIsPlayingList.get(i)) {
									if (!parent.pausePlayList.get(i)) {
										parent.showState(i, parent.getString(R.string.playing), parent.rlGroupList.get(i), 2);
									} else {
										parent.showState(i, parent.getString(R.string.pause), parent.rlGroupList.get(i), 6);
									}
								}
							}
						}
						else {
							exitZoomMode(null);
						}
					} else {
						if(PlaybackFragment.mIsPictureMode){
							// Picture zoom starts only if the current window's picture is playing.
							// It takes the grid cell at that position, expects a MyImageView as
							// the first child of the cell's first child, attaches a
							// PhotoViewAttacher to it and switches to one window.
							int pos=parent.getGlobalPos(parent.mCurrentPos,false);
							if (PlaybackFragment.picIsPlayingList.get(pos)){
								mIsPicZoomMode=true;
								parent.mPagedDragDropGrid.notifyDataSetChanged(false);
								RelativeLayout ll = (RelativeLayout) parent.mPagedDragDropGrid.getChildAtPos(parent.getGlobalPos(parent.mCurrentPos,false));
								ViewGroup vg = (ViewGroup) ll.getChildAt(0);
								parent.mAttacher=new PhotoViewAttacher((MyImageView)vg.getChildAt(0));
								parent.selectWindow(1);//选中窗口
								parent.hideAddButton(parent.rlGroupList.get(parent.getGlobalPos(parent.mCurrentPos, false)));
								ivZoom.setImageResource(R.drawable.btn_live_view_e_pre);
								parent.refreshRlList();
								if (!parent.pausePlayList.get(parent.getGlobalPos(parent.mCurrentPos,false))) {
									parent.showState(parent.getGlobalPos(parent.mCurrentPos,false), parent.getString(R.string.playing), parent.rlGroupList.get(parent.getGlobalPos(parent.mCurrentPos,false)), 2);
								} else {
									parent.showState(parent.getGlobalPos(parent.mCurrentPos,false),  parent.getString(R.string.pause), parent.rlGroupList.get(parent.getGlobalPos(parent.mCurrentPos,false)), 6);
								}
							}
						}else{
							// Video zoom starts only while playing, by switching the parent to
							// DigitalZoom with a single window.
							if(parent.isPlaying()){
								parent.setPlayMode(BaseWindowFragment.PlayMode.DigitalZoom);
								parent.selectWindow(1);
								ivZoom.setImageResource(R.drawable.btn_live_view_e_pre);
							}
						}
					}
					break;
				case R.id.menu_close_playback:
					// Leaves video zoom before closing; in picture mode it also ends picture zoom,
					// shows both play buttons again and returns to four windows, then stops all
					// playback.
					if(parent.isZoomMode()) exitZoomMode(null);
					if(PlaybackFragment.mIsPictureMode){

						mIsPicZoomMode = false;
						if(parent.mAttacher != null){
							parent.mAttacher.cleanup();
						}
						parent.ivPicPlay.setVisibility(View.VISIBLE);
						parent.ivRecordPlay.setVisibility(View.VISIBLE);
						ivZoom.setImageResource(R.drawable.selector_bottom_dzoom);
						if(Utils.isPortait(getActivity())) {
						}
						parent.selectWindow(4);
					}
					operationListener.operateCloseOrPlay(false);
					parent.stopAll(false,true);
					break;
				// Toggles between fullScreenDisplay and unFullScreenDisplay depending on the
				// shared full-screen flag.
				case R.id.menu_full_screen_playback://全屏
					if (!Constants.isFullScreen) {
						fullScreenDisplay();
						isFullScreen=1;//进入全屏
					} else {
					unFullScreenDisplay();
					isFullScreen = 2;
				}
					break;
			}
		}
	}
	/**
	 * In picture mode it acts only while picture zoom is on, where parent.mAttacher is set.
	 * Otherwise it resets the icon and returns to four windows only when setPlayMode(Other)
	 * returns true.
	 */
	public void exitZoomMode(BaseWindowFragment.PlayMode lastMode) {
		if(PlaybackFragment.mIsPictureMode){
			if(mIsPicZoomMode){
				parent.mAttacher.cleanup();
				mIsPicZoomMode = false;
				parent.selectWindow(4);
				parent.ivPicPlay.setVisibility(View.VISIBLE);
				parent.ivRecordPlay.setVisibility(View.VISIBLE);
				ivZoom.setImageResource(R.drawable.selector_bottom_dzoom);
				if(Utils.isPortait(getActivity())) {
				}
			}
		}
		else {
			if (parent.setPlayMode(BaseWindowFragment.PlayMode.Other)) {
				if(!PlaybackFragment.mIsPictureMode){
					ivZoom.setImageResource(R.drawable.selector_bottom_dzoom);
					parent.selectWindow(4);
				}
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	@Override
	public void onScroll(int scrollX) {
		measureChild();
		if (!Utils.isPortait(getActivity())) {
			leftPull.setVisibility(View.GONE);
			rightPull.setVisibility(View.GONE);
			return;
		}
		if (scrollX == 0) {
			leftPull.setVisibility(View.GONE);
			rightPull.setVisibility(View.VISIBLE);
		} else if (scrollX < leftTemp) {
			leftPull.setVisibility(View.GONE);
			rightPull.setVisibility(View.VISIBLE);
		} else if (scrollX >= leftTemp && (scrollX <= (contentWidth - hsWidth - rightTemp))) {
			// 中间状态：两侧箭头都显示
			leftPull.setVisibility(View.VISIBLE);
			rightPull.setVisibility(View.VISIBLE);
		} else if (scrollX > contentWidth - hsWidth - rightTemp) {
			leftPull.setVisibility(View.VISIBLE);
			rightPull.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollCompeleted() {

	}

}
