/*
 * Holds process-wide state for the app: a static list of open activities that exit() finishes in
 * bulk, static device maps keyed by string, a shared PlayerClient, and a back-key flag that a
 * daemon Timer resets after a delay. Activities register through addActivity and take themselves
 * out of the list in their own finish and onDestroy, so exit walks the list from the end.
 * getInstance returns one object built when the class loads, and getPc creates a PlayerClient on
 * demand whenever none is held.
 */
package com.taltalia.eyehd.app;

import android.app.Activity;
import android.app.Application;

import com.Player.Core.PlayerClient;
import com.Player.Source.LogOut;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.exception.ApplicationException;
import com.taltalia.eyehd.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AndroidApplication extends Application {
	public static final String FILTER = "com.example.umeyesdk.RefreshData";
	
	/**
	 * Static, so one list is shared by every instance; getActivities returns this list and
	 * setActivities replaces it.
	 */
	private static List<Activity> activities = new ArrayList<Activity>();
	public static Map<String, Device> deviceMap = new HashMap<String, Device>();
	public static Map<String, Device> namedeviceMap = new HashMap<String, Device>();
	public final static List<String> DESPLAY_IMAGES_URLS = Collections
			.synchronizedList(new LinkedList<String>());
	private static AndroidApplication instance = new AndroidApplication();
	public boolean backKeyPressed = false;//判断是否是第一次按返回键
	/**
	 * The true argument makes this a daemon timer, so a pending reset does not keep the process
	 * alive.
	 */
	private Timer timer = new Timer(true);//定时器
   private int backKeyPressedDuration = 1500;//ms   
	private boolean isRun=true;
	private int currentNodeId = 0;
	private PlayerClient pc;
	
	/**
	 * 静态方法返回 AndroidApplication对象
	 * 
	 * @return AndroidApplication
	 */
	public static AndroidApplication getInstance() {
		return instance;
	}
	
	
	/**
	 * Values under 1500 ms are ignored, so the window never shrinks below the default: 1000 is
	 * dropped, 2000 is kept.
	 */
	public void setBackKeyPressedDuration(int backKeyPressedDuration){
		if(backKeyPressedDuration < 1500){
			return;
		}
		this.backKeyPressedDuration = backKeyPressedDuration;
	}
	
	/**
	 * 将传入的Activity对象放入栈中
	 * 
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		// Duplicates are skipped, so each activity appears at most once and exit() finishes it
		// once.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * 退出应用
	 */
	public void exit() {
		backKeyPressed = false;
		// From the end, as each activity's finish() removes it from the list.
		for (int i = activities.size() - 1; i >= 0; i--) {
			activities.get(i).finish();
		}
		// Empties the list even when an entry's finish() did not remove it.
		activities.clear();
		System.gc();
	}

	public List<Activity> getActivities() {
		return this.activities;
	}

	public void setActivities(List<Activity> activities) {
		this.activities = activities;
	}

	/**
	 * 移除栈中Activity的对象并结束栈中该Activity
	 * 
	 * @param activity
	 */
	public void removeActivity(Activity activity) {
		if (activity != null) {
			// finish() runs before the removal; for activities that already remove themselves in
			// finish(), this remove logs false.
			activity.finish();
			LogUtils.i("remove success" + activities.remove(activity));
		} else {
			LogUtils.i("remove false activityList = null");
		}
	}

	//定时器
	public void excuteExitTimerTask(){
		// One-shot task: after backKeyPressedDuration ms it sets backKeyPressed back to false,
		// ending the window opened when the flag was set.
		TimerTask timerTask = new TimerTask(){
			@Override
			public void run() {
				backKeyPressed = false;
			}
		};
		timer.schedule(timerTask, backKeyPressedDuration);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogOut.isShow = true;
		// maxMemory is the heap limit in bytes, cast to int here only for the log line.
		int memory = (int) Runtime.getRuntime().maxMemory();
		LogUtils.i("total memory=" + memory);
		pc = new PlayerClient();
		ApplicationException customException = ApplicationException
				.getInstance();
		customException.init(getApplicationContext());
		super.onCreate();
	}
	
	public int getCurrentNodeId() {
		return currentNodeId;
	}


	public void setCurrentNodeId(int currentNodeId) {
		this.currentNodeId = currentNodeId;
	}

	
	public PlayerClient getPc() {
		// Lazy creation covers any instance whose onCreate has not run, so callers never get a
		// null PlayerClient.
		if(pc == null){
			pc = new PlayerClient();
		}
		return pc;
	}

	public void setPc(PlayerClient pc) {
		this.pc = pc;
	}

	public boolean isRun() {
		return isRun;
	}

	public void setRun(boolean isRun) {
		this.isRun = isRun;
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		LogUtils.e("application onLowMemory");
	}
}
