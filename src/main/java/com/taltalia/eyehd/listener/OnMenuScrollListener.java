package com.taltalia.eyehd.listener;

/*
*  当本地回放第一个界面开启滚动后的回调
*/
public interface OnMenuScrollListener {
    void onScroll(int scrollX);
    /**
     * Fires when scrolling ends; scroll positions arrive through onScroll.
     */
    void onScrollCompeleted();
}
