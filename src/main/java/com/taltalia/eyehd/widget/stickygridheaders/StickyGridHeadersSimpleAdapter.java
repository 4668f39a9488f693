package com.taltalia.eyehd.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    /**
     * @param position The position of the item you want the header id for
     */
    public long getHeaderId(int position);

    /**
     * The header view is requested by item position. Items are grouped by the id returned from
     * getHeaderId.
     */
    public View getHeaderView(int position, View convertView, ViewGroup parent);

}
