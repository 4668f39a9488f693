package com.taltalia.eyehd.widget.stickyListHeaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * This adapter also supplies a header view per position. Consecutive items returning the same
 * header id are shown under one shared header.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    /**
     * @param position
     *      The position of the first item matching this header
     * @param convertView
     *      View to reused if possible
     * @param parent
     *      The parent that this view will eventually be attached to
     *
     * @return
     *      A header view for the list item at the specified position
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);


    /**
     * Returns the id of the header for the item at the given position.
     */
    long getHeaderId(int position);

}
