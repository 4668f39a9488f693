/*
 * Builds the playback side panel: a switcher between the device list and the favourite-channel
 * list, a collapsible record-type section with four check boxes of which one is chosen at a time,
 * and start and end time fields edited through a DatePopuWindow. onCreateView inflates the layout
 * and then runs initView, initType and initDev in that order, because each lookup goes through
 * mView. The chosen record type is kept in the static field type, the time labels in the static
 * tvStartTime and tvEndTime, and the active list tab in PlaybackFragment.mDevClickNum, so these
 * values can be read without an instance. The fragment is the listener for its own check boxes and
 * for the date popup's dismiss callback.
 */
package com.taltalia.eyehd.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Player.Core.PlayerSearchCore;
import com.taltalia.eyehd.R;
import com.taltalia.eyehd.activity.MainActivity;
import com.taltalia.eyehd.app.BaseFrg;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.popuwind.DatePopuWindow;
import com.taltalia.eyehd.utils.LogUtils;
import com.taltalia.eyehd.utils.Utils;
import com.taltalia.eyehd.widget.simplemenu.XMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlaybackDevFrag extends Fragment implements
		CompoundButton.OnCheckedChangeListener, DatePopuWindow.onPopuWindowListener {
	/**
	 * Root view inflated in onCreateView; every findViewById in the init methods goes through it,
	 * so they must run after inflation.
	 */
	private View mView;
	private RelativeLayout mRlDevice;// 设备
	private RelativeLayout mRlChannelType;// 设备
	private RelativeLayout mRlPreview;// 录像
	private RelativeLayout mRlPlaybackTitle;
	private RelativeLayout mRlFile;// 文件
	private RelativeLayout mRlConfig;// 设置
	private RelativeLayout mRlAlarm;// 报警
	private ImageView mIvDevice;
	private ImageView mIvPreview;
	private ImageView mIvPlayback;
	private ImageView mIvFile;
	private ImageView mIvSetting;
	private ImageView mIvAlarm;
	public static  int mScreenWidth;
	public  static  int mScreenHeight;
	private TextView mtvTitle;
	private RelativeLayout mRLPlayback;
	private ImageView mIvDeviceList;
	private LinearLayout mLlDevList;

	private ImageView mIvCollectDevPlayback;
	private LinearLayout mLlDevListPlayback;
	private ImageView mIvDeviceListPlayback;
	private ImageView mIvCollectChannelList;

	private XMenu mSlidingMenu;// 侧滑菜单
	private LinearLayout mLlVerticalMain;
	private RelativeLayout mRlTitleMain;
	private LinearLayout mLlStartTime;
	private LinearLayout mLlEndTime;

	private CheckBox mCbVideo;
	private CheckBox mCbType1;
	private CheckBox mCbType2;
	private CheckBox mCbType3;

	private LinearLayout llChannelTypes;
	public TextView tvChannelType;
	private RelativeLayout rlChannelTypePlayback;
	/*当前的Fragment*/
	public static int curFragmentFlag =  1;
	/*预览选项卡的Fragmeng*/
	private BaseFrg previewFrg;
	private FragmentManager mFragmentManager = null;
	private final int PLAYBACK_FRAGMENT_FLG = 0;
	private DatePopuWindow popuWindow;
	private Fragment mContent;
	//时间
	public static  TextView  tvStartTime, tvEndTime;
	private Calendar mCalendar;

	private BaseFrg[] contentArr;
	private BaseFrg devManagementFrg;
	private BaseFrg fileManagerFrg;
	private BaseFrg configFrg;
	private BaseFrg alarmFrg;
	private String mStartTimeDate;
	private String mStartTimeTimer;
	private String mEndTimeTimer;
	private String mEndTimeDate;
	private String mPlaybackStartTime;
	private String mPlaybackEndTime;
	private FrameLayout mFlPlayWindow;
	private BaseFrg playbackFrg;
	private MenuFragment menuFragment;
	private MainActivity.OnContentShowCompletedListener listener;

	/**
	 * Record-file filter taken from the PlayerSearchCore constants by onCheckedChanged; it becomes
	 * the ALL value as soon as initView checks cbAll, and being static it outlives each instance.
	 */
	public static int type;
	/*通道录像类型的四个CheckBox*/
	private CheckBox cbAll,cbType1,cbType2,cbType3;
	private TextView tvTypeName;
	/**
	 * Holds the three type boxes and then cbAll; setChecked walks it to clear every box but the
	 * chosen one.
	 */
	private List<CheckBox> cbs =  new ArrayList<CheckBox>();
	/**
	 * Millisecond window from initView: the end is now and the start is 3600 * 24 * 3 * 1000 =
	 * 259,200,000 ms (three days) earlier.
	 */
	private long timeStart , timeEnd;
	private int startYear, endYear;
	/*选中的日期*/
	private int startMonth,endMonth;
	/*选中的日期*/
	private int endDay,startDay;

	private int endHour,startHour;

	private int endMin,startMin;

	/**
	 * False while the record-type list is shown; each tap on the header flips it.
	 */
	private boolean isCloseChannelType  = false;


	/**
	 * Sets up the collapsible record-type header; the list starts open, so the down arrow is shown
	 * first.
	 */
	private void initType(){
		rlChannelTypePlayback = (RelativeLayout)mView.findViewById(R.id.rl_channel_type_playback);
		llChannelTypes = (LinearLayout)mView.findViewById(R.id.ll_types_playback);
		tvChannelType = (TextView)mView.findViewById(R.id.tv_type_name);


		Drawable nav_up=getResources().getDrawable(R.drawable.icon_arrowlistdown);
		// The arrow is a square of Constants.sWidth / 70 pixels; setCompoundDrawables draws only
		// drawables whose bounds are already set, so setBounds must come first.
		nav_up.setBounds(0, 0, Constants.sWidth/70, Constants.sWidth/70);
		tvChannelType.setCompoundDrawables(null,null, nav_up,null);
		rlChannelTypePlayback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// When closed, show the list and the down arrow; when open, hide it with GONE so
				// it gives up its layout space, and show the right arrow.
				if (isCloseChannelType){
					llChannelTypes.setVisibility(View.VISIBLE);
					isCloseChannelType = false;
					Drawable nav_up=getResources().getDrawable(R.drawable.icon_arrowlistdown);
					nav_up.setBounds(0, 0, Constants.sWidth/70, Constants.sWidth/70);
					tvChannelType.setCompoundDrawables(null,null, nav_up,null);
				}else {
					llChannelTypes.setVisibility(View.GONE);
					isCloseChannelType = true;
					Drawable nav_up=getResources().getDrawable(R.drawable.icon_arrowlistright);
					nav_up.setBounds(0, 0, Constants.sWidth/70, Constants.sWidth/70);
					tvChannelType.setCompoundDrawables(null,null, nav_up,null);
				}

			}
		});

	}

	/**
	 * Each tab click puts a new fragment into ll_dev_list_fragment_playback, swaps the selected
	 * and unselected images and backgrounds of the two tabs, and records the tab in
	 * PlaybackFragment.mDevClickNum: 1 for the device list, 2 for favourite channels.
	 */
	private void initDev(){
		mIvDeviceList = (ImageView) mView.findViewById(R.id.iv_devlist_1_playback);
		mIvCollectChannelList = (ImageView) mView.findViewById(R.id.iv_devlist_2_playback);
		mIvDeviceList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager mFragmentManager = getActivity()
						.getSupportFragmentManager();
				FragmentTransaction transaction = mFragmentManager
						.beginTransaction();
				DeviceListFragment deviceListFragment = new DeviceListFragment();
				transaction.replace(R.id.ll_dev_list_fragment_playback,
						deviceListFragment);
				transaction.commit();
				mIvDeviceList.setImageResource(R.drawable.btn_device_option1_pre);
				mIvDeviceList
						.setBackgroundResource(R.drawable.device_white_backgroud);
				mIvCollectChannelList.setImageResource(R.drawable.btn_device_option2);
				mIvCollectChannelList
						.setBackgroundResource(R.drawable.device_gray_backgroud);
				PlaybackFragment.mDevClickNum = 1;
			}
		});
		mIvCollectChannelList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager mFragmentManager = getActivity()
						.getSupportFragmentManager();
				FragmentTransaction transaction = mFragmentManager
						.beginTransaction();
				CollectChannelListFragment collectChannelListFragment = new CollectChannelListFragment();
				transaction.replace(R.id.ll_dev_list_fragment_playback,
						collectChannelListFragment);
				transaction.commit();
				mIvDeviceList.setImageResource(R.drawable.btn_device_option1);
				mIvDeviceList
						.setBackgroundResource(R.drawable.device_gray_backgroud);
				mIvCollectChannelList
						.setImageResource(R.drawable.btn_device_option2_pre);
				mIvCollectChannelList
						.setBackgroundResource(R.drawable.device_white_backgroud);
				PlaybackFragment.mDevClickNum = 2;
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// attachToRoot is false: the container only supplies layout parameters, and the fragment
		// framework attaches the returned view.
		mView = inflater.inflate(R.layout.fragment_playback_dev, container,
				false);
		initView();
		initType();
		initDev();
		return mView;
	}

	private void initView() {

		mCalendar = Calendar.getInstance();
		tvTypeName =(TextView)mView.findViewById(R.id.tv_type_name);
		// The start date is three days before today, but never below day 1: on the 10th startDay
		// is 7, on the 2nd it is 1.
		Time t = new Time();
		t.setToNow();
		endYear = t.year;
		startYear = t.year;
		startMonth = t.month;
		endMonth =t.month;
		endDay = t.monthDay;

		if (t.monthDay>3){
			startDay = t.monthDay-3;
		}else {
			startDay = 1;
		}

		startHour = t.hour;
		startMin = t.minute;

		endHour = t.hour;
		endMin = t.minute;



		tvStartTime = (TextView) mView.findViewById(R.id.tv_playback_start_time_date);
		tvEndTime = (TextView) mView.findViewById(R.id.tv_playback_end_time_date);
		// The popup shares mCalendar, so the setTime calls in the click handlers below decide
		// which date the picker shows.
		popuWindow = new DatePopuWindow(getActivity(), 0,
				mCalendar, tvStartTime, tvEndTime, this);//初始化日期选择器
		timeEnd = System.currentTimeMillis();
		timeStart = timeEnd - 3600l *24*3*1000;
		// initTime needs tvStartTime and tvEndTime, so it runs after they are found.
		initTime();

		mLlStartTime = (LinearLayout) mView.findViewById(R.id.ll_start_time);
		mLlEndTime = (LinearLayout) mView.findViewById(R.id.ll_end_time);

		mLlStartTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second tap on the field already being edited only leaves the picker state.
				// Otherwise the start field is marked in orange, the end field is greyed, and the
				// popup opens at it. The picker is then moved to the date already in the field.
				if(popuWindow.getTimeType()!= SelectChannelFrg.TimeType.START){
					popuWindow.setTimeType(SelectChannelFrg.TimeType.START);
					tvStartTime.setTextColor(Color.parseColor("#FB6A0D"));
					tvEndTime.setTextColor(getResources().getColor(R.color.desalt_textcolor));
					popuWindow.showPopWindow(tvStartTime);

					mCalendar.setTime(Utils.strToDate(getText(tvStartTime)));
					popuWindow.updataDate(mCalendar);
				}else{
					leaveTimePicker();
				}
			}
		});
		mLlEndTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the start handler for the end field; choosing END here also removes
				// the start field's highlight.
				if(popuWindow.getTimeType()!= SelectChannelFrg.TimeType.END){
					popuWindow.setTimeType(SelectChannelFrg.TimeType.END);
					tvEndTime.setTextColor(Color.parseColor("#FB6A0D"));
					tvStartTime.setTextColor(getResources().getColor(R.color.desalt_textcolor));
					popuWindow.showPopWindow(tvEndTime);
					mCalendar.setTime(Utils.strToDate(getText(tvEndTime)));
					popuWindow.updataDate(mCalendar);
				}else{
					leaveTimePicker();
				}

			}
		});

		//CheckBox
		cbAll = (CheckBox)mView.findViewById(R.id.cb_video);
		// The listener is attached before the box is checked, so this first check runs
		// onCheckedChanged: it sets type to ALL, copies the label and makes cbAll unclickable. cbs
		// is still empty at that point, so nothing else is cleared.
		cbAll.setOnCheckedChangeListener(this);
		cbAll.setChecked(true);
		cbType1 = (CheckBox)mView.findViewById(R.id.cb_type1);//普通录像
		cbType2 = (CheckBox)mView.findViewById(R.id.cb_type2);
		cbType3 = (CheckBox)mView.findViewById(R.id.cb_type3);
		cbType1.setOnCheckedChangeListener(this);//普通录像
		cbType2.setOnCheckedChangeListener(this);
		cbType3.setOnCheckedChangeListener(this);
		cbs.add(cbType1);
		cbs.add(cbType2);
		cbs.add(cbType3);
		cbs.add(cbAll);
	}

	/*初始化时间*/
	private void initTime(){
		// Saved Constants strings take priority. Otherwise the end field shows the calendar's
		// time, and the start field shows that time moved back three days. The end is set first
		// because the start branch moves mCalendar.
		LogUtils.i("-------"+Constants.endTime+"----"+Constants.startTime);
		if (!TextUtils.isEmpty(Constants.endTime)){
			tvEndTime.setText(Constants.endTime);
		}else {
			tvEndTime.setText(Utils.date2Str(mCalendar.getTime()));
		}

		if (!TextUtils.isEmpty(Constants.startTime)){
			tvStartTime.setText(Constants.startTime);
		}else{
			// Calendar is lenient by default, so a day below 1 rolls back into the previous month:
			// on March 2 in a non-leap year, day -1 gives February 27. mCalendar keeps this
			// shifted date afterwards.
			mCalendar.set(Calendar.DAY_OF_MONTH, mCalendar.get(Calendar.DATE)-3);
			tvStartTime.setText(Utils.date2Str(mCalendar.getTime()));
		}
	}
	/**
	 * 退出时间选择器的显示
	 */
	public void leaveTimePicker(){
		// Setting NONE means the next tap on either field opens the picker again; both fields go
		// back to the default text colour.
		popuWindow.setTimeType(SelectChannelFrg.TimeType.NONE);
		tvStartTime.setTextColor(getResources().getColor(R.color.desalt_textcolor));
		tvEndTime.setTextColor(getResources().getColor(R.color.desalt_textcolor));
	}
	@Override
	public void onPopuWindowDimiss() {
		// Dismissing the popup by any means clears the START/END state, so the next tap reopens it
		// instead of closing the picker state.
		leaveTimePicker();
	}
	@Override
	public void onPopuWindowShow(){

	}
	/**
	 * Unchecks every box but cb and makes each one clickable again. Each uncheck calls
	 * onCheckedChanged with false, which the switch ignores, so it does not recurse.
	 */
	private void setChecked(CheckBox cb){
		for (CheckBox checkBox : cbs) {
			if(cb != checkBox){
				checkBox.setChecked(false);
				checkBox.setClickable(true);
			}
		}
	}
	/**
	 * 录像类型选择监听
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a box that becomes checked acts. It clears the others, sets type and the label, and
		// becomes unclickable, so the user can't uncheck it and one box always stays chosen.
		switch (buttonView.getId()) {
			case R.id.cb_video://所有
				if(isChecked){
					setChecked(cbAll);
					type = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALL;
					tvTypeName.setText(getText(cbAll));
					cbAll.setClickable(false);
				}
				break;
			case R.id.cb_type1://普通录像
				if(isChecked){
					setChecked(cbType1);
					type = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_GENERAL;
					tvTypeName.setText(getText(cbType1));
					cbType1.setClickable(false);
				}
				break;
			case R.id.cb_type2://手动
				if(isChecked){
					setChecked(cbType2);
					type = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_MALUAL;
					tvTypeName.setText(getText(cbType2));
					cbType2.setClickable(false);
				}
				break;
			case R.id.cb_type3://报警
				if(isChecked){
					setChecked(cbType3);
					type = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALARM;
					tvTypeName.setText(getText(cbType3));
					cbType3.setClickable(false);
				}
				break;
		}
	}
	/**
	 * Returns the view's text as a String; anything that is not a TextView gives "" and a warning
	 * log.
	 */
	public  String getText(Object obj) {
		String text = "";
		if(obj instanceof TextView)
			text = ((TextView) obj).getText().toString();
		else if(obj instanceof EditText)
			text = ((EditText) obj).getText().toString();
		else if(obj instanceof Button)
			text = ((Button) obj).getText().toString();
		else if(obj instanceof CheckBox)
			text = ((CheckBox) obj).getText().toString();
		else
			LogUtils.w("类型转换异常");

		return text;
	}
	/**
	 * 选择图片或者录像
	 * @param isRecording true 为图像录像 false 为通道
	 */
	public void selectRecodOrPicType(boolean isRecording){
		// True shows all four boxes and keeps the current choice. False leaves only cbAll visible
		// and checks it, which through onCheckedChanged sets type back to ALL and clears the
		// hidden boxes. If cbAll is already checked, no change event fires and nothing is reset.
		if (isRecording){
			cbAll.setVisibility(View.VISIBLE);
			cbType1.setVisibility(View.VISIBLE);
			cbType2.setVisibility(View.VISIBLE);
			cbType3.setVisibility(View.VISIBLE);
		}else {
			cbAll.setVisibility(View.VISIBLE);
			cbAll.setChecked(true);
			cbType1.setVisibility(View.GONE);
			cbType2.setVisibility(View.GONE);
			cbType3.setVisibility(View.GONE);
		}

	}
}
