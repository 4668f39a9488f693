/*
 * Shows the user's collected (favorited) channels in an expandable list, with one group per
 * non-empty collect folder, and lets the user pick channels for preview or playback. onCreateView
 * reads the choice mode, sets up the bottom button, and then either starts a pull refresh through
 * DeviceHelper or rebuilds at once through applyDataChange. changeData builds the tree from
 * DeviceManager.dlist, the channels DeviceHelper returns for each device, and the collected
 * devices and folders in DbService, then hands it to DevicesAdapter. Each Child reports checks
 * back through onSelectedListener and onUnSelectedListener, which keep selectDevices within a
 * limit. The collect, folder-input and confirm dialogs change DbService and then rebuild the list;
 * a broadcast receiver does the same while the fragment lives.
 */
package com.taltalia.eyehd.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.adapter.DevicesAdapter;
import com.taltalia.eyehd.app.AndroidApplication;
import com.taltalia.eyehd.app.BaseFrg;
import com.taltalia.eyehd.constants.ChoiceMode;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.entity.Child;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.entity.DeviceFolder;
import com.taltalia.eyehd.entity.Group;
import com.taltalia.eyehd.entity.User;
import com.taltalia.eyehd.exception.DeviceException;
import com.taltalia.eyehd.listener.OnDeviceSelectedListener;
import com.taltalia.eyehd.listener.impl.LoadListenerImpl;
import com.taltalia.eyehd.sqlite.DbService;
import com.taltalia.eyehd.utils.ClickFilter;
import com.taltalia.eyehd.utils.DeviceHelper;
import com.taltalia.eyehd.utils.DeviceManager;
import com.taltalia.eyehd.utils.LogUtils;
import com.taltalia.eyehd.utils.SpUtil;
import com.taltalia.eyehd.widget.XRefreshView.XRefreshView;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于收藏的设备、通道列表Fragment
 */
