/*
 * Header view contract using the parent package's state enum: set a state, set a refresh time, and
 * report the content height.
 */
package com.taltalia.eyehd.widget.XRefreshView.base;

import com.taltalia.eyehd.widget.XRefreshView.XRefreshViewState;

public interface XRefreshHeaderViewBase {

    void setState(XRefreshViewState state);

    void setRefreshTime(long refreshTime);

    int getHeaderContentHeight();

}
