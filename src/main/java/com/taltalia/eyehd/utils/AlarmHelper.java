/*
 * Wraps the SDK's alarm operations for the UI. Each call wraps the caller's listener in a
 * LoadHandler and sends status 0 when work starts, then 1 on success or -1 on failure. The alarm
 * list also uses 2 and 3 for partial results. Newer operations go through SdkApi and ClientCore
 * and translate their handler replies. Older-series operations run on the shared ThreadPool, log
 * in through UserHelper first, and call PlayerClient directly. Alarm lists are annotated by
 * sortAlarmListByTime before delivery.
 */
package com.taltalia.eyehd.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.Player.Core.PlayerClient;
import com.Player.web.websocket.ClientCore;
import com.taltalia.eyehd.R;
import com.taltalia.eyehd.app.AndroidApplication;
import com.taltalia.eyehd.app.SdkApi;
import com.taltalia.eyehd.constants.LoginStateCode;
import com.taltalia.eyehd.entity.AlarmInfo;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.entity.MessageInfo;
import com.taltalia.eyehd.entity.PlayNode;
import com.taltalia.eyehd.handler.LoadHandler;
import com.taltalia.eyehd.listener.LoadListener;
import com.taltalia.eyehd.listener.impl.LoadListenerImpl;
import com.taltalia.eyehd.task.ThreadPool;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报警相关工具类
 */
public class AlarmHelper {

	private static AlarmHelper instance;

	/**
	 * DCL 单例模式
	 * @return
	 */
	public static AlarmHelper getInstance() {
		// The outer check avoids locking once the instance exists; the inner check, under the
		// class lock, stops two threads that both saw null from each creating one.
		if (instance == null) {
			synchronized (AlarmHelper.class) {
				if (instance == null) {
					instance = new AlarmHelper();
				}
			}
		}
		return instance;
	}

