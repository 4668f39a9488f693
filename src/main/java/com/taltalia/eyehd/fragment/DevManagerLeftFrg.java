/*
 * Shows the device list pane of the device-management screen and reports the chosen entry to the
 * hosting activity. The static devList and deviceNameList are shared with the other device
 * fragments; loadData refills devList from DeviceHelper on pull-to-refresh or auto refresh. Every
 * selection change here (tap, long press, the add button, after a delete, on resume) goes through
 * clickAddDevOrListItem, which notifies the host, moves the highlight and records INDEX_CURRENT. A
 * long press selects the device, then asks to delete it; on success the device, its name, its
 * saved channel pictures and its files are removed and focus moves to a neighbour. onAttach must
 * have run before any click, since selection calls mCallback.
 */
package com.taltalia.eyehd.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.adapter.DeviceListAdapter;
import com.taltalia.eyehd.app.AndroidApplication;
import com.taltalia.eyehd.app.BaseFrg;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.listener.impl.LoadListenerImpl;
import com.taltalia.eyehd.utils.DeviceHelper;
import com.taltalia.eyehd.utils.DeviceManager;
import com.taltalia.eyehd.utils.SdCard;
import com.taltalia.eyehd.utils.SpUtil;
import com.taltalia.eyehd.widget.XRefreshView.XRefreshView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DevManagerLeftFrg extends BaseFrg implements AdapterView.OnItemClickListener
{
    /**
     * Sentinel for the add-device entry rather than a list row; -1 can never be a valid index into
     * devList.
     */
    public static final int INDEX_ADD_DEVICE = -1;
    public static final String DEVICE_NAME_LIST = "devNameList";
    /**
     * Static and shared: DevManagerRightFrg reads devices from it by index, and the adapter holds
     * this same list, so it is always refilled in place instead of being reassigned.
     */
    public static List<Device> devList = new ArrayList<Device>();
    private XRefreshView mXRefreshView;
    /**
     * Static, so the last selection outlives this fragment instance; onResume applies it again.
     */
    public static int INDEX_CURRENT = INDEX_ADD_DEVICE;
    public ListView listView;
    private DeviceListAdapter adapter;
    private View mView;

    /**
     * Filled from DeviceManager.dlist when the view is built, not from devList; deletions here
     * only trim it.
     */
    public static List<String> deviceNameList = new ArrayList<String>();
    /**
     * True only between view creation and the next onResume, so the first resume skips loadData
     * because the auto refresh started in initView already loads.
     */
    private boolean mIsHasLoadData = false;
    private boolean mIsToPreview = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_devmanage_left, null);
        initView();
        return mView;
    }

    
    private TextView tvAddDev;
    
    private void initView()
    {
    	// The name list is rebuilt before the views so it reflects DeviceManager.dlist at the
    	// moment this pane is created.
    	getDeviceNameList();
        tvAddDev = (TextView)mView.findViewById(R.id.tv_add_device);
        tvAddDev.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clickAddDevOrListItem(INDEX_ADD_DEVICE);
            }
        });
        listView = (ListView)mView.findViewById(R.id.devlist);

        mXRefreshView = (XRefreshView)mView.findViewById(R.id.xrefreshview);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                loadData(true);
            }
        });
        // Auto refresh triggers onRefresh, so loadData(true) runs without user action when the
        // pane appears.
        mXRefreshView.setAutoRefresh(true);
        mIsHasLoadData = true;
        // The adapter is given the shared static list, which is why loadData must keep that list
        // object and only change its contents.
        adapter = new DeviceListAdapter(devList, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id)
            {
                // Selecting first makes the host and the highlight point at the device in question
                // before the confirmation dialog appears.
                clickAddDevOrListItem(pos);
                deleteDevice(pos, getActivity());
                return true;
            }
        });
    }

    private OnDevManagerLeftSelectedListener mCallback;

    // Define the events that the fragment will use to communicate
    public interface OnDevManagerLeftSelectedListener
    {
        public void onAddDevSelected(int pos);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host activity must implement OnDevManagerLeftSelectedListener; otherwise this cast
        // throws ClassCastException when the fragment attaches.
        mCallback = (OnDevManagerLeftSelectedListener)activity;
    }

    /**
     * The host is told first, then the adapter highlight and the add button style follow: pressed
     * colours and the selected icon for INDEX_ADD_DEVICE, plain white and black for any list row.
     */
    private void clickAddDevOrListItem(int pos)
    {
        mCallback.onAddDevSelected(pos);
        adapter.setSelectedPosition(pos);
        if (INDEX_ADD_DEVICE == pos)
        {
            tvAddDev.setBackgroundResource(R.color.topreview_bg_pressed);
            tvAddDev.setTextColor(android.graphics.Color.WHITE);
            tvAddDev.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.device_manager_add_select), null, null, null);
        }
        else
        {
            tvAddDev.setBackgroundResource(R.color.white);
            tvAddDev.setTextColor(getResources().getColor(R.color.black));
            tvAddDev.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.device_manager_add), null, null, null);
        }
        // Remembered so onResume can restore the same entry.
        INDEX_CURRENT = pos;
        adapter.notifyDataSetChanged();
    }

    /**
     * pos is captured when the dialog opens and used again when OK is pressed and when the delete
     * succeeds, so devList must still hold the same device at that index throughout.
     */
    public void deleteDevice(final int pos, final Context context)
    {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.resure_delete))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // Kept in a local so its name and data are still available after the row
                        // is removed from devList.
                        final Device device = devList.get(pos);
                        DeviceHelper.getInstance().deleteDevice(device, context, new LoadListenerImpl(context)
                        {
                            @Override
                            public void onSuccess(Object result)
                            {
                                super.onSuccess(result);
                                toast(getString(R.string.delete_succeed));
                                // The row is removed before choosing the new focus, because the
                                // choice below depends on the reduced size.
                                devList.remove(pos);
                                deleteDeviceNameList(device.getDevicename());
                                // Deleting the only device leaves nothing to select, so the
                                // add-device entry takes focus.
                                if (pos == 0 && devList.size() == 0)
                                {
                                    clickAddDevOrListItem(INDEX_ADD_DEVICE);
                                    deleteCollectPic(device);
                                    deleteDevPic(device);
                                }
                                else
                                {
                                	// Focus goes to the row above, or stays at 0 when the first
                                	// row was deleted. Example: deleting pos 2 of 4 leaves size 3,
                                	// 2 <= 3, so focus is 1; deleting pos 0 of 3 leaves size 2, so
                                	// focus is 0, the former second device.
                                	int focusPos = INDEX_ADD_DEVICE;
                                	if(pos > 0 && pos <= devList.size())
                                	{
                                		focusPos = pos-1;
                                	}
                                	else if(pos == 0 && devList.size() != 0)
                                	{
                                		focusPos = pos;
                                	}
                                	clickAddDevOrListItem(focusPos);
                                   deleteCollectPic(device);
                                   deleteDevPic(device);
                                }
                            }

                            @Override
                            public void onFail()
                            {
                                super.onFail();
                                // On failure only a message is shown; devList and the name list
                                // are left untouched.
                                toast(getString(R.string.delete_failed));
                            }
                        });
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                }).create();
        dialog.show();
    }

    /**
     * 删除收藏图标
     */
    private void deleteCollectPic(Device device)
    {
        ArrayList<String> devicePic;
        devicePic = new ArrayList<String>();
        Object obj;
        // The stored picture list is a serialized list of strings; when nothing is stored it stays
        // an empty list and the loop below does nothing.
        obj = SpUtil.getInstance(getActivity()).deSerialize(SpUtil.getInstance(getActivity()).getChannelPic());
        if (obj != null)
        {
            devicePic = (ArrayList<String>)obj;
        }

        // For each stored entry its channel map is loaded; if any channel's parent device, looked
        // up in AndroidApplication.deviceMap, has the deleted device's name, the entry is dropped
        // and i is stepped back so the element shifted into slot i is not skipped.
        for (int i = 0; i < devicePic.size(); i++)
        {

            ConcurrentHashMap<Integer, Device> devicemap = new ConcurrentHashMap<Integer, Device>();
            obj = SpUtil.getInstance(getActivity()).deSerialize(SpUtil.getInstance(getActivity()).getDeviceMessage(devicePic.get(i)));
            if (obj != null)
            {
                devicemap = (ConcurrentHashMap<Integer, Device>)obj;
            }
            String name = device.getDevicename();
            // Keys are read as 0 to size-1; a missing key yields null and is skipped, so keys
            // outside that range are never examined.
            for (int m = 0; m < devicemap.size(); m++)
            {
                Device d = devicemap.get(m);
                if (d != null && d.getParentDevId() != null)
                {
                    Device dn = AndroidApplication.deviceMap.get(d.getParentDevId());

                    if (dn != null && name.equals(dn.getDevicename()))
                    {
                        devicePic.remove(i);
                        i--;
                        break;
                    }
                }

            }


        }
        // The filtered list is written back even when no entry matched.
        SpUtil.getInstance(getActivity()).setChannelPic(SpUtil.getInstance(getActivity()).serialize(devicePic));

    }

    /**
     * 删除录像和抓拍图片
     */
    private void deleteDevPic(Device device)
    {
        // The walk starts at the app's .channels folder on the SD card.
        String path = SdCard.getInstance().getSdCardPath() + "/" + getString(R.string.app_name) + "/.channels/";
        File file = new File(path);
        deleteFile(file, device);
    }

    /**
     * Plain files are deleted wherever the walk reaches them, including directly under the start
     * folder. A directory is entered only when its name up to the last space equals the device
     * name: "Cam1 2" matches "Cam1", and a name whose only space is at index 0 is compared whole.
     * Folders are deleted after their contents, except the .channels root.
     */
    private void deleteFile(File file, Device dev)
    {
        if (file.exists())
        {
            if (file.isFile())
            {
                file.delete();
            }
            else
            {
                File[] files = file.listFiles();
                for (File f : files)
                {
                    if (f.isDirectory())
                    {
                        String name;
                        if (f.getName().lastIndexOf(" ") > 0)
                        {
                            name = f.getName().substring(0, f.getName().lastIndexOf(" "));
                        }
                        else
                        {
                            name = f.getName();
                        }

                        if (name.equals(dev.getDevicename().toString()))
                        {
                            deleteFile(f, dev);
                        }
                    }
                    else
                    {
                        deleteFile(f, dev);
                    }
                }
                // The root folder itself is kept so later captures still have a place to go.
                if (!file.getName().equals(".channels"))
                {
                    file.delete();
                }
            }
        }
    }

    /**
     * Builds names from devList, whereas getDeviceNameList reads DeviceManager.dlist.
     */
    private List<String> getDiviceNameList()
    {
        List<String> nameList = new ArrayList<String>();
        for (Device device : devList)
        {
            nameList.add(device.getDevicename());
        }
        return nameList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
    {
        clickAddDevOrListItem(pos);
    }

    /**
     * isGetAll is handed to DeviceHelper unchanged; the refresh spinner is stopped on both success
     * and failure.
     */
    public void loadData(final boolean isGetAll)
    {
        DeviceHelper.getInstance().getDeviceListAllInfo(getActivity(), isGetAll, new LoadListenerImpl()
        {
            @Override
            public void onFail()
            {
                super.onFail();
                mXRefreshView.stopRefresh();
            }

            @Override
            public void onSuccess(Object result)
            {
                super.onSuccess(result);
                // This local shadows the static field, hence the class-qualified names below.
                List<Device> devList = (List<Device>)result;
                // Cleared and refilled in place so the adapter and DevManagerRightFrg keep seeing
                // the same list object.
                DevManagerLeftFrg.devList.clear();
                DevManagerLeftFrg.devList.addAll(devList);
                adapter.setData(DevManagerLeftFrg.devList);
                adapter.notifyDataSetChanged();
                mXRefreshView.stopRefresh();
            }
        });
    }
    
    private List<String> getDeviceNameList()
    {
    	// Refilled in place because the list is static and shared.
    	deviceNameList.clear();
    	for(Device device:DeviceManager.dlist)
    	{
    		deviceNameList.add(device.getDevicename());
    	}
		return deviceNameList;
    }
    
    private void deleteDeviceNameList(String devName)
    {
    	// Removes every matching name, not only the first; i-- rechecks the element that shifted
    	// into the freed slot.
    	for(int i =0;i<deviceNameList.size();i++)
    	{
    		if(devName.equals(deviceNameList.get(i)))
    		{
    			deviceNameList.remove(i);
    			i--;
    		}
    	}
    }
    
    @Override
    public void onResume() 
    {
    	super.onResume();
    	// Reloads only on a return to the pane: not on the first resume after view creation, and
    	// not when coming back from preview or capture. The stored selection is re-applied right
    	// away, before the asynchronous load finishes, so it indexes devList as it is at that
    	// moment.
    	if (mIsHasLoadData == false && mIsToPreview == false && DeviceManagementFragment.isToCapture == false)
        {
    		loadData(true);
    		clickAddDevOrListItem(INDEX_CURRENT);
        }
    	// The flags are reset on every resume, so a later resume reloads unless one is set again.
    	DeviceManagementFragment.isToCapture = false;
        mIsToPreview = false;
        mIsHasLoadData = false;
    	
    }

}
