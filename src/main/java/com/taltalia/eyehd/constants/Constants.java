package com.taltalia.eyehd.constants;

import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.entity.ItemPosition;
import com.taltalia.eyehd.entity.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide mutable state shared between screens, services and widgets. Static fields only.
 */
public class Constants {

    /** Broadcast sent by LoadDeviceService once the device list has been loaded. */
    public static final String Device_Load_ACTION = "com.taltalia.eyehd.action.DEVICE_LOADED";

    /** Default alarm / P2P server, used when SpUtil holds none, and shown for P2P devices. */
    public static String server = "p2p.example.com";
    public static int port = 8300;
    /** Default port offered for a new IP/domain device. */
    public static int ip_port = 80;

    /** Accepted vendor flags of LAN-searched devices; empty accepts every device. */
    public static String[] CUSTOM_FLAG_LIST = new String[0];
    /** A searched device with this flag (or none) is always accepted. */
    public static String CUSTOM_FLAG_NEUTRAL = "";

    /** Loop flag of the alarm-server poll thread. */
    public static volatile boolean GetAlarmInfo = false;
    /** Loop flag of the player-core stop thread. */
    public static volatile boolean isPcNeedStop = false;
    /** False when the last recording search was refused by the device. */
    public static volatile boolean isHaveAccess = true;

    /** Screen size in pixels. */
    public static int sWidth;
    public static int sHeight;
    public static int playImageViewWidth;
    public static int gridBottomPos;
    /** Time-scale zoom of the playback bar: 1, 2 or 12 (never 0). */
    public static int SCALE_NUM = 1;
    /** Share of the screen the play grid uses. */
    public static double mDesityWidth = 1;
    public static double mDesityHeight = 1.025;

    public static int rightMenuLastSelectedPosition;

    /** Selected play window; never null. */
    public static ItemPosition selectedPos = new ItemPosition(0, 0, 0);

    public static boolean isFullScreen;
    public static boolean mIsPlaybackMode;
    public static boolean isInPreviewOrPlaybackModule;
    public static boolean isShowOrHiddenNavigationbar;
    public static boolean isFristLoadPreview = true;
    public static boolean isFromAlarmOrDeviceBrg;
    public static boolean isFromHelpFrag;
    public static boolean isHasLoadData;
    public static boolean isHasLoadAlarmListData;
    public static boolean isInAlarmMode;
    public static boolean isStopVersionUpdate;
    /** Mobile-data warning answers. */
    public static boolean isClickedContinue;
    public static boolean isClickedContinueInPreview;
    public static boolean isCliekedCancel;

    /** Set when the matching settings screen is opened. */
    public static boolean PTZFrg;
    public static boolean aboutFrg;
    public static boolean AlarmSettingFrg;
    public static boolean passprotectSettingFrg;
    public static boolean cancelpassprotectFrg;
    public static boolean modifypassprotectFrg;

    /** Channels handed to PreviewFragment by another screen; null when none. */
    public static List<Device> toPreviewDeviceList;
    /** Devices to open on the next preview resume; never null. */
    public static List<Device> devs = new ArrayList<Device>();
    /** Alarm to play back when the playback screen opens; null when none. */
    public static MessageInfo messageInPlayback;

    /** Search ranges chosen in DatePopuWindow (Utils.date2Str format), playback and alarms. */
    public static String startTime;
    public static String endTime;
    public static String alarmStartTime;
    public static String alarmEndTime;
    public static long AlarmInfoLastRefreshTime;

    /** Folder for pictures downloaded from devices, ending in "/"; null until set. */
    public static String downloadDir;
}
