/*
 * Click callback that receives the parent ViewGroup plus the clicked item's page, position and id.
 */
package com.taltalia.eyehd.widget.playwindow;

import android.view.ViewGroup;

public interface OnItemClickListener {
	public void onItemClick(ViewGroup parent, int page, int position, int id);
}
