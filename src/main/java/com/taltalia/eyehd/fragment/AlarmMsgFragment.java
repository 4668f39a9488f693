/*
 * Shows a list of alarm messages inside a parent AlarmFragment. It loads them through AlarmHelper
 * into an AlarmInfoAdapter, shown within an XRefreshView pull-to-refresh container. Every load
 * goes through getAlarmInfo, whether it comes from pull-to-refresh, from the fragment becoming
 * visible again, or from a search result handed to onActivityResult. Its callbacks replace both
 * alarmList and the static AlarmFragment.alarmList and then call stopRefresh. Tapping a row looks
 * up the message's device by channel name and records the alarm id in DbService. The adapter's
 * select callback opens a dialog that switches to preview or playback, passing the device and
 * message through static Constants fields.
 */
package com.taltalia.eyehd.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Player.Source.Date_Time;
import com.taltalia.eyehd.R;
import com.taltalia.eyehd.activity.MainActivity;
import com.taltalia.eyehd.adapter.AlarmInfoAdapter;
import com.taltalia.eyehd.app.AndroidApplication;
import com.taltalia.eyehd.app.BaseFrg;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.entity.AlarmInfo;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.entity.MessageInfo;
import com.taltalia.eyehd.entity.Mode;
import com.taltalia.eyehd.exception.DeviceException;
import com.taltalia.eyehd.listener.OnItemSelectClickListener;
import com.taltalia.eyehd.listener.impl.LoadListenerImpl;
import com.taltalia.eyehd.sqlite.DbService;
import com.taltalia.eyehd.utils.AlarmHelper;
import com.taltalia.eyehd.utils.DeviceHelper;
import com.taltalia.eyehd.utils.DeviceManager;
import com.taltalia.eyehd.utils.LogUtils;
import com.taltalia.eyehd.widget.XRefreshView.XRefreshView;
import com.taltalia.eyehd.widget.XRefreshView.listener.OnBottomLoadMoreTime;
import com.taltalia.eyehd.widget.XRefreshView.listener.OnTopRefreshTime;
import com.taltalia.eyehd.widget.stickyListHeaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Registers as the activity's content-shown listener, the adapter's item-select listener and the
 * click listener for the search icon.
 */
