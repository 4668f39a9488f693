/*
 * Callbacks that the playback toolbar buttons send to a host: record, sound, talk, close or play,
 * window choice, PTZ mode, pause or resume, leaving full screen, stream type, alarm output and
 * corridor mode, most of them with a flag or window id.
 */
package com.taltalia.eyehd.listener;

import com.taltalia.eyehd.fragment.BaseWindowFragment;
import com.taltalia.eyehd.utils.AlarmOutInfo;

/**
 * SimpleOperationListener implements every method here as a no-op, so a listener can extend it and
 * override only the buttons it handles.
 */
public interface OnOperationListener {

    /**
     * 按下录像键
     */
    void operateRecord(boolean isClick);

    /**
     * 按下声音键
     *
     * @param isClick true:表示打开声音，false:表示关闭声音
     */
    void operateSound(boolean isClick);

    /**
     * 按下对讲键
     *
     * @param isClick true:表示打开对讲，false:表示关闭对讲
     */
    void operateMic(boolean isClick);

    /**
     * 按下关闭键
     *
     * @param isPlay true:表示播放，false:表示关闭键
     */
    void operateCloseOrPlay(boolean isPlay);

    /**
     * 按下选择窗口
     */
    void operateWhichCheck(int wndId);

    /**
     * 按下云台按钮
     */
    void operateCloudMode(BaseWindowFragment.PlayMode lastMode);

    /**
     * 回放时点击暂停或者恢复
     */
    void operatePauseOrResume(boolean isPause);

    /**
     *退出全屏
     */
    void unFullScreen();

    /**
     *设置流类型
     *
     */
    void operateStreamMode(int wndId);
    /**
     *  设置报警输出
     *
     */
    void operateSetAlarmOutMode(AlarmOutInfo info);
    /**
     *  设置走廊模式
     *
     */
    void operateCorridorMode(int wndId);
}
