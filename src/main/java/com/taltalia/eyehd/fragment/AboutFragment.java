/*
 * Builds the About screen inside a parent ConfigFragment. It shows the app version and sizes three
 * stacked buttons from the display dimensions. Clicks either route through the parent or open an
 * external link. onCreateView runs its steps in a fixed order: the update check fills the list
 * arrays, initView looks up the views, and only then can setVersionName write into the version
 * text. Whether an update is offered comes from SpUtil's stored flag, which both click handlers
 * read again on every click.
 */
package com.taltalia.eyehd.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.adapter.AboutFeatureAdapter;
import com.taltalia.eyehd.app.BaseFrg;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.utils.SpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutFragment extends BaseFrg implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private View mView;
	private String[] name;
	private int[] icon;
	private ConfigFragment parent;
	private TextView tvTitle, tvVersion;
	private String[] version;
	private AboutFeatureAdapter tfAdapter;
	private Button mVersionUpdate, mGuide, btnWeb;
	private int mScreenHeight, mScreenWidth;
	private ImageView mIconImge;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_about, null);
		parent = (ConfigFragment) getParentFragment();
		icon = new int[] { 0 };
		name = new String[] { getString(R.string.version_update) };
		version = new String[] { getString(R.string.latest_version_now) };
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Activity.WINDOW_SERVICE);
		// mScreenWidth receives the display height and mScreenHeight the width. All sizing in
		// initView uses these assignments as they stand.
		mScreenWidth = wm.getDefaultDisplay().getHeight();
		mScreenHeight = wm.getDefaultDisplay().getWidth();
		showNeedVersionUpdate();
		initView();
		setVersionName();
		setListener();
		// Sets a shared static flag that other code can read; this fragment only ever sets it to
		// true.
		Constants.aboutFrg = true;
		return mView;
	};

	private void showNeedVersionUpdate() {
		// Replaces the arrow icon and the version text shown in the list only when the stored flag
		// says an update is available.
		if (SpUtil.getInstance(getActivity()).getIsNeedVersionUpdate()) {
			icon[0] = R.drawable.icon_arrowlistright_new;
			version[0] = SpUtil.getInstance(getActivity()).getVersionName();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Ignores every list click unless an update is pending. Of the positions, only 0 leads
		// anywhere.
		if (SpUtil.getInstance(getActivity()).getIsNeedVersionUpdate()) {
			switch (arg2) {
			case 0:// 跳转到版本更新界面
				if (parent == null)
					parent = (ConfigFragment) getParentFragment();
				parent.toVersionUpdateFragment();
				break;

			default:
				break;
			}
		}
	}

	private void setVersionName() {
		/** Get package info */
		PackageManager pm = getActivity().getPackageManager();
		try {

			PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(),
					0);
			String version = pi.versionName;
			// A fixed millisecond constant, so the date shown next to the version never changes
			// between builds or installs.
			Date d=new Date(1504515504475L);
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			String updateTime = sdf.format(d);
			tvVersion.setText(version +" ("+ updateTime  +")");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		btnWeb = (Button) mView.findViewById(R.id.btnWeb);
		btnWeb.setOnClickListener(this);
		tvVersion = (TextView) mView.findViewById(R.id.tv_version_about);
		mVersionUpdate = (Button) mView.findViewById(R.id.lv_aboutFeature);
		mVersionUpdate.setOnClickListener(this);
		mGuide = (Button) mView.findViewById(R.id.lv_aboutGuide);
		mGuide.setOnClickListener(this);
		mIconImge = (ImageView)mView.findViewById(R.id.iv_picture);
		ViewGroup.LayoutParams lpi =  mIconImge.getLayoutParams();
		// With a 1920-wide, 1080-high display, the icon becomes 192 wide (1920/10) and 135 high
		// (1080/8).
		lpi.width = mScreenHeight / 10;
		lpi.height = mScreenWidth / 8;
		 mIconImge.setLayoutParams(lpi);
		ViewGroup.LayoutParams lp = mVersionUpdate.getLayoutParams();
		// Button width is 2/9 of the display width; 1920 gives 426.
		lp.width = mScreenHeight * 2 / 9;
		 mVersionUpdate.setLayoutParams(lp); 
		 
		 // Copies width and height from the adjusted params so that the new RelativeLayout params
		 // keep the size while adding centring, a top margin of 1/20 of the display height (54 on
		 // a 1080-high display) and placement below the image.
		 RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(lp);
		 l.setMargins(0, mScreenWidth/20, 0, 0);
		 l.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		 l.addRule(RelativeLayout.BELOW,R.id.about_fragment_img);
		 mVersionUpdate.setLayoutParams(l);
		ViewGroup.LayoutParams lp1 = mGuide.getLayoutParams();
		lp1.width = mScreenHeight * 2 / 9;
		mGuide.setLayoutParams(lp1);
		RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(lp1);
		ll.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		 ll.setMargins(0, mScreenWidth/20, 0, 0);
		 // The buttons form a vertical chain: guide below feature, and web below guide, so
		 // renaming an id breaks the stacking.
		 ll.addRule(RelativeLayout.BELOW,R.id.lv_aboutFeature);
		mGuide.setLayoutParams(ll);
		ViewGroup.LayoutParams lp2 = btnWeb.getLayoutParams();
		lp2.width = mScreenHeight * 2 / 9;
		btnWeb.setLayoutParams(lp2);
		RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(lp2);
		 l2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		 l2.setMargins(0, mScreenWidth/20, 0, 0);
		 l2.addRule(RelativeLayout.BELOW,R.id.lv_aboutGuide);
		 btnWeb.setLayoutParams(l2);
	}

	private void setListener() {
	}

	@Override
	public void onClick(View v) {
		// The parent is fetched again if it is still null, so clicks work even if the earlier
		// lookup found none.
		if (parent == null)
			parent = (ConfigFragment) getParentFragment();
		switch (v.getId()) {
		case R.id.lv_aboutFeature:
			// With no update pending, only a toast is shown; otherwise control passes to the
			// parent's update screen.
			if (!SpUtil.getInstance(getActivity()).getIsNeedVersionUpdate()) {
				toast(R.string.latest_version_now);
			} else {
				parent.toVersionUpdateFragment();
			}
			break;
		case R.id.lv_aboutGuide:
			parent.toHelpFragment();
			break;
		case R.id.btnWeb:

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(getString(R.string.prevacy_policy_url));
			intent.setData(content_url);
			// startActivity throws when no app can handle the link; the exception is swallowed, so
			// the click silently does nothing.
			try {
				 startActivity(intent);	
			} catch (Exception e) {
		
			}
			break;
		default:
			break;
		}
	}

}
