// Stand-in for the camera maker's cloud service: its reply to an alarm-push settings query.
package com.Player.web.response;

import java.io.Serializable;

/** Alarm-push settings of one device; see com.Player.Source.TAlarmSetInfor. */
public class DevAlarmInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public Header h;
    public Body b;

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;

        /** 1 when push is on. */
        public int notify_state;
        /** Event codes that are pushed. */
        public int[] alarm_types;
        /** Push receivers: type (PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_*) and parameter. */
        public int[] notify_types;
        public String[] notify_params;
    }
}
