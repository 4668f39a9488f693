/*
 * Shows the alarm push settings as an expandable list in which each group is a device from
 * DeviceManager.dlist and each child is one of that device's channels. changeData rebuilds the
 * groups and applyDataChange binds them to the list. That rebuild runs at startup, after a
 * pull-to-refresh load through DeviceHelper succeeds, and whenever a Device_Load_ACTION broadcast
 * arrives while the view exists. Only one group can be open at a time. Tapping a channel opens
 * AlarmDetailsSettingFragment through the parent fragment, and a group click may block expansion
 * depending on the device's connection mode.
 */
package com.taltalia.eyehd.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.adapter.AlarmSettingAdapter;
import com.taltalia.eyehd.app.BaseFrg;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.entity.Child;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.entity.DeviceFolder;
import com.taltalia.eyehd.entity.Group;
import com.taltalia.eyehd.entity.User;
import com.taltalia.eyehd.exception.DeviceException;
import com.taltalia.eyehd.listener.impl.LoadListenerImpl;
import com.taltalia.eyehd.sqlite.DbService;
import com.taltalia.eyehd.utils.DeviceHelper;
import com.taltalia.eyehd.utils.DeviceManager;
import com.taltalia.eyehd.utils.LogUtils;
import com.taltalia.eyehd.utils.SpUtil;
import com.taltalia.eyehd.widget.XRefreshView.XRefreshView;

import java.util.ArrayList;
import java.util.List;

public class AlarmManagementSettingFragment extends BaseFrg implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupClickListener {
    private ExpandableListView lvDevices;
    private AlarmSettingAdapter adapter;

