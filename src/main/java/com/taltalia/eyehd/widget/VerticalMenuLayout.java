/*
 * A vertical menu panel for a preview screen that switches between two sets of controls: a
 * window-count selector with play-all/stop-all buttons, and three lens toggles for focal length,
 * focus and aperture. After inflation, init looks up the child views and wires their listeners.
 * attachFragment must be called before any click, window selection or popup, since all of them go
 * through the PreviewFragment. Checking a lens toggle opens a popup whose add/reduce buttons
 * forward press and release to the fragment, and closing that popup unchecks every toggle. The
 * fragment pushes play state and window count back through the exposed SimpleOperationListener.
 */
package com.taltalia.eyehd.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.fragment.PreviewFragment;
import com.taltalia.eyehd.listener.impl.SimpleOperationListener;
import com.taltalia.eyehd.utils.ClickFilter;

public class VerticalMenuLayout extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

	// parent
	private PreviewFragment parent;
	
	private LinearLayout windowGroup;
	private LinearLayout rgCloud;
	RadioGroup rgWindow;
	// 焦距镜头,焦点镜头,光圈
	public CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

		// Only a check opens a popup, never an uncheck. Unchecking the other two keeps at most one
		// lens toggle checked, and those unchecks call back here with isChecked false, which does
		// nothing.
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (buttonView == ivLargeFocalLength) {
				if (ivLargeFocalLength.isChecked()) {
					showPopupWindow(R.layout.pop_focus_length);
					ivLargAperture.setChecked(false);
					ivFarFocus.setChecked(false);
				}
			} else if (buttonView == ivFarFocus) {
				if (ivFarFocus.isChecked()) {
					showPopupWindow(R.layout.pop_nearfocus);
					ivLargeFocalLength.setChecked(false);
					ivLargAperture.setChecked(false);
				}
			} else if (buttonView == ivLargAperture) {
				if (ivLargAperture.isChecked()) {
					showPopupWindow(R.layout.pop_aperture);
					ivLargeFocalLength.setChecked(false);
					ivFarFocus.setChecked(false);
				}
		}

	}
	};
	private ImageView tvAllPlay;
	private ImageView tvAllStop;

	/**
	 * Returns null until onFinishInflate has run init.
	 */
	public SimpleOperationListener getOperationListener() {
		return operationListener;
	}

	
	private SimpleOperationListener operationListener;
	// cloud
	private CheckBox ivLargeFocalLength;
	private CheckBox ivFarFocus;
	private CheckBox ivLargAperture;
	// 光圈、焦点、焦距调整的弹出窗口
	private PopupWindow mPopWindow;
	// 在popWindow里边的控件的定义
	View popView;

	private ImageView ivAdd;

	private ImageView ivReduce;
	/**
	 * Set by showCloudMode. While true, operateCloseOrPlay ignores play-state updates, so the play
	 * and stop buttons stay hidden.
	 */
	private boolean isFullScreenCloudMode;
	public void attachFragment(PreviewFragment fragment) {
		parent = fragment;
	}



	private RadioButton rbOne;
	private RadioButton rbFour;
	private RadioButton rbNine;
	private RadioButton rbSixteen;

	public VerticalMenuLayout(Context context) {
		super(context);
	}

	/**
	 * showDirection, showWindows and hiddenRight each leave at most one of the two second-level
	 * groups visible.
	 */
	public void showDirection() {
		rgCloud.setVisibility(View.VISIBLE);
		windowGroup.setVisibility(View.GONE);
	}
	
	public void showWindows() {
		windowGroup.setVisibility(View.VISIBLE);
		rgCloud.setVisibility(View.GONE);
	}
	
	public void hiddenRight() {
		windowGroup.setVisibility(View.GONE);
		rgCloud.setVisibility(View.GONE);
	}

	public VerticalMenuLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children declared in XML exist only after inflation, so the lookups in init must happen
		// here and not in a constructor.
		init();
	}

	private void init() {

		windowGroup = (LinearLayout) findViewById(R.id.menu_second_home);
		rgCloud =  (LinearLayout) findViewById(R.id.menu_second_direction);
		rgCloud.setVisibility(View.GONE);
		rgWindow = (RadioGroup) findViewById(R.id.window_group);
		ivLargeFocalLength = (CheckBox) findViewById(R.id.iv_largefocallength_vertical);
		ivLargeFocalLength.setOnCheckedChangeListener(changeListener);

		ivFarFocus = (CheckBox) findViewById(R.id.iv_farfocus_vertical);
		ivFarFocus.setOnCheckedChangeListener(changeListener);

		ivLargAperture = (CheckBox) findViewById(R.id.iv_largaperture_vertical);
		ivLargAperture.setOnCheckedChangeListener(changeListener);

		// The lens toggles start hidden and appear only through showCloudMode(true).
		ivLargeFocalLength.setVisibility(View.GONE);
		ivFarFocus.setVisibility(View.GONE);
		ivLargAperture.setVisibility(View.GONE);

		tvAllPlay = (ImageView) findViewById(R.id.bt_all_play);
		tvAllPlay.setVisibility(View.GONE);
		tvAllStop = (ImageView) findViewById(R.id.bt_all_close);
		tvAllPlay.setOnClickListener(this);

		tvAllStop.setOnClickListener(this);

		rbOne = (RadioButton) findViewById(R.id.bt_one);

		rbFour = (RadioButton) findViewById(R.id.bt_four);
		// Four windows is the default. This check happens before the group listener below is
		// attached, so it does not call parent.selectWindow, and parent may still be null at this
		// point.
		rbFour.setChecked(true);

		rbNine = (RadioButton) findViewById(R.id.bt_nine);

		rbSixteen = (RadioButton) findViewById(R.id.bt_sixteen);
		rgWindow.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// The isChecked guards forward a count only when a button becomes selected. For
				// example, choosing bt_nine calls parent.selectWindow(9).
				switch (checkedId) {
				case R.id.bt_one:
					if (rbOne.isChecked()) {
						parent.selectWindow(1);
					}
					break;
				case R.id.bt_four:
					if (rbFour.isChecked()) {
						parent.selectWindow(4);
					}
					break;
				case R.id.bt_nine:
					if (rbNine.isChecked()) {
						parent.selectWindow(9);
					}
					break;
				case R.id.bt_sixteen:
					if (rbSixteen.isChecked()) {
						parent.selectWindow(16);
					}
					break;
				default:
					break;
				}
			}
		});

		operationListener = new SimpleOperationListener() {

			@Override
			public void operateCloseOrPlay(boolean isPlay) {
				// Shows the opposite action to the current state: while playing only stop is
				// visible, and while stopped only play is visible.
				if (!isFullScreenCloudMode) {
					if (isPlay) {
						tvAllStop.setVisibility(View.VISIBLE);
						tvAllPlay.setVisibility(View.GONE);

					} else {
						tvAllPlay.setVisibility(View.VISIBLE);
						tvAllStop.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void operateWhichCheck(int num) {

				// Checking a button fires the group listener above, which calls
				// parent.selectWindow with the same count. Any number other than 1, 4, 9 or 16
				// changes nothing.
				switch (num) {
				case 1:
					rbOne.setChecked(true);
					break;
				case 4:
					rbFour.setChecked(true);
					break;
				case 9:
					rbNine.setChecked(true);
					break;
				case 16:
					rbSixteen.setChecked(true);
					break;
				}

			}
		};

	}

	public void showPopupWindow(int resId) {
		initPopupWindow(resId);

		if (isShowPopWindow()) {
			mPopWindow.dismiss();
		}

		// An alpha of 100 out of 255 makes the popup background partly see-through. The popup
		// layout's root must have a background, or getBackground returns null.
		popView.getBackground().setAlpha(100);

		// The y offset is measured from the top of the decor view. For example, gridBottomPos 600
		// with a first-menu height of 60 gives y = 600 - 120 = 480.
		int firstMenuHeight = (int) getResources().getDimension(
				R.dimen.first_menu_height);
		mPopWindow.showAtLocation(parent.getActivity().getWindow()
				.getDecorView(), Gravity.TOP, 0, Constants.gridBottomPos
				- firstMenuHeight * 2);

	}

	public void dimissPopupWindow() {
		if (isShowPopWindow()) {
			mPopWindow.dismiss();
		}
	}

	private boolean isShowPopWindow() {
		return mPopWindow != null && mPopWindow.isShowing();
	}

	/**
	 * A background drawable set together with outside-touchable lets a tap outside the popup
	 * dismiss it. mPopWindow must already exist when this is called.
	 */
	public void setOutSideDimiss() {
		mPopWindow.setTouchable(true);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * resId must be one of the three popup layouts. Each one supplies its own add/reduce pair, and
	 * both buttons send their touches to onTouch.
	 */
	private void initPopupWindow(int resId) {
		popView = LayoutInflater.from(parent.getActivity()).inflate(resId, null);
		switch (resId) {
		case R.layout.pop_aperture:
			ivAdd = (ImageView) popView.findViewById(R.id.add_aperture);
			ivReduce = (ImageView) popView.findViewById(R.id.reduce_aperture);
			break;
		case R.layout.pop_focus_length:
			ivAdd = (ImageView) popView.findViewById(R.id.add_focal_length);
			ivReduce = (ImageView) popView.findViewById(R.id.reduce_focal_length);
			break;
		case R.layout.pop_nearfocus:
			ivAdd = (ImageView) popView.findViewById(R.id.add_focus);
			ivReduce = (ImageView) popView.findViewById(R.id.reduce_focus);
			break;
		}
		ivAdd.setOnTouchListener(this);
		ivReduce.setOnTouchListener(this);
	
		// Any earlier window is dismissed before being replaced, so only one popup exists at a
		// time.
		if (mPopWindow != null) {
			mPopWindow.dismiss();
		}
		// The width is five-eighths of Constants.sWidth; for example, 1280 gives 800.
		int width = (int) (Constants.sWidth * 5 / 8f);
		mPopWindow = new PopupWindow(popView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		setOutSideDimiss();
		// Clearing all three toggles on close means the next check is a real change, so it opens a
		// popup again.
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				ivFarFocus.setChecked(false);
				ivLargAperture.setChecked(false);
				ivLargeFocalLength.setChecked(false);

			}
		});
	}

	@Override
	public void onClick(View v) {
		// The click is dropped whenever ClickFilter.filter() returns true.
		if (ClickFilter.filter()) {
			return;
		}
		switch (v.getId()) {
		case R.id.bt_all_play:
			// Records the stop state on the fragment first, then starts or stops all windows.
			parent.setIsAllStop(false);
			parent.playAll();
			break;
		case R.id.bt_all_close:
			parent.setIsAllStop(true);
			parent.stopAll(true, false);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Down and move send excuteCommand with false and up sends it with true; ACTION_CANCEL
		// falls to default and sends nothing. Returning true consumes the gesture, so the later
		// move and up events reach this method.
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			parent.excuteCommand(v, false);
			break;
		case MotionEvent.ACTION_UP:
			parent.excuteCommand(v, true);
			break;
		case MotionEvent.ACTION_MOVE:
			parent.excuteCommand(v, false);
			break;
		default:
			break;
		}
		return true;
	}


	/**
	 * true hides the window buttons and both play buttons and shows the lens toggles. false
	 * restores the window buttons, shows only stop, and hides the lens toggles.
	 */
	public void showCloudMode(boolean setCloudMode) {
		if (setCloudMode) {
			rbOne.setVisibility(View.GONE);
			rbFour.setVisibility(View.GONE);
			rbNine.setVisibility(View.GONE);
			rbSixteen.setVisibility(View.GONE);
			tvAllPlay.setVisibility(View.GONE);
			tvAllStop.setVisibility(View.GONE);

			ivLargeFocalLength.setVisibility(View.VISIBLE);
			ivFarFocus.setVisibility(View.VISIBLE);
			ivLargAperture.setVisibility(View.VISIBLE);
			isFullScreenCloudMode = true;

		} else {
			rbOne.setVisibility(View.VISIBLE);
			rbFour.setVisibility(View.VISIBLE);
			rbNine.setVisibility(View.VISIBLE);
			rbSixteen.setVisibility(View.VISIBLE);
			tvAllPlay.setVisibility(View.GONE);
			tvAllStop.setVisibility(View.VISIBLE);

			ivLargeFocalLength.setVisibility(View.GONE);
			ivFarFocus.setVisibility(View.GONE);
			ivLargAperture.setVisibility(View.GONE);
			isFullScreenCloudMode = false;

		}
	}



}
