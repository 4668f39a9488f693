/*
 * Right pane of the device-management screen: updateRightView replaces its content with either the
 * add-device list or an AddDeviceFragment for one device from DevManagerLeftFrg.devList, given the
 * device, its index and a list of device names.
 */
package com.taltalia.eyehd.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.app.BaseFrg;
import com.taltalia.eyehd.entity.Device;

import java.util.ArrayList;

public class DevManagerRightFrg extends BaseFrg
{
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_devmanage_right, null);
        // The pane starts on the add-device list.
        updateRightView(DevManagerLeftFrg.INDEX_ADD_DEVICE);
        return mView;
    }

    /**
     * Any pos other than DevManagerLeftFrg.INDEX_ADD_DEVICE must be a valid index into
     * DevManagerLeftFrg.devList.
     */
    public void updateRightView(int pos)
    {
        if (DevManagerLeftFrg.INDEX_ADD_DEVICE == pos)
        {
            switchContent(R.id.dev_manager_right_view, new AddListFragment(), true);
        }
        else
        {
            Bundle bundle = new Bundle();
            Device devFrom = DevManagerLeftFrg.devList.get(pos);

            // The names come from DeviceManagementFragment.devList, not from the left pane's list;
            // the cast holds because that method builds an ArrayList.
            bundle.putStringArrayList(DevManagerLeftFrg.DEVICE_NAME_LIST, (ArrayList<String>)DeviceManagementFragment.getDiviceNameList());
            bundle.putSerializable("device", devFrom);
            // The index lets the next fragment refer back to the same row in
            // DevManagerLeftFrg.devList.
            bundle.putInt("dev_list_index", pos);
            AddDeviceFragment addDeviceFragment = new AddDeviceFragment();
            addDeviceFragment.setArguments(bundle);
            switchContent(R.id.dev_manager_right_view, addDeviceFragment, false);
        }
    }

}
