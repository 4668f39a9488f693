/*
 * Shows the alarm messages found by a search for one device and lets the user open, mark as read
 * or delete them. Each onResume reads the search arguments and calls getAlarmInfo, whose
 * AlarmHelper callbacks replace alarmList and hand it to the adapter. Deleting goes through
 * AlarmHelper: a long press deletes one message through mSelectedInfo, and the delete-all button
 * deletes every listed message. When the adapter reports a selected item, a dialog offers preview
 * or playback. Both routes pass the chosen device to MainActivity through static fields on
 * Constants.
 */
package com.taltalia.eyehd.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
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
import com.taltalia.eyehd.widget.stickyListHeaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SearchedAlarmMsgFragment extends BaseFrg implements View.OnClickListener, OnItemSelectClickListener, MainActivity.OnContentShowCompletedListener {
    private StickyListHeadersListView lvAlarmInfo;
    private View mView;
    /**
     * Cleared in onDestroyView; never assigned elsewhere in this class.
     */
    public Date_Time endTime;
    /**
     * Rebuilt by initTime on every onCreateView and cleared again in onDestroyView.
     */
    public Date_Time startTime;
    public Date_Time start = new Date_Time();
    private AlarmInfoAdapter adapter;
    private List<MessageInfo> alarmList = new ArrayList<>();
    /**
     * Set false when a query starts or only part of the data has arrived, and true only once
     * onSuccess delivers the full result.
     */
    private boolean isAllLoad = false;
    private MainActivity activity;
    private int requestCode = 202;
    /**
     * Reset to false by each query callback except onHalfLoad; nothing here sets it to true.
     */
    private boolean noStop = false;
    private Dialog alertDialog;
    private ImageView ivDelete;
    /**
     * Holds the messages handed to deleteAlarmInfo; a long press stores exactly one message under
     * key 0.
     */
    private SparseArray<MessageInfo> mSelectedInfo = new SparseArray<>();
    public Mode mode;
    /**
     * Updated on every scroll callback with the list's current item count.
     */
    private int mTotalItemCount;
    private Date startTimeStr;
    private Date endTimeStr;
    /**
     * Looked up lazily on the first click, because getParentFragment is only useful once the
     * fragment is attached.
     */
    private AlarmFragment parent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The mode must be Normal before initView runs, since the adapter is built with the
        // current mode.
        mView = inflater.inflate(R.layout.fragment_searched_alarm_msg, null);
        activity = (MainActivity) getActivity();
        initAppTitle(mView, getString(R.string.search_result), 17);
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
     * Sends one query and lets whichever callback fires replace the shown list. Partial and small
     * results are shown as they arrive, and a failure leaves the list empty.
     */
    private void getAlarmInfo(String devId, String startTime, String endTime, int type) {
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
                    // Empties the list object that was shown until now, then points alarmList at
                    // the delivered list so later deletions work on what is on screen.
                    alarmList.clear();
                    alarmList = (List<MessageInfo>) data;
                    LogUtils.i("data.size= " + alarmList.size());
                    adapter.setData(alarmList);
                    adapter.notifyDataSetChanged();
                    noStop = false;
                    LogUtils.e("onSuccess");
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
                }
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
                }
                noStop = false;
            }

            @Override
            public void onFail() {
                super.onFail();
                // getString throws if the fragment is no longer attached to an activity, so the
                // toast is guarded to let the list still be emptied.
                try {
                    toast(getString(R.string.nodataerro));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                alarmList.clear();
                adapter.clear();
                adapter.setData(alarmList);
                adapter.notifyDataSetChanged();
                noStop = false;
            }
        }, getActivity().getApplicationContext(), false);
    }

    /**
     * Runs the search again on every resume, and again when the fragment is shown after being
     * hidden. The arguments must hold startTime, endTime and selectedDevices; fileType defaults to
     * 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = getArguments();
        String startTime = bundle.getString("startTime");
        String endTime = bundle.getString("endTime");
        int type = bundle.getInt("fileType", 0);
        List<Device> result = (List<Device>) bundle.getSerializable("selectedDevices");
        // Only the first selected device is queried; any others in the list are ignored.
        Device device = result.get(0);

        getAlarmInfo(device.getDeviceId(), startTime, endTime, type);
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
        super.onHiddenChanged(hidden);
        // Hiding calls this class's own onPause, which only calls the superclass.
        if (hidden) {
            onPause();
        } else {
            // When the fragment is shown again, onResume queries with the stored arguments.
            onResume();
        }
    }

    /**
     * Copies each calendar field into the given Date_Time in place, narrowing it to short or byte.
     * Calendar.MONTH counts from 0, so December is read as 11 and stored as 12. Milliseconds above
     * 127 wrap when cast to byte, so 250 is stored as -6.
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
     * Sets only the hour, minute and second of a fresh startTime to zero; endTime is not set here.
     */
    private void initTime() {
        startTime = new Date_Time();
        startTime.hour = 0;
        startTime.minute = 0;
        startTime.second = 0;
    }

    private void initView() {
        ivDelete = (ImageView) mView.findViewById(R.id.iv_delete);
        ivDeleteAll.setOnClickListener(this);
        lvAlarmInfo = (StickyListHeadersListView) mView.findViewById(R.id.lv_alarm);
        // The adapter starts out with the same list object as alarmList; later query results
        // replace both through setData.
        adapter = new AlarmInfoAdapter(getActivity(), alarmList, mode);
        adapter.setOnItemSelectorListener(this);
        lvAlarmInfo.setAdapter(adapter);
        lvAlarmInfo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Clearing first makes sure only the pressed message is deleted if the user
                // confirms.
                mSelectedInfo.clear();
                // The message is taken from alarmList by the list position.
                mSelectedInfo.put(0, alarmList.get(position));
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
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
                return true;
            }
        });

        // A tap only marks the alarm as read; it opens nothing.
        lvAlarmInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Device dev = new Device();
                MessageInfo info = adapter.getItem(position);

                String devName = info.getDev_name();
                // The device id is found by matching the message's device name against channel
                // names, so two channels with the same name resolve to the first match.
                String devId = getDeviceIdByName(devName);
                dev.setDeviceId(devId);
                boolean isContains = AndroidApplication.deviceMap.containsKey(devId);
                // The read record is stored only when the resolved id is a known device in
                // AndroidApplication.deviceMap.
                if (isContains) {
                    dev.setDevicename(devName);
                    Device device = AndroidApplication.deviceMap.get(devId);
                    // mark the alarm as read if it is not stored yet
                    String alarm = DbService.getInstance(getActivity()).getAlarm(info.getAlarm_id());
                    if (alarm == null) {
                        DbService.getInstance(getActivity()).addAlarm(info.getAlarm_id());
                        // Redraws the rows now that a read record exists for this alarm.
                        adapter.notifyDataSetChanged();
                    }

                }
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


    }

    /**
     * Asks AlarmHelper to delete every alarm and empties the adapter only if the call succeeds.
     */
    private void deleteAllInfo() {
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

    // looks up the channel with the given name among the children of all known devices
    public String getDeviceIdByName(String devName) {
        String s = null;
        // Walks the devices in DeviceManager.dlist order and asks DeviceHelper for each one's
        // channel list; the first channel whose name equals devName wins. Each call fetches
        // channel lists again, so the cost grows with the number of devices and channels.
        for (Device device : DeviceManager.dlist) {
            try {
                List<Device> ChildList = DeviceHelper.getInstance().getChanelList(device, null, null, new LoadListenerImpl());
                if (ChildList == null) {
                    // A device with no channel list, or one whose lookup throws DeviceException,
                    // is skipped and the search moves on to the next device. If nothing matches,
                    // null is returned.
                    continue;
                }
                for (Device child : ChildList) {
                    if (devName.equals(child.getDevicename())) {
                        s = child.getDeviceId();
                        return s;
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
        if(parent == null){
            parent = (AlarmFragment) getParentFragment();
        }
        if (v == ivDeleteAll) {
            // An empty result list returns at once, so no confirmation dialog appears.
            if (alarmList == null || alarmList.size() == 0) {
                return;
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.resure_delete))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delSearchedAlarmList();
                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                alertDialog.show();
            }
        }


    }

    private void delSearchedAlarmList() {
        // Deletes on the server only the alarms listed here, one by one.
        SparseArray<MessageInfo> listed = new SparseArray<>();
        // Keys are the list indices, so the map holds every message shown at this moment, in
        // order.
        for (int i = 0; i < alarmList.size(); i++) {
            listed.put(i, alarmList.get(i));
        }
        AlarmHelper.getInstance().deleteAlarmInfo(listed, new LoadListenerImpl() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                // On success the same messages are removed from the adapter; on failure the list
                // stays as it is.
                adapter.removeAlarmInfo(alarmList);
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
     * startTime is rebuilt by initTime the next time the view is created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        startTime = null;
        endTime = null;
    }

    /**
     * Deletes whatever mSelectedInfo holds when the call is made. Only success is handled; on
     * failure the row stays in the list.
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
     * Leaving edit mode calls adapter.clear() and restores the normal title bar. The adapter is
     * told the new mode last, after the title bar has changed.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
        if (mode == Mode.Normal) {
            adapter.clear();
            showNormalMode();
        } else {
            showEditMode();
        }
        adapter.setMode(mode);
    }

    /**
     * Hides back and delete-all and shows the delete icon. The cancel icon gets this class as its
     * listener, but onClick only acts on the delete-all view.
     */
    public void showEditMode() {
        ivBack.setVisibility(View.GONE);
        ivDelete.setVisibility(View.VISIBLE);
        ivDeleteAll.setVisibility(View.GONE);
        initAppTitle(mView, getString(R.string.search_result), 7);
        ivFileEditCancel.setOnClickListener(this);
    }

    public void showNormalMode() {
        ivBack.setVisibility(View.VISIBLE);
        ivDeleteAll.setVisibility(View.VISIBLE);
        ivDelete.setVisibility(View.GONE);
        initAppTitle(mView, getString(R.string.search_result), 1);
    }

    /**
     * Builds a centred custom dialog half the screen wide and a third of it tall. For example,
     * with Constants.sWidth 1080 and sHeight 1920 it is 540 by 640.
     */
    public void showDialog(String typeName, final MessageInfo info) {
        LinearLayout dialogView = (LinearLayout) getInflater().inflate(R.layout.alarminfo_select_type_dialog, null);
        // The listeners set here read the alertDialog field only when clicked, so they dismiss the
        // dialog assigned just below.
        initDialogView(dialogView, info, typeName);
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

    public void initDialogView(View view, final MessageInfo info, String typeName) {
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_dialog_alarm_title);
        tvTitle.setText(getString(R.string.alarmmanager_menu));
        TextView tvInfo = (TextView) view.findViewById(R.id.tv_dialog_alarmInfo);
        TextView tvPreview = (TextView) view.findViewById(R.id.tv_dialog_alarm_previewFrg);
        TextView tvPlayBack = (TextView) view.findViewById(R.id.tv_dialog_alarm_playBackFrg);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_dialog_alarm_cancel);
        tvInfo.setText(info.getDev_name() + " [" + typeName + "]");
        tvPreview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                alertDialog.dismiss();
                toPreviewFrg(info);
            }
        });
        tvPlayBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                alertDialog.dismiss();
                toPlaybackFrg(info);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * The static Constants fields are set before the switch so the new PreviewFragment can read
     * them.
     */
    public void toPreviewFrg(MessageInfo info) {
        if (activity == null) {
            activity = (MainActivity) getActivity();
        }
        ArrayList<Device> deviceList = new ArrayList<>();
        // findAlarmDevice returns null when the alarm's device is not in
        // AndroidApplication.deviceMap, and that null is still added to the list.
        Device device = findAlarmDevice(info);
        deviceList.add(device);
        BaseFrg frg = new PreviewFragment();
        Constants.toPreviewDeviceList = deviceList;
        Constants.isInAlarmMode = false;
        Constants.isFromAlarmOrDeviceBrg = true;
        activity.switchPreviewFragment(frg);
    }

    /**
     * Works like toPreviewFrg, and also stores the message in Constants.messageInPlayback for the
     * playback screen.
     */
    public void toPlaybackFrg(MessageInfo info) {
        if (activity == null) {
            activity = (MainActivity) getActivity();
        }
        ArrayList<Device> deviceList = new ArrayList<>();
        Device device = findAlarmDevice(info);
        deviceList.add(device);
        BaseFrg frg = new PlaybackFragment();
        Constants.toPreviewDeviceList = deviceList;
        Constants.messageInPlayback = info;
        Constants.isInAlarmMode = false;
        Constants.isFromAlarmOrDeviceBrg = true;
        activity.switchPlaybackFragment(frg);
    }

    /**
     * Resolves the alarm's device by name and returns the matching entry from
     * AndroidApplication.deviceMap, or null if it is not there. When the device is found, it also
     * marks the alarm as read, as a tap on a row does.
     */
    public Device findAlarmDevice(MessageInfo info) {
        Device dev = new Device();
        String devName = info.getDev_name();
        String devId = getDeviceIdByName(devName);
        dev.setDeviceId(devId);
        boolean isContains = AndroidApplication.deviceMap.containsKey(devId);
        Device found = null;
        if (!isContains) {
            return found;
        } else {
            dev.setDevicename(devName);
            Device device = AndroidApplication.deviceMap.get(devId);
            String alarm = DbService.getInstance(getActivity()).getAlarm(info.getAlarm_id());
            if (alarm == null) {
                DbService.getInstance(getActivity()).addAlarm(info.getAlarm_id());
                adapter.notifyDataSetChanged();
            }
            return device;
        }
    }

    /**
     * Called back by the adapter with the selected row's type name and its MessageInfo, which
     * opens the preview/playback dialog.
     */
    @Override
    public void onItemSelected(String typeName, Object item) {
        MessageInfo info = (MessageInfo) item;
        showDialog(typeName, info);
    }
}
