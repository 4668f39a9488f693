/*
 * Full-screen viewer for a list of GridItem images passed in the intent, one ImageDetailFragment
 * per page. onCreate reads the list and start index, sets up the pager, page counter and gesture
 * detector, then binds the title and bottom bars. pagerPosition tracks the visible page and is
 * what share and delete act on. A confirmed single tap toggles between a white mode with bars
 * shown and a black mode with bars hidden. Landscape goes full screen and drops into black mode
 * after two seconds.
 */
package com.taltalia.eyehd.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.app.BaseActivity;
import com.taltalia.eyehd.entity.GridItem;
import com.taltalia.eyehd.fragment.ImageDetailFragment;
import com.taltalia.eyehd.utils.Utils;
import com.taltalia.eyehd.widget.HackyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows multiple photos in a ViewPager, one page per image, with sharing
 * and deleting of the current one.
 */
public class ImagePagerActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Bundle key for the visible page, written in onSaveInstanceState and read back in onCreate,
	 * where it overrides the intent's start index.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";

	private HackyViewPager mPager;
	private List<GridItem> mGirdList = new ArrayList<GridItem>();
	private int pagerPosition;
	private TextView indicator;
	private LinearLayout llBottom;
	private ImageView ivShare, ivDel, ivBack;
	/**
	 * white shows the title and bottom bars on a gray background, black hides them on black;
	 * onCreate starts in white.
	 */
	private Mode mode;
	private GestureDetector gestureScanner;
	private RelativeLayout rl,rlTitle;

	public String getIndicator() {
		// Returns empty text until onCreate has bound the counter view, e.g. when the intent had
		// no extras.
		return indicator == null ? "" : getText(indicator);

	}

	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			changeMode();
			return true;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setOrientation(getResources().getConfiguration().orientation);
	}

	/**
	 * Does nothing while mode is still unset; the views it changes are bound at the end of
	 * onCreate.
	 */
	public void changeMode() {
		if (mode == Mode.white) {
			mode = Mode.black;
			rl.setBackgroundColor(Color.BLACK);
			llBottom.setVisibility(View.GONE);
			rlTitle.setVisibility(View.GONE);
		} else if (mode == Mode.black) {
			mode = Mode.white;
			rl.setBackgroundColor(Color.parseColor("#CACDCF"));
			llBottom.setVisibility(View.VISIBLE);
			rlTitle.setVisibility(View.VISIBLE);
		}
	}

	public enum Mode {
		white, black

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setOrientation(newConfig.orientation);
	}

	public void setOrientation(int ori) {
		switch (ori) {
		case Configuration.ORIENTATION_LANDSCAPE:
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// After two seconds in landscape the bars hide, but only if still in white mode, so a
			// tap made meanwhile is not undone.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mode == Mode.white) {
						changeMode();
					}
				}
			}, 2000);
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			// Portrait clears full screen but leaves the current mode as it is.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {

				// The extra is cast to a List of GridItem unchecked; share and delete index into
				// it with pagerPosition.
				mGirdList = (List<GridItem>) bundle.get(EXTRA_IMAGE_URLS);
				// 得到当前点击图片的位置
				pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

				mPager = (HackyViewPager) findViewById(R.id.pager);

				ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mGirdList);
				mPager.setAdapter(mAdapter);
				indicator = (TextView) findViewById(R.id.indicator);
				// The counter starts at 1 of N. The setCurrentItem call below fires onPageSelected
				// for any other start page, which then corrects the counter and pagerPosition.
				CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
				indicator.setText(text);

				gestureScanner = new GestureDetector(this, new MySimpleGesture());
				// Handing the detector to the pager is what lets a confirmed single tap reach
				// changeMode.
				mPager.setGestureDetector(gestureScanner);
				// 更新页码
				mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int arg0) {
						CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1, mPager.getAdapter().getCount());
						indicator.setText(text);
						pagerPosition = arg0;
					}

				});

				// 设置当前的位置
				if (savedInstanceState != null) {
					// A restored position takes precedence over the intent index.
					pagerPosition = savedInstanceState.getInt(STATE_POSITION);
				}

				mPager.setCurrentItem(pagerPosition);
				mode = Mode.white;
				llBottom = (LinearLayout) findViewById(R.id.ll_edit);
				ivShare = (ImageView) findViewById(R.id.iv_file_share);
				ivDel = (ImageView) findViewById(R.id.iv_file_delete);
				ivShare.setOnClickListener(this);
				ivDel.setOnClickListener(this);
				rl=(RelativeLayout)findViewById(R.id.rl);
				ivBack = (ImageView) findViewById(R.id.iv_back);
				ivBack.setOnClickListener(this);
				rlTitle=(RelativeLayout)findViewById(R.id.rl_title);

			} else {
				finish();
			}
		} else {
			finish();
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public List<GridItem> mGirdList;

		public ImagePagerAdapter(FragmentManager fm, List<GridItem> mGirdList) {
			super(fm);
			this.mGirdList = mGirdList;

		}

		@Override
		public int getCount() {
			// A null list gives an empty pager.
			return mGirdList == null ? 0 : mGirdList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// The state adapter asks for a fresh fragment per position as pages come into range.
			GridItem girdItem = mGirdList.get(position);
			return ImageDetailFragment.newInstance(girdItem);
		}

	}

	@Override
	public void onClick(View v) {
		if (v == ivBack) {
			finish();
		} else if (v == ivShare) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			// Shares the visible page's file as a stream, with a MIME type taken from its path;
			// the activity starts only if Utils.hasApplication returns true for the intent.
			File f = new File(mGirdList.get(pagerPosition).getPath());
			String mime = Utils.getMimeType(f.getAbsolutePath());
			intent.setType(mime);
			mime = Utils.getMimeType(f.getAbsolutePath());
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
			if (Utils.hasApplication(getApplicationContext(), intent)) {
				startActivity(intent);
			}
		} else if (v == ivDel) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.resure_delete)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// On OK, deletes the file of the page being shown, sets result 200 with a
					// key/value extra and closes the viewer; Cancel only dismisses the dialog.
					File file = new File(mGirdList.get(pagerPosition).getPath());
					file.delete();
					Intent intent = new Intent();
					intent.putExtra("key", "value");
					// 通知调用方图片已删除
					setResult(200, intent);
					finish();
				}
			}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();
			alertDialog.show();
		}
	}
}
