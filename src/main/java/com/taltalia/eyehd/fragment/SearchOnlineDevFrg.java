/*
 * Lists the devices found by an online search and lets the user pick one to add. When the refresh
 * view is created it auto-refreshes, which calls onlineSearch. A successful search runs
 * dealSearchResult, which refills mOnlineList, and the adapter then redraws that same list. The
 * refresh icon starts the same cycle again. Tapping a row turns that OnlineDevice into a Device
 * and opens AddDeviceFragment in the parent fragment's right pane, passing along the device-name
 * list this fragment received.
 */
package com.taltalia.eyehd.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.adapter.OnlineListAdapter;
import com.taltalia.eyehd.app.BaseFrg;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.entity.OnlineDevice;
import com.taltalia.eyehd.listener.impl.LoadListenerImpl;
import com.taltalia.eyehd.utils.DeviceHelper;
import com.taltalia.eyehd.widget.XRefreshView.XRefreshView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchOnlineDevFrg extends BaseFrg implements AdapterView.OnItemClickListener,View.OnClickListener {
    /**
     * The adapter reads this same list, and dealSearchResult clears and refills it in place.
     */
    private List<OnlineDevice> mOnlineList =new ArrayList<OnlineDevice>();

    private View mView;
    public ListView mListView;
    private OnlineListAdapter mOnlineAdapter;
    private ImageView iv_refreshDevice;
    private XRefreshView mXRefreshView;
    private List<String> mDevNameList;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_search_online, null);
        initAppTitle(mView,getString(R.string.online_device),15);
        initView();
        // Must follow initView, which creates mOnlineAdapter.
        mListView.setAdapter(mOnlineAdapter);
        return  mView;
    }
    private void initView() {
        iv_refreshDevice = (ImageView) mView.findViewById(R.id.iv_add_dev_online);
        iv_refreshDevice.setVisibility(View.VISIBLE);
        // The arguments must contain this key; onItemClick later casts the value to ArrayList.
        mDevNameList = (List<String>) getArguments().get(DeviceManagementFragment.DEVICE_NAME_LIST);
        mXRefreshView = (XRefreshView) mView.findViewById(R.id.xrefreshview);
        mListView = (ListView) mView.findViewById(R.id.devlist_online_search);
        mOnlineAdapter = new OnlineListAdapter(mOnlineList, getActivity());

        mListView.setOnItemClickListener(this);
        iv_refreshDevice.setOnClickListener(this);

        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                onlineSearch();
            }
        });
        // Starts the first search as soon as the view is set up, through the onRefresh listener
        // above.
        mXRefreshView.setAutoRefresh(true);
    }

    public void onlineSearch() {
        DeviceHelper.getInstance().searchOnlineDev(getActivity(), new LoadListenerImpl() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                dealSearchResult((List<OnlineDevice>) result);
                mOnlineAdapter.setData(mOnlineList);
                mOnlineAdapter.notifyDataSetChanged();
                mXRefreshView.stopRefresh();
            }

            @Override
            public void onFail() {
                super.onFail();
                // On failure the list keeps its earlier contents, and only the refresh spinner is
                // stopped.
                mXRefreshView.stopRefresh();
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_dev_online:
                mXRefreshView.startRefresh();
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mOnlineList directly, because the adapter shows that list in the same
        // order.
        OnlineDevice info = mOnlineList.get(position);
        Device selectDevice = new Device(info.sDevId, info.sIpaddr_1, info.sDevUserName, info.usChNum, info.iDevPort);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(DeviceManagementFragment.DEVICE_NAME_LIST, (ArrayList<String>) mDevNameList);
        bundle.putSerializable("selectDev", selectDevice);
        AddDeviceFragment addDeviceFragment =new AddDeviceFragment();
        addDeviceFragment.setArguments(bundle);
        ((BaseFrg) getParentFragment()).switchContent(R.id.dev_manager_right_view, addDeviceFragment, true);
    }

    private void dealSearchResult(List<OnlineDevice> result) {
        // Clearing first keeps repeated refreshes from adding the same devices again.
        mOnlineList.clear();

        // An empty flag list turns filtering off, so every result is kept.
        if (Constants.CUSTOM_FLAG_LIST.length == 0) {
            mOnlineList.addAll(result);
        } else {
            for (int i = 0; i < result.size(); i++) {
                OnlineDevice devInfo = result.get(i);

                // The null test comes first, so equals and isEmpty are never called on null.
                // Devices with no flag, an empty flag or the neutral flag are always kept.
                if (devInfo.sCustomFlag == null || devInfo.sCustomFlag.equals(Constants.CUSTOM_FLAG_NEUTRAL)
                        || devInfo.sCustomFlag.isEmpty()) {
                    mOnlineList.add(devInfo);
                } else if (Constants.CUSTOM_FLAG_LIST.length > 0) {
                    // Otherwise a device is kept only if its flag is listed. With the list {"X"},
                    // flags null, "X" and "Y" keep the first two devices.
                    if (isHave(Constants.CUSTOM_FLAG_LIST, devInfo.sCustomFlag)) {
                        mOnlineList.add(devInfo);
                    }
                }
            }
        }
    }

    private boolean isHave(String[] arr, String value) {
        // contains compares with equals, so a flag must match an entry exactly, including case.
        List<String> list = Arrays.asList(arr);
        if (list.contains(value)) {
            return true;
        } else {
            return false;
        }
    }
}
