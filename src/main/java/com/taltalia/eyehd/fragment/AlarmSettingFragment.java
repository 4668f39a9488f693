/*
 * Shows vibration, notification-sound and no-disturb checkboxes loaded from SpUtil preferences and
 * writes every toggle straight back to them. onCreateView inflates the layout, fills the boxes in
 * initView, and only then attaches this fragment as their change listener. Checking no-disturb
 * forces the other two boxes off and locks them until it is unchecked.
 */
package com.taltalia.eyehd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.app.BaseFrg;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.utils.SpUtil;

@SuppressWarnings("ALL")
public class AlarmSettingFragment extends BaseFrg implements CompoundButton.OnCheckedChangeListener, View.OnClickListener{

	private CheckBox cbVibration, cbNotificationSound, cbNoDisturb;
	private View mView;
	private TextView tvTitle;
	private ConfigFragment parent;
	private boolean flag = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_alarm_setting, null);
		
		// initView must run before setListener: the initial setChecked calls then fire no
		// listener, so loading stored values does not write them back.
		initView();
		setListener();
		// Sets the shared static flag in Constants once this view has been created.
		Constants.AlarmSettingFrg = true;
		return mView;
	}

	private void initView() {
		cbVibration = (CheckBox) mView.findViewById(R.id.cb_vibration);
		cbNotificationSound = (CheckBox) mView.findViewById(R.id.notification_sound);
		cbNoDisturb = (CheckBox) mView.findViewById(R.id.cb_no_disturb);
		cbVibration.setChecked(SpUtil.getInstance(getActivity()).getVibration());
		cbNotificationSound.setChecked(SpUtil.getInstance(getActivity()).getNotificationSound());
		cbNoDisturb.setChecked(SpUtil.getInstance(getActivity()).getNoDisturb());
		// A stored no-disturb state locks the other two boxes at load, matching what
		// onCheckedChanged does when no-disturb gets checked.
		if (SpUtil.getInstance(getActivity()).getNoDisturb()) {
			cbNotificationSound.setEnabled(false);
			cbVibration.setEnabled(false);
		}
	}

	private void setListener() {
		cbVibration.setOnCheckedChangeListener(this);
		cbNotificationSound.setOnCheckedChangeListener(this);
		cbNoDisturb.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_vibration:
			cbVibration.setChecked(isChecked);
			SpUtil.getInstance(getActivity()).setVibration(isChecked);
			break;

		case R.id.notification_sound:
			cbNotificationSound.setChecked(isChecked);
			SpUtil.getInstance(getActivity()).setNotificationSound(isChecked);
			break;

		// Example: checking no-disturb stores false for vibration and sound, clears both boxes and
		// disables them; unchecking only re-enables them, so both stay false until the user
		// toggles them.
		case R.id.cb_no_disturb:
			if (isChecked) {
				cbVibration.setChecked(!isChecked);
				SpUtil.getInstance(getActivity()).setVibration(!isChecked);
				cbNotificationSound.setChecked(!isChecked);
				SpUtil.getInstance(getActivity()).setNotificationSound(!isChecked);
				cbNotificationSound.setEnabled(false);
				cbVibration.setEnabled(false);
			} else {
				cbNotificationSound.setEnabled(true);
				cbVibration.setEnabled(true);
			}
			cbNoDisturb.setChecked(isChecked);
			SpUtil.getInstance(getActivity()).setNoDisturb(isChecked);
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			break;
		}
	}

}
