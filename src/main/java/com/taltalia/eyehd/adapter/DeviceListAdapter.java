/*
 * Binds Device entries to rows that show the device name and an icon picked from the node type and
 * its online state. One row can be marked selected through setSelectedPosition; that row gets a
 * pressed background, white text and a "_pre" icon that replaces the type icon chosen earlier in
 * getView. As in the other adapters, setData and setSelectedPosition only change fields, and the
 * caller must call notifyDataSetChanged to see the result.
 */
package com.taltalia.eyehd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.entity.PlayNode;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    private List<Device> devList;//设备或通道列表数据

    private Context context;

    /**
     * -1 is a position no row can have, so nothing is highlighted until setSelectedPosition is
     * called.
     */
    private int selectedPosition = -1; // 选中的位置

    public DeviceListAdapter(List<Device> devList, Context context) {
        this.devList = devList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list must be non-null; a null list passed to the constructor or to setData makes
        // this throw.
        return devList.size();
    }

    public void setData(List<Device> devList) {
        this.devList = devList;
    }

    @Override
    public Object getItem(int position) {
        return devList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 设置选中项
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_devicemanager_devlist, null);
            holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.RL_item_devManager_list);
            holder.tvDevName = (TextView) convertView.findViewById(R.id.tv_dev_name);
            holder.ivDevice = (ImageView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.tvDevName.setText(devList.get(position).getDevicename());
        //区分该设备是IPC还是DVR
        Device device = devList.get(position);
        PlayNode node = device.getPlaynode();
        // A node that reports DVR, directory or camera takes the DVR icon, in its online or
        // offline form.
        if (node.IsDvr() || node.IsDirectory() || node.isCamera()) { // 设备是dvr时
            if (node.isOnline()) {// dvr在线时
                holder.ivDevice.setImageResource(R.drawable.devicelist_icon_devicdvr_on);
            } else {
                holder.ivDevice.setImageResource(R.drawable.devicelist_icon_devicdvr);
            }
        } else if (device.isDirectory()) {//设备为ipc时
            if (node.isOnline()) {
                holder.ivDevice.setImageResource(R.drawable.devicelist_icon_deviceipc_on);
            } else {
                holder.ivDevice.setImageResource(R.drawable.devicelist_icon_deviceipc);
            }
        } else {
            // Clearing the image keeps a recycled row from showing the icon of the row it
            // displayed before.
            holder.ivDevice.setImageDrawable(null);
        }
        // This runs after the type icon is set, so for the selected row it overrides that choice:
        // for example, a selected online DVR shows devicdvr_pre instead of devicdvr_on, and a
        // selected row whose icon was cleared above still gets devicdvr_pre.
        if (selectedPosition == position) {// 若该项选中
            holder.rlItem.setBackgroundResource(R.color.topreview_bg_pressed);
            holder.tvDevName.setTextColor(context.getResources().getColor(R.color.white));
            if (device.isDirectory()) {
                holder.ivDevice.setImageResource(R.drawable.devicelist_icon_deviceipc_pre);
            } else {
                holder.ivDevice.setImageResource(R.drawable.devicelist_icon_devicdvr_pre);
            }
        } else {//若该项未选中
            // Unselected rows reset the background and text color because a recycled view may come
            // from the previously selected row.
            holder.rlItem.setBackgroundResource(R.color.white);
            holder.tvDevName.setTextColor(context.getResources().getColor(R.color.black));
        }
        return convertView;
    }

    private class ViewHolder {
        private RelativeLayout rlItem;//每一项item的布局
        private TextView tvDevName;//设备或通道名称
        private ImageView ivDevice;//设备或通道图标
    }
}
