/*
 * Shows a three-page intro guide and then hands over to LoginActivity. When SpUtil says the guide
 * was skipped and Constants.isFromHelpFrag is false, it goes straight to login. Otherwise it
 * inflates three guide pages into a ViewPager backed by MyPagerAdapter, keeping a dot indicator
 * and caption in step with the current page. The start button either just closes the guide when
 * opened from help, or goes to login and records that the guide was seen.
 */
package com.taltalia.eyehd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.app.BaseActivity;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.utils.SpUtil;
import com.taltalia.eyehd.widget.ButtonStart;
import com.taltalia.eyehd.widget.ViewPagerIndicatorView;

import java.util.ArrayList;

public class HelloActivity extends BaseActivity {

	private ViewPager viewPager;
	private TextView textViewPagerName;
	private ViewPagerIndicatorView indicator;
	LayoutInflater mLayoutInflater;
	ArrayList<View> mViewList = new ArrayList<View>();
	private ButtonStart btStart;
	private String passProtect;
	private EditText et;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hello);
		// isFromHelpFrag lets the guide be shown again even after it was marked skipped.
		if (SpUtil.getInstance(this).getSkipGuide() && !Constants.isFromHelpFrag) {

			Intent intent = new Intent(HelloActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			mLayoutInflater = getInflater();
			mViewList.add(mLayoutInflater.inflate(R.layout.fragment_guide1, null));
			mViewList.add(mLayoutInflater.inflate(R.layout.fragment_guide2, null));
			mViewList.add(mLayoutInflater.inflate(R.layout.fragment_guide3, null));

			MyPagerAdapter adapter = new MyPagerAdapter();
			viewPager = (ViewPager) findViewById(R.id.view_pager);
			indicator = (ViewPagerIndicatorView) findViewById(R.id.viewPagerIndicatorView1);

			viewPager.setAdapter(adapter);

			textViewPagerName = (TextView) findViewById(R.id.view_pager_text);
			// The caption array is indexed by page position, so it needs at least as many entries
			// as there are pages, three here.
			textViewPagerName.setText(getResources().getStringArray(R.array.guide_test)[0]);
			btStart = (ButtonStart) findViewById(R.id.ButtonStart);
			btStart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Constants.isFromHelpFrag) {
						finish();
					} else {
						Intent intent = new Intent(HelloActivity.this, LoginActivity.class);

						startActivity(intent);
						// Set only on this path, so viewing the guide from help leaves the saved
						// flag as it was.
						SpUtil.getInstance(HelloActivity.this).setSikpGuide(true);
						finish();
					}
				}
			});

			viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					super.onPageSelected(position);
					indicator.setSelectedIndex(position);
					indicator.invalidate();
					textViewPagerName.setText(getResources().getStringArray(R.array.guide_test)[position]);
				}
			});
		}
	}

	/**
	 * Serves the prebuilt views in mViewList. Each page view is its own key object, which is why
	 * isViewFromObject compares by identity. destroyItem only detaches the view, and the list
	 * keeps it for the next instantiateItem.
	 */
	class MyPagerAdapter extends PagerAdapter {

		// 适配器会回调这个方法获取container的长度
		@Override
		public int getCount() {
			return mViewList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViewList.get(position), 0);
			return mViewList.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViewList.get(position));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
}
