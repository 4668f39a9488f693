/*
 * Shows a single-choice list of names, where the row at mClickPos gets the filled checkbox image
 * and the accent text color and every other row gets the empty box and grey text. setData and
 * setClickPos only replace state; the caller must call notifyDataSetChanged for the list to
 * redraw.
 */
package com.taltalia.eyehd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltalia.eyehd.R;

import java.util.ArrayList;

public class CollectPicAdapter extends BaseAdapter {

    private ArrayList<String> collectPicNameList;

    private Context context;

    /**
     * -1 marks no row as chosen, so every row renders unchecked until setClickPos is given a real
     * position.
     */
    private int mClickPos = -1;

    public CollectPicAdapter(ArrayList<String> data, Context context) {
        this.collectPicNameList = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list must be non-null here; unlike the cloud preset adapter there is no null check.
        return collectPicNameList.size();
    }

    /**
     * Replaces the reference only; nothing is redrawn until notifyDataSetChanged is called.
     */
    public void setData(ArrayList<String> data) {
        this.collectPicNameList = data;
    }

    @Override
    public Object getItem(int position) {
        return collectPicNameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_collect_pic, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_collect_pic);
            holder.ivChoose = (ImageView) convertView.findViewById(R.id.iv_item_collect_pic);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.tvName.setText(collectPicNameList.get(position));
        // Both branches set the image and the color, so a recycled row never keeps the highlight
        // of the row it showed before.
        if (position == mClickPos) {
            holder.ivChoose.setImageResource(R.drawable.btn_singlebox_all);
            holder.tvName.setTextColor(Color.parseColor("#EC673D"));
        } else {
            holder.ivChoose.setImageResource(R.drawable.btn_singlebox_n);
            holder.tvName.setTextColor(Color.parseColor("#636363"));
        }
        return convertView;
    }

    /**
     * Passing -1 clears the choice; like setData, it does not redraw by itself.
     */
    public void setClickPos(int pos) {
        this.mClickPos = pos;
    }

    private class ViewHolder {
        private TextView tvName;
        private ImageView ivChoose;
    }
}
