/*
 * Header view contract: accepts a state and a refresh time, and reports its content height.
 */
package com.taltalia.eyehd.widget.XRefreshView;

public interface XRefreshHeaderViewBase {

    void setState(XRefreshViewState state);

    void setRefreshTime(long refreshTime);

    int getHeaderContentHeight();

}
