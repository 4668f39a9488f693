/*
 * Adapts a list of OnlineDevice entries to rows of three text views, reading sDevName, sDevId,
 * sIpaddr_1 and sDevModel. The list is held by reference, so changes to it, or a new list passed
 * to setData, show only after the caller notifies the adapter.
 */
package com.taltalia.eyehd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.entity.OnlineDevice;

import java.util.List;

/**
 * Devices found by the LAN search: name (or id when unnamed), IP address and model.
 */
public class OnlineListAdapter extends BaseAdapter {

    /**
     * May be null, in which case getCount reports zero rows and nothing is bound.
     */
    private List<OnlineDevice> list;
    private Context context;

    public OnlineListAdapter(List<OnlineDevice> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Swaps the list reference only; the caller notifies.
     */
    public void setData(List<OnlineDevice> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Row views are inflated once and reused with their holder; every bind overwrites all
        // three texts, so no stale value from another device stays on a row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_onlinesearchactivity_devlist, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_dev_name);
            holder.tvIp = (TextView) convertView.findViewById(R.id.tv_ipaddress);
            holder.tvModel = (TextView) convertView.findViewById(R.id.tv_devmodel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OnlineDevice dev = list.get(position);
        // A null or empty name falls back to the id; for example, name "" with id "123" shows
        // "123".
        String name = dev.sDevName == null || dev.sDevName.isEmpty() ? dev.sDevId : dev.sDevName;
        holder.tvName.setText(name);
        holder.tvIp.setText(dev.sIpaddr_1);
        holder.tvModel.setText(dev.sDevModel);
        return convertView;
    }

    private static class ViewHolder {
        TextView tvName;
        TextView tvIp;
        TextView tvModel;
    }
}
