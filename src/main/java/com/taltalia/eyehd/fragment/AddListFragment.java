/*
 * Shows the add-device menu, which has two entries: online search and manual entry. Each entry
 * builds a fresh fragment and gives it the current device-name list through its arguments. It then
 * asks the parent BaseFrg to show that fragment in the device-manager right pane. The parent
 * fragment must be a BaseFrg whose layout contains that pane.
 */
package com.taltalia.eyehd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.activity.MainActivity;
import com.taltalia.eyehd.app.BaseFrg;

import java.util.ArrayList;

public class AddListFragment extends BaseFrg implements View.OnClickListener {
    private View mView;
    private MainActivity activity;
    private ImageView mCodeScan;
    private LinearLayout mLayManualAdd;
    private LinearLayout mLayOnlineAdd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_add_list, null);
        activity = (MainActivity) getActivity();
        // Sets the title text; the numeric argument is passed through to BaseFrg unchanged.
        initAppTitle(mView, getString(R.string.add_dev), 11);
        mLayManualAdd = (LinearLayout) mView.findViewById(R.id.ll_manual_add);
        mLayOnlineAdd = (LinearLayout) mView.findViewById(R.id.ll_online_add);
        mLayManualAdd.setOnClickListener(this);
        mLayOnlineAdd.setOnClickListener(this);
        return mView;
    }

    /**
     * Adds no handling of its own beyond the base class call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        // Online search and manual add differ only in which fragment is created; the bundle key
        // and target container are the same.
        if (v.getId() == R.id.ll_online_add) {
            Bundle bundle = new Bundle();
            // Both paths pass the current device names under DEVICE_NAME_LIST. The cast fails at
            // runtime if the returned list is not an ArrayList.
            bundle.putStringArrayList(DeviceManagementFragment.DEVICE_NAME_LIST, (ArrayList<String>) DeviceManagementFragment.getDiviceNameList());
            SearchOnlineDevFrg searchOnlineDevFrg = new SearchOnlineDevFrg();
            searchOnlineDevFrg.setArguments(bundle);
            ((BaseFrg) getParentFragment()).switchContent(R.id.dev_manager_right_view, searchOnlineDevFrg, true);
        } else if (v.getId() == R.id.ll_manual_add) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(DeviceManagementFragment.DEVICE_NAME_LIST, (ArrayList<String>) DeviceManagementFragment.getDiviceNameList());
            // A new instance on every click, so no state carries over from an earlier visit to the
            // manual add screen.
            AddDeviceFragment addDeviceFragment = new AddDeviceFragment();
            addDeviceFragment.setArguments(bundle);
            ((BaseFrg) getParentFragment()).switchContent(R.id.dev_manager_right_view, addDeviceFragment, true);
        }


    }

}
