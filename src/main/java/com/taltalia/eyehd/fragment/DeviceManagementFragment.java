/*
 * Hosts the two device-management panes and carries state between them: each view creation puts a
 * new DevManagerLeftFrg and DevManagerRightFrg into the left and right containers. isToCapture is
 * a static flag the left pane reads and clears in its onResume. Hiding and showing this fragment
 * is turned into onPause and into the left pane's onResume, so the left pane reloads when the
 * screen is shown again.
 */
package com.taltalia.eyehd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.activity.MainActivity;
import com.taltalia.eyehd.adapter.DeviceListAdapter;
import com.taltalia.eyehd.app.BaseFrg;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.widget.XRefreshView.XRefreshView;

import java.util.ArrayList;
import java.util.List;

public class DeviceManagementFragment extends BaseFrg
{
    public static final String DEVICE_NAME_LIST = "devNameList";
    public static List<Device> devList = new ArrayList<Device>();
    private MainActivity activity;
    public ListView listView;
    private DeviceListAdapter adapter;
    public Button btAddCloudDev;
    private View mView;
    private LinearLayout llOnlineDev, llManualAdd;
    private XRefreshView mXRefreshView;
    /**
     * When true, the left pane's next onResume skips its reload; that onResume always resets it to
     * false.
     */
    public static boolean isToCapture = false;
    private AddListFragment addListFragment = new AddListFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_devmanagement, null);
        // New pane instances replace any previous ones each time this view is created.
        getFragmentManager().beginTransaction().replace(R.id.left_fragment, new DevManagerLeftFrg())
                .replace(R.id.right_fragment, new DevManagerRightFrg()).commit();
        return mView;
    }
    
  
    @Override
	public void onHiddenChanged(boolean hidden) 
    {
		super.onHiddenChanged(hidden);
		if(hidden)
		{
			// Hiding only pauses this fragment; the child panes are not paused here.
			onPause();
		}
		else
		{
			// Only the left pane is resumed, found by its container id in the same manager that
			// added it.
			getFragmentManager().findFragmentById(R.id.left_fragment).onResume();

		}
	}



	/**
	 * Builds the names from this class's own static devList, not DevManagerLeftFrg.devList.
	 */
	public static List<String> getDiviceNameList()
    {
        List<String> nameList = new ArrayList<String>();
        for (Device device : devList)
        {
            nameList.add(device.getDevicename());
        }
        return nameList;
    }

}