    private List<DeviceFolder> folderList;
    private List<Device> devicelist;
    private User paramuser = null;
    private Device paramdevice = null;
    private List<Device> collectDevices = null;
    private List<Group> groups = new ArrayList<>();
    private List<Group> collectGroups = new ArrayList<>();
    private View mView;
    private XRefreshView mXRefreshView;
    /**
     * Lives as long as the fragment, but it is only registered between onCreateView and
     * onDestroyView, so broadcasts are ignored while no view exists.
     */
    private LoadDeviceReceiver receiver = new LoadDeviceReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_list_alarm_setting, null);
        // initView must run first because initDeviceData may call applyDataChange, which needs
        // lvDevices and adapter.
        initView();
        initDeviceData();
        // Registering after the first load means a broadcast can only trigger a rebuild once the
        // list and adapter are in place.
        getActivity().registerReceiver(receiver, new IntentFilter(Constants.Device_Load_ACTION));
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; unregistering a receiver that was never
        // registered would throw IllegalArgumentException.
        getActivity().unregisterReceiver(receiver);
    }

    private void initDeviceData() {
        mXRefreshView = (XRefreshView) mView.findViewById(R.id.xrefreshview);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });

        // Constants.isHasLoadData acts as a one-shot flag: the first view created after it is set
        // triggers a network refresh, and later views show the cached device list directly.
        if (Constants.isHasLoadData) {
            Constants.isHasLoadData = false;
            mXRefreshView.setAutoRefresh(true);
        } else {
            applyDataChange();
        }
    }

    /**
     * Both callbacks stop the refresh indicator; on success the list is rebuilt before the
     * indicator stops, so the spinner never hides over stale data.
     */
    public void loadData(boolean isGetAll) {
        DeviceHelper.getInstance().getDeviceListAllInfo(getActivity(), isGetAll, new LoadListenerImpl() {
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

    private void initView() {
        initAppTitle(mView, getString(R.string.alarm_push), 5);
        lvDevices = (ExpandableListView) mView.findViewById(R.id.device_list);
        adapter = new AlarmSettingAdapter(getActivity(), 20);
        lvDevices.setOnChildClickListener(this);
        lvDevices.setOnGroupClickListener(this);
        lvDevices.setOnGroupCollapseListener(this);
        lvDevices.setOnGroupExpandListener(this);
    }


    /**
     * Rebuilds groups from scratch on each call, so repeated broadcasts do not duplicate entries;
     * the adapter receives the new groups at the end.
     */
    public void changeData() {
        folderList = DbService.getInstance(getActivity()).getFolders();
        devicelist = DeviceManager.dlist;

        groups.clear();
        List<Child> children = new ArrayList<Child>();
        for (int i = 0; i < devicelist.size(); i++) {
            Group group = new Group(devicelist.get(i), devicelist.get(i).getDevicename());
            try {
                Device dev = devicelist.get(i);
                // paramuser and paramdevice are never assigned in this class, so they are passed
                // as null here.
                List<Device> ChildList = DeviceHelper.getInstance().getChanelList(dev, paramuser, paramdevice, new LoadListenerImpl());
                // A device whose channel list is null is skipped entirely and gets no group; if a
                // DeviceException is thrown instead, the group is still added with whatever
                // children were attached before the failure.
                if (ChildList == null) continue;

                for (int j = 0; j < ChildList.size(); j++) {
                    Device device = ChildList.get(j);
                    Child child = new Child(device);
                    child.addParent(group);
                    group.addChildrenItem(child);
                }

            } catch (DeviceException e) {
                e.printStackTrace();
            }
            groups.add(group);

        }

        // collected devices and folders
        collectGroups.clear();
        List<String> folderNameList = new ArrayList<String>();

        for (int i = 0; i < folderList.size(); i++) {
            DeviceFolder folder = folderList.get(i);
            String folderName = folder.getName();
            String userName = SpUtil.getInstance(getActivity()).getUserName();
            DbService service = DbService.getInstance(getActivity());

            // put folderName to the list and add the group information
            if (!service.getCollectedDevFromFolder(userName, folderName).isEmpty()) {
                Group group = new Group(null, folderName);
                collectGroups.add(group);
                folderNameList.add(folder.getName());
            }
        }

        adapter.updateGroups(groups);
    }


    public void applyDataChange() {
        LogUtils.i("applyDataChange");
        changeData();
        // Setting the adapter again makes the list re-read the updated groups.
        lvDevices.setAdapter(adapter);
    }


    @Override
    public void onGroupCollapse(int groupPosition) {
        // do nothing
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Accordion behaviour: with three groups, expanding group 1 collapses groups 0 and 2.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (groupPosition != i) {
                lvDevices.collapseGroup(i);
            }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        Child child = adapter.getChild(groupPosition, childPosition);
        Device device = child.getDevice();


        final Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);

        final AlarmDetailsSettingFragment alarmDetailsSettingFragment = new AlarmDetailsSettingFragment();
        alarmDetailsSettingFragment.setArguments(bundle);
        ((BaseFrg) getParentFragment()).switchContent(R.id.alarm_content, alarmDetailsSettingFragment, true);
        // Returning false leaves the click unconsumed after the detail fragment has been pushed.
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        Group group = adapter.getGroup(groupPosition);
        Device device = group.getDevice();
        // Returning true consumes the click and stops the group from expanding, so expansion is
        // blocked by default.
        boolean flag = true;


        // Mode 0 shows a toast and stays blocked, while mode 2 returns false and expands. Any
        // other mode, or a device with no play node, keeps flag true and does not expand.
        if (device.getPlaynode() != null) {
            // connection mode 0 has no alarm support, mode 2 allows expanding
            switch (device.getPlaynode().node.iConnMode) {
                case 0:
                    flag = true;
                    toast(R.string.alarm_IPDevice_unsupported);
                    break;
                case 2:
                    flag = false;
                    break;
                default:
                    break;
            }
        }

        return flag;
    }

    /**
     * receive broadcast
     */
    public class LoadDeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.i("BroadcastReceiver onReceive");
            // Runs on the main thread because the receiver is registered without a handler, so
            // touching the list here is allowed.
            applyDataChange();
        }
    }

}
