/*
 * Saves a step and position value chosen on a MySeekbar into SpUtil preferences. onCreate binds
 * the title bar, shows back and save, hides the menu and sets the shared flag Constants.PTZFrg to
 * true. Back closes the screen; save copies the values from the static MySeekbar.seekBarEntity and
 * confirms with a toast.
 */
package com.taltalia.eyehd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.fragment.ConfigFragment;
import com.taltalia.eyehd.utils.SpUtil;
import com.taltalia.eyehd.widget.MySeekbar;

public class FragmentCloudActivity extends Activity implements View.OnClickListener{
	private ImageView ivBack, ivSave, ivMenu;
	private LinearLayout llSeekbar;
	private TextView tvTitle;
	private int cloudStep;
	private ConfigFragment parent;
	private int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_cloud_step);
		initView();
		setListener();
		Constants.PTZFrg = true;
	}
	
	private void setListener() {
		ivBack.setOnClickListener(this);
		ivSave.setOnClickListener(this);
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivSave = (ImageView) findViewById(R.id.iv_save);
		ivMenu = (ImageView) findViewById(R.id.iv_menu);
		tvTitle = (TextView) findViewById(R.id.tv_app_title_text);
		tvTitle.setText(getString(R.string.real_preview_cloud));
		ivBack.setVisibility(View.VISIBLE);
		ivSave.setVisibility(View.VISIBLE);
		ivMenu.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_save:
			// seekBarEntity is a static shared with MySeekbar; while it is null the defaults of
			// step 5 and position 375 are saved instead.
			if(MySeekbar.seekBarEntity != null){
				cloudStep = MySeekbar.seekBarEntity.getStep();
				position = MySeekbar.seekBarEntity.getPosition();
			}else{
				cloudStep = 5;
				position = 375;
			}
			SpUtil.getInstance(this).setCloudStep(cloudStep);
			SpUtil.getInstance(this).setPosition(position);
			
			// Both values are written before the toast confirms the save.
			Toast.makeText(getApplicationContext(), getString(R.string.ptz_save), Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}
}
