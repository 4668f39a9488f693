/*
 * Base activity that adds itself to AndroidApplication's activity list when created, removes
 * itself again in finish and onDestroy, and copies the screen size into static fields and
 * Constants. Across process death it saves the device list, the device map and the right-menu
 * selection in the Bundle. onCreate restores the list and map only when the in-memory copies are
 * empty. Messages are shown through one reused Toast.
 */
package com.taltalia.eyehd.app;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.utils.DeviceManager;
import com.taltalia.eyehd.utils.LogUtils;
import com.taltalia.eyehd.utils.Utils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AndroidBaseActivity_SFA extends FragmentActivity {

	public static int screen_width_px;
	public static int screen_height_px;
	private Toast toast = null;
	
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidApplication.getInstance().addActivity(this);
		// 获取屏幕尺寸（px)
		getScreenSize();

		if (savedInstanceState != null) {
			// Restores only when DeviceManager.dlist is null or empty, so a live list is never
			// overwritten; the key matches the one written in onSaveInstanceState.
			if(DeviceManager.dlist==null||(DeviceManager.dlist!=null	&& DeviceManager.dlist.size()==0)){
				DeviceManager.setDevicelist( (List) savedInstanceState.get("devicelist"));
			}
			// Unlike the list, a null deviceMap is not replaced here; only a non-null empty map
			// takes the saved one.
			if(AndroidApplication.deviceMap != null && AndroidApplication.deviceMap.size()==0) {
				AndroidApplication.deviceMap = (Map) savedInstanceState.get("deviceMap");
			}
			// Falls back to 0 when the key is absent.
			Constants.rightMenuLastSelectedPosition = savedInstanceState.getInt("rightMenuSelected",0);
		}
	};

	@Override
	//重写onSaveInstanceState方法则对该Activity状态数据的保存，以便保存被系统破坏了的Activity状态数据。
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Width and height go into the Bundle, but onCreate measures the screen again instead of
		// reading them back.
		outState.putInt("screenWidth", screen_width_px);
		outState.putInt("screenHeight", screen_height_px);
		outState.putInt("rightMenuSelected", Constants.rightMenuLastSelectedPosition);
		Constants.sHeight = screen_height_px;
		Constants.sWidth = screen_width_px;

		// 保存
		outState.putSerializable("devicelist", (Serializable) DeviceManager.dlist);
		// Stored under the same keys that onCreate reads back.
		outState.putSerializable("deviceMap", (Serializable) AndroidApplication.deviceMap);
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	};
	
	/**
	 * Writes both the static fields and Constants, so code reading either sees the current size;
	 * it runs on every onCreate, so a recreated activity picks up the new orientation.
	 */
	public void getScreenSize(){
		Point screenSize = Utils.getScreenSize(this);
		screen_width_px = screenSize.x;
		screen_height_px = screenSize.y;
		
		Constants.sHeight = screen_height_px;
		Constants.sWidth = screen_width_px;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this activity directly; every key returns false and super.onKeyDown is
		// never called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtils.i("size ="+ AndroidApplication.getInstance().getActivities().size());
			finish();
		}
		return false;
	}

	/**
	 * Activity销毁处理函数
	 */
	@Override
	public void finish() {
		// Removing before super.finish() is what lets AndroidApplication.exit() loop from the end;
		// remove returns false if the activity was already gone.
		LogUtils.i("remove success"
				+ AndroidApplication.getInstance().getActivities()
						.remove(this));
		super.finish();
	}
	
	public void toast(String msg) {
		if(msg != null) {
			// The Toast is built once and later calls only change its text, so the first call
			// fixes the duration: toastL after toast still shows a short toast.
			if (toast == null) {
				toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			} else {
				toast.setText(msg);
			}
			toast.show();
		}
	}
	
	public void toastL(String msg) {
		if(msg != null) {
			if (toast == null) {
				toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
			} else {
				toast.setText(msg);
			}
			toast.show();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Covers activities destroyed without finish(), such as on a configuration change;
		// removing an entry that is already gone does nothing.
		AndroidApplication.getInstance().getActivities().remove(this);
		super.onDestroy();
	}
}
