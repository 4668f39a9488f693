/*
 * The four values that header views receive through setState; the ordinals run 0 to 3 in
 * declaration order.
 */
package com.taltalia.eyehd.widget.XRefreshView;

public enum  XRefreshViewState {
    STATE_REFRESHING,
    STATE_NORMAL,
	STATE_READY,
    STATE_LOADING;
}
