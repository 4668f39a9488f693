package com.taltalia.eyehd.listener;

public interface WindowNumListener {//当切换窗口数量时执行

    /**
     * Gives the old and new window count, the position, the force and play flags and the page number.
     */
    void onWndNumChanged(int oldNum, int newNum, int position,boolean isForce,boolean isPlay,int pageNum);
}