public class AlarmMsgFragment extends BaseFrg implements View.OnClickListener,
		OnItemSelectClickListener, MainActivity.OnContentShowCompletedListener {
	private View mView;
	private MainActivity activity;
	private StickyListHeadersListView lvAlarmInfo;
	private AlarmInfoAdapter adapter;
	private ImageView ivDelete;
	public Date_Time start = new Date_Time();
	public Date_Time endTime;
	public Date_Time startTime;
	private Date endTimeStr;
	private Date startTimeStr;
	public Mode mode;
	private List<MessageInfo> alarmList = new ArrayList<MessageInfo>();
	/**
	 * Set true only by onSuccess and reset to false when a query starts or half-loads. isBottom
	 * reads it, so the bottom check can pass only while a query is incomplete.
	 */
	private boolean isAllLoad = false;
	private Dialog alertDialog;
	private AlarmFragment parent;
	private XRefreshView outRefreshView;
	/**
	 * Copied from every onScroll call so that isBottom can compare the last visible position with
	 * the last index.
	 */
	private int mTotalItemCount;
	/**
	 * The only request code onActivityResult acts on.
	 */
	private int requestCode = 202;

	/**
	 * mode is set to Normal before initView because the adapter is constructed with it. initTime
	 * runs after initView, and the fragment registers itself with the activity last.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_alarm_msg, null);
		activity = (MainActivity) getActivity();
		this.initAppTitle(mView, getString(R.string.alarm_msg), 14);
		mode = Mode.Normal;
		initView();
		initTime();
		activity.setOnContentShowCompletedListener(this);
		return mView;
	}

	@Override
	public void onShowCompleted() {

	}

	/**
	 * isAllLoad is cleared before the query. Each callback swaps in the new list, pushes it to the
	 * adapter and the parent's static list, and ends in stopRefresh.
	 */
	private void getAlarmInfo(final String devId, String startTime, String endTime, int type) {
		isAllLoad = false;
		AlarmInfo info = new AlarmInfo(devId, startTime, endTime, type);
		LogUtils.i("getAlarmInfo");
		AlarmHelper.getInstance().queryAlarmList(info, new LoadListenerImpl() {
			@Override
			public void onSuccess(Object data) {
				super.onSuccess(data);
				isAllLoad = true;
				LogUtils.i("data != null " + (data != null));
				if (data != null) {
					// clear() empties the list object held before reassignment, so any other
					// holder of that same object, such as AlarmFragment.alarmList after an earlier
					// load, sees it emptied too.
					alarmList.clear();
					alarmList = (List<MessageInfo>) data;
					LogUtils.i("data.size= " + alarmList.size());
					AlarmFragment.alarmList.clear();
					// The parent's static list now points at the same object as alarmList, so both
					// fragments share one list until the next load.
					AlarmFragment.alarmList=alarmList;

					adapter.setData(alarmList);
					adapter.notifyDataSetChanged();
					// Clearing noStop first makes stopRefresh always collapse the header on a
					// complete result, even after a search set the flag.
					noStop = false;
					LogUtils.e("onSuccess");
					stopRefresh();
				}
			}

			@Override
			public void onHalfLoad(Object result) {
				super.onHalfLoad(result);
				LogUtils.e("onHalfLoad");
				isAllLoad = false;
				long endT = System.currentTimeMillis();
				LogUtils.d("onHalfLoad current = " + endT);
				if (result != null) {
					alarmList.clear();
					alarmList = (List<MessageInfo>) result;

					adapter.setData(alarmList);
					adapter.notifyDataSetChanged();
                    AlarmFragment.alarmList.clear();
                    AlarmFragment.alarmList=alarmList;

				}
				stopRefresh();
			}

			@Override
			public void onLittleData(Object result) {
				super.onLittleData(result);
				LogUtils.e("onLittleData");
				long endT = System.currentTimeMillis();
				LogUtils.d("onLittleData current = " + endT);
				if (result != null) {
					alarmList.clear();
					alarmList = (List<MessageInfo>) result;
					adapter.setData(alarmList);
					adapter.notifyDataSetChanged();
					AlarmFragment.alarmList.clear();
					AlarmFragment.alarmList=alarmList;

				}
				noStop = false;
				stopRefresh();
			}

			@Override
			public void onFail() {
				super.onFail();
				// getString throws when the fragment is detached, so only the toast is guarded.
				// The lists are emptied and the header stopped either way.
				try {
					toast(getString(R.string.nodataerro));
				} catch (Exception e) {
					e.printStackTrace();
				}

				alarmList.clear();
				adapter.clear();
				adapter.setData(alarmList);
				adapter.notifyDataSetChanged();
				AlarmFragment.alarmList.clear();
				AlarmFragment.alarmList=alarmList;
				noStop = false;
				stopRefresh();
			}

		}, getActivity().getApplicationContext(), false);
	}

	/**
	 * One-shot flag. When it is true, the next stopRefresh leaves the header open and resets the
	 * flag.
	 */
	private boolean noStop = false;

	/**
	 * If noStop is set, it is consumed and the header is left as is. Otherwise the header
	 * collapses and its time is saved to Constants, which initView restores later. Load-more is
	 * stopped in both branches when active.
	 */
	public void stopRefresh() {
		LogUtils.e("stopRefresh "+"");
		if (noStop) {
			noStop = false;
		} else {
			outRefreshView.clearOffset();
			outRefreshView.stopRefresh();
			Constants.AlarmInfoLastRefreshTime = outRefreshView
					.getLastRefreshTime();
		}

		if (outRefreshView.mPullLoading) {
			outRefreshView.stopLoadMore();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Hiding maps to onPause. Showing re-queries with the same arguments as pull-to-refresh,
		// then calls onResume.
		super.onHiddenChanged(hidden);
		if (hidden) {
			onPause();
		} else {
			getAlarmInfo("", null, null,0);
			onResume();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned "selectedDevices" must hold at least one device, and only the first is
		// queried. noStop is set before startRefresh(false) so that a half-load callback does not
		// collapse the header; the final callbacks clear it first.
		if (requestCode == this.requestCode && data != null) {
			noStop = true;
			int type = data.getIntExtra("fileType", 0);
			String startTimeStr = data.getStringExtra("startTime");
			String endTimeStr = data.getStringExtra("endTime");
			List<Device> result = (List<Device>) data.getSerializableExtra("selectedDevices");
			Device device = result.get(0);
			outRefreshView.startRefresh(false);
			getAlarmInfo(device.getDeviceId(), startTimeStr, endTimeStr,type);
		}
	}

	/**
	 * Calendar.MONTH is zero-based, hence the +1: a March date gives MONTH 2, stored as 3. Each
	 * field is narrowed to the short or byte of the Date_Time member.
	 */
	public void date2Date_Time(Date date, Date_Time date_Time) {
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTime(date);
		date_Time.year = (short) mCalendar.get(Calendar.YEAR);
		date_Time.month = (short) (mCalendar.get(Calendar.MONTH) + 1);
		date_Time.day = (byte) mCalendar.get(Calendar.DAY_OF_MONTH);
		date_Time.hour = (byte) mCalendar.get(Calendar.HOUR_OF_DAY);
		date_Time.minute = (byte) mCalendar.get(Calendar.MINUTE);
		date_Time.second = (byte) mCalendar.get(Calendar.SECOND);
		date_Time.minsecond = (byte) mCalendar.get(Calendar.MILLISECOND);
	}

	/**
	 * Only the time of day is zeroed. startTime is rebuilt here on each onCreateView after
	 * onDestroyView nulls it.
	 */
	private void initTime() {
		startTime = new Date_Time();
		startTime.hour = 0;
		startTime.minute = 0;
		startTime.second = 0;
	}

	/**
	 * The adapter is built over alarmList with the current mode before it is set on the list, so
	 * the click handlers below read the same data source.
	 */
	private void initView() {
		ivDelete = (ImageView) mView.findViewById(R.id.iv_delete);
		outRefreshView = (XRefreshView)mView.findViewById(R.id.out_refreshview);
		ivDeleteAll.setOnClickListener(this);
		lvAlarmInfo = (StickyListHeadersListView) mView.findViewById(R.id.lv_alarm);
		ivSearch = (ImageView) mView.findViewById(R.id.iv_search);
		ivSearch.setVisibility(View.VISIBLE);
		ivSearch.setOnClickListener(this);
		adapter = new AlarmInfoAdapter(getActivity(), alarmList, mode);
		adapter.setOnItemSelectorListener(this);
		lvAlarmInfo.setAdapter(adapter);
		lvAlarmInfo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id){

                // The selection is cleared so only the pressed message, stored under key 0, is
                // deleted. It is read from alarmList by position, the list last handed to the
                // adapter.
                mSelectedInfo.clear();
				mSelectedInfo.put(0, alarmList.get(position));

                android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.resure_delete))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteAlarmInfo();
                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                alertDialog.show();

				// Returning true consumes the long press, so onItemClick does not also fire for
				// it.
				return true;
			}
		});
		lvAlarmInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The device name is resolved to a channel id by scanning every device's channel
				// list. Only when that id is in deviceMap is the alarm id added to DbService, and
				// only once (getAlarm null means absent). The adapter then redraws.
				Device dev = new Device();
				MessageInfo info = adapter.getItem(position);
				String devName = info.getDev_name();

				String devId = getDeviceIdByName(devName);

				dev.setDeviceId(devId);
				final boolean isContains = AndroidApplication.deviceMap.containsKey(devId);
				if (isContains) {
					dev.setDevicename(devName);
					Device device = AndroidApplication.deviceMap.get(devId);
					final String alarm = DbService.getInstance(getActivity()).getAlarm(info.getAlarm_id());
					if (alarm == null) {
						DbService.getInstance(getActivity()).addAlarm(info.getAlarm_id());
						adapter.notifyDataSetChanged();
					}
				}

			}
		});
		// Pull-up loading is disabled. The last refresh time saved by stopRefresh is restored into
		// the header.
		outRefreshView.setPullLoadEnable(false);
		outRefreshView.restoreLastRefreshTime(Constants.AlarmInfoLastRefreshTime);
		//主动刷新列表
		if (Constants.isHasLoadAlarmListData) {
			// The flag is consumed, so the automatic refresh runs once per time it is set.
			// Otherwise the parent's cached static list is shown without a query.
			Constants.isHasLoadAlarmListData = false;
			outRefreshView.setAutoRefresh(true);
		} else {
			adapter.setData(AlarmFragment.alarmList);
			adapter.notifyDataSetChanged();
		}
		outRefreshView.setOnTopRefreshTime(new OnTopRefreshTime() {
			@Override
			public boolean isTop() {
				// Pull-down refresh is allowed only while the first row is visible.
				return lvAlarmInfo.getFirstVisiblePosition() == 0;
			}
		});
		outRefreshView.setOnBottomLoadMoreTime(new OnBottomLoadMoreTime() {
			@Override
			public boolean isBottom() {
				// For example, with 20 rows this is true only when position 19 is visible and
				// isAllLoad is false.
				return !isAllLoad && lvAlarmInfo.getLastVisiblePosition() == mTotalItemCount - 1;
			}


		});

		lvAlarmInfo.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mTotalItemCount = totalItemCount;
			}
		});
		outRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh() {
				// Same query arguments as onHiddenChanged uses when the fragment is shown.
				getAlarmInfo("", null, null,0);
			}

			@Override
			public void onLoadMore() {
				// No query is made; the load-more indicator is simply stopped after 2000 ms on the
				// looper of the calling thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						outRefreshView.stopLoadMore();
					}
				}, 2000);
			}
		});

		// This listener replaces the fragment-wide one set earlier, so delete-all always asks for
		// confirmation first.
		ivDeleteAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(getActivity())
						.setTitle(getString(R.string.resure_delete_all))
						.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteAllInfo();
							}
						}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create();
				alertDialog.show();
			}
		});
	}

	private void deleteAllInfo() {
		// On success the adapter drops all its rows. Either outcome is reported with a toast.
		AlarmHelper.getInstance().deleteAllInfo(getActivity(), new LoadListenerImpl() {
			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);
				adapter.removeAllInfo();
				toast(getString(R.string.delete_succeed));
			}

			@Override
			public void onFail() {
				super.onFail();
				toast(getString(R.string.delete_failed));
			}
		});
	}


	/**
	 * getChanelList is called for each device in DeviceManager.dlist. A device whose call throws
	 * DeviceException or returns null is skipped. The result is null when no channel name matches,
	 * and devName must be non-null because equals is called on it.
	 */
	public String getDeviceIdByName(String devName) {
		String deviceId = null;
		// the first matching channel wins
		outer:
		for (Device device : DeviceManager.dlist) {
			try {
				List<Device> ChildList = DeviceHelper.getInstance().getChanelList(device, null, null, new LoadListenerImpl());
				if (ChildList == null) {
					continue;
				}
				for (Device child : ChildList) {
					if (devName.equals(child.getDevicename())) {
						deviceId = child.getDeviceId();
						break outer;
					}
				}

			} catch (DeviceException e) {
				e.printStackTrace();
			}
		}
		return deviceId;
	}

	/**
	 * The reverse lookup: returns the id of the device whose channel list holds childId, or null
	 * when none does. childId must be non-null.
	 */
	public String getDeviceParentId(String childId) {
		String s = null;
		// the first device holding the channel wins
		outer:
		for (Device device : DeviceManager.dlist) {
			try {
				List<Device> ChildList = DeviceHelper.getInstance().getChanelList(device, null, null, new LoadListenerImpl());
				if (ChildList == null) {
					continue;
				}
				for (Device child : ChildList) {
					if (childId.equals(child.getDeviceId())) {
						s = device.getDeviceId();
						break outer;
					}
				}

			} catch (DeviceException e) {
				e.printStackTrace();
			}
		}
		return s;
	}

	@Override
	public void onClick(View v) {
		// The parent fragment is fetched once and cached. Only the search icon is acted on, and it
		// is handed to the parent.
		if (parent == null)
			parent = (AlarmFragment) this.getParentFragment();
		if (v == ivSearch) {
			parent.toSearchChannelFrg();
		}
	}

	@Override
	public void onDestroyView() {
		// Both time fields are dropped with the view; initTime recreates startTime in the next
		// onCreateView.
		super.onDestroyView();
		startTime = null;
		endTime = null;
	}

	// 删除报警信息
	private SparseArray<MessageInfo> mSelectedInfo = new SparseArray<>();

	/**
	 * Sends the selection filled by the long-press handler to AlarmHelper. On success the same
	 * SparseArray removes those rows from the adapter, so the selection must not change while the
	 * call is pending.
	 */
	private void deleteAlarmInfo() {
		AlarmHelper.getInstance().deleteAlarmInfo(mSelectedInfo, new LoadListenerImpl(getActivity()) {
			@Override
			public void onSuccess(Object data) {
				super.onSuccess(data);
				adapter.removeAlarmInfo(mSelectedInfo);
			}
		});
	}

	/**
	 * Normal mode clears the adapter's rows before restoring the normal icons. The adapter
	 * receives the new mode last in both branches.
	 */
	public void setMode(Mode mode) {
		this.mode = mode;
		if (this.mode == Mode.Normal) {
			adapter.clear();
			showNormalMode();
		} else {
			showEditMode();
		}
		adapter.setMode(mode);
	}

	/**
	 * Shows only the delete icon among the three toolbar icons and routes the cancel icon's clicks
	 * to onClick.
	 */
	public void showEditMode() {
		ivSearch.setVisibility(View.GONE);
		ivDelete.setVisibility(View.VISIBLE);
		ivDeleteAll.setVisibility(View.GONE);
		this.initAppTitle(mView, getString(R.string.alarmmanager_menu), 7);
		ivFileEditCancel.setOnClickListener(this);
	}

	public void showNormalMode() {
		ivSearch.setVisibility(View.VISIBLE);
		ivDeleteAll.setVisibility(View.VISIBLE);
		ivDelete.setVisibility(View.GONE);
		this.initAppTitle(mView, getString(R.string.alarmmanager_menu), 1);
	}

	/**
	 * Sized from the screen: for a 1080×1920 screen the dialog is 540 wide and 640 high. The
	 * button listeners read the alertDialog field when clicked, by which time it holds this
	 * dialog.
	 */
	public void showDialog(String state, MessageInfo info) {
		LinearLayout dialogView = (LinearLayout) getInflater().inflate(R.layout.alarminfo_select_type_dialog, null);
		initDialogView(dialogView, info, state);
		alertDialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
		alertDialog.setContentView(dialogView);
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = Constants.sWidth * 2 / 4;
		lp.height = Constants.sHeight / 3;
		window.setAttributes(lp);
		alertDialog.show();
	}

	@Override
	public void onItemSelected(String state, Object item) {
		MessageInfo info = (MessageInfo) item;
		showDialog(state, info);
	}

	public void initDialogView(View view, final MessageInfo info, String state) {
		TextView tvTitle = (TextView)view.findViewById(R.id.tv_dialog_alarm_title);
		tvTitle.setText(getString(R.string.alarmmanager_menu));
		TextView tvInfo = (TextView)view.findViewById(R.id.tv_dialog_alarmInfo);
		TextView tvPreview = (TextView)view.findViewById(R.id.tv_dialog_alarm_previewFrg);
		TextView tvPlayBack = (TextView)view.findViewById(R.id.tv_dialog_alarm_playBackFrg);
		TextView tvCancel = (TextView)view.findViewById(R.id.tv_dialog_alarm_cancel);
		// The state passed from the adapter is shown in brackets after the device name.
		tvInfo.setText(info.getDev_name() + " [" + state + "]");
		tvPreview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				toPreviewFrg(info);
			}
		});
		tvPlayBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				toPlaybackFrg(info);
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * The list holds one entry, which is null when findAlarmDevice finds no device. The static
	 * Constants fields are set before the switch.
	 */
	public void toPreviewFrg(MessageInfo info) {
		if (activity == null)
			activity = (MainActivity) getActivity();
		ArrayList<Device> deviceList = new ArrayList<Device>();
		Device device = findAlarmDevice(info);
		deviceList.add(device);

		BaseFrg frg = new PreviewFragment();
		Constants.toPreviewDeviceList = deviceList;
		Constants.isInAlarmMode = false;
		Constants.isFromAlarmOrDeviceBrg = true;
		activity.switchPreviewFragment(frg);
	}

	public void toPlaybackFrg(MessageInfo info) {
		if (activity == null)
			activity = (MainActivity) getActivity();
		ArrayList<Device> deviceList = new ArrayList<Device>();
		Device device = findAlarmDevice(info);
		deviceList.add(device);
		BaseFrg frg = new PlaybackFragment();
		Constants.toPreviewDeviceList = deviceList;
		// Playback additionally receives the message itself through Constants.
		Constants.messageInPlayback = info;
		Constants.isInAlarmMode = false;
		Constants.isFromAlarmOrDeviceBrg = true;
		activity.switchPlaybackFragment(frg);
	}

	/**
	 * Returns the deviceMap entry for the channel id found by name, or null when the id is not a
	 * key. It has the same DbService side effect as a row tap.
	 */
	public Device findAlarmDevice(MessageInfo info) {
		Device dev = new Device();
		String devName = info.getDev_name();
		Device result = null;
		String devId = getDeviceIdByName(devName);
		dev.setDeviceId(devId);
		boolean isContains = AndroidApplication.deviceMap.containsKey(devId);
		if (!isContains) {
			return result;
		} else {
			dev.setDevicename(devName);
			result = AndroidApplication.deviceMap.get(devId);
			String alarm = DbService.getInstance(getActivity()).getAlarm(info.getAlarm_id());
			if (alarm == null) {
				DbService.getInstance(getActivity()).addAlarm(info.getAlarm_id());
				adapter.notifyDataSetChanged();
			}
		}
		return result;
	}

}
