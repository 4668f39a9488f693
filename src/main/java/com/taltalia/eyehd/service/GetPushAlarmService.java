/*
 * Keeps a connection to the alarm push server and turns each pushed alarm into a status-bar
 * notification. onStartCommand installs a Handler on the shared AlarmServerClient and starts the
 * server with the stored or default address and port. It then runs a background loop that restarts
 * the server whenever its state query returns 0. The handler treats a message whose what equals
 * HaveData as carrying a MessageInfo alarm and builds the notification from the settings held by
 * SpUtil. Constants.GetAlarmInfo is the shared run flag: onDestroy clears it under alarmLock,
 * stops the server and cancels the app's notifications.
 */
package com.taltalia.eyehd.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.Player.Core.AlarmServerClient;
import com.Player.Core.PlayerClient;
import com.taltalia.eyehd.R;
import com.taltalia.eyehd.activity.MainActivity;
import com.taltalia.eyehd.app.AndroidApplication;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.entity.MessageInfo;
import com.taltalia.eyehd.utils.SpUtil;
import com.taltalia.eyehd.utils.Utils;

public class GetPushAlarmService extends Service {

    /**
     * Message code the handler treats as a new alarm; it is a mutable static, so the comparison
     * uses whatever value it holds when a message arrives.
     */
    public static int HaveData = 0;

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the service,
     * the main thread, and handleMessage runs there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            if (msg.what == HaveData) {

                // msg.obj must be a MessageInfo for a HaveData message, or this cast throws.
                MessageInfo alarmInfo = (MessageInfo) msg.obj;

                String DeviceName = alarmInfo.getDev_name();

                NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Built with the legacy public fields; FLAG_AUTO_CANCEL removes the notification
                // once it is tapped.
                Notification notification = new Notification();
                notification.icon = R.drawable.logo;
                notification.tickerText = getString(R.string.new_alarm_info);
                notification.when = System.currentTimeMillis();
                notification.flags = Notification.FLAG_AUTO_CANCEL;

                // Vibration and sound are OR-ed into defaults only when the matching user setting
                // is on; with both off the notification is silent.
                if (SpUtil.getInstance(getApplicationContext()).getVibration()) {
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                }
                if (SpUtil.getInstance(getApplicationContext()).getNotificationSound()) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
                // Runs for every alarm, even when do-not-disturb later suppresses the
                // notification: the alarm's channel is queued for PreviewFragment's next resume.
                Constants.devs.clear();
                // The device is looked up by the alarm's dev_id; an unknown id leaves
                // Constants.devs empty rather than holding the previous device.
                Device mDevice = AndroidApplication.deviceMap.get(alarmInfo.getDev_id());
                if (mDevice != null) {
                    Constants.devs.add(mDevice);
                }

                // Tapping the notification opens MainActivity.
                Intent intent = new Intent(GetPushAlarmService.this, MainActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(GetPushAlarmService.this, 0, intent, 0);

                String alarmTypeText = null;
                // Only the ALARM_TYPE_* codes declared in this class have a case. Any other event
                // code leaves alarmTypeText null, and the notification shows no detail text.
                switch (alarmInfo.getAlarm_event()) {
                    case ALARM_TYPE_MOTION:
                        alarmTypeText = GetPushAlarmService.this.getString(R.string.channel_type3);
                        break;

                    case ALARM_TYPE_BLIND:
                        alarmTypeText = GetPushAlarmService.this.getString(R.string.ALARM_TYPE_VIDEO_BLIND);
                        break;

                    case ALARM_TYPE_LOSS:
                        alarmTypeText = GetPushAlarmService.this.getString(R.string.ALARM_TYPE_VIDEO_LOSS);
                        break;
                    case ALARM_TYPE_PROBE:
                        alarmTypeText = GetPushAlarmService.this.getString(R.string.channel_type4);
                        break;
                    case ALARM_TYPE_CROSS:
                        alarmTypeText = GetPushAlarmService.this.getString(R.string.ALARM_TYPE_VIDEO_CROSS);
                        break;

                    case ALARM_TYPE_AREA:
                        alarmTypeText = GetPushAlarmService.this.getString(R.string.ALARM_TYPE_VIDEO_AREA);

                        break;

                    case ALARM_TYPE_IN:
                        alarmTypeText = GetPushAlarmService.this.getString(R.string.alarm_type_in);
                        break;
                    case ALARM_TYPE_OUT:
                        alarmTypeText = GetPushAlarmService.this.getString(R.string.alarm_type_out);
                        break;
                    case ALARM_TYPE_FORGET:
                        alarmTypeText = GetPushAlarmService.this.getString(R.string.alarm_type_foget);
                        break;
                    case ALARM_TYPE_PICKUP:
                        alarmTypeText = GetPushAlarmService.this.getString(R.string.alarm_type_pickup);
                        break;
                    case ALARM_TYPE_MOVE:
                        alarmTypeText = GetPushAlarmService.this.getString(R.string.alarm_type_move);
                        break;
                    case ALARM_TYPE_FACE:
                        alarmTypeText = GetPushAlarmService.this.getString(R.string.alarm_type_face);
                        break;
                }
                // The device name becomes the title and the alarm type text the detail line.
                notification.setLatestEventInfo(GetPushAlarmService.this, DeviceName, alarmTypeText, pendingIntent);

                // Do-not-disturb is read for each alarm, so a change to the setting takes effect
                // on the next message.
                boolean isNodisturb = SpUtil.getInstance(getApplicationContext()).getNoDisturb();
                if (!isNodisturb) {
                    // The fixed id 1 makes each new alarm replace the previous notification
                    // instead of stacking.
                    mNotifyManager.notify(1, notification);
                }

            }
        }
    };
    /**
     * Shared client from AlarmServerClient.getInstanse(), reassigned on every start command and
     * stopped in onDestroy.
     */
    private AlarmServerClient alarServerClient;

    private String address;

    private String port;
    private PlayerClient pc = Utils.getClient();

    /**
     * Guards the stop in onDestroy against the restart in the polling loop, so a restart cannot
     * slip in between the flag check and the start call.
     */
    private final Object alarmLock = new Object();

    /** The polling thread of the latest start command; an earlier one ends when replaced. */
    private volatile Thread alarmThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Cleared under the lock so the polling thread cannot restart the server once it is stopped.
        synchronized (alarmLock) {
            Constants.GetAlarmInfo = false;
            if (alarServerClient != null) {
                alarServerClient.stopAlarmServer();
            }
        }
        // cancelAll removes every notification this app has posted, including alarms not yet
        // tapped.
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotifyManager.cancelAll();
        Log.i("service destroy", "service destroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The handler is registered again on each start, so alarms keep reaching this instance's
        // handler.
        alarServerClient = AlarmServerClient.getInstanse();
        alarServerClient.setHandler(handler);

        // Empty stored values fall back to Constants.server and Constants.port; a non-empty port
        // goes through Integer.parseInt in the thread, which throws on non-numeric text.
        final String address = SpUtil.getInstance(getApplicationContext()).getServerAddress();
        final String port = SpUtil.getInstance(getApplicationContext()).getServerPort();

        // Each start command starts a thread with its own loop, which replaces the one before.
        alarmThread = new Thread() {

            @Override
            public void run() {
                super.run();

                // The first start happens on the new thread, before any state query.
                alarServerClient.startAlarmServer(address.length() == 0 ? Constants.server : address,
                        port.length() == 0 ? Constants.port : Integer.parseInt(port), SpUtil.getInstance(getApplicationContext()).getUserName(), 3,
                        Utils.GetIMSI(getApplicationContext()), "umeye", "SimpChinese", "ALARM_SERVER_KEY");
                // keep restarting the alarm server whenever it reports a stopped state
                while (Constants.GetAlarmInfo && alarmThread == this) {
                    // Polls without any pause for as long as Constants.GetAlarmInfo stays true and
                    // no later start command has replaced this thread.
                    // State 0 triggers a restart with the same arguments. If the flag is already
                    // false, the server starts once and the loop is skipped.
                    int queryAlarmServerState = alarServerClient.queryAlarmServerState();
                    // Any state other than 0 leaves the server as it is, and the loop queries
                    // again at once.
                    if (queryAlarmServerState == 0) {
                        synchronized (alarmLock) {
                            // Checked again under alarmLock because onDestroy may have cleared the
                            // flag and stopped the server after the query returned.
                            if (Constants.GetAlarmInfo) {
                                alarServerClient.startAlarmServer(
                                        address.length() == 0 ? Constants.server : address, port.length() == 0 ? Constants.port : Integer.parseInt(port), SpUtil.getInstance(getApplicationContext()).getUserName(), 3,
                                        Utils.GetIMSI(getApplicationContext()), "umeye", "SimpChinese", "ALARM_SERVER_KEY");
                            }
                        }
                    }
                }
                // Reached once the flag is cleared, and then the service stops itself after the
                // loop; a replaced thread just ends.
                if (alarmThread == this) {
                    stopSelf();
                }
            }
        };
        // The field is set before start, so the new thread sees itself as current; the volatile
        // write makes the previous thread fail its next loop check and exit without stopping the
        // service.
        alarmThread.start();

        // Returns the base class result, so the system's default restart behaviour for started
        // services applies.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 移动侦测
     */
    public static final int ALARM_TYPE_MOTION = 2;
    /**
     * 视频遮挡
     */
    public static final int ALARM_TYPE_BLIND = 3;
    /**
     * 视频丢失
     */
    public static final int ALARM_TYPE_LOSS = 4;
    /**
     * 探头报警
     */
    public static final int ALARM_TYPE_PROBE = 5;
    /**
     * 虚拟警戒
     */
    public static final int ALARM_TYPE_CROSS = 10;
    /**
     * 虚拟区域
     */
    public static final int ALARM_TYPE_AREA = 11;
    /**
     * 进入区域
     */
    public static final int ALARM_TYPE_IN = 12;
    /**
     * 离开区域
     */
    public static final int ALARM_TYPE_OUT = 13;
    /**
     * 物品遗留
     */
    public static final int ALARM_TYPE_FORGET = 14;
    /**
     * 物品拿取
     */
    public static final int ALARM_TYPE_PICKUP = 15;
    /**
     * 物品移动
     */
    public static final int ALARM_TYPE_MOVE = 16;
    /**
     * face
     */
    public static final int ALARM_TYPE_FACE = 17;
}
