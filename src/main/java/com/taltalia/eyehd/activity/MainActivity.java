/*
 * Hosts the main screen inside an XMenu sliding menu and swaps tab fragments in content_frame when
 * a side button, the menu list or a new intent picks a tab. Each tab has a slot in contentArr: six
 * slots, or five with no alarm tab after local login. switchFragment hides every filled slot, then
 * adds the tab's fragment on its first visit or shows the kept one, and it records the shown tab
 * in mContent and lastPos. The static curFragmentFlag and flags in Constants carry mode state that
 * the fragments share. A connectivity receiver re-initialises the client core, warns about mobile
 * data and restarts the push service; logout and back-key exit clear the stored login state, and
 * onDestroy kills the process.
 */
package com.taltalia.eyehd.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getui.demo.AlarmUtils;
import com.getui.demo.DemoPushService;
import com.taltalia.eyehd.R;
import com.taltalia.eyehd.app.BaseActivity;
import com.taltalia.eyehd.app.BaseFrg;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.entity.User;
import com.taltalia.eyehd.exception.UserException;
import com.taltalia.eyehd.fragment.AddDeviceFragment;
import com.taltalia.eyehd.fragment.AlarmFragment;
import com.taltalia.eyehd.fragment.BaseWindowFragment;
import com.taltalia.eyehd.fragment.CollectChannelListFragment;
import com.taltalia.eyehd.fragment.CollectPictureListFragment;
import com.taltalia.eyehd.fragment.ConfigFragment;
import com.taltalia.eyehd.fragment.DevManagerLeftFrg;
import com.taltalia.eyehd.fragment.DevManagerRightFrg;
import com.taltalia.eyehd.fragment.DeviceListFragment;
import com.taltalia.eyehd.fragment.DeviceManagementFragment;
import com.taltalia.eyehd.fragment.FileManagerFragment;
import com.taltalia.eyehd.fragment.MenuFragment;
import com.taltalia.eyehd.fragment.PlaybackFragment;
import com.taltalia.eyehd.fragment.PreviewFragment;
import com.taltalia.eyehd.listener.impl.LoadListenerImpl;
import com.taltalia.eyehd.service.GetPushAlarmService;
import com.taltalia.eyehd.utils.ClickFilter;
import com.taltalia.eyehd.utils.ClientCoreHelper;
import com.taltalia.eyehd.utils.LogUtils;
import com.taltalia.eyehd.utils.SpUtil;
import com.taltalia.eyehd.utils.UserHelper;
import com.taltalia.eyehd.utils.Utils;
import com.taltalia.eyehd.utils.VersionUpdate;
import com.taltalia.eyehd.widget.simplemenu.XMenu;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 主Activity
 */
public class MainActivity extends BaseActivity implements DevManagerLeftFrg.OnDevManagerLeftSelectedListener, AddDeviceFragment.onDevMgrListLoadListener, View.OnClickListener, XMenu.OnClosedListener{

	/**
	 * Device list handed to a new PreviewFragment by toPreview(int).
	 */
	private List<Device> selectDevices = new ArrayList<Device>();
	
	/** 当前Fragment标识 */
	public static int curFragmentFlag = 1;
	
	/**
	 * Vertical button bar whose width initContents sets from mScreenHeight.
	 */
	private LinearLayout mLlVerticalMain;
	
	/** 回调接口 */
	private OnContentShowCompletedListener listener;
	
	/**
	 * Set in configContent, and switchFragment reads it, so no tab switch may run before
	 * configContent.
	 */
	private FragmentManager mFragmentManager = null;

	/**
	 * Only read when initContents builds contentArr. They are still null then, so every slot
	 * starts empty and switchFragment fills it on the first visit.
	 */
	private BaseFrg previewFrg;
	private BaseFrg playbackFrg;
	private final int PLAYBACK_FRAGMENT_FLG = 0;
	
	private BaseFrg devManagementFrg;
	private BaseFrg alarmFrg;
	private BaseFrg fileManagerFrg;
	private BaseFrg configFrg;
	private MenuFragment menuFragment;
	/**
	 * Holds both the menu layout and the activity_main content layout; it reports its closed event
	 * to onClosed.
	 */
	private XMenu mSlidingMenu;
	private TextView mtvTitle;
	private TextView tvTypeName;
	
	/**
	 * 内容区域
	 */
	private BaseFrg[] contentArr;

	/**
	 * 上次点击位置
	 */
	private int lastPos;

	/** 当前Fragment */
	private Fragment mContent;
	
	/**
	 * Static, so other classes read the value stored here in onCreate.
	 */
	public static int mScreenHeight;
	
	public static int mScreenWidth;
	
	private RelativeLayout mRlTitleMain;
	private RelativeLayout mRlPreview;
	private RelativeLayout mRLPlayback;
	private RelativeLayout mRlDevice;
	private RelativeLayout mRlAlarm;
	private RelativeLayout mRlFile;
	private RelativeLayout mRlConfig;
	
	private FrameLayout mFlPlayWindow;
	private ImageView mIvPreview;
	private ImageView mIvPlayback;
	private ImageView mIvDevice;
	private ImageView mIvAlarm;
	private ImageView mIvFile;
	private ImageView mIvSetting;
	private ImageView mIvCollectDevPlayback;
	private ImageView mIvDeviceListPlayback;
	
