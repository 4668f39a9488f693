/*
 * Binds a fixed string array to dialog rows. Each bind sets the row's text, then compares the row
 * with the public selectedPosition to set its selected state and right-hand drawable. A caller
 * that changes selectedPosition and then notifies the adapter moves the mark to the new row.
 */
package com.taltalia.eyehd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltalia.eyehd.R;

/**
 * Single-choice list of the add-device bottom dialog; the row at selectedPosition carries a
 * check mark on the right.
 */
public class AddDevDialogAdapter extends BaseAdapter {

    private Context context;
    private String[] items;
    /**
     * Public and read on every bind; a value outside 0 to length-1, such as -1, leaves every row
     * unmarked.
     */
    public int selectedPosition;

    public AddDevDialogAdapter(Context context, String[] items, int selectedPosition) {
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adddev_dialog_item, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.tv_adddev);
        tv.setText(items[position]);
        boolean selected = position == selectedPosition;
        tv.setSelected(selected);
        // Passing 0 for the right drawable removes the mark from a recycled row that was selected
        // before.
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, selected ? R.drawable.icon_selecte_type : 0, 0);
        return convertView;
    }
}
