/*
 * Empty implementation of all eleven OnOperationListener callbacks, so a caller can subclass it
 * and override only the operations it cares about. Any callback left alone does nothing when
 * invoked, which keeps partial listeners valid when the toolbar fires an operation they never
 * handle.
 */
package com.taltalia.eyehd.listener.impl;

import com.taltalia.eyehd.fragment.BaseWindowFragment;
import com.taltalia.eyehd.listener.OnOperationListener;
import com.taltalia.eyehd.utils.AlarmOutInfo;

public class SimpleOperationListener implements OnOperationListener {
    @Override
    public void operateRecord(boolean isClick) {

    }

    @Override
    public void operateSound(boolean isClick) {

    }

    @Override
    public void operateMic(boolean isClick) {

    }

    @Override
    public void operateCloseOrPlay(boolean isPlay) {

    }

    @Override
    public void operateWhichCheck(int wndId) {

    }

    @Override
    public void operateCloudMode(BaseWindowFragment.PlayMode lastMode) {

    }

    @Override
    public void operatePauseOrResume(boolean isPause) {

    }

    @Override
    public void unFullScreen() {

    }

    @Override
    public void operateStreamMode(int wndId) {

    }

    @Override
    public void operateSetAlarmOutMode(AlarmOutInfo info) {

    }

    @Override
    public void operateCorridorMode(int wndId) {

    }
}
