/*
 * Fetches the node tree through SdkApi.getNodeList, flattens it into the static dlist of playable
 * devices, and can refresh their online state before passing the list to the caller's Handler. The
 * caller gets either message 7 carrying a device list or empty message 0 on failure. Flattening
 * reads the raw nodes from dlist and then replaces them, so dlist is shared state across every
 * method. dlistCache keeps the last flattened list as a fallback.
 */
package com.taltalia.eyehd.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.Player.web.response.DevState;
import com.Player.web.response.ResponseDevState;
import com.Player.web.websocket.ClientCore;
import com.taltalia.eyehd.app.SdkApi;
import com.taltalia.eyehd.entity.Device;

import java.util.ArrayList;
import java.util.List;

public class DeviceManager {
	public static List<Device> dlist = new ArrayList<Device>();
	public static List<Device> dlistCache = new ArrayList<Device>();
	private static int status = 0;
	public static final int UN_INIT = 0; // 未初始化
	public static final int INIT = 1; // 已初始化

	public static void getDevicelist(Context context, final boolean isGetAll, final Handler handler) {
		init(context,isGetAll,handler);
	}

	/**
	 * Adds non-directory nodes found under a directory, searched recursively, and DVRs or cameras
	 * whose parent id is 0. Children are found by scanning dlist for a matching parent id, so
	 * dlist must hold the full raw list while this runs. A DVR is not expanded into the output:
	 * its direct children become its child list and are tagged with its device id.
	 */
	private static void GetAllNodesExceptDir(Device pDev,
			List<Device> AllNodesExceptDirList) {
		if (pDev != null) {
			if (pDev.isDirectory()) { // 如果是目录则递归查找其下的节点
				for (int i = 0; i < dlist.size(); i++) {
					Device tmpDev = dlist.get(i);
					if (tmpDev != null) {
						if (tmpDev.getPlaynode().node.dwParentNodeId == pDev
								.getPlaynode().node.dwNodeId) {
							if (tmpDev.isDirectory()) {
								GetAllNodesExceptDir(tmpDev,
										AllNodesExceptDirList);
							} else {
								if (!AllNodesExceptDirList.contains(tmpDev)) {
									AllNodesExceptDirList.add(tmpDev);
								}
							}
						}
					}
				}
			} else if (pDev.isDvr()) { // 如果是录像机
				// 首先加入本身节点
				if (pDev.getPlaynode().node.dwParentNodeId == 0) {
					AllNodesExceptDirList.add(pDev);
				}
				ArrayList<Device> childlist = new ArrayList<Device>();
				// 查找出录像机下所有摄像机加入子列表
				for (int i = 0; i < dlist.size(); i++) {
					Device tmpDev = dlist.get(i);
					if (tmpDev != null) {
						if (tmpDev.getPlaynode().node.dwParentNodeId == pDev
								.getPlaynode().node.dwNodeId) {
							childlist.add(tmpDev);
							tmpDev.setParentDevId(pDev.getDeviceId());
						}
					}
				}
				pDev.setChild(childlist);
			} else if (pDev.isCamera()) { // 如果是摄像机
				// A camera under a DVR is left out here and is reached through that DVR's child
				// list.
				if (pDev.getPlaynode().node.dwParentNodeId == 0) {
					AllNodesExceptDirList.add(pDev);
				}
			}
		}
	}

	public static List<Device> getDevices() {
		return dlist;
	}

	public static void setDevicelist(List<Device> dl) {

		if (dl != null) {
			dlist = dl;
			LogUtils.i("dlist.size=" + dl.size());
		}
	}

