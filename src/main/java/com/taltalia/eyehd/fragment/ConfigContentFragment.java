/*
 * Shows the settings menu with five rows. A tap highlights that row and asks the parent
 * ConfigFragment to show the matching content page, or for the logout row switches the activity's
 * content. onCreateView finds the views, sets the update marker and only then wires the click
 * listeners, so every row field is set before it can be tapped. The toolbar icons it changes
 * belong to the activity's view tree, not to this fragment's layout.
 */
package com.taltalia.eyehd.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.activity.MainActivity;
import com.taltalia.eyehd.app.BaseFrg;
import com.taltalia.eyehd.utils.SpUtil;

public class ConfigContentFragment extends BaseFrg implements View.OnClickListener {

	private LinearLayout llPassProtect, llLoyout, llAlarmSetting, llHelp,
			llAbout;
	/**
	 * Set in onCreateView and fetched again in onClick if it is still null.
	 */
	private ConfigFragment parent;
	private View mView;
	private ImageView ivMenu, ivSave, ivBack;
	private TextView tvPassProtect, tvLoyout, tvAlarmSetting, tvHelp, tvAbout;
	private ImageView ivPassProtect, ivLoyout, ivAlarmSetting, ivHelp, ivAbout, ivAboutRight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_config_content, null);
		parent = (ConfigFragment) getParentFragment();

		initView();
		showVersionUpdateButton();
		setListener();
		return mView;
	}

	private void showVersionUpdateButton() {
		// INVISIBLE rather than GONE keeps the marker's space in the layout whether or not an
		// update is flagged.
		if (SpUtil.getInstance(getActivity()).getIsNeedVersionUpdate()) {
			ivAboutRight.setVisibility(View.VISIBLE);
		} else {
			ivAboutRight.setVisibility(View.INVISIBLE);
		}
	}

	private void setListener() {
		llPassProtect.setOnClickListener(this);
		llLoyout.setOnClickListener(this);
		llAlarmSetting.setOnClickListener(this);
		llHelp.setOnClickListener(this);
		llAbout.setOnClickListener(this);
	}

	private void initView() {
		llPassProtect = (LinearLayout) mView.findViewById(R.id.linearLayout1);
		ivPassProtect = (ImageView) mView.findViewById(R.id.iv_password_protect);
		tvPassProtect = (TextView) mView.findViewById(R.id.tv_pass_protect);

		llLoyout = (LinearLayout) mView.findViewById(R.id.linearLayout6);
		ivLoyout = (ImageView) mView.findViewById(R.id.iv_logout);
		tvLoyout = (TextView) mView.findViewById(R.id.tv_logout);

		llAlarmSetting = (LinearLayout) mView.findViewById(R.id.linearLayout3);
		ivAlarmSetting = (ImageView) mView.findViewById(R.id.iv_alarm_setting);
		tvAlarmSetting = (TextView) mView.findViewById(R.id.tv_alarm_setting);

		llHelp = (LinearLayout) mView.findViewById(R.id.linearLayout4);
		ivHelp = (ImageView) mView.findViewById(R.id.iv_help);
		tvHelp = (TextView) mView.findViewById(R.id.tv_help);

		llAbout = (LinearLayout) mView.findViewById(R.id.linearLayout5);
		ivAbout = (ImageView)mView.findViewById(R.id.iv_about);
		tvAbout = (TextView) mView.findViewById(R.id.tv_about);

		// These lookups search the whole activity, so each time this menu's view is created, back
		// and save are hidden and the menu icon is shown.
		ivBack = (ImageView) getActivity().findViewById(R.id.iv_back);
		ivSave = (ImageView) getActivity().findViewById(R.id.iv_save);
		ivBack.setVisibility(View.GONE);
		ivSave.setVisibility(View.GONE);
		ivMenu = (ImageView) getActivity().findViewById(R.id.iv_menu);
		ivMenu.setVisibility(View.VISIBLE);

		ivAboutRight = (ImageView) mView.findViewById(R.id.iv_about_new);
	}

	/**
	 * Resets all five rows to a white background, black text and their normal icons, then marks
	 * the chosen row red with white text and the selected icon resId, so only one row is
	 * highlighted at a time.
	 */
	private void initMenuBackground(ImageView iv, LinearLayout ll, int resId,
			TextView tv) {
		llPassProtect.setBackgroundColor(Color.WHITE);
		ivPassProtect.setImageResource(R.drawable.ico_lock);
		tvPassProtect.setTextColor(Color.BLACK);


		llAlarmSetting.setBackgroundColor(Color.WHITE);
		ivAlarmSetting.setImageResource(R.drawable.ico_alarm);
		tvAlarmSetting.setTextColor(Color.BLACK);

		llHelp.setBackgroundColor(Color.WHITE);
		ivHelp.setImageResource(R.drawable.ico_help);
		tvHelp.setTextColor(Color.BLACK);

		llAbout.setBackgroundColor(Color.WHITE);
		ivAbout.setImageResource(R.drawable.ico_more_info);
		tvAbout.setTextColor(Color.BLACK);

		llLoyout.setBackgroundColor(Color.WHITE);
		ivLoyout.setImageResource(R.drawable.ico_logout);
		tvLoyout.setTextColor(Color.BLACK);

		ll.setBackgroundColor(Color.RED);
		iv.setImageResource(resId);
		tv.setTextColor(Color.WHITE);
	}

	private void loyout() {
		MainActivity activity = (MainActivity) getActivity();
		// Passes 6 to MainActivity.switchContent when isLocalLogin is false and 5 when it is true.
		if (!SpUtil.getInstance(getActivity()).isLocalLogin()) {
			activity.switchContent(6);
		} else {
			activity.switchContent(5);
		}

	}

	@Override
	public void onClick(View v) {
		// Re-reads the parent when the field is null, because the password, alarm, help and about
		// branches below call into it.
		if (parent == null) {
			parent = (ConfigFragment) getParentFragment();
		}

		// Each branch highlights its own row before switching content; linearLayout6 calls loyout
		// instead of the parent.
		switch (v.getId()) {
		case R.id.linearLayout1:
			initMenuBackground(ivPassProtect, llPassProtect, R.drawable.ico_lock_select, tvPassProtect);
			parent.toPassProtectFragment();
			break;
		
		case R.id.linearLayout3:
			initMenuBackground(ivAlarmSetting, llAlarmSetting, R.drawable.ico_alarm_select, tvAlarmSetting);
			parent.toAlarmSettingFragment();
			break;
		case R.id.linearLayout4:
			initMenuBackground(ivHelp, llHelp, R.drawable.ico_help_select, tvHelp);
			parent.toHelpFragment();
			break;
		case R.id.linearLayout5:
			initMenuBackground(ivAbout, llAbout, R.drawable.ico_more_info_select, tvAbout);
			parent.toAboutFragment();
			break;
		case R.id.linearLayout6:
			initMenuBackground(ivLoyout, llLoyout, R.drawable.ico_logout_select, tvLoyout);
			loyout();
			break;
		default:
			break;
		}
	}
}
