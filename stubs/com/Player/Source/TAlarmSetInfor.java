// Stand-in for the camera maker's SDK: alarm-push settings of a device in the SDK's flat form
// (six receiver slots).
package com.Player.Source;

import com.Player.web.response.DevAlarmInfo;

/** Alarm-push settings of a device. */
public class TAlarmSetInfor {
    /** 1 when push is on. */
    public int iNotifyState;
    /** Comma list of the pushed event codes, e.g. "2,3,4". */
    public String sAlarmTypeTable;
    public int iNotifyType_1, iNotifyType_2, iNotifyType_3, iNotifyType_4, iNotifyType_5, iNotifyType_6;
    public String sNotifyParam_1, sNotifyParam_2, sNotifyParam_3, sNotifyParam_4, sNotifyParam_5, sNotifyParam_6;

    /**
     * @return the settings, or null when the reply is not a successful one
     */
    public static TAlarmSetInfor toTAlarmSetInfor(DevAlarmInfo info) {
        if (info == null || info.h == null || info.h.e != 200 || info.b == null) {
            return null;
        }
        TAlarmSetInfor s = new TAlarmSetInfor();
        s.iNotifyState = info.b.notify_state;
        StringBuilder table = new StringBuilder();
        for (int event : info.b.alarm_types) {
            if (table.length() > 0) {
                table.append(',');
            }
            table.append(event);
        }
        s.sAlarmTypeTable = table.toString();
        int[] types = new int[6];
        String[] params = new String[6];
        for (int i = 0; i < 6 && i < info.b.notify_types.length; i++) {
            types[i] = info.b.notify_types[i];
            params[i] = info.b.notify_params[i];
        }
        s.iNotifyType_1 = types[0];
        s.iNotifyType_2 = types[1];
        s.iNotifyType_3 = types[2];
        s.iNotifyType_4 = types[3];
        s.iNotifyType_5 = types[4];
        s.iNotifyType_6 = types[5];
        s.sNotifyParam_1 = params[0];
        s.sNotifyParam_2 = params[1];
        s.sNotifyParam_3 = params[2];
        s.sNotifyParam_4 = params[3];
        s.sNotifyParam_5 = params[4];
        s.sNotifyParam_6 = params[5];
        return s;
    }
}