	/**
	 * Static. While it is non-null a network dialog is showing, which stops a second one from
	 * opening; each way of closing the dialog sets it back to null.
	 */
	private static AlertDialog.Builder builder = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.i("savedInstanceState="+savedInstanceState);	
		Constants.isFristLoadPreview = true;
		// The names are assigned as written: mScreenWidth takes the display height and
		// mScreenHeight the width. On a 1920x1080 landscape display mScreenWidth is 1080 and
		// mScreenHeight is 1920.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// 获取设备屏幕的高度 
		mScreenWidth= wm.getDefaultDisplay().getHeight();
		// 获取设备屏幕的宽度 
		mScreenHeight = wm.getDefaultDisplay().getWidth();
		// When the client core is not running (for example after the process was rebuilt), it is
		// started again and the user is logged back in with the stored name, password and login
		// mode.
		if(!ClientCoreHelper.IS_INIT_CLIENTCORE){
			final User u = new User();
			u.setUsername(SpUtil.getInstance(this).getUserName());
			u.setPwd(SpUtil.getInstance(this).getPassword());
			final boolean isLocalLogin = SpUtil.getInstance(this).isLocalLogin();
			
			final LoadListenerImpl listenerImpl = new LoadListenerImpl();
			LogUtils.i("重新连接服务器：-用户名："+u.getUsername()+"-登陆方式isLocalLogin："+isLocalLogin);
			// The login may only run after the core has started, so it sits inside the onSuccess
			// callback of initClientCore.
			ClientCoreHelper.initClientCore(this, new LoadListenerImpl(){

				@Override
				public void onSuccess(Object result) {
					try {
						LogUtils.i("重新登录：-用户名："+u.getUsername()+"-登陆方式isLocalLogin："+isLocalLogin);
						// A UserException is only printed. The screen goes on loading even if this
						// re-login fails.
						UserHelper.getInstance().userLogin(u, isLocalLogin,listenerImpl,MainActivity.this.getBaseContext());
					} catch (UserException e) {
						e.printStackTrace();
						
					}
				}
				
			});
		}
		// The menu and content layouts must be inflated into the XMenu before setContentView, or
		// the findViewById calls in initContents would find nothing.
		mSlidingMenu = new XMenu(this);
		mSlidingMenu.setMenu(getLayoutInflater().inflate(R.layout.menu_container, null));
		mSlidingMenu.setContent(getLayoutInflater().inflate(R.layout.activity_main, null));
		mSlidingMenu.setOnClosedListener(this);
		setContentView(mSlidingMenu);
		// MenuFragment goes into menu_frame, which exists only inside the inflated menu_container
		// layout.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menuFragment = new MenuFragment()).commit();
		
		// Must run before judgeIsUpdateVersion and configContent, which use mIvSetting and
		// contentArr set here.
		initContents();
		
