/*
 * Single-method callback; implementers answer isTop with true or false when the caller asks.
 */
package com.taltalia.eyehd.widget.XRefreshView.listener;

public interface OnTopRefreshTime {
	public boolean isTop();
}
