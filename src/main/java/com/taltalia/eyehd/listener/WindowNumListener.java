package com.taltalia.eyehd.listener;

public interface WindowNumListener {//当切换窗口数量时执行

    /**
     * Gives the new window count with both current and previous type.
     */
    void onWndNumChanged(int WndNum, int mCurType, int mCurLayout,boolean isCollect,boolean isBack,int mLastType);
}
