/*
 * Builds the search form for recorded video or alarm messages: a start and end time, a
 * single-choice type list and a search button. onCreateView inflates the layout, wires both time
 * fields to a DatePopuWindow that shares mCalendar, and fills them with times. It then reads
 * isFromAlarm from the saved state or the arguments and wires either twelve alarm-type boxes or
 * four video-type boxes into the cbs group. Checking a box in that group clears the others and
 * stores its type code. The search button opens DevicesListActivity to pick one channel, and its
 * result goes through toPlayback, which passes the devices, type and both time strings to a
 * SearchedAlarmMsgFragment shown by the parent fragment.
 */
package com.taltalia.eyehd.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Player.Core.PlayerSearchCore;
import com.taltalia.eyehd.R;
import com.taltalia.eyehd.activity.DevicesListActivity;
import com.taltalia.eyehd.app.BaseFrg;
import com.taltalia.eyehd.constants.ChoiceMode;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.popuwind.DatePopuWindow;
import com.taltalia.eyehd.service.GetPushAlarmService;
import com.taltalia.eyehd.utils.LogUtils;
import com.taltalia.eyehd.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the click listener for the search button and the type row, as the check listener for
 * every type box, and as the popup listener, so that closing the date popup clears the time
 * highlights.
 */
public class SelectChannelFrg extends BaseFrg implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, DatePopuWindow.onPopuWindowListener {

	/**
	 * Which time field the date popup is editing. The click handlers compare it with
	 * popuWindow.getTimeType(), and NONE means neither field is highlighted.
	 */
	public enum TimeType {
		START, END, NONE
	}

	/**
	 * Tags the DevicesListActivity launch, so that onActivityResult only acts on that reply.
	 */
	private final int requestCode = 291;
	/**
	 * Type code sent as "fileType". It holds an alarm constant from GetPushAlarmService, or 0 for
	 * all alarm types, or a PlayerSearchCore record file type in video mode.
	 */
	private int type;
	private ChoiceMode mode;
	/**
	 * Devices copied from the "selectDevs" argument map and used only to build the channel label.
	 */
	private List<Device> devicelist = new ArrayList<Device>();
	private TextView tvTypeName, tvStartTime, tvEndTime, tvWhich;
	private RelativeLayout rlChannel, rlType, rlPicker;
	private Button btResult, mBtnPreview;
	private CheckBox cbAll, cbType1, cbType2, cbType3, cbPicture;
	/**
	 * Radio group for the type boxes. setChecked clears every member except the chosen one, and
	 * what it contains depends on which branch of onCreateView ran.
	 */
	private List<CheckBox> cbs = new ArrayList<CheckBox>();
	private ImageView ivLeftIndicator, ivRightIndicator;
	private LinearLayout llTypes;
	private View mView;
	private TimeType timeType;
	private DatePopuWindow popuWindow;
	private TextView tvChannelName;
	/**
	 * Calendar instance passed to the date popup. Both time handlers and showPicker overwrite it,
	 * so no value stays in it between edits.
	 */
	private Calendar mCalendar;

	/**
	 * Orange text colour for the time field that is being edited. The other field goes back to
	 * desalt_textcolor.
	 */
	private String timeSelectedColor = "#FB6A0D";

