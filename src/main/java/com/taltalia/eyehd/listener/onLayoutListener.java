package com.taltalia.eyehd.listener;

/**
 * Reports the window count at layout start and the play flag when done.
 */
public interface onLayoutListener {

    void onStarted(int windowsNum);

    void onCompleted(boolean isPlay);

}