		// The update callback may run at any time later, and it needs mIvSetting to be assigned
		// already.
		judgeIsUpdateVersion(this);
		configContent();
		// The receiver registered here is removed in releaseRes.
		registerReveiver();
		Constants.isHasLoadData = true;
	}
	
	/**
	 * Compares the installed version code with the one VersionUpdate reads from its version file,
	 * stores the result, then refreshes the setting icon.
	 */
	private void judgeIsUpdateVersion(final Context context){
		final int currentVersionCode = Utils.getAppVersionCode(context);
		VersionUpdate.getInstance().resolveJsonFileIsSuccess(new LoadListenerImpl(){

			@Override
			public void onSuccess(Object data) {
				super.onSuccess(data);
				// For example, remote code 12 and installed code 11 store the apk name and set the
				// update flag, so the icon gets its "new" badge; 11 against 11 clears the flag.
				if(VersionUpdate.mVersionCode>currentVersionCode){
					SpUtil.getInstance(context).setApkName(VersionUpdate.mApkFileName);
					SpUtil.getInstance(context).setIsNeedVersionUpdate(true);					
					checkSettingIcon();
				}else{
					SpUtil.getInstance(context).setIsNeedVersionUpdate(false);
					checkSettingIcon();		
				}
				
			}

			@Override
			public void onFail() {
				super.onFail();
				checkSettingIcon();		
			}
			
		},context);
	}
	/**
	 * 根据升级版本文件判断设置Icon
	 */
	private void checkSettingIcon(){
		// Reads the stored flag, so the icon matches the last check even when this check failed.
		if(!SpUtil.getInstance(this).getIsNeedVersionUpdate()){
			mIvSetting.setImageResource(R.drawable.btn_main_setting);
		}else{
			mIvSetting.setImageResource(R.drawable.btn_main_setting_new);
		}
	}
	/**
	 * 注册广播接收者，用于接收网络变化广播
	 */
	private void registerReveiver(){
		//广播接收者接收网络变化广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// mReceiver is a field initialiser, so it already exists when this runs from onCreate.
		registerReceiver(mReceiver, filter);
	}
	
	private void initContents(){
		mtvTitle = (TextView) findViewById(R.id.tv_main_title);
		mRlTitleMain = (RelativeLayout) findViewById(R.id.rl_title_main);
		mLlVerticalMain = (LinearLayout) findViewById(R.id.ll_btns_vertical_main);
		mFlPlayWindow = (FrameLayout) findViewById(R.id.content_frame);
		mIvPreview = (ImageView) findViewById(R.id.iv_preview_main);
		mIvPlayback = (ImageView) findViewById(R.id.iv_playback_main);
		mIvDevice = (ImageView) findViewById(R.id.iv_device_main);
		mIvAlarm = (ImageView) findViewById(R.id.iv_alarm_main);
		mIvFile = (ImageView) findViewById(R.id.iv_file_main);
		mIvSetting = (ImageView) findViewById(R.id.iv_setting_main);
		mRlPreview = (RelativeLayout) findViewById(R.id.rl_preview);
		mRLPlayback = (RelativeLayout) findViewById(R.id.rl_playback);
		mRlDevice = (RelativeLayout) findViewById(R.id.rl_device);
		mRlAlarm = (RelativeLayout) findViewById(R.id.rl_alarm);
		mRlFile = (RelativeLayout) findViewById(R.id.rl_file);
		mRlConfig = (RelativeLayout) findViewById(R.id.rl_config);
		// The slot layout depends on the login mode: server login uses preview, playback, devices,
		// alarm, files, config (0 to 5); local login leaves out alarm, so files is 3 and config is
		// 4.
		if(!SpUtil.getInstance(this).isLocalLogin()){
			contentArr = new BaseFrg[] { previewFrg, playbackFrg, devManagementFrg,alarmFrg,fileManagerFrg, configFrg };
		}else {
			// 本地登录时不显示报警通知
			contentArr = new BaseFrg[] { previewFrg, playbackFrg, devManagementFrg,fileManagerFrg, configFrg };
			// The button is hidden for local login, and no alarm slot exists for it.
			mRlAlarm.setVisibility(View.GONE);
			
		}
		mRlPreview.setOnClickListener(this);
		mRLPlayback.setOnClickListener(this);
		mRlDevice.setOnClickListener(this);
		mRlAlarm.setOnClickListener(this);
		mRlFile.setOnClickListener(this);
		mRlConfig.setOnClickListener(this);
		
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mRlTitleMain.getLayoutParams();
		// The title bar height is one twentieth of mScreenWidth: with 1080 stored there, it is 54
		// pixels.
		lp1.height = mScreenWidth/20;
		mRlTitleMain.setLayoutParams(lp1);
		
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mLlVerticalMain.getLayoutParams();
		// The bar width is one twentieth of mScreenHeight: with 1920 stored there, it is 96
		// pixels.
		lp2.width = mScreenHeight/20;
		mLlVerticalMain.setLayoutParams(lp2);
		
	}
	
	
	@Override
	public void onClick(View v) {
		// Clicks that ClickFilter.filter() rejects are dropped before any tab logic runs.
		if(ClickFilter.filter()){
			return;
		}
		switch (v.getId()) {
			case R.id.rl_preview://预览
				//防止多次点击
				if(1!=curFragmentFlag){
					curFragmentFlag = 1;
					FragmentManager mFragmentManager = getSupportFragmentManager();
					FragmentTransaction transaction = mFragmentManager.beginTransaction();
					// PreviewFragment.mDevClickNum picks the left list: 1 shows the device list, 2
					// the collected channels, and any other value the collected pictures.
					if(PreviewFragment.mDevClickNum==1){
						DeviceListFragment deviceListFragment = new DeviceListFragment();
						transaction.replace(R.id.ll_dev_list_fragment, deviceListFragment);
					}else if(PreviewFragment.mDevClickNum==2){
						CollectChannelListFragment collectChannelListFragment = new CollectChannelListFragment();
						transaction.replace(R.id.ll_dev_list_fragment, collectChannelListFragment);
					}else{
					CollectPictureListFragment	collectPictureListFragment = new CollectPictureListFragment();
						transaction.replace(R.id.ll_dev_list_fragment, collectPictureListFragment);
				
					}
					transaction.commit();
					// Leaving playback and alarm mode must happen before the preview fragment is
					// shown, because fragments read these static flags.
					Constants.mIsPlaybackMode = false;
					Constants.isInAlarmMode = false;
					// The new PreviewFragment is used only if slot 0 is still empty; otherwise the
					// kept one is shown.
					switchFragment(0,new PreviewFragment());
					mtvTitle.setText(R.string.real_preview_menu);
					// The selected tab's icon gets the darker color and every other icon the
					// lighter one, so exactly one tab is marked.
					mIvPreview.setBackgroundColor(Color.parseColor("#054B7B"));
					mIvPlayback.setBackgroundColor(Color.parseColor("#076CB0"));			
					mIvDevice.setBackgroundColor(Color.parseColor("#076CB0"));
					mIvAlarm.setBackgroundColor(Color.parseColor("#076CB0"));
					mIvFile.setBackgroundColor(Color.parseColor("#076CB0"));		
					mIvSetting.setBackgroundColor(Color.parseColor("#076CB0"));
				}
				
				 break;
			case R.id.rl_playback://回放	
				// Playback mode is set before switchFragment so that the playback fragment sees it
				// when it is shown.
				if(2!=curFragmentFlag){
					curFragmentFlag = 2;
					Constants.mIsPlaybackMode = true;
					switchFragment(1, new PlaybackFragment());
					mtvTitle.setText(R.string.playback_menu);
					
					mIvPreview.setBackgroundColor(Color.parseColor("#076CB0"));
					mIvPlayback.setBackgroundColor(Color.parseColor("#054B7B"));			
					mIvDevice.setBackgroundColor(Color.parseColor("#076CB0"));
					mIvAlarm.setBackgroundColor(Color.parseColor("#076CB0"));
					mIvFile.setBackgroundColor(Color.parseColor("#076CB0"));		
					mIvSetting.setBackgroundColor(Color.parseColor("#076CB0"));
					FragmentManager mFragmentManager2 = getSupportFragmentManager();
					FragmentTransaction transaction2 = mFragmentManager2.beginTransaction();
					
					// Only values 1 and 2 replace the playback list. Any other value commits an
					// empty transaction and keeps the current list.
					if(PlaybackFragment.mDevClickNum==1){
						
						DeviceListFragment  deviceListFragment = new DeviceListFragment();
						transaction2.replace(R.id.ll_dev_list_fragment_playback, deviceListFragment);
					}else if(PlaybackFragment.mDevClickNum==2){
						
						CollectChannelListFragment collectChannelListFragment =new CollectChannelListFragment();
						transaction2.replace(R.id.ll_dev_list_fragment_playback, collectChannelListFragment);
					}
					transaction2.commit();
				}
				
				 break;
				 
			case R.id.rl_device://设备管理
				if(3!=curFragmentFlag){
					curFragmentFlag = 3;
					switchFragment(2, new DeviceManagementFragment());
					mtvTitle.setText(R.string.devmmanager_menu);
					mIvPreview.setBackgroundColor(Color.parseColor("#076CB0"));
					mIvPlayback.setBackgroundColor(Color.parseColor("#076CB0"));			
					mIvDevice.setBackgroundColor(Color.parseColor("#054B7B"));
					mIvAlarm.setBackgroundColor(Color.parseColor("#076CB0"));
					mIvFile.setBackgroundColor(Color.parseColor("#076CB0"));		
					mIvSetting.setBackgroundColor(Color.parseColor("#076CB0"));
					
				}
				
				break;
			case R.id.rl_alarm:	
				// Reached only with server login, because the alarm button is hidden for local
				// login.
				if(4!=curFragmentFlag){
					curFragmentFlag = 4;
					Constants.isInAlarmMode = true;
					switchFragment(3, new AlarmFragment());
					mtvTitle.setText(R.string.alarmmanager_menu);
					mIvPreview.setBackgroundColor(Color.parseColor("#076CB0"));
					mIvPlayback.setBackgroundColor(Color.parseColor("#076CB0"));			
					mIvDevice.setBackgroundColor(Color.parseColor("#076CB0"));
					mIvAlarm.setBackgroundColor(Color.parseColor("#054B7B"));
					mIvFile.setBackgroundColor(Color.parseColor("#076CB0"));		
					mIvSetting.setBackgroundColor(Color.parseColor("#076CB0"));
					
				}
				
			    break;
			case R.id.rl_file://文件管理	
				if(5!=curFragmentFlag){
					curFragmentFlag = 5;
					// Local login has no alarm slot, so files sits at index 3 instead of 4.
					if(SpUtil.getInstance(this).isLocalLogin()){//本地登录时隐藏了告警通知按钮
						switchFragment(3, new FileManagerFragment());
					}else{
						switchFragment(4, new FileManagerFragment());
					// The alarm icon exists only with server login, so its color is reset only on
					// this path.
					mIvAlarm.setBackgroundColor(Color.parseColor("#076CB0"));
					}
					mtvTitle.setText(R.string.filemanager_menu);
					mIvPreview.setBackgroundColor(Color.parseColor("#076CB0"));
					mIvPlayback.setBackgroundColor(Color.parseColor("#076CB0"));			
					mIvDevice.setBackgroundColor(Color.parseColor("#076CB0"));
					mIvFile.setBackgroundColor(Color.parseColor("#054B7B"));		
					mIvSetting.setBackgroundColor(Color.parseColor("#076CB0"));
				}
				
				break;
			case R.id.rl_config://系统设置
				if(6!=curFragmentFlag){
					curFragmentFlag = 6;
					// Config shifts the same way: index 4 for local login, 5 for server login.
					if(SpUtil.getInstance(this).isLocalLogin()){//本地登录时隐藏了告警通知按钮
						switchFragment(4, new ConfigFragment());
					}else{
						switchFragment(5, new ConfigFragment());
					mIvAlarm.setBackgroundColor(Color.parseColor("#076CB0"));
					}
					mtvTitle.setText(R.string.localesetting_menu);
					mIvPreview.setBackgroundColor(Color.parseColor("#076CB0"));
					mIvPlayback.setBackgroundColor(Color.parseColor("#076CB0"));			
					mIvDevice.setBackgroundColor(Color.parseColor("#076CB0"));
					mIvFile.setBackgroundColor(Color.parseColor("#076CB0"));		
					mIvSetting.setBackgroundColor(Color.parseColor("#054B7B"));
				}
				
				 break;
			default:
			     break;		
		}
		
	}
	
	/**
	 * 跳转到预览
	 */
	public void toPreview(){
		// Goes through switchPreviewFragment, so the list pane and the button colors are updated
		// as well.
		switchPreviewFragment(new PreviewFragment());
	}
	/**
	 * 配置默认显示内容区域
	 * 
	 */
	private void configContent() {
		// Resets the side menu's stored selection to the first entry, matching the preview tab
		// shown below.
		Constants.rightMenuLastSelectedPosition = 0;
		mFragmentManager = getSupportFragmentManager();
		curFragmentFlag = 1;
		// The first tab shown on start is preview in slot 0.
		switchFragment(0, new PreviewFragment());
		// The slot is now the PreviewFragment added just above. mContent is also set on every
		// switchFragment call.
		mContent = contentArr[0];
		
	}

     @Override
	protected void onResume() {
    	 super.onResume();
    	 LogUtils.i("mainresume");
	}
     
     @Override
     protected void onNewIntent(Intent intent) {
    	 super.onNewIntent(intent);
    	 LogUtils.i("mainonnewintent");
    	setIntent(intent);
    	// A new intent always opens the alarm view in slot 3. That is the alarm slot only under
    	// server login.
    	curFragmentFlag = 4;
    	switchFragment(3, new AlarmFragment());
		mtvTitle.setText(R.string.alarmmanager_menu);
		mIvPreview.setBackgroundColor(Color.parseColor("#076CB0"));
		mIvPlayback.setBackgroundColor(Color.parseColor("#076CB0"));			
		mIvDevice.setBackgroundColor(Color.parseColor("#076CB0"));
		mIvAlarm.setBackgroundColor(Color.parseColor("#054B7B"));
		mIvFile.setBackgroundColor(Color.parseColor("#076CB0"));		
		mIvSetting.setBackgroundColor(Color.parseColor("#076CB0"));
     }
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	LogUtils.i("onSaveInstanceState");
    }
    
    
	private void switchFragment(int index,BaseFrg baseFrg){
		// Only slots 0 and 1 (preview and playback) count as the video module; the network
		// receiver checks this flag before warning about mobile data.
		if(0==index||1==index){
			Constants.isInPreviewOrPlaybackModule = true;
		}else{
			Constants.isInPreviewOrPlaybackModule = false;
		}
		// Any tab other than playback turns off playback picture mode.
		if(!(baseFrg instanceof PlaybackFragment)){
			PlaybackFragment.mIsPictureMode = false;
		}
		// All filled slots are hidden first, so that only the chosen fragment is visible after the
		// commit.
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		hideFragments(transaction);
		// The passed fragment is kept only for an empty slot. If a fragment already fills the
		// slot, it is shown again and the new instance is dropped.
		if (contentArr[index] == null) {
			contentArr[index] = baseFrg;
			transaction.add(R.id.content_frame, contentArr[index]);
		} else {
			transaction.show(contentArr[index]);
		}
		
		transaction.commit();
		// Also recorded here so onKeyDown and switchContent see the tab now shown.
		mContent = contentArr[index];
		// 标志位
		lastPos = index;
		
	}
	/**
	 * 切换内容区域
	 * 
	 * @param position
	 */
	public void switchContent(int position) {
		// Positions below contentArr.length select a tab. Any higher position from the menu is the
		// logout entry.
		if (position < contentArr.length) {
			// 如果与上次点击相同
			if (lastPos == position) {
				// 直接关闭菜单
				toggle();
			} else {
				// The same position means a different tab in each login mode, so the mapping
				// follows the contentArr layout built in initContents.
				if(!SpUtil.getInstance(this).isLocalLogin()){
				switch (position) {
				case 0:
						switchFragment(position, new PreviewFragment());
						break;
				case 1:
						switchFragment(position, new PlaybackFragment());
						break;
				case 2:
						switchFragment(position, new DeviceManagementFragment());
						break;
				case 3:
						switchFragment(position,new AlarmFragment());
						break;
				case 4:
						switchFragment(position, new FileManagerFragment());
						break;	
				case 5:
						switchFragment(position, new ConfigFragment());
						break;	
					}
				}else{	
					switch (position) {
					case 0:
							switchFragment(position, new PreviewFragment());
							break;
					case 1:
							switchFragment(position, new PlaybackFragment());
							break;
					case 2:
							switchFragment(position, new DeviceManagementFragment());
							break;
					case 3:
							switchFragment(position, new FileManagerFragment());
							break;	
					case 4:
							switchFragment(position, new ConfigFragment());
							break;
						}
				}
				// Worked mapping for the flag below: server login position 3 gives 4 (alarm);
				// local login position 3 gives 5 (files) and position 4 gives 6 (config), matching
				// the ids onClick checks.
				mContent = contentArr[position];
				// The tab buttons number the tabs 1 to 6 in button order, the alarm tab absent for local login.
				curFragmentFlag = position + (SpUtil.getInstance(this).isLocalLogin() && position > 2 ? 2 : 1);
				
				// 切换content后,显示内容
				mSlidingMenu.showContent();
			}
		}else{
			//点击注销按钮
			Constants.isInPreviewOrPlaybackModule = false;
			// A window-type fragment is paused first so that its playback stops before the logout
			// call.
			if(mContent instanceof BaseWindowFragment){
				
				((BaseWindowFragment) mContent).onPause();
			}
			// On success the stored login state is cleared and LoginActivity starts; on failure
			// only a toast is shown and the user stays logged in.
			logout(new LoadListenerImpl(this) {

				@Override
				public void onSuccess(Object result) {
					sp = SpUtil.getInstance(getApplicationContext());
					sp.setIsLogin(false);
					sp.setIsClickedCancel(true);
					sp.setLocalLogin(false);
					Constants.isPcNeedStop = false;
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// Cancels the notification with id 1; exit() cancels the same one.
					nm.cancel(1);
					Intent intent = new Intent(MainActivity.this,LoginActivity.class);
					intent.putExtra("layout", true);
					startActivity(intent);
					
					finish();
					//释放资源
					 try {
						// Waits half a second after finish() before releasing resources and
						// killing the process.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					releaseRes();				
					// Ends the whole process, so static state in Constants and the helpers does
					// not survive into the next login.
					android.os.Process.killProcess(android.os.Process.myPid());
				}

				@Override
				public void onFail(Object result) {	
					super.onFail(result);
					toast(getString(R.string.login_Logout_Failed));
					
				}
			});
		}
	}
	
	// 隐藏所有fragment
	private void hideFragments(FragmentTransaction transaction) {
		// Null slots are skipped because tabs not visited yet have no fragment.
		for (int i = 0; i < contentArr.length; i++) {
			if (contentArr[i] != null) {
				transaction.hide(contentArr[i]);
			}
		}
	}

	/**
	 * 显示菜单
	 */
	public void toggle() {
		// Opens or closes the sliding menu; switchContent also calls this when the current tab is
		// picked again.
		mSlidingMenu.toggle();
		
	}
	/**
	 * 切换预览
	 * @param frg
	 */
	public void switchPreviewFragment(BaseFrg frg) {
		// Only a PreviewFragment is accepted. Any other type throws at once, before any state
		// changes.
		if (!(frg instanceof PreviewFragment)) {
			throw new RuntimeException("this fragment is not PreviewFragment!");
		}
		Constants.mIsPlaybackMode = false;
		curFragmentFlag = 1;
		// The fragment passed in is only used if slot 0 is empty.
		switchFragment(0, frg);
		Constants.isInPreviewOrPlaybackModule = true;
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction2 = mFragmentManager.beginTransaction();
		// The list pane uses the same mDevClickNum choice as the preview button in onClick.
		if(PreviewFragment.mDevClickNum==1){
			DeviceListFragment deviceListFragment = new DeviceListFragment();
			transaction2.replace(R.id.ll_dev_list_fragment, deviceListFragment);
		}else if(PreviewFragment.mDevClickNum==2){
			CollectChannelListFragment collectChannelListFragment = new CollectChannelListFragment();
			transaction2.replace(R.id.ll_dev_list_fragment, collectChannelListFragment);
		}else{
			CollectPictureListFragment collectPictureListFragment = new CollectPictureListFragment();
			transaction2.replace(R.id.ll_dev_list_fragment, collectPictureListFragment);
				
		}
		transaction2.commit();
		mtvTitle.setText(R.string.real_preview_menu);
		mIvPreview.setBackgroundColor(Color.parseColor("#054B7B"));
		mIvPlayback.setBackgroundColor(Color.parseColor("#076CB0"));			
		mIvDevice.setBackgroundColor(Color.parseColor("#076CB0"));
		mIvAlarm.setBackgroundColor(Color.parseColor("#076CB0"));
		mIvFile.setBackgroundColor(Color.parseColor("#076CB0"));		
		mIvSetting.setBackgroundColor(Color.parseColor("#076CB0"));
	}
	
	/**
	 * 切换回放
	 * @param frg
	 */
	public void switchPlaybackFragment(BaseFrg frg) {
		// Playback counterpart of switchPreviewFragment: it rejects other types, sets playback
		// mode and flag 2, and uses slot 1.
		if (!(frg instanceof PlaybackFragment)) {
			throw new RuntimeException("this fragment is not PlayBackFragment!");
		}
		Constants.mIsPlaybackMode = true;
		curFragmentFlag = 2;
		switchFragment(1, frg);
		Constants.isInPreviewOrPlaybackModule = true;
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction2 = mFragmentManager.beginTransaction();
		// As in onClick, only values 1 and 2 replace the playback list pane.
		if(PlaybackFragment.mDevClickNum==1){
			DeviceListFragment deviceListFragment = new DeviceListFragment();
			transaction2.replace(R.id.ll_dev_list_fragment_playback, deviceListFragment);
		}else if(PlaybackFragment.mDevClickNum==2){
			CollectChannelListFragment collectChannelListFragment = new CollectChannelListFragment();
			transaction2.replace(R.id.ll_dev_list_fragment_playback, collectChannelListFragment);
		}
		transaction2.commit();
		mtvTitle.setText(R.string.playback_menu);
		mIvPreview.setBackgroundColor(Color.parseColor("#076CB0"));
		mIvPlayback.setBackgroundColor(Color.parseColor("#054B7B"));			
		mIvDevice.setBackgroundColor(Color.parseColor("#076CB0"));
		mIvAlarm.setBackgroundColor(Color.parseColor("#076CB0"));
		mIvFile.setBackgroundColor(Color.parseColor("#076CB0"));		
		mIvSetting.setBackgroundColor(Color.parseColor("#076CB0"));
	}
	
	/**
	 * Resets the static Constants flags, removes the network receiver and deletes each direct
	 * entry of downloadDir. listFiles returns null when the path is not a readable directory, and
	 * that case is skipped.
	 */
	private void releaseRes(){
		Constants.isPcNeedStop = false;
		Constants.isFromHelpFrag = false;
		unregisterReceiver(mReceiver);
		Constants.isCliekedCancel = false;
		Constants.isClickedContinue = false;
		Constants.isInPreviewOrPlaybackModule = false;
		if(Constants.downloadDir!=null){		
			File file = new File(Constants.downloadDir);
			File []files = file.listFiles();
			if(files!=null){
				for(int i=0;i<files.length;i++){
					files[i].delete();
				}
			}
		}
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.i("come to onDestroy!");
		releaseRes();
		// The process is killed right after cleanup, so nothing in it runs after this activity.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * 根据位置取得相应fragment
	 * 
	 * @param position
	 * @return
	 */
	public BaseFrg getFrg(int position) {
		// Returns null for a position out of range and for a slot not visited yet.
		BaseFrg frg = null;
		if (position >= 0 && position < contentArr.length) {
			frg = contentArr[position];
		}
		return frg;
	}

	/**
	 * 滑动菜单开启或闭合触发回调接口
	 */
	public void onClosed() {
		// 判断接口是否已经设置
		if (listener != null) {
			// 回调
			listener.onShowCompleted();
		}
		
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// mContent is updated on every switchFragment call, so this check sees the tab currently
		// shown.
		ivMenu = (ImageView) findViewById(R.id.iv_menu);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivSave = (ImageView) findViewById(R.id.iv_save);
		boolean result;
        // Back keys are consumed here; all other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// In settings, Back first unwinds the settings screen's child back stack, and only
        	// leaves the app once that stack is empty.
        	if(mContent instanceof ConfigFragment){
        		int backStackCount = mContent.getChildFragmentManager().getBackStackEntryCount();
        		if(backStackCount>0){
        			// When only one child entry is left, the settings title is restored before it
        			// is popped, because the settings root screen comes back.
        			if(backStackCount==1){
        				initAppTitle(getString(R.string.localesetting_menu));
        				mContent.getChildFragmentManager().popBackStack();
        			}
	
        			mContent.getChildFragmentManager().popBackStack();
        			return true;
        		}
        	}
        	// With nothing left to pop, Back runs the exit flow instead of closing the activity
        	// directly.
        	exit();
			result = true;
		} else { 
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private void exit(){
		// Success and failure do the same cleanup, so the app closes even if the exit call fails.
		exit(new LoadListenerImpl(this){

			@Override
			public void onSuccess(Object result) {
				// Stops the alarm push service so that no alarm notifications arrive after exit.
				Intent i = new Intent(MainActivity.this, GetPushAlarmService.class);
				stopService(i);
				sp = SpUtil.getInstance(getApplicationContext());
				sp.setIsLogin(false);
				sp.setLocalLogin(false);
				// Unlike logout, which sets this to true, a plain exit leaves the cancel flag
				// false.
				sp.setIsClickedCancel(false);
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(1);
				// finish() leads to onDestroy, which releases resources and kills the process.
				finish();

			}

			@Override
			public void onFail(Object result) {
				Intent i = new Intent(MainActivity.this, GetPushAlarmService.class);
				stopService(i);
				sp = SpUtil.getInstance(getApplicationContext());
				sp.setIsLogin(false);
				sp.setLocalLogin(false);
				sp.setIsClickedCancel(false);
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(1);
				finish();
			}
			
		});
	}
	
	
	/**
	 * 滑动菜单开启或闭合触发的回调接口
	 */
	public interface OnContentShowCompletedListener {
		/** 显示或关闭完成之后调用该方法 */
		public void onShowCompleted();
	}
	
	
	/**
	 * 设置滑动开启/关闭回调接监听器
	 * 
	 * @param l
	 */
	public void setOnContentShowCompletedListener(OnContentShowCompletedListener l) {
		// Only one listener is kept; a later call replaces the earlier one.
		listener = l;
		
	}
	
	@SuppressLint("NewApi")
	public static void showNetworkChangeDialog(final Context context){
		// Does nothing while a dialog from an earlier call is still open.
		if(builder == null){
			
			builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.network_to_mobile_warning);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					builder = null;
				}
			});
			// The negative button, labelled ok, records that the user agreed to go on over mobile
			// data, both in general and for preview.
			builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Constants.isClickedContinue = true;
					Constants.isClickedContinueInPreview = true;
					builder = null;
				}
			});
			// The positive button, labelled cancel, records the refusal in isCliekedCancel.
			builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Constants.isCliekedCancel = true;
					builder  = null;
				}
			});
			builder.create().show();
			
		}
	}
	
	/**
	 * 无设备时，设备列表预览按钮
	 * @param v 当前FreamLayout布局
	 */
	public void toPreview(View v){
		// Only the to_preview_devlist button is handled; clicks from any other view are ignored.
		switch (v.getId()) {
		case R.id.to_preview_devlist:
			toPreview(200);
			break;
		default:
			break;
		}
	}
	public void toPreview(int requestCode){
		// The device list is passed to a new PreviewFragment through receiveDevInfo.
		PreviewFragment frg = new PreviewFragment();
		frg.receiveDevInfo(selectDevices);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes each result on to every attached fragment, because activity results do not reach
		// the fragments' own handlers on their own; null entries in the list are skipped.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for(Fragment fragment : fragments){
			if(fragment != null){
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onAddDevSelected(int index) {
		// The right pane exists only while the device management layout is shown, so a null lookup
		// is skipped.
		DevManagerRightFrg rightFrg = (DevManagerRightFrg)getSupportFragmentManager().findFragmentById(R.id.right_fragment);
		if(rightFrg != null){
			rightFrg.updateRightView(index);
		}		
	}

	@Override
	public void onDevListRefresh(boolean isGetAll) {
		// Reloads the left device list if that pane is present.
		DevManagerLeftFrg leftFrg =(DevManagerLeftFrg) getSupportFragmentManager().findFragmentById(R.id.left_fragment);
		if(leftFrg != null){
			leftFrg.loadData(true);
		}
	}

	@Override
	public void onDeleteDevListItem(int devListIndex) {
		// The left pane performs the deletion by index and gets this activity as its context.
		DevManagerLeftFrg leftFrg = (DevManagerLeftFrg)getSupportFragmentManager().findFragmentById(R.id.left_fragment);
		if(leftFrg != null){
			leftFrg.deleteDevice(devListIndex,this);
		}		
	}
	
	
	/**
	 * Calls Display.getRealMetrics through reflection and returns the real width in pixels, which
	 * includes system bars. It returns 0 if the call throws.
	 */
	public  static int getDpi(Context context) {  
        int dpi = 0;  
        WindowManager windowManager = (WindowManager) context  
                .getSystemService(Context.WINDOW_SERVICE);  
        Display display = windowManager.getDefaultDisplay();  
        DisplayMetrics displayMetrics = new DisplayMetrics();  
        Class<?> c;  
        try {  
            c = Class.forName("android.view.Display");  
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);  
            method.invoke(display, displayMetrics);  
            dpi=displayMetrics.widthPixels;  
  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return dpi;  
    }  
	
	
	/**
	 * Full real width minus usable width. For example, 1920 real and 1800 usable give 120 pixels
	 * for the system bar.
	 */
	public static int getBottomStatusHeight(Context context) {  
        int totalHeight = getDpi(context);  
        int contentHeight = getScreenHeight(context);  
        return totalHeight - contentHeight;  
    }  
	
	/**
	 * Returns the usable width in pixels from getMetrics, which leaves out system decorations;
	 * getBottomStatusHeight subtracts it from the real width.
	 */
	public static int getScreenHeight(Context context) {  
        WindowManager wm = (WindowManager) context  
                .getSystemService(Context.WINDOW_SERVICE);  
        DisplayMetrics outMetrics = new DisplayMetrics();  
        wm.getDefaultDisplay().getMetrics(outMetrics);  
        return outMetrics.widthPixels;  
    }  
	
	/**
	 * Reacts only to connectivity changes and may run while any tab is shown.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(final Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				
				// If the network is back and the client core is not running, the core is started
				// again.
				if(Utils.isNetworkAvailable(context) && !ClientCoreHelper.IS_INIT_CLIENTCORE){
					//切换网络时，若ClientCoreHelper.IS_INIT_CLIENTCORE=false,则初始化
					ClientCoreHelper.initClientCore(context, new LoadListenerImpl());
				}
				
				// Mobile data without wifi opens the warning once, and only while preview or
				// playback is shown and the user has not already agreed to go on.
				if(Utils.isNetworkAvailable(context)&&Utils.isMobileAvailable(context)&&!Utils.isWifiAvailable(context)){
					//　之前已经允许登陆，则不再弹出对话框，　且当前属于视频监控模块
					if(!Constants.isClickedContinue && Constants.isInPreviewOrPlaybackModule){
						showNetworkChangeDialog(context);
					}
				}else if(Utils.isNetworkAvailable(context)&&Utils.isWifiAvailable(context)){
					// Reconnecting to wifi clears the earlier consent, so the next switch to
					// mobile data warns again.
					Constants.isClickedContinue = false;
				}
				// When the network is up but the push client is offline, the push service is
				// stopped and opened again so that it reconnects.
				if(Utils.isNetworkAvailable(context) && !AlarmUtils.isOnline){
					//在网络类型切换未连接到个推服务器时，关闭个推服务并　重新开启
					stopService(new Intent(context,DemoPushService.class));
					AlarmUtils.openPush(context);
				}
				
			}
					
		}

		
		
	};

	
}
