package com.taltalia.eyehd.app;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerSearchCore;
import com.Player.Source.Date_Time;
import com.Player.Source.TFileListNode;
import com.Player.Source.TVideoFile;
import com.Player.web.response.DevAlarmInfo;
import com.Player.web.websocket.ClientCore;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.entity.MessageInfo;
import com.taltalia.eyehd.entity.PlayNode;
import com.taltalia.eyehd.listener.LoadListener;
import com.taltalia.eyehd.utils.DeviceHelper;
import com.taltalia.eyehd.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static wrapper over the cloud client (ClientCore) and the device SDK. Each call answers the
 * caller's Handler with the `what` codes named on it (posted, so they arrive after the call
 * returns); results travel in msg.obj.
 * <p>
 * A node's connection string (PlayNode.connecParams) is a URL query with URL-encoded values:
 * mode (0 IP, 2 P2P), vendor, id (serial), addr, port, user, pwd, ch (channel from 0) and stream
 * (the device's stream setting, preview * 2 + playback), e.g.
 * "mode=2&vendor=1009&id=EYE0001A&addr=&port=0&user=admin&pwd=1234&ch=0&stream=2".
 */
public class SdkApi {
    private static final int TYPE_DVR = 1;
    private static final int TYPE_CAMERA = 2;
    /** Alarms per partial answer of getAlarmList. */
    private static final int ALARM_PAGE = 20;

    /** Ends the session: 6. */
    public static void logoutServer(Context context, ClientCore clientCore, int type, Handler handler) {
        clientCore.logout();
        handler.sendEmptyMessage(6);
    }

    /**
     * The session's device tree, from the root (the three zeros): 7 with an ArrayList<Device>
     * holding each device (a DVR node) followed by its channels (camera nodes), or 0 without a
     * session. Fills AndroidApplication.deviceMap (by id) and namedeviceMap (by name).
     */
    public static void getNodeList(Context context, ClientCore clientCore, int parentId, int start, int count,
                                   Handler handler) {
        List<ClientCore.Dev> devs = clientCore.getDevices();
        if (devs == null) {
            handler.sendEmptyMessage(0);
            return;
        }
        AndroidApplication.deviceMap.clear();
        AndroidApplication.namedeviceMap.clear();
        ArrayList<Device> list = new ArrayList<Device>();
        for (ClientCore.Dev d : devs) {
            boolean online = d.isOnline();
            Device dvr = device(d, d.nodeId, 0, TYPE_DVR, TFileListNode.KIND_DEVICE, d.name, 0, online);
            dvr.channels = d.channelIds.length;
            list.add(dvr);
            for (int i = 0; i < d.channelIds.length; i++) {
                list.add(device(d, d.channelIds[i], d.nodeId, TYPE_CAMERA, TFileListNode.KIND_CHANNEL,
                        d.name + " " + (i + 1), i, online));
            }
        }
        handler.sendMessage(Message.obtain(handler, 7, list));
    }

    private static Device device(ClientCore.Dev d, int nodeId, int parentId, int type, int kind, String name,
                                 int ch, boolean online) {
        TFileListNode node = new TFileListNode();
        node.dwNodeId = nodeId;
        node.dwParentNodeId = parentId;
        node.iConnMode = d.connMode;
        node.iNodeType = type;
        node.usVendorId = d.vendor;
        node.ucNodeKind = kind;
        node.ucDevState = online ? 1 : 0;
        PlayNode playNode = new PlayNode();
        playNode.node = node;
        playNode.connecParams = "mode=" + d.connMode + "&vendor=" + d.vendor + "&id=" + encode(d.serial)
                + "&addr=" + encode(d.address) + "&port=" + d.port + "&user=" + encode(d.user)
                + "&pwd=" + encode(d.pwd) + "&ch=" + ch + "&stream=" + d.streamAll;
        playNode.umid = d.connMode == 2 ? d.serial : "";

        Device dev = new Device();
        dev.setDeviceId(String.valueOf(nodeId));
        dev.setDevicename(name);
        dev.channels = 1;
        dev.setPlaynode(playNode);
        DeviceHelper.getInstance().getDeviceAllInfo(dev);
        AndroidApplication.deviceMap.put(dev.getDeviceId(), dev);
        AndroidApplication.namedeviceMap.put(name, dev);
        return dev;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds a device to the session's tree, reached by P2P (connMode 2, serial) or directly
     * (connMode 0, address and port): 10, or -10.
     *
     * @param parentId   0, the root
     * @param nodeType   1, a device
     * @param reserved   0
     */
    public static void addNodeInfo(Context context, ClientCore clientCore, String name, int parentId, int nodeType,
                                   int connMode, int vendorId, String serial, String address, int port, String user,
                                   String pwd, int channels, int reserved, int streamAll, Handler handler) {
        int ret = clientCore.addDevice(name, connMode, vendorId, serial, address, port, user, pwd, channels, streamAll);
        handler.sendEmptyMessage(ret > 0 ? 10 : -10);
    }

    /** Changes a device node (name, connection details, stream setting): 12, or -12. */
    public static void modifyNodeInfo(Context context, ClientCore clientCore, String nodeId, String name, int nodeType,
                                      int vendorId, String serial, String address, int port, String user, String pwd,
                                      int reserved, int streamAll, Handler handler) {
        int ret = clientCore.modifyDevice(Integer.parseInt(nodeId), name, vendorId, serial, address, port, user,
                pwd, streamAll);
        handler.sendEmptyMessage(ret == ClientCore.OK ? 12 : -12);
    }

    /** Deletes a device node with its channels: 11, or -11 (also for a channel node). */
    public static void deleteNodeInfo(Context context, ClientCore clientCore, String nodeId, int nodeKind, int idType,
                                      Handler handler) {
        boolean ok = nodeKind == TFileListNode.KIND_DEVICE
                && clientCore.deleteDevice(Integer.parseInt(nodeId)) == ClientCore.OK;
        handler.sendEmptyMessage(ok ? 11 : -11);
    }

    /** Alarm-push settings of a node: 1 with a DevAlarmInfo, or -1. */
    public static void queryAlarmSettings(ClientCore clientCore, String devId, Handler handler, Context context) {
        DevAlarmInfo info = clientCore.queryAlarmSettings(devId);
        if (info.h.e == 200) {
            handler.sendMessage(Message.obtain(handler, 1, info));
        } else {
            handler.sendEmptyMessage(-1);
        }
    }

    /**
     * Sets the pushed events of a node and turns push to this phone on (opCode 1) or off (2): 1, or
     * -1.
     */
    public static void setAlarmPush(Context context, String devId, int[] events, ClientCore clientCore,
                                    PlayNode playNode, int opCode, Handler handler) {
        boolean ok = clientCore.setAlarmTypes(devId, events) == ClientCore.OK
                && clientCore.setAlarmReceiver(devId, PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH,
                Utils.GetIMSI(context), opCode == 1) == ClientCore.OK;
        handler.sendEmptyMessage(ok ? 1 : -1);
    }

    /**
     * The session's alarms, newest first, of a node (devId, "" for all), an event code (type, 0
     * for all) and a period (start, end in the format of Utils.date2Str, the end minute included;
     * null for no bound). Answered on the calling thread: onHalfLoad with the first pages while
     * more follow, then the whole list to onLittleData when it is shorter than a page, else to
     * onSuccess; onFail() without a session.
     */
    public static void getAlarmList(String devId, int type, String start, String end, ClientCore clientCore,
                                    LoadListener listener) {
        List<ClientCore.Alarm> alarms = clientCore.getAlarms();
        if (alarms == null) {
            listener.onFail();
            return;
        }
        Date from = TextUtils.isEmpty(start) ? null : Utils.strToDate(start);
        Date to = TextUtils.isEmpty(end) ? null : Utils.strToDate(end);
        List<MessageInfo> list = new ArrayList<MessageInfo>();
        for (ClientCore.Alarm a : alarms) {
            if ((TextUtils.isEmpty(devId) || devId.equals(a.devId)) && (type == 0 || type == a.event)
                    && (from == null || a.time >= from.getTime()) && (to == null || a.time < to.getTime() + 60000)) {
                list.add(a.toMessageInfo());
            }
        }
        for (int n = ALARM_PAGE; n < list.size(); n += ALARM_PAGE) {
            listener.onHalfLoad(new ArrayList<MessageInfo>(list.subList(0, n)));
        }
        if (list.size() < ALARM_PAGE) {
            listener.onLittleData(list);
        } else {
            listener.onSuccess(list);
        }
    }

    /** Deletes all the session's alarms: 15, or -15. */
    public static void deleteAllInfo(ClientCore clientCore, Handler handler) {
        handler.sendEmptyMessage(clientCore.deleteAllAlarms() == ClientCore.OK ? 15 : -15);
    }

    public static void deleteAlarmInfo(ClientCore clientCore, String alarmId) {
        clientCore.deleteAlarm(alarmId);
    }

    /**
     * Recordings of the device channel of a connection string in [start, end] of a record type
     * (PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_*), on the calling thread. Never null; empty when
     * none is found or the device refuses. Sets Constants.isHaveAccess to whether the device
     * accepted the user and password.
     */
    public static List<TVideoFile> searchVideo(String connecParams, Date_Time start, Date_Time end, int recordType,
                                               Context context, int stream) {
        if (start == null || end == null) {
            return new ArrayList<TVideoFile>();
        }
        PlayerSearchCore search = new PlayerSearchCore(connecParams);
        List<TVideoFile> files = search.SearchRecFile(start, end, recordType, stream);
        Constants.isHaveAccess = search.GetLastError() != -101 && search.GetLastError() != -102;
        return files != null ? files : new ArrayList<TVideoFile>();
    }

    /** Pictures stored on the device channel of a connection string in [start, end]. Never null. */
    public static List<TVideoFile> searchPicFile(String connecParams, Date_Time start, Date_Time end,
                                                 Context context) {
        if (start == null || end == null) {
            return new ArrayList<TVideoFile>();
        }
        List<TVideoFile> files = new PlayerSearchCore(connecParams).SearchPicFile(start, end);
        return files != null ? files : new ArrayList<TVideoFile>();
    }
}
