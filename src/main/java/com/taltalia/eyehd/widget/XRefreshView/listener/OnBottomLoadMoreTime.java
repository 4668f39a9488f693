/*
 * Single-method callback; implementers answer isBottom with true or false when the caller asks.
 */
package com.taltalia.eyehd.widget.XRefreshView.listener;

public interface OnBottomLoadMoreTime {
	public boolean isBottom();
}