	public void getAlarmSettingInfo(String devId, LoadListener listener, final Context context) {
		final Handler handler = new LoadHandler(listener);
		HandlerUtils.sendMsg(handler, 0);

		SdkApi.queryAlarmSettings(ClientCore.getInstance(), devId, new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// An SDK reply of 1 is forwarded as 1 with its msg.obj payload; -1 and any other
				// code become a plain -1.
				switch (msg.what) {
				case -1:
					HandlerUtils.sendMsg(handler, -1);
					break;
				case 1:
					HandlerUtils.sendMsg(handler, 1, msg.obj);
					break;
				default:
					HandlerUtils.sendMsg(handler, -1);
					break;
				}
			}
		}, context);
	}

	/**
	 * 设置报警推送
	 */
	public void SettingAlarm(Context context, String devId, LoadListener listener, int[] eventList, PlayNode playNode, int setOrReplace) {
		final Handler handler = new LoadHandler(listener);
		HandlerUtils.sendMsg(handler, 0);
		SdkApi.setAlarmPush(context, devId, eventList, ClientCore.getInstance(), playNode, setOrReplace, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only 1 counts as success, and it is forwarded without the SDK's payload.
				switch (msg.what) {
				case -1:
					HandlerUtils.sendMsg(handler, -1);
					break;
				case 1:
					HandlerUtils.sendMsg(handler, 1);
					break;
				default:
					HandlerUtils.sendMsg(handler, -1);
					break;
				}
			}
		});
	}

	/**
	 * 设置对应设备的报警 （旧报警推送设备）
	 */
	public void SettingAlarm(final String devId, final String alarm, LoadListener listener, final Context context) {

		final Handler handler = new LoadHandler(listener);
		// Login and the PlayerClient call run on a pool thread; a result above 0 means success,
		// while zero, a negative result or a failed login report -1.
		ThreadPool.getInstance().getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				HandlerUtils.sendMsg(handler, 0);

				if (UserHelper.getInstance().login(context)) {
					PlayerClient playerClient = Utils.getClient();
					int result = playerClient.ARMSetAlarmEx(devId, alarm);
					if (result > 0) {
						HandlerUtils.sendMsg(handler, 1);
					} else {
						HandlerUtils.sendMsg(handler, -1);
					}
				} else {
					HandlerUtils.sendMsg(handler, -1);
				}
			}
		});

	}

	/**
	 * 设置对应设备的报警方式：Email和推送 （旧报警设备）
	 * 
	 * @param devId
	 *            设备的id
	 * @param email
	 *            email地址
	 * @param type
	 *            0:取消Email 1:设置Email
	 */
	public void setNotifyType(final String devId, final String email, final int type, LoadListener listener, final Context context) {

		final Handler handler = new LoadHandler(listener);
		ThreadPool.getInstance().getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				HandlerUtils.sendMsg(handler, 0);

				if (UserHelper.getInstance().login(context)) {
					PlayerClient playerClient = Utils.getClient();
					// Starts at -1, so when type is neither 0 nor 1 no PlayerClient call is made
					// and the result counts as failed.
					int result = -1;
					if (type == 0) {
						// 取消接受
						result = playerClient.CancelNotifyParam(devId, 1, email);
					} else if (type == 1) {
						// 接受报警
						result = playerClient.ARMSetNotifyParam(devId, 1, email);
					} else {
						HandlerUtils.sendMsg(handler, -1);
					}

					if (result > 0) {
						HandlerUtils.sendMsg(handler, 1);
					} else {
						// The SDK's last error code is turned into text by LoginStateCode and sent
						// in the Bundle under "result"; the other failure paths carry no text.
						String des = LoginStateCode.GetDes(playerClient.GetLastErrorEx(), context);
						Message msg = Message.obtain();
						Bundle bundle = new Bundle();
						bundle.putString("result", des);
						msg.setData(bundle);
						msg.what = -1;
						handler.sendMessage(msg);
					}
				} else {
					HandlerUtils.sendMsg(handler, -1);
				}
			}
		});
	}

	/**
	 * 本地取消设备的报警（旧系列）
	 */
	public void cancelAlarm(final String devId, LoadListener listener, final Context context) {

		final Handler handler = new LoadHandler(listener);
		ThreadPool.getInstance().getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				HandlerUtils.sendMsg(handler, 0);

				if (UserHelper.getInstance().login(context)) {
					PlayerClient playerClient = Utils.getClient();
					// As with the other older-series calls, only a result above 0 reports success.
					int result = playerClient.ARMCancelAlarm(devId);
					if (result > 0) {
						HandlerUtils.sendMsg(handler, 1);
					} else {
						HandlerUtils.sendMsg(handler, -1);
					}
				} else {
					HandlerUtils.sendMsg(handler, -1);
				}
			}
		});

	}

	/**
	 * 获取报警列表
	 */
	public void queryAlarmList(AlarmInfo info, LoadListener listener, final Context context, boolean isGetAll) {
		LogUtils.d("queryAlarmList");
		final Handler handler = new LoadHandler(listener);

		handler.sendEmptyMessage(0);

		LogUtils.e("deviceList load completed!");
		final long startT = System.currentTimeMillis();

		Utils.getClient();
		String devId = info.getDeviceId();
		// getType() is passed as the channel, and the start and end strings go through unchanged
		// to SdkApi.getAlarmList.
		int channel = info.getType();
		String start = info.getStartTime();
		String end = info.getEndTime();
		// Each callback maps to its own status: onHalfLoad sends 2, onLittleData sends 3,
		// onSuccess sends 1 and onFail sends -1.
		SdkApi.getAlarmList(devId, channel, start, end, ClientCore.getInstance(), new LoadListenerImpl() {

			// 在发现缓冲中有数据但并不是100%的情况下会走这个回调
			@SuppressWarnings("unchecked")
			@Override
			public void onHalfLoad(Object object) {
				if (object != null) {
					super.onHalfLoad(object);

					List<MessageInfo> messageInfos = new ArrayList<MessageInfo>();
					// The SDK's list is copied while holding its monitor, and the copy is what
					// gets annotated and sent; its MessageInfo elements are still the same
					// objects.
					synchronized (object) {
						for (MessageInfo messageInfo : (List<MessageInfo>) object) {
							messageInfos.add(messageInfo);
						}
					}
					sortAlarmListByTime(messageInfos, context);
					// 解析出报警的消息
					HandlerUtils.sendMsg(handler, 2, messageInfos);

					long endT = System.currentTimeMillis();
					LogUtils.d("half alarm spendTime =" + (endT - startT) + ";current=" + endT);
				}
			}

			@Override
			public void onFail() {
				super.onFail();
				LogUtils.d("getAlarmList onfail");
				HandlerUtils.sendMsg(handler, -1);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onLittleData(Object object) {
				super.onLittleData(object);
				LogUtils.d("getAlarmList onLittleData");
				// Copied the same way as in onHalfLoad, but delivered with status 3.
				List<MessageInfo> messageInfos = new ArrayList<MessageInfo>();
				synchronized (object) {
					for (MessageInfo messageInfo : (List<MessageInfo>) object) {
						messageInfos.add(messageInfo);
					}
				}
				sortAlarmListByTime(messageInfos, context);
				// 解析出报警的消息
				HandlerUtils.sendMsg(handler, 3, messageInfos);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object object) {
				super.onSuccess(object);
				// The final list is annotated in place rather than copied, and the same object is
				// delivered with status 1.
				List<MessageInfo> messageInfos = (List<MessageInfo>) object;
				sortAlarmListByTime(messageInfos, context);
				HandlerUtils.sendMsg(handler, 1, object);
				long endT = System.currentTimeMillis();
				LogUtils.d("success alarm spendTime =" + (endT - startT));
			}
		});
	}

	/**
	 * 给顺序排列表添加序号
	 * 
	 * @param finalMessageInfos
	 */
	public void sortAlarmListByTime(List<MessageInfo> finalMessageInfos, Context context) {
		// The list order is never changed: each entry gets its day (YM), its time of day, its
		// device and parent names, and a section number. A null list is ignored.
		if (finalMessageInfos != null) {
			int section = 1;
			Map<String, Integer> sectionMap = new HashMap<String, Integer>();
			for (MessageInfo messageInfo : finalMessageInfos) {
				// alarm_time is parsed as yyyy-MM-dd HH:mm:ss, and the parsed date is split into a
				// yyyy-MM-dd day key and an HH:mm:ss time.
				Date date = Utils.strToDate(messageInfo.getAlarm_time(), "yyyy-MM-dd HH:mm:ss");
				messageInfo.YM = Utils.date2Str(date, "yyyy-MM-dd");
				// get Dev_parent_id
				String deviceId = messageInfo.getDev_id();
				// If the device has no parent id, its own name is used for both names; a known
				// parent supplies the parent name; an unknown parent or device falls back to
				// unKnow_device.
				Device device = AndroidApplication.deviceMap.get(deviceId);
				if (device != null) {
					String parent_id = device.getParentDevId();
					if (TextUtils.isEmpty(parent_id)) {
						messageInfo.setDev_name(device.getDevicename());
						messageInfo.setDev_parent_name(device.getDevicename());
					} else {
						Device devParent = AndroidApplication.deviceMap.get(parent_id);
						if (devParent != null) {
							messageInfo.setDev_name(device.getDevicename());
							messageInfo.setDev_parent_name(devParent.getDevicename());
						} else {
							messageInfo.setDev_name(device.getDevicename());
							messageInfo.setDev_parent_name(context.getString(R.string.unKnow_device));
						}
					}
				} else {
					messageInfo.setDev_name(context.getString(R.string.unKnow_device));
					messageInfo.setDev_parent_name(context.getString(R.string.unKnow_device));
				}
				// get section
				String sectionStr = messageInfo.YM;
				// Days are numbered in order of first appearance, so entries on days A, A, B, A
				// get sections 1, 1, 2, 1.
				if (!sectionMap.containsKey(sectionStr)) {
					messageInfo.setSection(section);
					sectionMap.put(sectionStr, section);
					section++;
				} else {
					messageInfo.setSection(sectionMap.get(sectionStr));
				}
				String HOM = Utils.date2Str(date, "HH:mm:ss");
				messageInfo.setTime(HOM);
			}
		}
	}

	public void deleteAllInfo(Context context,LoadListener listener){
		final Handler handler = new LoadHandler(listener);

		HandlerUtils.sendMsg(handler, 0);

		SdkApi.deleteAllInfo(ClientCore.getInstance(), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The SDK replies 15 for success and -15 for failure; any other code is also
				// treated as failure.
				switch (msg.what) {
				case -15:
					// 失败
					HandlerUtils.sendMsg(handler, -1);
					break;
				case 15:
					// 成功
					HandlerUtils.sendMsg(handler, 1);
					break;
				default:
					HandlerUtils.sendMsg(handler, -1);
					break;
				}
			}
		});
	}

	public void deleteAlarmInfo(SparseArray<MessageInfo> messageInfoMap, LoadListener listener) {

		final Handler handler = new LoadHandler(listener);

		HandlerUtils.sendMsg(handler, 0);

		// Runs on the caller's thread and issues one delete per entry, keyed by alarm id; count
		// only feeds the log.
		int count = 0;
		for (int i = 0; i < messageInfoMap.size(); i++) {
			MessageInfo messageInfo = messageInfoMap.valueAt(i);
			SdkApi.deleteAlarmInfo(ClientCore.getInstance(), messageInfo.getAlarm_id());
			count++;
			LogUtils.d("delete alarm count = " + count);
		}
		// Status 1 is sent once every delete has been issued, and their outcomes are not examined;
		// an empty array sends 0 and then 1 at once.
		HandlerUtils.sendMsg(handler, 1);

	}
}
