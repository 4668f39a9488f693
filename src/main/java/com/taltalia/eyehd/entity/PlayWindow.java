package com.taltalia.eyehd.entity;

import com.taltalia.eyehd.listener.WindowNumListener;

/**
 * Holds the number of play windows per page and reports every change to its listener.
 */
public class PlayWindow {
    /** Windows per page reported before any setWindowNum. */
    private static final int DEFAULT_NUM = 4;

    /** 0 until the first setWindowNum. */
    private int windowNum;
    private WindowNumListener listener;

    public void setListener(WindowNumListener listener) {
        this.listener = listener;
    }

    /**
     * Stores num and calls listener.onWndNumChanged(oldNum, num, position, isForce, isPlay, pageNum);
     * oldNum is 0 on the first call.
     */
    public void setWindowNum(int num, int position, boolean isForce, boolean isPlay, int pageNum) {
        int oldNum = windowNum;
        windowNum = num;
        if (listener != null) {
            listener.onWndNumChanged(oldNum, num, position, isForce, isPlay, pageNum);
        }
    }

    public int getWindowNum() {
        return windowNum > 0 ? windowNum : DEFAULT_NUM;
    }
}
