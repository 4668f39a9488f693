/*
 * Shows every account device as an expandable group of its channels and lets the user pick
 * channels for the preview or playback screen. changeData builds the groups from
 * DeviceManager.dlist, either at once or after a pull-to-refresh that fetches the list through
 * DeviceHelper. Each Child reports a check to onSelectedListener, which enforces the limit and
 * fills the static selectDevices. The bottom button, or a tap in single choice, then passes that
 * list to PlaybackFragment or PreviewFragment, chosen by Constants.mIsPlaybackMode. onCreateView
 * must read the arguments before initView, because the button and the adapter depend on the mode.
 */
package com.taltalia.eyehd.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.adapter.DevicesAdapter;
import com.taltalia.eyehd.app.BaseFrg;
import com.taltalia.eyehd.constants.ChoiceMode;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.entity.Child;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.entity.Group;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Side list of all devices (groups) and their channels for preview and playback, the counterpart
 * of CollectChannelListFragment. Multiple choice collects channels in the static selectDevices and
 * hands them over with the bottom button; single choice (argument "choiceMode") hands over the
 * tapped channel at once.
 */
public class DeviceListFragment extends BaseFrg implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupExpandListener, OnDeviceSelectedListener {

    /** The channels chosen here. Static so that the selection survives the fragment being replaced. */
    public static List<Device> selectDevices = new ArrayList<Device>();