	private static void init(final Context context, final boolean isGetAll, final Handler handler) {
		SdkApi.getNodeList(context, ClientCore.getInstance(), 0, 0, 0, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:// 获取列表失败

					status = UN_INIT;
					//获取列表失败时，如果缓存列表有数据，则发送缓存列表数据显示在界面
					// 否则告诉界面获取列表失败，让用户重新获取
					if (dlistCache.size() != 0) {
						// Falls back to the cached list, sent as success code 7, so the screen
						// keeps its devices.
						handler.sendMessage(Message.obtain(handler, 7, dlistCache));
					} else {
						handler.sendEmptyMessage(0);
					}
					break;
				case 7:// 获取列表成功
					// Raw nodes go into dlist first because GetAllNodesExceptDir searches it for
					// children.
					dlist.clear();

					ArrayList<Device> tdlist = (ArrayList<Device>) msg.obj;
					dlist.addAll(tdlist);

					List<Device> AllNodesExceptDirList = new ArrayList<Device>();
					for (int i = 0; i < dlist.size(); i++) {
						Device temp = dlist.get(i);
						// DVRs are revisited even when already added, so that their child lists
						// get built. Example: directory D at parent 0 holds DVR R, which holds
						// camera C, and camera X has parent 0; D adds R, R's own pass sets C as
						// its child without adding R again, C is skipped, and X is added, giving R
						// and X.
						if (!AllNodesExceptDirList.contains(temp) || temp.isDvr()) {
							GetAllNodesExceptDir(temp, AllNodesExceptDirList);
						}
					}

					// Swaps the raw nodes for the flattened list and snapshots it for later
					// failures.
					dlist.clear();
					dlistCache.clear();
					dlist.addAll(AllNodesExceptDirList);
					dlistCache.addAll(dlist);

					status = INIT;
					//获取列表后，判断是否选择了显示在线状态
					// 如果选择了则调用查询在线状态接口，否则将获取到的设备列表显示在界面
					if (Utils.isNetworkAvailable(context)) {
						if (isGetAll) {
							queryDeviceState(context, handler);
						} else {
							handler.sendMessage(Message.obtain(handler, 7, dlist));
						}
					} else {
						handler.sendMessage(Message.obtain(handler, 7, dlist));
					}

					break;
				// Other result codes count as failure, without the cache fallback.
				default:
					status = UN_INIT;
					handler.sendEmptyMessage(0);
					break;
				}
			}
		});
	}
	
	/**
	 * Queries only devices with connection mode 2, matching replies by device id for non-local
	 * logins and by umid for local ones. The caller gets dlist as message 7 even when the reply
	 * fails, so states stay as they were.
	 */
	public static void queryDeviceState(Context context, final Handler handler) {
		List<String> devsId = new ArrayList<String>();
		List<String> devsUMId = new ArrayList<String>();
		for(int i=0; i<dlist.size(); i++) {
			Device dev = dlist.get(i);
			if(dev.getPlaynode().node.iConnMode == 2) {
				devsUMId.add(dev.getPlaynode().umid);
				devsId.add(dev.getDeviceId());
			}
		}

		boolean isLocalLogin = SpUtil.getInstance(context).isLocalLogin();
		if(!isLocalLogin) {
			ClientCore.getInstance().getDevState(0, devsId, new Handler() {
				public void handleMessage(Message msg) {
					ResponseDevState ds = (ResponseDevState)msg.obj;
					if(null != ds && null != ds.h &&
							ds.h.e == 200 &&
							null != ds.b &&
							null != ds.b.devs ) {
						for(DevState dst : ds.b.devs) {
							for(Device dv : dlist) {
								if(dv.getDeviceId().equals(dst.dev_id)) {
									dv.getPlaynode().node.ucDevState = dst.state;
								}
							}
						}
						handler.sendMessage(Message.obtain(handler, 7, dlist));
					} else {
						handler.sendMessage(Message.obtain(handler, 7, dlist));
					}
					super.handleMessage(msg);
				}
			});
		} else {
			ClientCore.getInstance().getDevState(devsUMId, new Handler() {
				public void handleMessage(Message msg) {
					ResponseDevState ds = (ResponseDevState)msg.obj;
					if(null != ds && null != ds.h &&
							ds.h.e == 200 &&
							null != ds.b &&
							null != ds.b.devs ) {
						for(DevState dst : ds.b.devs) {
							for(Device dv : dlist) {
								if(dv.getPlaynode().umid.equals(dst.dev_id)) {
									dv.getPlaynode().node.ucDevState = dst.state;
								}
							}
						}

						handler.sendMessage(Message.obtain(handler, 7, dlist));
					} else {

						handler.sendMessage(Message.obtain(handler, 7, dlist));
					}
					super.handleMessage(msg);
				}
			});
		}
	}

}