	/**
	 * Map taken from the "selectDevs" argument. Only its values are used; the keys are ignored.
	 */
	HashMap<Integer, Device> deviceList;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_channel, null);

		// initView has to run before initTime because it creates mCalendar and finds the two time
		// fields that initTime writes to.
		initView();
		initTime();

		// When the fragment is recreated, only isFromAlarm and the choice mode are restored.
		// isFromPlayBack, picture mode and the selected devices keep their defaults.
		if (savedInstanceState != null) {
			LogUtils.i("savedInstanceState!=null");
			isFromAlarm = savedInstanceState.getBoolean("isFromAlarm", false);
			mode = (ChoiceMode) savedInstanceState.getSerializable("choiceMode");
		} else {
			Bundle bundle = getArguments();
			// A null "choiceMode" argument skips every flag, so the fragment stays in video mode
			// with no channel label.
			if (bundle.getSerializable("choiceMode") != null) {
				LogUtils.i("intent!=null");
				mode = (ChoiceMode) bundle.getSerializable("choiceMode");
				isFromAlarm = bundle.getBoolean("isFromAlarm", false);// 判断是否来自报警联动单独进入的list
				isFromPlayBack = bundle.getBoolean("isFromPlayBack", false);
				// The channel label is filled only outside alarm mode, because in alarm mode the
				// channel is picked later in the device list.
				if (!isFromAlarm)
					initChannelText(mode, bundle);
				mIsPicMode = bundle.getBoolean("isPicMode", false);
				// Picture mode hides the whole type row, so type keeps its default value.
				if (mIsPicMode) {
					rlType.setVisibility(View.GONE);
				}
			} else {
				LogUtils.i("savedInstanceState==null&&intent==null");
			}
		}
		if (isFromAlarm) {
			initAppTitle(mView, getString(R.string.search_alarminfo), 15);
			llAlarmTypes = (LinearLayout) mView
					.findViewById(R.id.ll_alarm_types);
			cbAlarmAll = (CheckBox) mView.findViewById(R.id.cb_all);
			cbAlarmAll.setOnCheckedChangeListener(this);
			// The listener is set before the box is checked and while cbs is still empty. This
			// call therefore fires onCheckedChanged at once, which sets the label, sets type to 0
			// and locks this box without clearing anything.
			cbAlarmAll.setChecked(true);
			cbMotion = (CheckBox) mView.findViewById(R.id.cb_motion);
			cbBlind = (CheckBox) mView.findViewById(R.id.cb_blind);
			cbLoss = (CheckBox) mView.findViewById(R.id.cb_loss);
			cbCross = (CheckBox) mView.findViewById(R.id.cb_cross);
			cbArea = (CheckBox) mView.findViewById(R.id.cb_area);
			cbIn = (CheckBox) mView.findViewById(R.id.cb_in);
			cbOut = (CheckBox) mView.findViewById(R.id.cb_out);
			cbFoget = (CheckBox) mView.findViewById(R.id.cb_foget);
			cbPickup = (CheckBox) mView.findViewById(R.id.cb_pickup);
			cbMove = (CheckBox) mView.findViewById(R.id.cb_move);
			cbFace = (CheckBox) mView.findViewById(R.id.cb_face);
			cbMotion.setOnCheckedChangeListener(this);
			cbBlind.setOnCheckedChangeListener(this);
			cbLoss.setOnCheckedChangeListener(this);
			cbCross.setOnCheckedChangeListener(this);
			cbArea.setOnCheckedChangeListener(this);
			cbIn.setOnCheckedChangeListener(this);
			cbOut.setOnCheckedChangeListener(this);
			cbFoget.setOnCheckedChangeListener(this);
			cbPickup.setOnCheckedChangeListener(this);
			cbMove.setOnCheckedChangeListener(this);
			cbFace.setOnCheckedChangeListener(this);
			// The "all" box is added first here and last in the video branch. setChecked does not
			// depend on this order.
			cbs.add(cbAlarmAll);
			cbs.add(cbMotion);
			cbs.add(cbBlind);
			cbs.add(cbLoss);
			cbs.add(cbCross);
			cbs.add(cbArea);
			cbs.add(cbIn);
			cbs.add(cbOut);
			cbs.add(cbFoget);
			cbs.add(cbPickup);
			cbs.add(cbMove);
			cbs.add(cbFace);
			btResult.setText(getString(R.string.search_video));
			// The search button is sized from the display. For example, 1080 by 1920 gives 1080 /
			// 4 = 270 wide and 1920 / 18 = 106 high, because integer division drops the remainder.
			WindowManager wm = (WindowManager) getActivity().getSystemService(
					Context.WINDOW_SERVICE);
			mScreenWidth = wm.getDefaultDisplay().getWidth();
			mScreenHeight = wm.getDefaultDisplay().getHeight();
			ViewGroup.LayoutParams lp = btResult.getLayoutParams();
			lp.width = mScreenWidth * 1 / 4;
			lp.height = mScreenHeight / 18;
			btResult.setLayoutParams(lp);

		} else {
			initAppTitle(mView, getString(R.string.search_video), 15);
			llTypes = (LinearLayout) mView.findViewById(R.id.ll_types);
			cbAll = (CheckBox) mView.findViewById(R.id.cb_video);
			cbAll.setOnCheckedChangeListener(this);
			// As in the alarm branch, checking this box runs the listener immediately and sets
			// type to NPC_D_MON_REC_FILE_TYPE_ALL before the other three boxes are found.
			cbAll.setChecked(true);
			cbType1 = (CheckBox) mView.findViewById(R.id.cb_type1);
			cbType2 = (CheckBox) mView.findViewById(R.id.cb_type2);
			cbType3 = (CheckBox) mView.findViewById(R.id.cb_type3);
			cbType1.setOnCheckedChangeListener(this);
			cbType2.setOnCheckedChangeListener(this);
			cbType3.setOnCheckedChangeListener(this);
			cbs.add(cbType1);
			cbs.add(cbType2);
			cbs.add(cbType3);
			cbs.add(cbAll);
		}

		// This field is only set here. The time click handlers read and change the popup's own
		// time type instead.
		timeType = TimeType.NONE;

		return mView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves only the two values that the savedInstanceState branch of onCreateView reads back.
		outState.putBoolean("isFromAlarm", isFromAlarm);
		outState.putSerializable("choiceMode", mode);
	}

	private void initChannelText(ChoiceMode mode, Bundle bundle) {
		// Copies the map values into devicelist in the map's iteration order. With more than one
		// device the label shows the first name followed by "...", with one device it shows that
		// name, and with none it is left unchanged.
		deviceList = (HashMap<Integer, Device>) bundle.get("selectDevs");
		Collection<Device> devs = deviceList.values();
		Log.i("devs", "" + devs.size());
		Iterator<Device> it = devs.iterator();
		while (it.hasNext()) {
			devicelist.add(it.next());
		}
		if (devicelist.size() > 1) {
			Log.i("name1", devicelist.get(0).getDevicename());
			tvChannelName.setText(devicelist.get(0).getDevicename() + "...");
		} else if (devicelist.size() == 1) {
			Log.i("name2", devicelist.get(0).getDevicename());
			tvChannelName.setText(devicelist.get(0).getDevicename());
			LogUtils.i("device list size=" + devicelist.size());
		}
	}

	/**
	 * Uses the shared Constants.alarmStartTime and alarmEndTime strings when they are set.
	 * Otherwise the end is now and the start is three days earlier, so at 14:00 on the 10th the
	 * fields show 14:00 on the 10th and 14:00 on the 7th.
	 */
	private void initTime() {
		LogUtils.i("---" + Constants.alarmEndTime + "----"
				+ Constants.alarmStartTime);
		if (!TextUtils.isEmpty(Constants.alarmEndTime)) {
			tvEndTime.setText(Constants.alarmEndTime);
		} else {
			tvEndTime.setText(Utils.date2Str(mCalendar.getTime()));
		}
		if (!TextUtils.isEmpty(Constants.alarmStartTime)) {
			tvStartTime.setText(Constants.alarmStartTime);
		} else {
			// Calendar is lenient here. On the 2nd of a month, day -1 rolls back to the day before
			// the previous month's last day. mCalendar also stays shifted back, which the time
			// handlers correct before the popup uses it.
			mCalendar.set(Calendar.DATE, mCalendar.get(Calendar.DATE) - 3);
			tvStartTime.setText(Utils.date2Str(mCalendar.getTime()));
		}
	}

	private void initView() {
		btResult = (Button) mView.findViewById(R.id.to_playback);
		btResult.setOnClickListener(this);
		mCalendar = Calendar.getInstance();
		rlType = (RelativeLayout) mView.findViewById(R.id.rl_channel_type);
		rlType.setOnClickListener(this);

		tvStartTime = (TextView) mView.findViewById(R.id.rb_starttime);
		tvEndTime = (TextView) mView.findViewById(R.id.rb_endtime);
		// The popup receives the same mCalendar and both fields, so it reads and writes the times
		// through them.
		popuWindow = new DatePopuWindow(getActivity(), 1,
				mCalendar, tvStartTime, tvEndTime, this);

		ivLeftIndicator = (ImageView) mView.findViewById(R.id.iv_left_indicator);
		ivRightIndicator = (ImageView) mView.findViewById(R.id.iv_right_indicator);
		tvStartTime.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				// The first tap on the start field makes it the edited field, highlights it and
				// opens the popup. A second tap while START is already active only resets the
				// highlight through leaveTimePicker.
				if (popuWindow.getTimeType() != TimeType.START) {
						popuWindow.setTimeType(TimeType.START);
						tvStartTime.setTextColor(Color
								.parseColor(timeSelectedColor));
						tvEndTime.setTextColor(getResources().getColor(
								R.color.desalt_textcolor));

					popuWindow.showPopWindow(tvStartTime);
					// Reloads the calendar from the field's text after the popup opens, so that
					// the picker starts at the displayed start time and not at whatever was edited
					// last.
					mCalendar.setTime(Utils.strToDate(getText(tvStartTime)));
					popuWindow.updataDate(mCalendar);
				} else {
					leaveTimePicker();
				}
			}

		});

		tvEndTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors the start-field handler for the end time, including the second-tap
				// reset.
				if (popuWindow.getTimeType() != TimeType.END) {
					popuWindow.setTimeType(TimeType.END);

						tvEndTime.setTextColor(Color
								.parseColor(timeSelectedColor));
						tvStartTime.setTextColor(getResources().getColor(
								R.color.desalt_textcolor));


					popuWindow.showPopWindow(tvEndTime);
					mCalendar.setTime(Utils.strToDate(getText(tvEndTime)));
					popuWindow.updataDate(mCalendar);
				} else {
					leaveTimePicker();
				}
			}
		});

		tvTypeName = (TextView) mView.findViewById(R.id.tv_type_name);

		mBtnPreview = (Button) mView.findViewById(R.id.to_preview_list_devlist);
		// The preview button from the shared layout is hidden on this form.
		mBtnPreview.setVisibility(View.GONE);
	}

	@Override
	public void onPopuWindowShow() {
	}

	@Override
	public void onPopuWindowDimiss() {
		// Closing the popup in any way clears both highlights and resets the edited field to NONE.
		leaveTimePicker();

	}

	/**
	 * Resets the popup's time type to NONE and dims both fields. Because of this, the next tap on
	 * either field counts as a first tap.
	 */
	public void leaveTimePicker() {
		popuWindow.setTimeType(TimeType.NONE);

		tvStartTime.setTextColor(getResources().getColor(
				R.color.desalt_textcolor));
		tvEndTime.setTextColor(getResources().getColor(
				R.color.desalt_textcolor));
	}

	/**
	 * Sets both public move flags, hides the type list and loads mCalendar from the given string.
	 * It reads only the list that matches isFromAlarm, because onCreateView finds only that list.
	 */
	public void showPicker(String dataStr) {
		isMoveDate = true;
		isMoveTime = true;
		if (isFromAlarm) {
			llAlarmTypes.setVisibility(View.GONE);
		} else {
			llTypes.setVisibility(View.GONE);
		}
		Date date = Utils.strToDate(dataStr);
		mCalendar.setTime(date);

	}

	/**
	 * Shows the type list for the current mode and ends any time editing, so the list and a
	 * highlighted time field are never active together.
	 */
	public void showTypes() {
		if (isFromAlarm) {
			llAlarmTypes.setVisibility(View.VISIBLE);
		} else {
			llTypes.setVisibility(View.VISIBLE);
		}

		leaveTimePicker();
	}

	@Override
	public void onClick(View v) {

		// Only the search button and the type row have this listener. The time fields have their
		// own handlers.
		switch (v.getId()) {
			case R.id.to_playback:
				// The channel is chosen in the device list first; its result runs the search.
				startActivityForResult(new Intent(getActivity(), DevicesListActivity.class)
						.putExtra("choiceMode", ChoiceMode.SINGLE).putExtra("isFromAlarm", true), requestCode);
				break;
			case R.id.rl_channel_type:
				// Toggles the type list, and the arrow on the type label follows it: right when
				// closed, down when open.
				if (isFromAlarm) {
					if (llAlarmTypes.isShown()) {
						llAlarmTypes.setVisibility(View.GONE);
						showPicInTextRight(R.drawable.icon_arrowlistright);
					} else {
						showTypes();
						showPicInTextRight(R.drawable.icon_arrowlistdown);
					}
				} else {
					if (llTypes.isShown()) {
						llTypes.setVisibility(View.GONE);
						showPicInTextRight(R.drawable.icon_arrowlistright);
					} else {
						showTypes();
						showPicInTextRight(R.drawable.icon_arrowlistdown);
					}
				}
				break;
		}

	}

	/**
	 * setCompoundDrawables uses the drawable's bounds as they are, so the bounds are set to the
	 * drawable's minimum size first.
	 */
	private void showPicInTextRight(int drawableId) {
		Drawable nav_up = getResources().getDrawable(drawableId);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
				nav_up.getMinimumHeight());
		tvTypeName.setCompoundDrawables(null, null, nav_up, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Also ignores a reply without data, such as a cancelled pick. The returned list replaces
		// selectDevices in full.
		if (requestCode == this.requestCode && data != null) {
			selectDevices = (List<Device>) data.getSerializableExtra("selectedDevices");
			toPlayback();
		}
	}

	public void toPlayback() {
		// Searches the channel chosen in the device list. With no selection, only a toast is
		// shown.
		if (selectDevices.size() <= 0) {
			toast(R.string.select_chanel);
		} else {
			// Times are passed as the text shown in the fields, not as parsed dates, and type is
			// whichever code the last checked box set.
			Bundle bundle = new Bundle();
			bundle.putSerializable("selectedDevices", (Serializable) selectDevices);
			bundle.putInt("fileType", type);
			bundle.putString("startTime", getText(tvStartTime));
			bundle.putString("endTime", getText(tvEndTime));
			// The parent fragment has to be a BaseFrg, because the cast is unchecked. The results
			// fragment is placed into R.id.alarm_content.
			SearchedAlarmMsgFragment searchedAlarmMsgFragment = new SearchedAlarmMsgFragment();
			searchedAlarmMsgFragment.setArguments(bundle);
			((BaseFrg)getParentFragment()).switchContent(R.id.alarm_content,searchedAlarmMsgFragment,true);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each case acts only when a box becomes checked. The unchecks that setChecked fires
		// arrive with isChecked false and do nothing.
		if (isFromAlarm) {
			switch (buttonView.getId()) {

				case R.id.cb_all:
					if (isChecked) {
						setChecked(cbAlarmAll);
						tvTypeName.setText(getText(cbAlarmAll));
						type = 0;
						// Locking the chosen box means a user cannot clear the current choice by
						// tapping it again. setChecked unlocks it once another box is chosen.
						cbAlarmAll.setClickable(false);
					}
					break;
				case R.id.cb_motion:
					if (isChecked) {
						setChecked(cbMotion);
						tvTypeName.setText(getText(cbMotion));
						type = GetPushAlarmService.ALARM_TYPE_MOTION;
						cbMotion.setClickable(false);
					}
					break;
				case R.id.cb_blind:
					if (isChecked) {
						setChecked(cbBlind);
						tvTypeName.setText(getText(cbBlind));
						type = GetPushAlarmService.ALARM_TYPE_BLIND;
						cbBlind.setClickable(false);
					}
					break;
				case R.id.cb_loss:
					if (isChecked) {
						setChecked(cbLoss);
						tvTypeName.setText(getText(cbLoss));
						type = GetPushAlarmService.ALARM_TYPE_LOSS;
						cbLoss.setClickable(false);
					}
					break;
				case R.id.cb_cross:
					if (isChecked) {
						setChecked(cbCross);
						tvTypeName.setText(getText(cbCross));
						type = GetPushAlarmService.ALARM_TYPE_CROSS;
						cbCross.setClickable(false);
					}
					break;
				case R.id.cb_area:
					if (isChecked) {
						setChecked(cbArea);
						tvTypeName.setText(getText(cbArea));
						type = GetPushAlarmService.ALARM_TYPE_AREA;
						cbArea.setClickable(false);
					}
					break;
				case R.id.cb_in:
					if (isChecked) {
						setChecked(cbIn);
						tvTypeName.setText(getText(cbIn));
						type = GetPushAlarmService.ALARM_TYPE_IN;
						cbIn.setClickable(false);
					}
					break;
				case R.id.cb_out:
					if (isChecked) {
						setChecked(cbOut);
						tvTypeName.setText(getText(cbOut));
						type = GetPushAlarmService.ALARM_TYPE_OUT;
						cbOut.setClickable(false);
					}
					break;
				case R.id.cb_foget:
					if (isChecked) {
						setChecked(cbFoget);
						tvTypeName.setText(getText(cbFoget));
						type = GetPushAlarmService.ALARM_TYPE_FORGET;
						cbFoget.setClickable(false);
					}
					break;
				case R.id.cb_pickup:
					if (isChecked) {
						setChecked(cbPickup);
						tvTypeName.setText(getText(cbPickup));
						type = GetPushAlarmService.ALARM_TYPE_PICKUP;
						cbPickup.setClickable(false);
					}
					break;
				case R.id.cb_move:
					if (isChecked) {
						setChecked(cbMove);
						tvTypeName.setText(getText(cbMove));
						type = GetPushAlarmService.ALARM_TYPE_MOVE;
						cbMove.setClickable(false);
					}
					break;
				case R.id.cb_face:
					if (isChecked) {
						setChecked(cbFace);
						tvTypeName.setText(getText(cbFace));
						type = GetPushAlarmService.ALARM_TYPE_FACE;
						cbFace.setClickable(false);
					}
					break;
			}
		} else {
			// These are the video-mode boxes. Each one maps to a PlayerSearchCore record file type
			// constant.
			switch (buttonView.getId()) {
				case R.id.cb_video:
					if (isChecked) {
						setChecked(cbAll);
						tvTypeName.setText(getText(cbAll));
						type = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALL;
						cbAll.setClickable(false);
					}
					break;
				case R.id.cb_type1:
					if (isChecked) {
						setChecked(cbType1);
						tvTypeName.setText(getText(cbType1));
						type = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_GENERAL;
						cbType1.setClickable(false);
					}
					break;
				case R.id.cb_type2:
					if (isChecked) {
						setChecked(cbType2);
						tvTypeName.setText(getText(cbType2));
						type = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_MALUAL;
						cbType2.setClickable(false);
					}
					break;
				case R.id.cb_type3:
					if (isChecked) {
						setChecked(cbType3);
						tvTypeName.setText(getText(cbType3));
						type = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALARM;
						cbType3.setClickable(false);
					}
					break;
			}
		}
	}

	/**
	 * Unchecks and unlocks every other box in cbs. Each uncheck runs onCheckedChanged with
	 * isChecked false, so type and the label keep the new choice.
	 */
	private void setChecked(CheckBox cb) {
		for (CheckBox cbb : cbs) {
			if (cb != cbb) {
				cbb.setChecked(false);
				cbb.setClickable(true);
			}
		}
	}

	/**
	 * Each box this call checks fires the listener, which clears the others. With true, the boxes
	 * are checked one after another, so cbType3 ends up as the only checked box and type is the
	 * alarm record constant.
	 */
	public void setTypeAllCheck(boolean isCheck) {
		cbType1.setChecked(isCheck);
		cbType2.setChecked(isCheck);
		cbType3.setChecked(isCheck);
	}

	//for alarm search type
	private LinearLayout llAlarmTypes;
	/**
	 * Alarm-type boxes, found only in alarm mode. They stay null in video mode.
	 */
	private CheckBox cbAlarmAll, cbMotion, cbBlind, cbLoss, cbCross, cbArea,
			cbIn, cbOut, cbFoget, cbPickup, cbMove, cbFace;
	private boolean isFromPlayBack;
	/**
	 * Devices returned by DevicesListActivity. It starts empty, so toPlayback shows only the toast
	 * until a pick comes back.
	 */
	private List<Device> selectDevices = new ArrayList<Device>();
	private boolean mIsPicMode = false;
	private int mScreenWidth;
	private int mScreenHeight;
	private final int ALARM_FRAGMENT_FLG = 1;
	private boolean isFromAlarm = false;
	/**
	 * Public flags that showPicker sets to true. No code here clears them.
	 */
	public boolean isMoveDate = false;
	public boolean isMoveTime = false;
}
