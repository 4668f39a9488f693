// Stand-in for the camera maker's SDK client: answers device queries (channel count, LAN search,
// custom commands) for the simulated cameras of the camera table (CameraTable), and the old
// alarm-push calls against the simulated cloud (ClientCore). No network is used.
package com.Player.Core;

import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TSearchDev;
import com.Player.web.websocket.ClientCore;

import java.util.ArrayList;
import java.util.List;

/** The SDK client. Failure codes: -101 wrong user, -102 wrong password, -6150 no such device. */
public class PlayerClient {
    public static final int NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH = 3;

    private volatile int lastError;
    private volatile List<TSearchDev> found = new ArrayList<TSearchDev>();

    /** Channel count of the P2P device with this cloud id, or a failure code (< 0). */
    public int CameraGetDevChNum(String serial, String user, String pwd) {
        return chNum(CameraTable.findBySerial(serial), user, pwd);
    }

    /** Channel count of the IP device at this address, or a failure code (< 0). */
    public int CameraGetDevChNum(int vendorId, String address, int port, String user, String pwd) {
        return chNum(CameraTable.findByAddress(address, port), user, pwd);
    }

    private int chNum(CameraTable.Camera cam, String user, String pwd) {
        int ret = cam == null ? -6150 : cam.login(user, pwd);
        if (ret != 0) {
            lastError = ret;
            return ret;
        }
        return cam.channels;
    }

    /** Searches the LAN: every table camera with an address answers. @return how many */
    public int StartSearchDev(int waitSeconds) {
        List<TSearchDev> list = new ArrayList<TSearchDev>();
        for (CameraTable.Camera c : CameraTable.all()) {
            if (c.address.isEmpty()) {
                continue;
            }
            TSearchDev d = new TSearchDev();
            d.dwVendorId = 1009;
            d.sDevName = c.name;
            d.sDevId = c.serial;
            d.sDevUserName = c.user;
            d.bIfSetPwd = !c.pwd.isEmpty();
            d.sAdapterName_1 = "eth0";
            d.sAdapterMac_1 = "";
            d.sIpaddr_1 = c.address;
            d.sNetmask_1 = "255.255.255.0";
            d.sGateway_1 = "";
            d.usChNum = c.channels;
            d.iDevPort = c.port;
            d.sDevModel = c.channels > 1 ? "DVR" : "IPC";
            d.sCustomFlag = "";
            list.add(d);
        }
        found = list;
        return list.size();
    }

    public TSearchDev SearchDevByIndex(int index) {
        return found.get(index);
    }

    /** A custom command to the device of a connection string; see CameraTable.Camera.customFunc. */
    public byte[] CallCustomFunc(String deviceNo, int cmd, byte[] in) {
        TDevNodeInfor info = CameraTable.parse(deviceNo);
        int ret = CameraTable.open(info);
        if (ret != 0) {
            lastError = ret;
            return null;
        }
        return CameraTable.find(info).customFunc(cmd, in);
    }

    /** Forgets the last search. */
    public void RealseClient() {
        found = new ArrayList<TSearchDev>();
    }

    /** Sets the pushed event codes of a device, as a comma list. @return 1, or -1 (see GetLastErrorEx) */
    public int ARMSetAlarmEx(String devId, String alarm) {
        List<Integer> events = new ArrayList<Integer>();
        for (String s : alarm.split(",")) {
            if (!s.trim().isEmpty()) {
                events.add(Integer.parseInt(s.trim()));
            }
        }
        int[] arr = new int[events.size()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = events.get(i);
        }
        return result(ClientCore.getInstance().setAlarmTypes(devId, arr));
    }

    /** Adds a push receiver to a device. @return 1, or -1 */
    public int ARMSetNotifyParam(String devId, int notifyType, String param) {
        return result(ClientCore.getInstance().setAlarmReceiver(devId, notifyType, param, true));
    }

    /** Removes a push receiver from a device. @return 1, or -1 */
    public int CancelNotifyParam(String devId, int notifyType, String param) {
        return result(ClientCore.getInstance().setAlarmReceiver(devId, notifyType, param, false));
    }

    /** Clears the pushed event codes of a device. @return 1, or -1 */
    public int ARMCancelAlarm(String devId) {
        return result(ClientCore.getInstance().setAlarmTypes(devId, new int[0]));
    }

    /** The code of the last failure: a device code above or a ClientCore.ERR_* code. */
    public int GetLastErrorEx() {
        return lastError;
    }

    private int result(int code) {
        if (code != ClientCore.OK) {
            lastError = code;
            return -1;
        }
        return 1;
    }
}
