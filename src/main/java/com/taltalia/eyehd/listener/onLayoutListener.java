package com.taltalia.eyehd.listener;

/**
 * Reports the window count at layout start and the full-screen state when done.
 */
public interface onLayoutListener {

    void onStarted(int windowsNum);

    void onCompleted(boolean isFullScreen);

}
