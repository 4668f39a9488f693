package com.taltalia.eyehd.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersBaseAdapter extends ListAdapter {

	/**
	 * Get the total number of headers
	 */
	public int getNumHeaders();

	/**
	 * Get the number of items under the given header
	 */
	public int getCountForHeader(int header);

	/**
	 * The header here is a header index from 0 to getNumHeaders() - 1, not an item position.
	 */
	public View getHeaderView(int header, View convertView, ViewGroup parent);
}
