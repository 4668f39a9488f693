/*
 * Hosts the settings screen as two child fragment slots: config_menu_content holds the
 * ConfigContentFragment menu, and config_content_fragment holds the current settings page. The
 * public to* methods replace the content slot with a new instance, and the menu calls four of them
 * from its row clicks. Tapping the menu icon calls MainActivity.toggle.
 */
package com.taltalia.eyehd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.activity.MainActivity;
import com.taltalia.eyehd.app.BaseFrg;
import com.taltalia.eyehd.constants.Constants;

public class ConfigFragment extends BaseFrg implements View.OnClickListener {

	private View mView;
	/**
	 * Kept as MainActivity, cast in onCreateView, so onClick can call toggle.
	 */
	private MainActivity activity;

	private ImageView ivMenu;
	private ImageView ivSave;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (MainActivity) getActivity();
		mView = inflater.inflate(R.layout.fragment_config, null);
		initView();
		setListener();
		
		// Runs only on first creation; after recreation the child FragmentManager restores both
		// slots, and replacing them again would discard the restored pages.
		if (savedInstanceState == null) {
			toContentFragment();
			// Committed without a back stack entry, so Back never empties the content slot.
			getChildFragmentManager().beginTransaction().replace(R.id.config_content_fragment, new PassProtectFragment()).commit();
		}
		return mView;
	}

	private void initView() {
		ivMenu = (ImageView) mView.findViewById(R.id.iv_menu);
		ivSave = (ImageView) mView.findViewById(R.id.iv_save);
	}

	private void setListener() {
		ivMenu.setOnClickListener(this);
	}

	public void toContentFragment() {
		ConfigContentFragment menuFragment = new ConfigContentFragment();
		// Not added to the back stack, so Back pops only content pages and the menu stays in
		// place.
		getChildFragmentManager().beginTransaction().replace(R.id.config_menu_content, menuFragment).commit();
	}

	public void toPassProtectFragment() {
		PassProtectFragment passProtectFragment = new PassProtectFragment();
		// Every content switch builds a new fragment and adds a back stack entry, so Back returns
		// to the previous content screen. The initial screen is not an entry.
		getChildFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.config_content_fragment, passProtectFragment).commit();
	}

	public void toPassModifyFragment() {
		ModifyPasswordFragment modifyPasswordFragment = new ModifyPasswordFragment();
		getChildFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.config_content_fragment, modifyPasswordFragment).commit();
	}
	
	public void toAlarmSettingFragment(){
		AlarmSettingFragment alarmSettingFragmentFragment = new AlarmSettingFragment();
		getChildFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.config_content_fragment, alarmSettingFragmentFragment).commit();
	}

	public void toHelpFragment() {
		// Sets the shared static flag before the help page is created, so the flag is already true
		// when HelpFragment is shown.
		Constants.isFromHelpFrag = true;
		HelpFragment helpFragment = new HelpFragment();
		getChildFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.config_content_fragment, helpFragment).commit();
	}

	public void toAboutFragment() {
		AboutFragment aboutFragment = new AboutFragment();
		getChildFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.config_content_fragment, aboutFragment).commit();
	}

	public void toPassSettingFragment() {
		PasswordProtectSettingFragment passProtectSettingFragment = new PasswordProtectSettingFragment();
		getChildFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.config_content_fragment, passProtectSettingFragment).commit();
	}

	public void toCancelPassFragment() {
		CancelPassFragment cancelPassFragment = new CancelPassFragment();
		getChildFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.config_content_fragment, cancelPassFragment).commit();
	}

	public void toVersionUpdateFragment() {
		VersionFeatureFragment versionFeatureFragment = new VersionFeatureFragment();
		getChildFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.config_content_fragment, versionFeatureFragment).commit();
	}

	@Override
	public void onClick(View v) {
		// Only iv_menu has this fragment as its listener; any other id does nothing.
		switch (v.getId()) {
			case R.id.iv_menu:
				activity.toggle();
				break;
			default:
				break;
		}
	}
}