public class CollectChannelListFragment extends BaseFrg implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupClickListener, OnDeviceSelectedListener {
    private User paramuser = null;
    private Device paramdevice = null;
    private List<Device> mDeviceList = null;
    /**
     * Collected devices of the current user, reloaded on every changeData call; the long-press
     * handler looks devices up in it.
     */
    private List<Device> collectDevices = null;
    /**
     * Groups handed to the adapter; changeData clears it and fills it only with the folder groups.
     */
    private List<Group> groups = new ArrayList<Group>();// 所有的分组
    /**
     * Devices currently checked, kept by onSelectedListener and onUnSelectedListener; this list is
     * what the preview, playback and collect actions receive.
     */
    private List<Device> selectDevices = new ArrayList<Device>();// 被选中的
    /**
     * The bottom collect dialog; the input, folder-click and folder-delete handlers dismiss it,
     * and some of them reopen it.
     */
    private Dialog alertDialog;
    private DevicesAdapter adapter;
    /**
     * Set once the receiver is registered, so onDestroy unregisters only a receiver that was
     * actually registered.
     */
    private boolean isRegistered = false;
    /**
     * One group per collect folder that holds at least one collected device, in folder order; its
     * indexes match folderNameList in changeData and the first list positions.
     */
    private List<Group> collectGroups = new ArrayList<Group>();
    private LoadDeviceReceiver receiver;
    /**
     * Kept in a field so the dialog's own button listeners can pass it to noClose.
     */
    private AlertDialog alertDialog2 = null;
    public ExpandableListView lvDevices;
    private List<DeviceFolder> folderList;// 收藏文件夹列表
    private View mView;
    private Button btPreview;
    private Button btPlaybackBack;
    private Button btPreviewPlayback;
    private Button btPreviewBack;
    private HashMap<Integer, Device> mDeviceListHashMap;
    /**
     * Time of the last selection-limit toast, used by alarmLimit to throttle repeats.
     */
    private long mLastAlarmTime;
    /**
     * Reassigned on every selection to 4 in playback mode or 64 otherwise.
     */
    private int SELECT_LIMIT = 64;
    private boolean isForAlarm;
    private boolean isForPlayback;
    private XRefreshView mXRefreshView;
    private ChoiceMode mode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order matters: the mode must be known before initView picks the button's role, and
        // lvDevices and adapter must exist before initDeviceData may call applyDataChange.
        mView = inflater.inflate(R.layout.activity_list_device, null);
        getIntentData();
        initView();
        initDeviceData();
        registerBoradcastReceiver();
        return mView;
    }

    /**
     * Without arguments the mode stays MULTIPLE; a fresh fragment created by the Back button takes
     * this path.
     */
    private void getIntentData() {
        mode = ChoiceMode.MULTIPLE;
        Bundle data = getArguments();
        if (data != null) {
            mode = (ChoiceMode) data.getSerializable("choiceMode");
            // Single-choice mode starts with no earlier selection carried over.
            if (mode == ChoiceMode.SINGLE)
                selectDevices.clear();
        } else
            mode = ChoiceMode.MULTIPLE;
    }

    /**
     * Either triggers a network reload, once, or draws straight from device data already held in
     * memory.
     */
    private void initDeviceData() {
        mXRefreshView = (XRefreshView) mView.findViewById(R.id.xrefreshview);
        // A pull or auto refresh lands in loadData, which stops the spinner on both success and
        // failure.
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh() {
                loadData();
            }
        });

        // The global flag is cleared before the refresh starts, so only the first fragment that
        // sees it reloads; later ones go straight to applyDataChange.
        if (Constants.isHasLoadData) {
            Constants.isHasLoadData = false;
            mXRefreshView.setAutoRefresh(true);
        } else {
            applyDataChange();
        }
    }

    public void loadData() {
        // The list is rebuilt only on success; on failure the refresh view just stops and the old
        // list stays.
        DeviceHelper.getInstance().getDeviceListAllInfo(getActivity(), true, new LoadListenerImpl() {
            @Override
            public void onFail() {
                super.onFail();
                mXRefreshView.stopRefresh();
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                applyDataChange();
                mXRefreshView.stopRefresh();
            }
        });
    }

    /**
     * The single button to_preview_list_devlist takes one of several roles, chosen by the choice
     * mode and the global Constants.mIsPlaybackMode; to_preview_devlist is always hidden.
     */
    private void initView() {
        mView.findViewById(R.id.to_preview_devlist).setVisibility(View.GONE);
        // In single mode the button becomes Back, which replaces the hosting container with a new
        // fragment that has no arguments and so opens in multiple mode.
        if (mode == ChoiceMode.SINGLE) {
            if (isForPlayback) {
                if (Constants.mIsPlaybackMode) {
                    btPlaybackBack = (Button) mView.findViewById(R.id.to_preview_list_devlist);
                    btPlaybackBack.setVisibility(View.GONE);
                } else {
                    btPreviewBack = (Button) mView.findViewById(R.id.to_preview_list_devlist);
                    btPreviewBack.setVisibility(View.GONE);
                }
            } else {
                if (Constants.mIsPlaybackMode) {
                    btPlaybackBack = (Button) mView.findViewById(R.id.to_preview_list_devlist);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btPlaybackBack.getLayoutParams();
                    // Integer division of the screen height; for example, a height of 1080 gives
                    // 54 pixels here and 1080 / 21 = 51 in the other branches.
                    lp.height = Constants.sHeight / 20;
                    btPlaybackBack.setLayoutParams(lp);
                    btPlaybackBack.setText(R.string.BACK);
                    btPlaybackBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentManager mFragmentManager = getActivity()
                                    .getSupportFragmentManager();
                            FragmentTransaction transaction = mFragmentManager
                                    .beginTransaction();
                            CollectChannelListFragment collectChannelListFragment = new CollectChannelListFragment();
                            // The playback screen hosts this list in
                            // ll_dev_list_fragment_playback, while the preview branch below uses
                            // ll_dev_list_fragment.
                            transaction.replace(R.id.ll_dev_list_fragment_playback, collectChannelListFragment);
                            transaction.commit();
                        }
                    });
                } else {
                    btPreviewBack = (Button) mView.findViewById(R.id.to_preview_list_devlist);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btPreviewBack.getLayoutParams();
                    lp.height = Constants.sHeight / 21;
                    btPreviewBack.setLayoutParams(lp);
                    btPreviewBack.setText(R.string.BACK);
                    btPreviewBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentManager mFragmentManager = getActivity()
                                    .getSupportFragmentManager();
                            FragmentTransaction transaction = mFragmentManager
                                    .beginTransaction();
                            CollectChannelListFragment collectChannelListFragment = new CollectChannelListFragment();
                            transaction.replace(R.id.ll_dev_list_fragment, collectChannelListFragment);
                            transaction.commit();
                        }
                    });
                }
            }
        } else {
            if (isForPlayback) {
                if (Constants.mIsPlaybackMode) {
                    btPreviewPlayback = (Button) mView.findViewById(R.id.to_preview_list_devlist);
                    btPreviewPlayback.setVisibility(View.GONE);
                } else {
                    btPreview = (Button) mView.findViewById(R.id.to_preview_list_devlist);
                    btPreview.setVisibility(View.GONE);
                }
            } else {
                // In multiple mode the button sends the whole selection to the playback or preview
                // screen.
                if (Constants.mIsPlaybackMode) {
                    btPreviewPlayback = (Button) mView.findViewById(R.id.to_preview_list_devlist);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btPreviewPlayback.getLayoutParams();
                    lp.height = Constants.sHeight / 21;
                    btPreviewPlayback.setLayoutParams(lp);
                    btPreviewPlayback.setText(R.string.bt_playback);
                    btPreviewPlayback.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Clicks go through ClickFilter with a 1000 ms window; the playback
                            // request, with the time range and type read from PlaybackDevFrag, is
                            // made only when the filter returns false.
                            if (!ClickFilter.filter(1000)) {
                                PlaybackFragment.mPlaybackFragment.getDevInfoFromLeftSide(PlaybackDevFrag.tvStartTime.getText().toString(),
                                        PlaybackDevFrag.tvEndTime.getText().toString(), PlaybackDevFrag.type, selectDevices);
                            }
                        }
                    });
                } else {
                    btPreview = (Button) mView.findViewById(R.id.to_preview_list_devlist);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btPreview.getLayoutParams();
                    lp.height = Constants.sHeight / 21;
                    btPreview.setLayoutParams(lp);
                    btPreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //改变左侧list状态
                            PreviewFragment.mPreviewFragment.getDeviceListFromLeftList(selectDevices);
                        }
                    });
                }
            }
        }
        // The adapter is created here but attached to the list only in applyDataChange, after
        // changeData has filled it.
        lvDevices = (ExpandableListView) mView.findViewById(R.id.device_list);
        adapter = new DevicesAdapter(getActivity(), 20, mode);

        // The fragment itself handles child clicks, group clicks, expand and collapse.
        lvDevices.setOnChildClickListener(this);
        lvDevices.setOnGroupClickListener(this);
        lvDevices.setOnGroupCollapseListener(this);
        lvDevices.setOnGroupExpandListener(this);

    }

    /**
     * 数据改变时，需要调用，来重绘UI
     */
    public void changeData() {
        // Folders and collected devices are read again each time, so a call after any DbService
        // change shows the new state.
        folderList = DbService.getInstance(getActivity()).getFolders();
        //登录和添加，修改设备后需要重新获取设备
        mDeviceList = DeviceManager.dlist;
        // DeviceManager.dlist must be non-null before this runs, since its size is read here
        // without a check.
        LogUtils.i("changeData devicelist.size=" + mDeviceList.size());
        groups.clear();
        collectDevices = DbService.getInstance(getActivity()).getCollectedDevice(SpUtil.getInstance(getActivity()).getUserName());
        ArrayList<Child> collectChildren = new ArrayList<Child>();
        for (int i = 0; i < mDeviceList.size(); i++) {
            // 设备作为分组參數
            Device dev = mDeviceList.get(i);
            // A group is made per device and linked as the parent of that device's channels, which
            // lets it keep a selected-channel count; only the folder groups are later added to
            // groups.
            Group group = new Group(dev, dev.getDevicename());
            try {
                // A DeviceException for one device is caught below, so the remaining devices are
                // still processed.
                List<Device> ChildList = DeviceHelper.getInstance().getChanelList(dev, paramuser, paramdevice, new LoadListenerImpl());
                if (ChildList == null) {
                    LogUtils.i(mDeviceList.get(i).getDevicename() + " ChildList=null");
                } else {
                    LogUtils.i(mDeviceList.get(i).getDevicename() + " ChildList.size=" + ChildList.size());
                    for (int j = 0; j < ChildList.size(); j++) {
                        Device device = ChildList.get(j);
                        Child child = new Child(device);
                        // Each child reports checks back through this fragment, so selectDevices
                        // and the selection limit stay in step with the UI.
                        child.setListener(this);
                        // A channel counts as collected under this device only if a collected
                        // entry with the same name has, through its parent id in
                        // AndroidApplication.deviceMap, a parent whose name equals this device's
                        // name; this keeps same-named channels of different devices apart.
                        if (collectDevices.contains(device)) {
                            for (int m = 0; m < collectDevices.size(); m++) {
                                if (collectDevices.get(m).getDevicename().equals(device.getDevicename())) {
                                    Device d = AndroidApplication.deviceMap.get(collectDevices.get(m).getParentDevId());
                                    if (d != null && d.getDevicename().equals(mDeviceList.get(i).getDevicename())) {
                                        collectChildren.add(child);
                                        break;
                                    }
                                }
                            }
                        }
                        // Channels already selected before the rebuild are checked again;
                        // setChecked is called with false as its second argument, and the group's
                        // selected count goes up.
                        if (selectDevices.contains(device)) {
                            child.setChecked(true, false);
                            group.addSelectedChildCount();
                        }
                        child.addParent(group);
                        group.addChildrenItem(child);
                    }
                }
            } catch (DeviceException e) {
                e.printStackTrace();
            }
        }
        // 收藏分组（文件夹）
        collectGroups.clear();
        List<String> folderNameList = new ArrayList<String>();
        // Folders with no collected devices for the current user get no group; for example,
        // folders [A, B, C] with B empty give collectGroups [A, C], and folderNameList stays
        // parallel to it.
        for (int i = 0; i < folderList.size(); i++) {
            DeviceFolder folder = folderList.get(i);
            String folderName = folder.getName();
            String username = SpUtil.getInstance(getActivity()).getUserName();
            DbService dbService = DbService.getInstance(getActivity());
            if (!dbService.getCollectedDevFromFolder(username, folderName).isEmpty()) {
                Group group = new Group(null, folderName);
                collectGroups.add(group);
                folderNameList.add(folder.getName());
            }
        }
        // Each collected child is placed in the folder named by every matching collected entry
        // whose parent device name agrees; the same Child object then has both its device group
        // and the folder group as parents.
        if (collectDevices.size() > 0) {
            for (Child child : collectChildren) {
                for (Device childDev : collectDevices) {
                    if (child.getDevice().equals(childDev)) {
                        Device d = AndroidApplication.deviceMap.get(child.getDevice().getParentDevId());
                        Device d2 = AndroidApplication.deviceMap.get(childDev.getParentDevId());
                        if (d.getDevicename().equals(d2.getDevicename())) {
                            // The folder is found by name in the parallel list; in the [A, C]
                            // example a device in folder C gets index 1, and a folder with no
                            // group gives -1 and is skipped.
                            int index = folderNameList.indexOf(childDev.getFolderName());
                            if (index >= 0) {
                                Group group = collectGroups.get(index);
                                child.addParent(group);
                                if (child.isChecked()) {
                                    group.addSelectedChildCount();
                                }
                                group.addChildrenItem(child);
                            }
                        }
                    }
                }
            }
            // Putting the folder groups first makes list positions 0 to collectGroups.size() - 1
            // the folders, which the long-press handler relies on.
            groups.addAll(0, collectGroups);//将收藏的分组放到最前面
            adapter.setCollectDevicesAndGroup(collectChildren, collectGroups);
        } else {
            adapter.setCollectDevicesAndGroup(collectChildren, collectGroups);
        }
        adapter.updateGroups(groups);
    }

    /**
     * 在数据改变时，调用，来重绘页面
     */
    public void applyDataChange() {
        // Rebuilds the data and resets the adapter on the list, which redraws it from scratch; it
        // also installs the long-press handler for removing collected items.
        LogUtils.i("applyDataChange");
        changeData();
        lvDevices.setAdapter(adapter);
        LogUtils.i("getTreeNode.size=" + adapter.getTreeNode().size());
        lvDevices.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The id holds the packed position type; the flat position is then turned into a
                // group and child index, where a child index below zero means a group header was
                // pressed.
                int packedPosType = ExpandableListView.getPackedPositionType(id);
                if (packedPosType == ExpandableListView.PACKED_POSITION_TYPE_GROUP
                        || packedPosType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    long packedPos = ((ExpandableListView) parent).getExpandableListPosition(position);
                    int groupPosition = ExpandableListView.getPackedPositionGroup(packedPos);
                    int childPosition = ExpandableListView.getPackedPositionChild(packedPos);
                    // 收藏的分组，对分组设备进行操作
                    if (adapter.hasCollectedDev()) {
                        // Only presses inside the leading folder groups are handled and consumed;
                        // any other press returns false.
                        if (groupPosition >= 0 && groupPosition < collectGroups.size()) {
                            if (childPosition < 0) {
                                TextView tView = (TextView) view.findViewById(R.id.tv_item_device);
                                // A header press offers to remove the whole folder, named by the
                                // text shown in the row.
                                showConfirmDialog(0, tView.getText().toString(), null);
                            } else {
                                Child child = adapter.getChild(groupPosition, childPosition);
                                Device device = child.getDevice();
                                if (collectDevices != null) {
                                    if (collectDevices.indexOf(device) > -1) {
                                        // The pressed folder's title is written onto the device
                                        // before it goes to the confirm dialog.
                                        device.setFolderName(collectGroups.get(groupPosition).getTitle());
                                    }
                                    showConfirmDialog(1, null, device);
                                }
                            }
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Rebuilds the list whenever a broadcast with Constants.Device_Load_ACTION arrives while it is
     * registered.
     */
    public class LoadDeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.i("BroadcastReceiver onReceive");
            applyDataChange();
        }
    }

    /**
     * The collect dialog opens only when at least one device is selected; otherwise a toast asks
     * the user to select one first.
     */
    public void collectDevice() {
        if (!selectDevices.isEmpty()) {
            showCollectDialog();
        } else {
            toast(getString(R.string.selector_dev_first));
        }
    }

    /**
     * Asks for a new folder name; the dialog stays open after OK while the name is empty.
     */
    private void showInputDialog() {
        LinearLayout ll = (LinearLayout) getInflater().inflate(R.layout.input,
                null);
        final EditText et = (EditText) ll.getChildAt(0);
        alertDialog2 = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.input_name))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = et.getText().toString();
                        if (TextUtils.isEmpty(text)) {
                            // Setting mShowing to false makes the dismiss that follows the button
                            // click do nothing, so the dialog stays up for another try; true lets
                            // it close normally.
                            noClose(alertDialog2, false);
                            toast(getString(R.string.favorite_empty));
                        } else {
                            int i = DbService
                                    .getInstance(getActivity()).addFolder(text);
                            // addFolder returning 0 means the name already exists, and the dialog
                            // closes after a toast; 1 means it was added, and the collect dialog
                            // is rebuilt so the new folder appears.
                            if (i == 0) {
                                Toast.makeText(getActivity(), getString(R.string.favorite_exists), Toast.LENGTH_LONG).show();
                                noClose(alertDialog2, true);
                            } else if (i == 1) {
                                noClose(alertDialog2, true);
                                alertDialog.dismiss();
                                showCollectDialog();
                            }
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        noClose(alertDialog2, true);
                    }
                }).setView(ll).create();
        alertDialog2.getWindow().setGravity(Gravity.CENTER);
        alertDialog2.show();
    }

    /**
     * Fills the folder ListView with one row per name; tapping a row files the selection, and a
     * long press offers to delete that folder.
     */
    public void setFolderList(ListView lv, final String[] strings) {
        final List<Map<String, String>> contents = new ArrayList<Map<String, String>>();
        for (int i = 0; i < strings.length; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", strings[i]);
            contents.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(getActivity(),
                contents, R.layout.collect_folder_item, new String[]{"name"},
                new int[]{R.id.tv_floder_name});
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                DbService dbService = DbService.getInstance(getActivity());
                // The selection is stored under the tapped folder, then the tree is rebuilt; the
                // field adapter is named through the outer instance because the local
                // SimpleAdapter shadows it.
                dbService.batchAddDevice(selectDevices, strings[position]);
                changeData();
                CollectChannelListFragment.this.adapter.notifyDataSetChanged();
                alertDialog.dismiss();
            }
        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view, int position, long id) {
                String folderName = contents.get(position).get("name");
                deleteFolder(folderName, getActivity());
                return true;
            }
        });
    }

    /**
     * After the user confirms, deletes the folder for the current user and reopens the collect
     * dialog so its folder list is read again.
     */
    protected void deleteFolder(final String folderName, final Context context) {
        AlertDialog deleteDialog = new AlertDialog.Builder(context)
                .setTitle(getString(R.string.resure_delete))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String username = SpUtil.getInstance(context).getUserName();
                        DbService.getInstance(getActivity()).deleteFolder(folderName, username);
                        alertDialog.dismiss();
                        showCollectDialog();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        deleteDialog.show();
    }

    /**
     * The folder names are reloaded on every call, and the new dialog replaces the reference in
     * alertDialog, so later dismiss calls reach the newest dialog.
     */
    private void showCollectDialog() {
        folderList = DbService.getInstance(getActivity()).getFolders();
        String[] strings = new String[folderList.size()];
        for (int i = 0; i < folderList.size(); i++) {
            strings[i] = folderList.get(i).getName();
        }
        LinearLayout dialogView = (LinearLayout) getInflater().inflate(
                R.layout.collect_dialog, null);
        ImageView ivAddFolder = (ImageView) dialogView.findViewById(R.id.iv_collect_title_addfolder);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.cancel_collect);
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        ivAddFolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showInputDialog();
            }
        });
        ListView lv = (ListView) dialogView.findViewById(R.id.collect_folder_list);
        setFolderList(lv, strings);
        // A plain Dialog with CustomDialogTheme, pinned to the bottom at full width and content
        // height.
        alertDialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        alertDialog.setContentView(dialogView);
        Window window = alertDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        alertDialog.show();
    }

    /*
    * 反射修改dialog属性，让它在弹出关闭按钮时，不被关闭。
    */
    public void noClose(Dialog alertDialog, boolean isShowing) {
        Field field;
        try {
            // The flag is looked up on the superclass of the dialog's runtime class; any
            // reflection failure is only printed, and the dialog then closes as usual.
            field = alertDialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(alertDialog, isShowing);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs with onDestroy through isRegistered; the receiver lives on the activity, so it fires
     * only while this fragment is between creation and destruction.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constants.Device_Load_ACTION);
        // 注册广播
        receiver = new LoadDeviceReceiver();
        getActivity().registerReceiver(receiver, myIntentFilter);
        LogUtils.i("registerBoradcastReceiver");
        isRegistered = true;
    }

    /**
     * Type 0 removes every collected device in the named folder; any other type removes the single
     * device, which must then be non-null because its name goes into the message.
     */
    public void showConfirmDialog(final int type, final String folderName,
                                  final Device device) {
        String msg;
        if (type == 0) {
            msg = getString(R.string.is_cancel_all_collect);
        } else {
            String deviceName = device.getDevicename();
            msg = String.format(getString(R.string.is_cancel_collect), deviceName);
        }
        AlertDialog ad = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).setMessage(msg)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (type) {
                            case 0:
                                DbService.getInstance(getActivity()).removeCollectDevices(folderName);
                                break;
                            case 1:
                                DbService.getInstance(getActivity()).removeCollectDevice(device);
                                break;
                        }
                        // After removal the tree is rebuilt and the existing adapter is told to
                        // redraw, without reattaching it.
                        changeData();
                        adapter.notifyDataSetChanged();
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ad.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only the to_preview_devlist view maps to result code 200; any other view id does nothing.
     */
    public void toPreview(View v) {
        switch (v.getId()) {
            case R.id.to_preview_devlist:
                toPreview(200);
                break;
        }
    }

    public void toPreview(int resultCode) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The cast holds because selectDevices is an ArrayList, which is Serializable.
        bundle.putSerializable("selectedDevices", (Serializable) selectDevices);
        intent.putExtras(bundle);
        LogUtils.i("selectedDevices.size=" + selectDevices.size());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws, so the flag guards the call
        // and is reset afterward.
        if (isRegistered) {
            getActivity().unregisterReceiver(receiver);
            isRegistered = false;
        }
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        Log.i("onGroupCollapse", "onGroupCollapse");
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Works as an accordion: expanding one group collapses every other group; the time the
        // loop took is logged.
        long t1 = System.currentTimeMillis();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (groupPosition != i) {
                lvDevices.collapseGroup(i);
            }
        }
        long t2 = System.currentTimeMillis() - t1;
        Log.i("onGroupExpand", "onGroupExpand:     " + t2);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // In single mode a tap toggles the channel and at once passes selectDevices to the
        // playback screen (with PlaybackDevFrag's time range and type) or to the preview screen.
        if (mode == ChoiceMode.SINGLE) {
            adapter.getChild(groupPosition, childPosition).toggle();
            // 点击设备，跳回预览
            if (Constants.mIsPlaybackMode) {
                PlaybackFragment
                        .mPlaybackFragment
                        .getDevFromLeftSide(
                                PlaybackDevFrag.tvStartTime
                                        .getText()
                                        .toString(),
                                PlaybackDevFrag.tvEndTime
                                        .getText()
                                        .toString(),
                                PlaybackDevFrag.type,
                                selectDevices);
            } else {
                PreviewFragment.mPreviewFragment
                        .getDeviceFromLeftList(selectDevices);
            }
        } else {
            // In multiple mode the adapter handles the tap; the method returns false in both
            // modes.
            adapter.handleClick(childPosition, groupPosition);
        }
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        return false;
    }

    @Override
    public boolean onSelectedListener(Device device) {
        // The limit is picked again on each call, so switching modes changes it; for example, in
        // playback mode with 4 selected, 4 < 4 fails, so the toast shows and false is returned.
        if (Constants.mIsPlaybackMode) {
            SELECT_LIMIT = 4;
        } else {
            SELECT_LIMIT = 64;
        }
        if (selectDevices.size() < SELECT_LIMIT) {
            selectDevices.add(device);
            return true;
        } else {
            alarmLimit();
            return false;
        }
    }

    @Override
    public void onUnSelectedListener(Device device) {
        // Removes the first entry equal to the device; nothing happens if it is absent.
        selectDevices.remove(device);
    }

    public void alarmLimit() {
        long alarmTime = System.currentTimeMillis();
        // Shows at most one toast per second: with mLastAlarmTime at 0 the first call always
        // shows, a call 500 ms later is silent, and a call 1200 ms after the last shown toast
        // shows again.
        if (alarmTime - mLastAlarmTime > 1000) {
            mLastAlarmTime = alarmTime;
            toast(format(getString(R.string.max_16), SELECT_LIMIT));
        }
    }

    /**
     * Passes the varargs through unchanged, so the limit fills the placeholder in the max_16
     * string.
     */
    public String format(String format, Object... args) {
        return String.format(format, args);
    }
}
