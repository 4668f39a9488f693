/*
 * Screen for one device's alarm settings: it loads the device's alarm configuration, shows each
 * alarm type and the push switch as checkboxes, and sends the edited selection back when the save
 * icon is tapped. The selected alarm-type codes live in `list`, and the push choice lives in
 * `state`. The load callback fills both and sets the boxes, while `onCheckedChanged` keeps them in
 * step with later user taps. `setAlarmSetting` turns `list` into a sorted int array and sends it
 * with an op code derived from `state`. The `isFromUser` flag tells the shared listener which
 * changes to ignore.
 */
package com.taltalia.eyehd.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TAlarmSetInfor;
import com.Player.web.response.DevAlarmInfo;
import com.taltalia.eyehd.R;
import com.taltalia.eyehd.app.BaseFrg;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.listener.impl.LoadListenerImpl;
import com.taltalia.eyehd.utils.AlarmHelper;
import com.taltalia.eyehd.utils.LogUtils;
import com.taltalia.eyehd.utils.UserHelper;
import com.taltalia.eyehd.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class AlarmDetailsSettingFragment extends BaseFrg implements CompoundButton.OnCheckedChangeListener{
    private CheckBox cbBlind,cbLoss,cbMotion,cbPushSwitch,cbCross,cbArea,cbIn,cbOut,cbFoget,cbPickup,cbMove,cbFace;
    /**
     * Built in initView, and `cbArr[i]` is the box for alarm code `strs[i]`, so both arrays must
     * keep the same order and length.
     */
    private CheckBox cbArr[];
    /**
     * Holds only the codes reported by the device; the loader tests whether a code is present and
     * ignores the stored value.
     */
    private HashMap<String, Boolean> cbs = new HashMap<>();
    private TAlarmSetInfor alarmInfo;
    private String deviceId;
    private Device device;
    /**
     * Reused for each save and cleared first, so it holds only the current selection.
     */
    private StringBuffer alarm = new StringBuffer();
    /**
     * Codes that will be sent on save: the device's codes (except "18"), including any that have
     * no checkbox, plus or minus the user's toggles.
     */
    private ArrayList<String> list = new ArrayList<>();
    private ScrollView svTyps;
    private View mView;
    // Alarm type codes, indexed in the same order as cbArr
    private String[] strs = {"2","3","4","10","11","12","13","14","15","16","17",};
    /**
     * While false, the listener swallows exactly one change and sets this back to true, so it must
     * be cleared before each programmatic `setChecked` that should not count as an edit.
     */
    boolean isFromUser = false;
    /**
     * -1 until the settings load or the push box is toggled; 1 means push on, and anything else
     * leads to op code 2 on save.
     */
    private int state = -1;
    private boolean isSettingChanged = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.act_alarm_details,null);
        Log.i("oncreate","oncreate");
        // Must follow the inflate, because the title is set on `mView`; `initView` must precede
        // `setListener`, which uses the `ivSave` it assigns.
        getIntentData();
        initView();
        // Asynchronous, so the checkboxes are filled in only when the callback returns.
        getAlarmSettings();
        setListener();
        return mView;
    }

    private void setListener() {
        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless the listener has recorded a user edit.
                if(isSettingChanged){
                    setAlarmSetting();
                }
            }
        });
    }

    private void getAlarmSettings() {
        AlarmHelper.getInstance().getAlarmSettingInfo(deviceId, new LoadListenerImpl(getActivity()){
            @Override
            public void onFail() {
                super.onFail();
                toast(R.string.fail_defense);
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                if (result != null) {
                    alarmInfo = TAlarmSetInfor.toTAlarmSetInfor((DevAlarmInfo) result);
                    if (alarmInfo == null) {
                        LogUtils.e("alarmInfo==null");
                        return;
                    }

                    // Sets the push box from the notify slots first; the `showIfNotify` branch
                    // below then overrides it and fixes `state`.
                    adjustNotifyState();

                    int notifyState = alarmInfo.iNotifyState;
                    LogUtils.i("notifyState" + notifyState);

                    // When `showIfNotify` rejects the info, the switch is shown off and `state` is
                    // 0, regardless of `iNotifyState`.
                    if(UserHelper.showIfNotify(alarmInfo)){
                        if(notifyState == 1){
                            cbPushSwitch.setChecked(true);
                            state = 1;
                        }else{
                            cbPushSwitch.setChecked(false);
                            state = 0;
                        }
                    }else{
                        cbPushSwitch.setChecked(false);
                        state = 0;
                    }

                    if(alarmInfo.sAlarmTypeTable != null){
                        // Example: "2,4,18,20" puts 2, 4 and 20 into `cbs` and `list`, skipping
                        // "18", so Motion and Loss get checked and 20 is kept for the next save.
                        String[] array = alarmInfo.sAlarmTypeTable.split(",");
                        for (String anArray : array) {
                            LogUtils.i("array=" + anArray);
                            if (!anArray.equals("18")){
                                cbs.put(anArray, true);
                                list.add(anArray);
                            }
                        }

                        for(int i = 0; i < cbArr.length; i++){
                            Boolean ischeck = cbs.get(strs[i]);
                            // Any code in `cbs` counts as checked; codes absent from the device's
                            // table leave their box unchecked.
                            if(ischeck == null){
                                ischeck = false;
                            }else{
                                ischeck = true;
                            }
                            LogUtils.i("i=" + i + ";ischeck=" + ischeck);
                            // Programmatic change: the listener skips it and resets the flag
                            isFromUser = false;
                            cbArr[i].setChecked(ischeck);
                        }
                    }
                    // From here on, every checkbox change is treated as a user edit.
                    isFromUser = true;
                }
            }
        }, getActivity());
    }

    /**
     * Turns the push box on if any of the six notify slots is a phone-push type whose parameter
     * equals this phone's IMSI; the slots are checked in order and the first match is enough.
     */
    protected void adjustNotifyState() {
        boolean checked = false;
        String ismi = Utils.GetIMSI(getActivity());
        if (alarmInfo != null) {

            if ((alarmInfo.iNotifyType_1 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH)
                    && (ismi.equals(alarmInfo.sNotifyParam_1))) {
                checked = true;
            } else if ((alarmInfo.iNotifyType_2 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH)
                    && (ismi.equals(alarmInfo.sNotifyParam_2))) {
                checked = true;
            } else if ((alarmInfo.iNotifyType_3 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH)
                    && (ismi.equals(alarmInfo.sNotifyParam_3))) {
                checked = true;
            } else if ((alarmInfo.iNotifyType_4 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH)
                    && (ismi.equals(alarmInfo.sNotifyParam_4))) {
                checked = true;
            } else if ((alarmInfo.iNotifyType_5 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH)
                    && (ismi.equals(alarmInfo.sNotifyParam_5))) {
                checked = true;
            } else if ((alarmInfo.iNotifyType_6 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH)
                    && (ismi.equals(alarmInfo.sNotifyParam_6))) {
                checked = true;
            }

            cbPushSwitch.setChecked(checked);
        }
    }

    private void getIntentData() {
        // With no "device" argument, `deviceId` and `device` stay null.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.getSerializable("device") != null){
            device = (Device) bundle.getSerializable("device");
            deviceId = device.getDeviceId();
            initAppTitle(mView,device.getDevicename(),12);
        }
    }

    private void initView(){
        svTyps = (ScrollView)mView.findViewById(R.id.sv_types);
        cbBlind = (CheckBox)mView.findViewById(R.id.blind_type);
        cbLoss = (CheckBox)mView.findViewById(R.id.loss_type);
        cbMotion = (CheckBox)mView.findViewById(R.id.motion_type);

        cbPushSwitch = (CheckBox)mView.findViewById(R.id.cb_push);
        cbCross = (CheckBox)mView.findViewById(R.id.cross_type);
        cbArea = (CheckBox)mView.findViewById(R.id.area_type);
        cbIn = (CheckBox)mView.findViewById(R.id.in_type);
        cbOut = (CheckBox)mView.findViewById(R.id.out_type);
        cbFoget = (CheckBox)mView.findViewById(R.id.foget_type);
        cbPickup = (CheckBox)mView.findViewById(R.id.pickup_type);
        cbMove = (CheckBox)mView.findViewById(R.id.move_type);
        cbFace = (CheckBox)mView.findViewById(R.id.face_type);
        ivBack = (ImageView)mView.findViewById(R.id.iv_back);
        ivSave = (ImageView)mView.findViewById(R.id.iv_save);

        cbPushSwitch.setOnCheckedChangeListener(this);
        cbBlind.setOnCheckedChangeListener(this);
        cbLoss.setOnCheckedChangeListener(this);
        cbMotion.setOnCheckedChangeListener(this);
        cbCross.setOnCheckedChangeListener(this);
        cbArea.setOnCheckedChangeListener(this);
        cbIn.setOnCheckedChangeListener(this);
        cbOut.setOnCheckedChangeListener(this);
        cbFoget.setOnCheckedChangeListener(this);
        cbPickup.setOnCheckedChangeListener(this);
        cbMove.setOnCheckedChangeListener(this);
        cbFace.setOnCheckedChangeListener(this);

        // The order here is Motion, Blind, Loss, and so on, matching `strs` ("2", "3", "4", …);
        // the push switch is left out because it is not an alarm type.
        cbArr = new CheckBox[]{cbMotion, cbBlind, cbLoss, cbCross,cbArea,cbIn,cbOut,cbFoget,cbPickup,cbMove,cbFace};
    }


    /**
     * Each alarm-type box adds or removes its `strs` code in `list`, and the push box sets
     * `state`; every real edit also sets `isSettingChanged`.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(!isFromUser){
            // The ignored change only resets the flag, so `list`, `state` and `isSettingChanged`
            // remain as they are.
            isFromUser = true;
        }else{
            if(buttonView == cbBlind){
                isSettingChanged = true;
                if (isChecked) {
                    list.add(strs[1]);
                }else{
                    // Removes one occurrence of the code; codes from the device are already in
                    // `list`, so unchecking a box that loaded as checked removes it.
                    list.remove(strs[1]);
                }

            }else if(buttonView == cbLoss){
                isSettingChanged = true;
                if (isChecked) {
                    list.add(strs[2]);
                }else{
                    list.remove(strs[2]);
                }

            }else if(buttonView == cbMotion){
                isSettingChanged = true;
                if (isChecked) {
                    list.add(strs[0]);
                }else{
                    list.remove(strs[0]);
                }

            }else if(buttonView == cbCross){
                isSettingChanged = true;
                if (isChecked) {
                    list.add(strs[3]);
                }else{
                    list.remove(strs[3]);
                }

            }else if(buttonView == cbArea){
                isSettingChanged = true;
                if (isChecked) {
                    list.add(strs[4]);
                }else{
                    list.remove(strs[4]);
                }

            }else if(buttonView == cbIn){
                isSettingChanged = true;
                if (isChecked) {
                    list.add(strs[5]);
                }else{
                    list.remove(strs[5]);
                }
            }else if(buttonView == cbOut){
                isSettingChanged = true;
                if (isChecked) {
                    list.add(strs[6]);
                }else{
                    list.remove(strs[6]);
                }
            }else if(buttonView == cbFoget){
                isSettingChanged = true;
                if (isChecked) {
                    list.add(strs[7]);
                }else{
                    list.remove(strs[7]);
                }
            }else if(buttonView == cbPickup){
                isSettingChanged = true;
                if (isChecked) {
                    list.add(strs[8]);
                }else{
                    list.remove(strs[8]);
                }
            }else if(buttonView == cbMove){
                isSettingChanged = true;
                if (isChecked) {
                    list.add(strs[9]);
                }else{
                    list.remove(strs[9]);
                }
            }else if(buttonView == cbFace){
                isSettingChanged = true;
                if (isChecked) {
                    list.add(strs[10]);
                }else{
                    list.remove(strs[10]);
                }

            }else if(buttonView == cbPushSwitch){
                isSettingChanged = true;
                // Immediately replaced by 1 or 0 from `isChecked`.
                state = -1;
                if(isChecked){
                    state = 1;
                }else if (!isChecked) {
                    state = 0;
                }
            }
        }
    }

    /**
     * Sends the given push state for this phone's IMSI with a listener that adds no handling of
     * its own.
     */
    public void switchPush(int state){
        AlarmHelper.getInstance().setNotifyType(deviceId, Utils.GetIMSI(getActivity()),
                state, new LoadListenerImpl(){

                }, getActivity());
    }

    /**
     * On success it unchecks every alarm-type box; while `isFromUser` is true, each uncheck goes
     * through the listener, removing the code from `list` and marking the settings as changed.
     */
    public void cancelAlarm(){
        AlarmHelper.getInstance().cancelAlarm(deviceId, new LoadListenerImpl(){
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                toast(R.string.operation_success);
                for (int i = 0; i < cbArr.length; i++) {
                    cbArr[i].setChecked(false);
                }
            }

            @Override
            public void onFail() {
                super.onFail();
                toast(R.string.operation_fail);
            }
        }, getActivity());
    }

    public void setAlarmSetting(){
        alarm.delete(0, alarm.length());
        // The sort is by string, not by number, so ["4","10","2"] becomes "10,2,4".
        Collections.sort(list);
        for(String str:list){
            append(str);
        }
        int opCode = 0;
        // Any state other than 1, including -1 when nothing has loaded, sends op code 2.
        if(1 == state){
            opCode = 1;
        }else{
            opCode = 2;
        }
        // An empty `list` gives an empty string, which splits into one empty element, so a single
        // 0 is sent; non-empty codes must be integer strings, or `parseInt` throws.
        String[] alarmEventStr = alarm.toString().split(",");
        int[] alarmEvent = new int[alarmEventStr.length];
        for (int i = 0; i < alarmEventStr.length; i++) {
            if (!alarmEventStr[i].equals(""))
                alarmEvent[i] = Integer.parseInt(alarmEventStr[i]);
        }
        AlarmHelper.getInstance().SettingAlarm(getActivity(), deviceId, new LoadListenerImpl(){
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                toast(R.string.operation_success);
            }

            @Override
            public void onFail() {
                super.onFail();
                toast(R.string.operation_fail);
            }
        }, alarmEvent, device.getPlaynode(), opCode);
    }

    /**
     * Joins the codes with commas, with no leading comma: "2", then "2,4".
     */
    private void append(String s){
        if(alarm.length() > 0)
            alarm.append(",").append(s);
        else
            alarm.append(s);
    }
}
