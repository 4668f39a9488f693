/*
 * Builds the form for adding, viewing and editing one camera device, either a P2P device
 * identified by a serial number or an IP device reached by address and port. Fragment arguments
 * set the starting state: a "device" entry opens the form read-only with that device's stored
 * details, a "selectDev" entry prefills it, and no arguments leave an empty add form. The right
 * title icon moves through EditMode: EDIT validates and adds, READONLY switches to MODIFY, and
 * MODIFY validates and saves. Adding and modifying first ask the PlayerClient for the live channel
 * count on a pool thread, then post that count to mHandler, which finishes the work through
 * DeviceHelper and the LoadHandler carried in each message. Results go to the host activity
 * through onDevMgrListLoadListener and into shared static lists such as
 * DevManagerLeftFrg.deviceNameList and PreviewFragment.mDeviceList.
 */
package com.taltalia.eyehd.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.Core.PlayerClient;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.taltalia.eyehd.R;
import com.taltalia.eyehd.activity.MainActivity;
import com.taltalia.eyehd.adapter.AddDevDialogAdapter;
import com.taltalia.eyehd.app.AndroidApplication;
import com.taltalia.eyehd.app.BaseFrg;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.exception.DeviceException;
import com.taltalia.eyehd.handler.LoadHandler;
import com.taltalia.eyehd.listener.impl.LoadListenerImpl;
import com.taltalia.eyehd.sqlite.DbService;
import com.taltalia.eyehd.task.ThreadPool;
import com.taltalia.eyehd.utils.ClickFilter;
import com.taltalia.eyehd.utils.DeviceHelper;
import com.taltalia.eyehd.utils.HandlerUtils;
import com.taltalia.eyehd.utils.LogUtils;
import com.taltalia.eyehd.utils.SpUtil;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddDeviceFragment extends BaseFrg implements View.OnClickListener {

    /**
     * Host activity, cached so toPreview can call switchPreviewFragment; toPreview fetches it
     * again if it is still null.
     */
    private MainActivity activity;
    
    /**
     * Connection type index into devType: 0 (mTypeP2P) uses the serial field and 1 (mTypeIP) uses
     * address and port. It is set from the device's linktype, from the type dialog or from a
     * "selectDev" argument.
     */
    private int selectedType = 0;
    private int selectedChanelNum = 2;
    /**
     * Combined stream code read from a stored device. setView splits it into the preview and
     * playback indexes, so the default of 2 starts the form at preview 1 and playback 0.
     */
    private int selectedRealAll = 2;
	private EditText mEtName;
	private EditText mEtServerAddress;
	private EditText mEtServerPort;
	private EditText mEtSerial;
	private EditText mEtUname;
	private EditText mEtPwd;
	
	private String selectedChanelStr;
    private TextView mTvDevType;
    private EditText mEtChanelNum;
    private TextView mTvReal;
    private TextView mTvPlayback;
    private String[] devType;
    private String[] chanelNum;
    private String[] maliu;
    private String[] maliu_playback;
    
    private TextView mTvTypeRight;
	private TextView mTvServerAddr;
	private TextView mTvServerPort;
	private Button mBtPreview;
	private ScrollView mScrollView;
	private TextView mTvSerial;
	private TextView mTvServerAddr_div;
	private TextView mTvServerPort_div;
	private TextView mTvSerial_div;
	
	private BroadcastReceiver mBarCodeBroadcastReceiver;
	
	/**
	 * Preview index into maliu (0 to 2) and playback index into maliu_playback (0 or 1). Together
	 * they encode streamAll as preview * 2 + playback, so preview 2 with playback 1 gives 5.
	 */
	private int selectPreviewStreamType = 1;// 预览码流类型索引
	private int selectPlaybackStreamType = 1;// 回放码流类型索引
   
	private boolean isAllWrited = false;
	/**
	 * Current form state. onClick on the right title icon branches on it, and showDDNS clears the
	 * address fields only while it is EDIT.
	 */
	private EditMode mode = EditMode.EDIT;
	/**
	 * Device being shown or edited. It is null on a fresh add form until an add succeeds, a
	 * "selectDev" argument is applied or a modify creates one.
	 */
	private Device mDevice;
	private List<Device> mDevlist = new ArrayList<Device>();
	/**
	 * TextView whose selection dialog is open. onClick sets it before showDialog so the shared
	 * item listener knows which index to update.
	 */
	private TextView mCurrentTv;
	private Dialog alertDialog;
	/**
	 * Implemented by the host activity, which onAttach casts. onDevListRefresh(false) is called
	 * after each successful add or modify, and onDeleteDevListItem gets the list index from the
	 * arguments when the delete icon is tapped.
	 */
	public interface onDevMgrListLoadListener {
		void onDevListRefresh(boolean gotoFirst);

		void onDeleteDevListItem(int devListIndex);
	}
    private onDevMgrListLoadListener mCallback;
    
	/**
	 * Device name as last saved. modifyDevice skips the duplicate-name check while the edited name
	 * still equals it, and the value is updated after each successful add or modify.
	 */
	String lastName;
	/**
	 * Keys read from SpUtil in updatePicDevData, each of which addresses one serialized map of
	 * preview slots.
	 */
	private ArrayList<String> data;
	private View mView;
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Compared with selectedType and with dialog positions: dialog position 0 is treated as P2P
	 * and position 1 as IP.
	 */
	private int mTypeP2P = 0;
	private int mTypeIP = 1;

	/**
	 * EDIT is the add form, READONLY shows a saved device, and MODIFY edits that saved device.
	 */
	public enum EditMode {
		EDIT, READONLY, MODIFY
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_adddev, null);
		initAppTitle(mView, getString(R.string.add_dev), 13);
		activity = (MainActivity) getActivity();
		// getData must run before initView, because it finds the views that initView wires and
		// applies the "device" argument that may set selectedType before initView calls setView.
		getData();
		initView();
		// Registered on every view creation and unregistered in onDestroyView, so each receiver
		// instance is paired with one view.
		registerBarCodeReceiver();
		return mView;
	}

	private void registerBarCodeReceiver() {
		mBarCodeBroadcastReceiver = new BarCodeBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter("com.zxing.activity.ACTION_SCAN_RESULT");
		getActivity().registerReceiver(mBarCodeBroadcastReceiver, intentFilter);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unregisterBarCodeReceiver();
	}

	private void unregisterBarCodeReceiver() {
		// Uses the instance stored by registerBarCodeReceiver. Unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(mBarCodeBroadcastReceiver);
	}

	// 数据准备
    private void getData() {
        // Loads the option arrays, finds the form views, fills in the default name, user and
        // password, and switches to info mode when the arguments carry a "device".
        devType = getResources().getStringArray(R.array.devType);
        chanelNum = getResources().getStringArray(R.array.chanelNum);
        maliu = getResources().getStringArray(R.array.maliu);
        maliu_playback = getResources().getStringArray(R.array.maliu_playback);
		mTvDevType = (TextView) mView.findViewById(R.id.et_devtype);
		mEtChanelNum = (EditText) mView.findViewById(R.id.et_chanel);
		// The channel count is never re-enabled in this class; it comes from the device or from
		// the channel query made on add and modify.
		setDisAbled(mEtChanelNum);
		mTvReal = (TextView) mView.findViewById(R.id.et_real);
		mTvPlayback = (TextView) mView.findViewById(R.id.et_playback);
		mTvTypeRight = (TextView) mView.findViewById(R.id.tv_devtype);
		mTvServerAddr = (TextView) mView.findViewById(R.id.tv_server_address);
		mTvServerPort = (TextView) mView.findViewById(R.id.tv_server_port);
		mTvSerial = (TextView) mView.findViewById(R.id.tv_serial);
		mTvSerial_div = (TextView) mView.findViewById(R.id.tv_serial_div);

		mTvServerAddr_div = (TextView) mView
				.findViewById(R.id.tv_server_address_div);
		mTvServerPort_div = (TextView) mView
				.findViewById(R.id.tv_server_port_div);
		mEtName = (EditText) mView.findViewById(R.id.et_name);
		mEtName.setText("Demo 01");
		mEtServerAddress = (EditText) mView
				.findViewById(R.id.et_server_address);
		mEtServerPort = (EditText) mView.findViewById(R.id.et_server_port);
		mEtSerial = (EditText) mView.findViewById(R.id.et_serial);
		
		mScrollView = (ScrollView) mView.findViewById(R.id.sv);
		
		mEtSerial.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
                // Set on every touch event of any action, before the icon hit test.
                DeviceManagementFragment.isToCapture = true;
				// Index 2 of getCompoundDrawables is the right drawable, since the order is left,
				// top, right, bottom.
				final int DRAWABLE_RIGHT = 2;
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					if(mEtSerial.getCompoundDrawables()[DRAWABLE_RIGHT]!=null){
						int x = (int) event.getX();
                        int y = (int) event.getY();
						
						Rect rbounds = mEtSerial.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds();
						int height = rbounds.height();  
						// Vertical offset that centres the icon. A 100 px field with a 40 px icon
						// gives a distance of 30, so only y from 31 to 69 counts as a tap on the
						// icon.
						int distance = (mEtSerial.getHeight() - height) / 2;  
						
						// Horizontally the tap must fall in the right padding area that holds the
						// icon, which lies between the total right padding edge and the plain
						// padding edge.
						boolean isInnerWidth = x > (mEtSerial.getWidth() - mEtSerial.getTotalPaddingRight()) &&
								x < (mEtSerial.getWidth() - mEtSerial.getPaddingRight());
						boolean isInnerHeight = y > distance && y < (distance + height);
						if (isInnerWidth && isInnerHeight) {  
							Intent openCameraIntent = new Intent(getActivity(),CaptureActivity.class);
							startActivity(openCameraIntent);
							// Returning true consumes the event, so the EditText's own touch
							// handling is skipped. A miss returns false and the field handles the
							// touch normally.
							return true;
						}
					}
				}
				return false;
			}
		});
		
		mEtUname = (EditText) mView.findViewById(R.id.et_uname);
		mEtUname.setText("admin");
		mEtPwd = (EditText) mView.findViewById(R.id.et_pwd);
		
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		mScreenWidth = wm.getDefaultDisplay().getWidth();
		mScreenHeight = wm.getDefaultDisplay().getHeight();
		
		mBtPreview = (Button) mView.findViewById(R.id.to_preview_devlist);
		mBtPreview.setOnClickListener(this);
		ViewGroup.LayoutParams lp = mBtPreview.getLayoutParams();
		// Sizes the preview button from the display: on a 1080 x 1920 screen it becomes 270 px
		// wide and 106 px high (1920 / 18, truncated).
		lp.width = mScreenWidth * 1/4;
		lp.height = mScreenHeight / 18;
		mBtPreview.setLayoutParams(lp);
		
		mEtPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_CLASS_TEXT);
		mEtPwd.setText("123456");

		Bundle bundle = getArguments();
		if (bundle != null) {
			final int devListIndex;
			// Only a non-null "device" entry enters info mode. In that case "dev_list_index" is
			// unboxed to int and must be present.
			if (bundle.get("device") != null) {
				devListIndex = (int) bundle.get("dev_list_index");
				mDevice = (Device) bundle.get("device");
				if (mDevice != null) {
					// 设备信息模式
	                initAppTitle(mView, getString(R.string.info_dev), 16);
					lastName = mDevice.getDevicename();
					setText(mEtName, lastName);
					// Loads the full device, fills the fields and sets READONLY before the title
					// and delete icon are shown.
					getDeviceAllInfos();
					LogUtils.i("add selectedType="+selectedType);
					tvTitle = (TextView) mView.findViewById(R.id.tv_app_title_text);
					tvTitle.setText(lastName);
					tvTitle.setVisibility(View.VISIBLE);
					ivDelete = (ImageView) mView.findViewById(R.id.iv_delete);
					ivDelete.setVisibility(View.VISIBLE);
					ivDelete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Passes the list index captured from the arguments, not a position
							// looked up again at click time.
							mCallback.onDeleteDevListItem(devListIndex);
						}
					});
				}
			}
		}
	}

	// 查看设备时需要获取设备的所有信息
	public void getDeviceAllInfos() {
		// Replaces mDevice with the fully loaded copy from DeviceHelper and copies it into the
		// form. IP devices (linktype 1) show their own address and port, and P2P devices (linktype
		// 0) show Constants.server and Constants.port. linktype becomes selectedType and streamAll
		// becomes selectedRealAll before setView runs, because setView reads both.
		mDevice = DeviceHelper.getInstance().getDeviceAllInfo(mDevice);
		mBtPreview.setVisibility(View.VISIBLE);
		String uname = mDevice.username;
        setText(mEtUname, uname);
		String pwd = mDevice.pwd;
        mEtPwd.setText(pwd);
		String chanels = "" + mDevice.channels;
        setText(mEtChanelNum, chanels);
		if (mDevice.linktype == 1) {
            setText(mEtServerAddress, mDevice.address);
            setText(mEtServerPort, "" +  mDevice.port);
		}else if(mDevice.linktype == 0){
            setText(mEtServerAddress, Constants.server);
            setText(mEtServerPort, "" + Constants.port);
        }
		String serial = mDevice.serial;
        setText(mEtSerial, serial);
		selectedRealAll = mDevice.streamAll;
		sureChannels(mDevice.getChannels());
		sureConType(mDevice.linktype);
		LogUtils.i("linktype="+mDevice.linktype+"selectedType="+selectedType);
		setMode(EditMode.READONLY);
		LogUtils.i("selectedType="+selectedType);
		setView();
	}

	private void setView() {
		// Decodes selectedRealAll into the two stream indexes, shows their labels and shows the
		// layout for the current type. A code of 3 gives preview 1 and playback 1, and codes
		// outside 0 to 5 leave both indexes unchanged.
		mTvDevType.setText(devType[selectedType]);
		
		switch (selectedRealAll) {
		case 0:
			selectPreviewStreamType = 0;
			selectPlaybackStreamType = 0;
			if (mDevice != null) {
			}
			break;
		case 1:
			selectPreviewStreamType = 0;
			selectPlaybackStreamType = 1;
			if (mDevice != null) {
			}
			break;
		case 2:
			selectPreviewStreamType = 1;
			selectPlaybackStreamType = 0;
			if (mDevice != null) {
			}
			break;
		case 3:
			selectPreviewStreamType = 1;
			selectPlaybackStreamType = 1;
			if (mDevice != null) {
			}
			break;
		case 4:
			selectPreviewStreamType = 2;
			selectPlaybackStreamType = 0;
			if (mDevice != null) {
			}
			break;
		case 5:
			selectPreviewStreamType = 2;
			selectPlaybackStreamType = 1;
			if (mDevice != null) {
			}
			break;
		}
		mTvReal.setText(maliu[selectPreviewStreamType]);
		mTvPlayback.setText(maliu_playback[selectPlaybackStreamType]);
		// selectedType values other than 0 or 1 leave the layout as it is.
		if(selectedType == 0)showDetaill(mTypeP2P);
		else if(selectedType == 1)showDetaill(mTypeIP);
	}

	public void setMode(EditMode mode) {
		// EDIT only swaps the icon and hides the preview button; it does not re-enable fields.
		// READONLY disables every field and removes their right icons. MODIFY re-enables name,
		// user, password and both stream pickers, plus the serial for P2P or address and port for
		// IP; device type and channel count stay disabled.
		this.mode = mode;

		switch (mode) {
		case EDIT:
			ivRight.setImageResource(R.drawable.selector_devadd_save);
			mBtPreview.setVisibility(View.GONE);
			
			break;

		case READONLY:
			ivRight.setImageResource(R.drawable.selector_file_edit);
			mBtPreview.setVisibility(View.VISIBLE);
			setDisAbled(mTvDevType);
			setDisAbled(mEtName);
			setDisAbled(mEtServerAddress);
			setDisAbled(mEtServerPort);
			setDisAbled(mEtSerial);
			setDisAbled(mEtUname);
			setDisAbled(mEtPwd);
			setDisAbled(mEtChanelNum);
			setDisAbled(mTvReal);
			setDisAbled(mTvPlayback);
			break;

		case MODIFY:
			// 修改设备模式
			initAppTitle(mView, getString(R.string.modify_dev), 18);
			mBtPreview.setVisibility(View.GONE);
			ivRight.setImageResource(R.drawable.selector_devadd_save);
			setEnable(mEtName, R.drawable.deviceadd_btn_clear_n);
			if(selectedType == 0)setEnable(mEtSerial, R.drawable.deviceadd_btn_clear_n);
			else if (selectedType == 1) {
				setEnable(mEtServerAddress, R.drawable.deviceadd_btn_clear_n);
				setEnable(mEtServerPort, R.drawable.deviceadd_btn_clear_n);
			}
			setEnable(mEtUname, R.drawable.deviceadd_btn_clear_n);
			setEnable(mEtPwd, R.drawable.deviceadd_btn_clear_n);
			setEnable(mTvReal, R.drawable.icon_arrowlistright);
			setEnable(mTvPlayback, R.drawable.icon_arrowlistright);
			break;
		}
	}

	public void disAbleServerAndPort() {
		// Used when the type becomes P2P, which has no address or port to enter.
		setDisAbled(mEtServerAddress);
		setDisAbled(mEtServerPort);
	}

	// 设置为不可点击，并去掉右边指示标志
	public void setDisAbled(TextView tv) {
		tv.setEnabled(false);
		drawRight(tv, null);
	}

	// 设置为点击生效，并设置右边指示标志
    public void setEnable(TextView tv, int id) {
        tv.setEnabled(true);
        // The serial field always gets the scan icon instead of the given one, because its touch
        // listener opens the scanner when that right icon is tapped.
        if (tv == mEtSerial) drawRight(tv,getRightDrawable(R.drawable.deviceadd_btn_code_n));
        else drawRight(tv, getRightDrawable(id));
    }

    // 只替换右边的Drawable，其余保持不变
    public void drawRight(TextView tv, Drawable right) {
        // Indexes 0, 1 and 3 are the left, top and bottom drawables, which are kept unchanged.
        tv.setCompoundDrawables(tv.getCompoundDrawables()[0], tv.getCompoundDrawables()[1], right,
                tv.getCompoundDrawables()[3]);
    }

    // 获取已设置好边界的右侧Drawable
    public Drawable getRightDrawable(int id) {
        Drawable drawable = getResources().getDrawable(id);
        // setCompoundDrawables draws with each drawable's existing bounds, so the bounds must be
        // set here or the icon has zero size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

	private void sureMaliu(int real) {
		// Clamps the code to 1 and uses it for both labels; a code of 3 shows entry 1 of maliu and
		// entry 1 of maliu_playback.
		if (real > 1)real = 1;
		mTvReal.setText(maliu[real]);
		mTvPlayback.setText(maliu_playback[real]);
	}

	// 把linkType变成selectType
	private void sureConType(int linktype) {
		// The value is copied unchanged: linktype 0 becomes type index 0 (P2P) and linktype 1
		// becomes index 1 (IP).
		selectedType = linktype;
	}

	// 设置默认显示通道数
	private void sureChannels(int channels) {
		LogUtils.i("channels="+channels);
        setText(mEtChanelNum, String.valueOf(channels));
	}

	private void initView() {
		// Wires the clickable views. A "selectDev" argument then forces the IP type before
		// setView, which also runs here in info mode after getData has set the mode and type.
		ivRight.setOnClickListener(this);
		mTvDevType.setOnClickListener(this);
		mTvReal.setOnClickListener(this);
		mTvPlayback.setOnClickListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.get("selectDev") != null) {
                selectedType = mTypeIP;
            }
        }
        setView();
	}

	@Override
	public void onClick(View v) {
		// Returns without acting when ClickFilter.filter() reports true.
		if(ClickFilter.filter())return;
		switch (v.getId()) {
		case R.id.et_devtype:
			mCurrentTv = mTvDevType;
			// Each picker records its target in mCurrentTv and opens the list with the current
			// index preselected.
			showDialog(getString(R.string.dev_type), devType, selectedType);
			break;
		case R.id.et_real:
			mCurrentTv = mTvReal;
			showDialog(getString(R.string.real_preview_menu), maliu, selectPreviewStreamType);
			break;
		case R.id.et_playback:
			mCurrentTv = mTvPlayback;
			showDialog(getString(R.string.playback_menu), maliu_playback, selectPlaybackStreamType);
			break;
		case R.id.to_preview_devlist:
			if (mDevice != null) {
				finishAndPreview();
			}
			break;
		case R.id.iv_right:
			// Fields are checked in order and the first empty one stops the save with its own
			// message; the password may be left empty.
			if (mode == EditMode.EDIT) {
				// 添加设备时，判断各个字段是否填写
				if (selectedType == 0) {
					if (isEmpty(mEtName)) {
						toast(getString(R.string.input_device_name));
						return;
					} else if (isEmpty(mEtSerial)) {
						toast(getString(R.string.input_serial));
						return;
					} else if (isEmpty(mEtUname)) {
						toast(getString(R.string.input_username));
						return;
					}
                    // The LoadHandler gets 0 when the work starts. The add path later reports 1 or
                    // -1 through the same handler, which travels inside the messages.
                    Handler handler = new LoadHandler(new LoadListenerImpl(getActivity()));
                    HandlerUtils.sendMsg(handler, 0);
                    addP2P(handler);
				} else if (selectedType == 1) {
					if (isEmpty(mEtName)) {
						toast(getString(R.string.input_device_name));
						return;
					} else if ((isEmpty(mEtServerAddress))&&selectedType == 1) {
						toast(getString(R.string.input_service_address));
						return;
					} else if (isEmpty(mEtServerPort)) {
						toast(getString(R.string.input_service_port));
						return;
					} else if (isEmpty(mEtUname)) {
						toast(getString(R.string.input_username));
						return;
					}
					
					if (!isIPAdress(getText(mEtServerAddress)) && !isDDNSAdress(getText(mEtServerAddress))) {
						toast(getString(R.string.IP_DNSS_address_error));
						return;
					}
                    Handler handler = new LoadHandler(new LoadListenerImpl(getActivity()));
                    HandlerUtils.sendMsg(handler, 0);
                    addIP(handler);
				}
			} else if (mode == EditMode.READONLY) {
				// From read-only the first tap only unlocks the form; saving needs a second tap in
				// MODIFY.
				setMode(EditMode.MODIFY);
			} else if (mode == EditMode.MODIFY) {
				if (selectedType == 0) {
					if (isEmpty(mEtName)) {
						toast(getString(R.string.input_device_name));
						return;
					} else if (isEmpty(mEtSerial)) {
						toast(getString(R.string.input_serial));
						return;
					} else if (isEmpty(mEtUname)) {
						toast(getString(R.string.input_username));
						return;
					}
				} else if (selectedType == 1) {
					if (isEmpty(mEtName)) {
						toast(getString(R.string.input_device_name));
						return;
					} else if ((isEmpty(mEtServerAddress))&&selectedType == 1) {
						toast(getString(R.string.input_service_address));
						return;
					} else if (isEmpty(mEtServerPort)) {
						toast(getString(R.string.input_service_port));
						return;
					} else if (isEmpty(mEtUname)) {
						toast(getString(R.string.input_username));
						return;
					}
				}
				
                if (!isIPAdress(getText(mEtServerAddress)) && !isDDNSAdress(getText(mEtServerAddress))) {
                    toast(getString(R.string.IP_DNSS_address_error));
                    return;
                }
                // Starts the load indication with 0; modifyDevice and mHandler later report 1 or
                // -1.
                Handler handler = new LoadHandler(new LoadListenerImpl(getActivity()));
                HandlerUtils.sendMsg(handler, 0);
                modifyDevice(handler);
			}
			break;
		}
	}
	
	/**
	 * 创建的设备被创建后获取设备的所有信息,重新进行加载数据
	 */
	public void refreshDeviceListAllInfo(final Handler handler) {
        // Called after a successful add. It reloads the device list, takes the first device whose
        // name equals the entered name as mDevice, records that name in
        // DevManagerLeftFrg.deviceNameList and lastName, switches to READONLY and tells the
        // activity to refresh. The load handler gets 1 on success and -1 on failure.
        DeviceHelper.getInstance().getDeviceListAllInfo(getActivity(), false, new LoadListenerImpl() {
            @Override
            public void onFail() {
                super.onFail();
                toast(R.string.add_failed);
                HandlerUtils.sendMsg(handler, -1);
            }
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                List<Device> devList = (List<Device>) object;
                String devName = getText(mEtName);
                for (Device dev : devList) {
                    if (dev.getDevicename().equals(devName)) {
                        // The matched device's details are filled before it becomes mDevice; with
                        // no match mDevice keeps the object returned by addDevice.
                        DeviceHelper.getInstance().getDeviceAllInfo(dev);
                        mDevice = dev;
                        break;
                    }
                }
                toast(R.string.add_succeed);
                DevManagerLeftFrg.deviceNameList.add(devName);
                backAndRefreshData();
                lastName = devName;
                HandlerUtils.sendMsg(handler, 1);
            }
        });
	}

	private void finishAndPreview() {
		// The preview stream equals streamAll / 2: codes 0 and 1 give 0, codes 2 and 3 give 1, and
		// codes 4 and 5 give 2. Any other value leaves the stored preview stream as it was.
		switch (mDevice.getStreamAll()) {
		case 0:
			mDevice.setPreviewStream(0);
			break;
		case 1:
			mDevice.setPreviewStream(0);
			break;
		case 2:
			mDevice.setPreviewStream(1);
			break;
		case 3:
			mDevice.setPreviewStream(1);
			break;
		case 4:
			mDevice.setPreviewStream(2);
			break;
		case 5:
			mDevice.setPreviewStream(2);
			break;
		}
		toPreview(mDevice);
	}

	// 回到预览方法
	private void toPreview(Device dev) {
		if (activity == null)activity = (MainActivity) getActivity();
		ArrayList<Device> list = null;// 设备list
		try {
			// Expands the device into one Device per channel; on DeviceException nothing is shown.
			list = DeviceHelper.getInstance().getChanelList(dev, null, null, new LoadListenerImpl());
		} catch (DeviceException e) {
			e.printStackTrace();
			return;
		}
		// 首先判断添加的设备的通道数是否大于64，如果大于则只取前64路通道
		ArrayList<Device> selectList = new ArrayList<Device>();
		// A 100-channel device keeps the channels at list positions 0 to 63 and shows the limit
		// toast.
		if (list.size() > 64) {
			for (int i = 0; i < 64; i++) {
				selectList.add(list.get(i));
			}
			// 并且需要进行提示说最大可预览64通道
			Toast.makeText(getActivity(),getString(R.string.max_preview_channel_num),Toast.LENGTH_SHORT).show();
		}else{
			selectList = list;
		}
		// Each channel entry receives its parent's connection data so it can be opened on its own:
		// the serial for P2P, address and port for IP, and user and password for both.
		for (Device dev_t : selectList) {
			// 设置linktype
			if (dev.linktype == 0) {
				dev_t.setLinkType(dev.linktype);
				dev_t.setSerial(dev.serial);
				dev_t.setUsername(dev.username);
				dev_t.setPwd(dev.pwd);
			} else if (dev.linktype == 1) {
				dev_t.setLinkType(dev.linktype);
				dev_t.setIpAddress(dev.address);
				dev_t.setPort(dev.port);
				dev_t.setUsername(dev.username);
				dev_t.setPwd(dev.pwd);
			}
		}
        PreviewFragment f = new PreviewFragment();
		// Static fields carry the channel list and the origin flag to the preview side before the
		// fragment switch.
		Constants.toPreviewDeviceList = selectList;
		Constants.isFromAlarmOrDeviceBrg = true;
		activity.switchPreviewFragment(f);
	}
	
	/**
	 * 修改设备
	 */
	private void modifyDevice(final Handler handler) {
		// Copies the form into mDevice, encodes streamAll and sends the modify request only when
		// the name is unchanged or unused. On success a pool thread queries the live channel count
		// and posts what 0 to mHandler, which saves the device and leaves MODIFY. A port that
		// fails to parse, or a duplicate name, sends -1 to the load handler.
		final int type = selectedType;
		String str  = getText(mEtName);
		String nowName;
		// Trims only when the name starts or ends with a space; a name made only of spaces shows
		// the name prompt and stops here.
		if(str.startsWith(" ") || str.endsWith(" ")){
			str = str.trim();
			if (str.length() == 0) {
				toast(getString(R.string.input_device_name));
				return;
			}
		}
		nowName = str;
		if(mDevice == null)mDevice = new Device();
		mDevice.setDevicename(nowName);
		LogUtils.i("device.devicename="+mDevice.devicename);
		mDevice.username = getText(mEtUname);
		mDevice.pwd = getText(mEtPwd);
        // Encodes the two indexes as preview * 2 + playback, the inverse of setView; preview 1
        // with playback 0 gives 2.
        if (selectPreviewStreamType == 0 && selectPlaybackStreamType == 0) {
            mDevice.streamAll = 0;
        } else if (selectPreviewStreamType == 0 && selectPlaybackStreamType == 1) {
            mDevice.streamAll = 1;
        } else if (selectPreviewStreamType == 1 && selectPlaybackStreamType == 0) {
            mDevice.streamAll = 2;
        } else if (selectPreviewStreamType == 1 && selectPlaybackStreamType == 1) {
            mDevice.streamAll = 3;
        } else if (selectPreviewStreamType == 2 && selectPlaybackStreamType == 0) {
            mDevice.streamAll = 4;
        } else if (selectPreviewStreamType == 2 && selectPlaybackStreamType == 1) {
            mDevice.streamAll = 5;
        }
		LogUtils.i("selectedReal="+selectedRealAll);
		if (type == 0) {
			mDevice.serial = getText(mEtSerial);
		} else if (type == 1) {
			mDevice.address = getText(mEtServerAddress);
			try {
				mDevice.port = Integer.parseInt(getText(mEtServerPort));
			} catch (Exception e) {
				e.printStackTrace();
                HandlerUtils.sendMsg(handler, -1);
				return;
			}
		}

		// isExistSameDeviceName shows its own toast for a duplicate, so the else branch only has
		// to report -1.
		if (lastName.equals(nowName) || !isExistSameDeviceName(nowName)) {
		    AndroidApplication ua = AndroidApplication.getInstance();
		    final PlayerClient pc = ua.getPc();
            DeviceHelper.getInstance().modifyDevice(mDevice, new LoadListenerImpl(){

                @Override
                public void onSuccess(Object object) {
                    super.onSuccess(object);
                    updatePreviewDevList();
                    // Captured before the pool task starts; it is the channel count currently
                    // shown and goes out as arg2 for comparison.
                    final String channel = getText(mEtChanelNum);

                    ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
                        @Override
                        public void run() {

                            int devChannel = 0;
                            if(type == 0){
                                // Queries the channel count by serial for P2P and by address and
                                // port for IP; the result travels as arg1.
                                devChannel = pc.CameraGetDevChNum(getText(mEtSerial),getText(mEtUname),getText(mEtPwd));
                            }else if(type == 1){
                                devChannel = pc.CameraGetDevChNum(1009,getText(mEtServerAddress),Integer.parseInt(getText(mEtServerPort)),getText(mEtUname),getText(mEtPwd));
                            }
                            Message msg = new Message();
                            msg.what = 0;
                            msg.arg1 = devChannel;
                            msg.arg2 = Integer.parseInt(channel);
                            msg.obj = handler;
                            mHandler.sendMessage(msg);
                        }
                    });
                }
                @Override
                public void onFail() {
                    super.onFail();
                    toast(getString(R.string.modify_fail));
                    HandlerUtils.sendMsg(handler, -1);
                }
            }, type, getActivity());
        } else {
            HandlerUtils.sendMsg(handler, -1);
		}
	}

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * created the fragment. Pool tasks post here so that the view updates below happen on that
	 * thread. what 0 finishes a modify, and 1 and 2 finish a P2P or IP add.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				int devChannel = msg.arg1;
				int channel = msg.arg2;
				final Handler handler = (Handler) msg.obj;
				final int channl = devChannel;
				// The server-side channel count is changed only when the query returned a positive
				// count that differs from the form. The field shows the new count after a response
				// whose h.e is 200.
				if(devChannel >0){
					if(channel != devChannel){
						ClientCore.getInstance().modifyDevNum( String.valueOf(mDevice.getPlaynode().node.dwNodeId), 
								mDevice.getDeviceId(), devChannel, new Handler(){
							@Override
							public void handleMessage(Message msg) {
								ResponseCommon response = (ResponseCommon)msg.obj;
								if(response!=null && response.h!=null && response.h.e == 200){
									mEtChanelNum.setText(String.valueOf(channl));
								}
								super.handleMessage(msg);
							}
						});
					}

				}
				
				// Saving, renaming and leaving MODIFY happen whether or not the channel count was
				// changed.
				DbService.getInstance(getActivity()).addDeviceAll(mDevice);
				
				// Renames the entry in the shared name list before lastName moves to the new name,
				// because the old name is the search key.
				replaceDeviceNameList(lastName, mDevice.getDevicename());
				lastName = mDevice.getDevicename();
				setMode(EditMode.READONLY);
				mCallback.onDevListRefresh(false);
				tvTitle.setText(lastName);
				HandlerUtils.sendMsg(handler, 1);
				toast(getString(R.string.modify_success));
				break;
			case 1:
				addDeviceInHanlder(msg, 0);
				break;
			case 2:
				addDeviceInHanlder(msg, 1);
				break;
			}
		}
		
	};
	
	private void updatePreviewDevList() {
        // After a modify, reloads the device list and passes it to updateDevList; a failure is
        // only logged.
        DeviceHelper.getInstance().getDeviceListAllInfo(getActivity(), false, new LoadListenerImpl() {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                updateDevList((List<Device>)object);
            }

            @Override
            public void onFail() {
                super.onFail();
                LogUtils.e("设备修改获取更新后的设备列表失败");
            }
        });
	}

	private void updateDevList(List<Device> devList) {
		// 获取修改后的设备信息
		String devName = getText(mEtName);
		for (Device device : devList) {
			if (device.getDevicename().equals(devName)) {
				DeviceHelper.getInstance().getDeviceAllInfo(device);
				mDevice = device;
				break;
			}
		}
		if (mDevice != null) {
			ArrayList<Device> newDevList = mDevice.getChild();
			if (newDevList != null) {
				// 修改预览通道信息
				final ConcurrentHashMap<Integer, Device> mDeviceList = PreviewFragment.mDeviceList;
				Iterator<Entry<Integer, Device>> iterator = mDeviceList.entrySet().iterator();
				Device oldDev;
				Device newDev;
				// Replacing values of a ConcurrentHashMap while iterating its entry set is allowed
				// and does not throw ConcurrentModificationException.
				while (iterator.hasNext()) {
					Entry<Integer, Device> e = iterator.next();
					oldDev = mDeviceList.get(e.getKey());
					for (int j =0; j< newDevList.size(); j++) {
						newDev = newDevList.get(j);
						if (newDev.getDeviceId() != null && oldDev.getDeviceId() != null && 
								newDev.getDeviceId().equals(oldDev.getDeviceId())) {
							DeviceHelper.getInstance().getDeviceAllInfo(newDev);
							PreviewFragment.mDeviceList.put(e.getKey(), newDev);
							break;
						}
					}
				}
				// 更新画质信息
				updatePicDevData(newDevList);
			}
		}
	}

	/**
	 * 更新画质信息
	 */
	private void updatePicDevData(ArrayList<Device> devList) {
		// Applies the same id-based replacement to every stored map. The key list comes from
		// getChannelPic, each key's map is read with getDeviceMessage, updated, and written back
		// with setDeviceMessage. With no stored key list the loop does nothing, and a key whose
		// map is missing is written back as an empty map.
		data = new ArrayList<String>();
		Object sp = SpUtil.getInstance(getActivity()).deSerialize(SpUtil.getInstance(getActivity()).getChannelPic());
		if(null != sp){
			data = (ArrayList<String>) sp;
		}
		for (int i=0; i<data.size(); i++) {
			ConcurrentHashMap<Integer, Device> mDeviceList = new ConcurrentHashMap<Integer, Device>();
			Object mSharePre = SpUtil.getInstance(getActivity()).deSerialize(SpUtil.getInstance(getActivity()).getDeviceMessage(data.get(i)));
			if(null != mSharePre){
				mDeviceList = (ConcurrentHashMap<Integer, Device>) mSharePre;
			}
			Iterator<Entry<Integer, Device>> iterator = mDeviceList.entrySet().iterator();
			Device oldDev;
			Device newDev;
			while (iterator.hasNext()) {
				Entry<Integer, Device> e = iterator.next();
				oldDev = mDeviceList.get(e.getKey());
				for (int k =0; k< devList.size(); k++) {
					newDev = devList.get(k);
					if (newDev.getDeviceId() != null && oldDev.getDeviceId() != null && 
							newDev.getDeviceId().equals(oldDev.getDeviceId())) {
						DeviceHelper.getInstance().getDeviceAllInfo(newDev);
						mDeviceList.put(e.getKey(), newDev);
						break;
					}
				}
			}
			String str = SpUtil.getInstance(getActivity()).serialize(mDeviceList);
			SpUtil.getInstance(getActivity()).setDeviceMessage(str, data.get(i));
		}
	}

    /**
     * 获取到设备通道数后添加设备，type为0是p2p设备，否则为IP设备
     */
	private void addDeviceInHanlder(Message msg, int type) {
		// Builds the new Device from the form and the queried count, then calls
		// DeviceHelper.addDevice: type 0 uses the serial, and any other type uses address and
		// port. A positive count overrides the field, so a result of 8 replaces a shown 4 and is
		// written back to the field; a count of 0 or less keeps the field's value.
		int devChannel = msg.arg1;
		final Handler handler = (Handler) msg.obj;
		String serial;
		Device bean;
		String name = initName();
		String uname = getText(mEtUname);
		String pwd = getText(mEtPwd);
		String chanels = getText(mEtChanelNum);
		if(devChannel > 0)chanels = String.valueOf(devChannel);
		int real = 0;
        // Same preview * 2 + playback encoding as in modifyDevice.
        if (selectPreviewStreamType == 0 && selectPlaybackStreamType == 0) {
            real = 0;
        } else if (selectPreviewStreamType == 0 && selectPlaybackStreamType == 1) {
            real = 1;
        } else if (selectPreviewStreamType == 1 && selectPlaybackStreamType == 0) {
            real = 2;
        } else if (selectPreviewStreamType == 1 && selectPlaybackStreamType == 1) {
            real = 3;
        } else if (selectPreviewStreamType == 2 && selectPlaybackStreamType == 0) {
            real = 4;
        } else if (selectPreviewStreamType == 2 && selectPlaybackStreamType == 1) {
            real = 5;
        }
		mEtChanelNum.setText(chanels);

		if (type == 0) {
			// p2p设备
			serial = getText(mEtSerial);
			bean = new Device(false, null, name, serial, Integer.parseInt(chanels), uname, pwd, real);
		} else {
			// IP_Address
			String serverAddr = getText(mEtServerAddress);
			String text = getText(mEtServerPort);
			int port;
			try {
				// A port that does not parse ends the add here.
				port = Integer.parseInt(text);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			bean = new Device(false, null, name, serverAddr, port, 1009,
					Integer.parseInt(chanels), uname, pwd, real);
		}
		
        DeviceHelper.getInstance().addDevice(bean, new LoadListenerImpl(getActivity()){
            
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                if (object != null) {
					mDevice = (Device) object;
				}
                // Success continues in refreshDeviceListAllInfo, which reports to the load
                // handler; failure shows a toast and sends 1.
                refreshDeviceListAllInfo(handler);
            }
            
            @Override
            public void onFail() {
                super.onFail();
                toast(R.string.add_failed);
                HandlerUtils.sendMsg(handler, 1);
            }
        }, getActivity(), type);
	}

	/**
	 * 把设备名列表中的旧设备名替换为新设备名
	 */
	private void replaceDeviceNameList(String lastName, String nowName) {
		// Replaces every entry equal to the old name, so all copies of it are renamed.
		for (int i = 0; i < DevManagerLeftFrg.deviceNameList.size(); i++) {
			if (DevManagerLeftFrg.deviceNameList.get(i).equals(lastName)) {
				DevManagerLeftFrg.deviceNameList.set(i, nowName);
			}
		}
	}

	/**
	 * 根据设备名获取设备列表名,判断是否存在同名设备名
	 * @param name 设备名
	 */
	private boolean isExistSameDeviceName(String name) {
		// The check runs only when the fragment has arguments; with none it always returns false.
		// On a match it shows the duplicate-name toast itself, so callers only act on the result.
		if (getArguments() != null) {
			// 设备名称不可重复
			if (DevManagerLeftFrg.deviceNameList.contains(name)) {
				toast(R.string.devicename_already_exist);
				return true;
			}
		}
		return false;
	}

	private void addIP(final Handler handler) {
		// Checks for a duplicate name (which sends 1) and parses the port on the calling thread,
		// so a bad port sends -1 at once. It then queries the channel count on a pool thread and
		// posts what 2 with the count in arg1.
		String name = initName();
		if (isExistSameDeviceName(name)) {
            HandlerUtils.sendMsg(handler, 1);
		} else {
            AndroidApplication ua = AndroidApplication.getInstance();
            final PlayerClient pc = ua.getPc();

			final int port;
			try {
				port = Integer.parseInt(getText(mEtServerPort));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				HandlerUtils.sendMsg(handler, -1);
				return;
			}
			ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
				@Override
				public void run() {
					int devChannel = pc.CameraGetDevChNum(1009,getText(mEtServerAddress),
							port,
							getText(mEtUname),getText(mEtPwd));
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = devChannel;
					msg.obj = handler;
					mHandler.sendMessage(msg);
				}
			});

		}
	}
	
	private void addP2P(final Handler handler) {
		// Follows the same flow as addIP but queries by serial and posts what 1; a duplicate name
		// sends 1 to the load handler.
		String name = initName();
		if (isExistSameDeviceName(name)) {
            HandlerUtils.sendMsg(handler, 1);
		} else {
            AndroidApplication ua = AndroidApplication.getInstance();
            final PlayerClient pc = ua.getPc();

			ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
				@Override
				public void run() {
					int devChannel = pc.CameraGetDevChNum(getText(mEtSerial),
							getText(mEtUname),getText(mEtPwd));
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = devChannel;
					msg.obj = handler;
					mHandler.sendMessage(msg);
				}
			});

		}
	}

	private String initName() {
		// "  cam1 " becomes "cam1" and a name of only spaces becomes "" after the prompt toast; a
		// name without edge spaces is returned as typed.
		String name = getText(mEtName);
		if(name.startsWith(" ") || name.endsWith(" ")){
			name = name.trim();
			if (name.length() == 0) {
				toast(getString(R.string.input_device_name));
				return "";
			}
		}
		return name;
	}

	public void backAndRefreshData() {
		// Leaves the form read-only and asks the activity to refresh its list with gotoFirst set
		// to false.
		setMode(EditMode.READONLY);
		mCallback.onDevListRefresh(false);
	}

	public void showDialog(String title, final String[] data, int position) {
		// Each call builds a new Dialog and stores it in alertDialog, which the cancel text and
		// the item listener dismiss. The window is pinned to the bottom at full width.
		LinearLayout ll = (LinearLayout) getInflater().inflate(R.layout.adddev_dialog, null);
		TextView cancle = (TextView) ll.findViewById(R.id.tv_adddev);
		TextView tv_title=(TextView) ll.findViewById(R.id.tv_dialog_title);
		tv_title.setText(title);
		cancle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
		ListView lv = (ListView) ll.findViewById(R.id.lv_adddev);
		setDialogList(lv, data, position);
		alertDialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
		alertDialog.setContentView(ll);
		Window window = alertDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lay = window.getAttributes();
		lay.width = WindowManager.LayoutParams.FILL_PARENT;
		lay.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lay);
		alertDialog.show();
	}

	// 设置dialog的listview
	public void setDialogList(ListView lv, final String[] data, int selectedPosition) {
        final AddDevDialogAdapter adapter = new AddDevDialogAdapter(getActivity(), data, selectedPosition);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The chosen position becomes the index for whichever picker opened the dialog.
				// For the type picker it also swaps the layout and enables or disables address and
				// port.
				adapter.selectedPosition = position;
				adapter.notifyDataSetChanged();
				alertDialog.dismiss();
				mCurrentTv.setText(adapter.getItem(position));
				if (mCurrentTv == mTvDevType) {
					selectedType = position;
					if(position==mTypeP2P){
						showDetaill(mTypeP2P);
						disAbleServerAndPort();
					}else if(position==mTypeIP){
						setEnable(mEtServerAddress, R.drawable.deviceadd_btn_clear_n);
						setEnable(mEtServerPort, R.drawable.deviceadd_btn_clear_n);
						
						if(mDevice == null){
							// The address comes from the current device or starts empty, while the
							// port is always reset to Constants.ip_port.
							mEtServerAddress.setText("");
						}else{
							mEtServerAddress.setText(mDevice.address);
						}
						mEtServerPort.setText(""+Constants.ip_port);
						showDetaill(mTypeIP);
					}
				}else if(mCurrentTv == mTvReal){
					selectPreviewStreamType = position;
				} else if (mCurrentTv == mTvPlayback) {
					selectPlaybackStreamType = position;
				}

			}
		});
	}
	
	protected void showDDNS() {
		// Shows the IP layout with the domain label. In EDIT mode both fields are cleared; in
		// other modes the shown values stay.
		mTvDevType.setText(devType[1]);
		mEtServerAddress.setVisibility(View.VISIBLE);
		mEtServerPort.setVisibility(View.VISIBLE);
		mTvServerAddr.setVisibility(View.VISIBLE);
		mTvServerPort.setVisibility(View.VISIBLE);
		mTvServerAddr_div.setVisibility(View.VISIBLE);
		mTvServerPort_div.setVisibility(View.VISIBLE);
		mTvSerial.setVisibility(View.GONE);
		mEtSerial.setVisibility(View.GONE);
		mTvSerial_div.setVisibility(View.GONE);
		mTvServerPort.setText(getString(R.string.dev_port));
		mTvServerAddr.setText(getString(R.string.device_domain));
		
		if (mode == EditMode.EDIT) {
			mEtServerAddress.setText("");
			mEtServerPort.setText("");
		}
	}
	
	public void showDetaill(int selectType)
	{
		// Type 0 shows the serial row and hides and disables address and port. Type 1 shows
		// address and port, using the domain variant when isDDNS finds a non-numeric part. A
		// "selectDev" argument replaces mDevice and prefills serial or address and port, user and
		// channels; the domain branch does not apply it.
		Bundle bundle = getArguments();
		if(selectType == mTypeP2P)
		{
			mTvSerial.setVisibility(View.VISIBLE);
			mEtSerial.setVisibility(View.VISIBLE);
			mTvSerial_div.setVisibility(View.VISIBLE);
			disAbleServerAndPort();
			mEtServerAddress.setVisibility(View.GONE);
			mEtServerPort.setVisibility(View.GONE);
			mTvServerAddr.setVisibility(View.GONE);
			mTvServerPort.setVisibility(View.GONE);
			mTvServerAddr_div.setVisibility(View.GONE);
			mTvServerPort_div.setVisibility(View.GONE);
            if (bundle != null) {
                if (bundle.get("selectDev") != null) {
                    mDevice = (Device) bundle.get("selectDev");
                    mEtSerial.setText(mDevice.getSerial());
                    mEtUname.setText(mDevice.getUsername());
                    mEtChanelNum.setText(String.valueOf(mDevice.getChannels()));
                    sureChannels(mDevice.getChannels());
                }
            }
		}else if(selectType == mTypeIP)
		{
			if(isDDNS()){
				showDDNS();
			}else{
				mEtServerAddress.setVisibility(View.VISIBLE);
				mEtServerPort.setVisibility(View.VISIBLE);
				mTvServerAddr.setVisibility(View.VISIBLE);
				mTvServerPort.setVisibility(View.VISIBLE);
				mTvServerAddr_div.setVisibility(View.VISIBLE);
				mTvServerPort_div.setVisibility(View.VISIBLE);
				mTvSerial.setVisibility(View.GONE);
				mEtSerial.setVisibility(View.GONE);
				mTvSerial_div.setVisibility(View.GONE);
				mTvServerPort.setText(getString(R.string.dev_port));
				mTvServerAddr.setText(getString(R.string.dev_address));

                if (bundle != null) {
					if (bundle.get("selectDev") != null) {
						mDevice = (Device) bundle.get("selectDev");
						mEtServerAddress.setText(mDevice.getIpAddress());
						mEtServerPort.setText(String.valueOf(mDevice.getPort()));
						mEtUname.setText(mDevice.getUsername());
						mEtChanelNum.setText(String.valueOf(mDevice.getChannels()));
						sureChannels(mDevice.getChannels());
					}
				}
			}
		}
	}
	
	private boolean isDDNS() {
		if(mDevice != null)
		{
			String[] add = mDevice.address.split("\\.");
			Pattern pattern = Pattern.compile("[0-9]*"); 
			for(int i=0;i<add.length;i++)
			{
				if(!pattern.matcher(add[i]).matches())
				{
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException when the host activity does not implement
		// onDevMgrListLoadListener. mCallback is used after add, modify and delete.
		mCallback = (onDevMgrListLoadListener) activity;
	}

	//判断是否全部是由数字组成
	private boolean isAllNumber(String string)
	{
		// The * quantifier makes an empty string count as all digits.
		Pattern pattern = Pattern.compile("[0-9]*"); 
		Matcher isNum = pattern.matcher(string);
		return isNum.matches();
	}
	
	/**
	 * 判断是否为IP地址
	 */
	private boolean isIPAdress(String string)
	{
		Pattern pattern = Pattern
				.compile("^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])((\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])){3}|(\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])){5})$"); 
		Matcher isIP = pattern.matcher(string);
		
		return isIP.matches();
	}
	
	private boolean isDDNSAdress(String string)
	{
		// The lookahead limits the whole string to 3 to 255 characters. The pattern then needs at
		// least two dot-separated labels, each starting with a letter or digit and followed by up
		// to 126 letters, digits or hyphens. abc.def matches; a single label such as abc, or a
		// label starting with a hyphen, does not.
		Pattern pattern = Pattern.compile("^(?=^.{3,255}$)[a-zA-Z0-9][-a-zA-Z0-9]{0,126}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,126})+$"); 
		Matcher isDDNS = pattern.matcher(string);
		
		return isDDNS.matches();
	}
	
	private class BarCodeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Copies the "result" extra of the scan broadcast into the serial field.
			String action = intent.getAction();
			if(action.equals("com.zxing.activity.ACTION_SCAN_RESULT")){
				String scanResult = intent.getExtras().getString("result");
				mEtSerial.setText(scanResult);
			}
		}
	}

}