    private View mView;
    private ExpandableListView lvDevices;
    private DevicesAdapter adapter;
    private XRefreshView mXRefreshView;
    private List<Group> groups = new ArrayList<Group>();
    private ChoiceMode mode;
    /**
     * Time of the last limit toast, so that refused checks show it at most once per second.
     */
    private long mLastAlarmTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_list_device, null);
        getIntentData();
        initView();
        // Needs lvDevices and the adapter that initView has just created.
        initDeviceData();
        return mView;
    }

    /**
     * MULTIPLE without arguments. Single choice starts with an empty selection.
     */
    private void getIntentData() {
        // A fragment created without arguments, as the BACK button does, runs in multiple choice.
        mode = ChoiceMode.MULTIPLE;
        Bundle data = getArguments();
        if (data != null && data.getSerializable("choiceMode") != null) {
            mode = (ChoiceMode) data.getSerializable("choiceMode");
        }
        if (mode == ChoiceMode.SINGLE) {
            // Multiple choice keeps what an earlier instance selected, so the checks come back
            // when the list is rebuilt.
            selectDevices.clear();
        }
    }

    private void initView() {
        mView.findViewById(R.id.to_preview_devlist).setVisibility(View.GONE);
        Button button = (Button) mView.findViewById(R.id.to_preview_list_devlist);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) button.getLayoutParams();
        // The button height follows the screen height, e.g. sHeight 1260 gives 60 px.
        lp.height = Constants.sHeight / 21;
        button.setLayoutParams(lp);
        if (mode == ChoiceMode.SINGLE) {
            // Back to the multiple-choice list in the same container.
            button.setText(R.string.BACK);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // The new instance has no arguments, so it opens in multiple choice and starts
                    // from whatever selectDevices holds now.
                    transaction.replace(Constants.mIsPlaybackMode ? R.id.ll_dev_list_fragment_playback
                            : R.id.ll_dev_list_fragment, new DeviceListFragment());
                    transaction.commit();
                }
            });
        } else if (Constants.mIsPlaybackMode) {
            button.setText(R.string.bt_playback);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs only when ClickFilter.filter(1000) returns false; the search uses the
                    // time range and type shown in PlaybackDevFrag at the time of the tap.
                    if (!ClickFilter.filter(1000)) {
                        PlaybackFragment.mPlaybackFragment.getDevInfoFromLeftSide(
                                PlaybackDevFrag.tvStartTime.getText().toString(),
                                PlaybackDevFrag.tvEndTime.getText().toString(),
                                PlaybackDevFrag.type, selectDevices);
                    }
                }
            });
        } else {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands over the whole shared list; PreviewFragment.mPreviewFragment must
                    // already be set when this is tapped.
                    PreviewFragment.mPreviewFragment.getDeviceListFromLeftList(selectDevices);
                }
            });
        }
        lvDevices = (ExpandableListView) mView.findViewById(R.id.device_list);
        // The adapter is filled and attached to the list only in applyDataChange.
        adapter = new DevicesAdapter(getActivity(), 20, mode);
        lvDevices.setOnChildClickListener(this);
        lvDevices.setOnGroupExpandListener(this);
    }

    private void initDeviceData() {
        mXRefreshView = (XRefreshView) mView.findViewById(R.id.xrefreshview);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        // The first list shown after a login refreshes from the network once; later ones build
        // from DeviceManager.dlist.
        if (Constants.isHasLoadData) {
            // Cleared before the refresh starts, so a recreated fragment builds from dlist instead
            // of fetching again.
            Constants.isHasLoadData = false;
            mXRefreshView.setAutoRefresh(true);
        } else {
            applyDataChange();
        }
    }

    /**
     * Fetches the full device list; a failure only stops the spinner and leaves the current groups
     * shown, while a success rebuilds them.
     */
    public void loadData() {
        DeviceHelper.getInstance().getDeviceListAllInfo(getActivity(), true, new LoadListenerImpl() {
            @Override
            public void onFail() {
                super.onFail();
                mXRefreshView.stopRefresh();
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                if (!isAdded()) {
                    return; // replaced meanwhile (free login reloads the list with its demo device)
                }
                applyDataChange();
                mXRefreshView.stopRefresh();
            }
        });
    }

    /**
     * Rebuilds one group per device with its channels. Selected channels come up checked;
     * collected ones get the collected icon.
     */
    public void changeData() {
        List<Device> deviceList = DeviceManager.dlist;
        // Rebuilt from scratch on each call so that repeated refreshes do not duplicate groups.
        groups.clear();
        // Favourites of the logged-in user, used only to mark channels that are already collected.
        List<Device> collectDevices = DbService.getInstance(getActivity())
                .getCollectedDevice(SpUtil.getInstance(getActivity()).getUserName());
        ArrayList<Child> collectChildren = new ArrayList<Child>();
        for (int i = 0; i < deviceList.size(); i++) {
            Device dev = deviceList.get(i);
            Group group = new Group(dev, dev.getDevicename());
            try {
                // A null channel list skips the device entirely, so it gets no group; after a
                // DeviceException the group is still added, holding any channels read before the
                // failure.
                List<Device> childList = DeviceHelper.getInstance().getChanelList(dev, null, null, new LoadListenerImpl());
                if (childList == null) {
                    LogUtils.i(dev.getDevicename() + " ChildList=null");
                    continue;
                }
                for (int j = 0; j < childList.size(); j++) {
                    Device device = childList.get(j);
                    Child child = new Child(device);
                    child.setListener(this);
                    // contains and the check below use Device.equals, so a channel matches by its
                    // device id when it has one.
                    if (collectDevices.contains(device)) {
                        collectChildren.add(child);
                    }
                    if (selectDevices.contains(device)) {
                        // Set without notify so that the listener does not add the device to
                        // selectDevices a second time; the group count is raised by hand because
                        // that path skips the parents, and the parent is only linked on the next
                        // line.
                        child.setChecked(true, false);
                        group.addSelectedChildCount();
                    }
                    child.addParent(group);
                    group.addChildrenItem(child);
                }
            } catch (DeviceException e) {
                e.printStackTrace();
            }
            groups.add(group);
        }
        // This list shows no favourites folders, so it passes an empty group list; the collected
        // children only change their icon.
        adapter.setCollectDevicesAndGroup(collectChildren, new ArrayList<Group>());
        adapter.updateGroups(groups);
    }

    public void applyDataChange() {
        changeData();
        // The adapter is set again after each rebuild so that the list shows the new groups.
        lvDevices.setAdapter(adapter);
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // One group open at a time.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Keeps one group open at a time by collapsing every other group when one expands.
            if (groupPosition != i) {
                lvDevices.collapseGroup(i);
            }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (mode == ChoiceMode.SINGLE) {
            // toggle goes through setChecked with notify, so the listener methods below add the
            // channel to selectDevices or remove it; if the tap unchecked the last one, the list
            // is empty and nothing is sent.
            adapter.getChild(groupPosition, childPosition).toggle();
            if (selectDevices.isEmpty()) {
                return false;
            }
            if (Constants.mIsPlaybackMode) {
                PlaybackFragment.mPlaybackFragment.getDevFromLeftSide(
                        PlaybackDevFrag.tvStartTime.getText().toString(),
                        PlaybackDevFrag.tvEndTime.getText().toString(),
                        PlaybackDevFrag.type, selectDevices);
            } else {
                PreviewFragment.mPreviewFragment.getDeviceFromLeftList(selectDevices);
            }
        } else {
            // In multiple choice a tap only changes the selection; nothing is sent until the
            // bottom button is pressed.
            adapter.handleClick(childPosition, groupPosition);
        }
        return false;
    }

    /**
     * Playback plays at most 4 channels at once, preview 64.
     */
    @Override
    public boolean onSelectedListener(Device device) {
        // With the limit reached, e.g. a fifth channel in playback, the check is refused and the
        // Child stays unchecked.
        int limit = Constants.mIsPlaybackMode ? 4 : 64;
        if (selectDevices.size() < limit) {
            selectDevices.add(device);
            return true;
        }
        long now = System.currentTimeMillis();
        // Checking a whole group past the limit refuses many channels in a row, but the toast
        // shows once per 1000 ms.
        if (now - mLastAlarmTime > 1000) {
            mLastAlarmTime = now;
            // The message is formatted with the limit in force, so it reads 4 or 64.
            toast(String.format(getString(R.string.max_16), limit));
        }
        return false;
    }

    @Override
    public void onUnSelectedListener(Device device) {
        // Removes the first entry equal to the device, matched by Device.equals.
        selectDevices.remove(device);
    }
}
