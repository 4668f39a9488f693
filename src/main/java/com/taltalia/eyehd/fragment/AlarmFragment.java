/*
 * Alarm tab container that shows a message list or a push-settings page inside
 * `R.id.alarm_content`. Tapping the two header rows swaps the child fragment and highlights the
 * chosen row, and `currentIndex` stops a tap on the row already shown from reloading it. The
 * fragment also sets the app-wide `Constants` flags when it is created and when it is shown or
 * hidden.
 */
package com.taltalia.eyehd.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.app.BaseFrg;
import com.taltalia.eyehd.constants.ChoiceMode;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.entity.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class AlarmFragment extends BaseFrg implements View.OnClickListener {

    private View mView;
    private LinearLayout mLLAlarmMsg, mLLAlarmPush;
    private int currentIndex = 0;
    private AlarmFragment parent;
    /**
     * Static, so one list is shared by every instance.
     */
    public static List<MessageInfo> alarmList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_alarm, null);
        mLLAlarmMsg = (LinearLayout) mView.findViewById(R.id.ll_alarm_msg);
        mLLAlarmPush = (LinearLayout) mView.findViewById(R.id.ll_alarm_push);
        mLLAlarmMsg.setOnClickListener(this);
        mLLAlarmPush.setOnClickListener(this);

        // Set before the first child is loaded, so the rest of the app sees the alarm list as
        // loading.
        Constants.isHasLoadAlarmListData = true;
        switchFrg(new AlarmMsgFragment());

        return mView;
    }

    public void toSearchChannelFrg() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("choiceMode", ChoiceMode.SINGLE);
        bundle.putBoolean("isFromAlarm", true);
        SelectChannelFrg selectChannelFrg = new SelectChannelFrg();
        selectChannelFrg.setArguments(bundle);
        // Opens single-choice channel selection, and the "isFromAlarm" flag lets the selector know
        // it was opened from this tab.
        switchContent(R.id.alarm_content, selectChannelFrg, true);
    }

    private void switchFrg(BaseFrg frg) {
        // Each swap goes on the child back stack, so Back returns to the previous child.
        getChildFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.alarm_content, frg)
                .commit();
    }

    @Override
    public void onClick(View v) {
        if (parent == null) {
            parent = (AlarmFragment) getParentFragment();
        }
        switch (v.getId()) {
            case R.id.ll_alarm_msg:
                // Both branches record the index even when nothing changes, so a second tap on the
                // current row does nothing.
                if (currentIndex != 0) {
                    switchFrg(new AlarmMsgFragment());
                    mLLAlarmMsg.setBackgroundResource(R.color.topreview_bg_pressed);
                    mLLAlarmPush.setBackgroundResource(R.color.white);
                }
                currentIndex = 0;
                break;
            case R.id.ll_alarm_push:
                if (1 != currentIndex) {
                    switchFrg(new AlarmManagementSettingFragment());
                    mLLAlarmPush.setBackgroundResource(R.color.topreview_bg_pressed);
                    mLLAlarmMsg.setBackgroundResource(R.color.white);
                }
                currentIndex = 1;
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // `isInAlarmMode` mirrors visibility: false while hidden, true while shown.
        if (hidden) {
            Constants.isInAlarmMode = false;
        } else {
            Constants.isInAlarmMode = true;
        }
    }

}
