/*
 * Robolectric tests that drive the alarm tab, alarm search, push settings, notification settings
 * and GetPushAlarmService through the main activity's views. Each test registers and logs in
 * through Flows, adds cameras through DeviceHelper, and reloads them with LoadDeviceService. It
 * then records alarms for the account with ClientCore, clicks through the screens, and checks list
 * rows, dialogs, toasts and notification 1. The fields account, main and service are shared by the
 * helpers: loginWithCamera sets the first two and must run before alarm(), and runAlarmService
 * sets service, which the @After method destroys.
 */
package com.taltalia.eyehd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.AlarmServerClient;
import com.Player.web.websocket.ClientCore;
import com.taltalia.eyehd.activity.DevicesListActivity;
import com.taltalia.eyehd.activity.MainActivity;
import com.taltalia.eyehd.adapter.AlarmInfoAdapter;
import com.taltalia.eyehd.app.AndroidApplication;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.entity.Group;
import com.taltalia.eyehd.entity.MessageInfo;
import com.taltalia.eyehd.entity.Mode;
import com.taltalia.eyehd.fragment.PlaybackFragment;
import com.taltalia.eyehd.fragment.PreviewFragment;
import com.taltalia.eyehd.listener.impl.LoadListenerImpl;
import com.taltalia.eyehd.service.GetPushAlarmService;
import com.taltalia.eyehd.service.LoadDeviceService;
import com.taltalia.eyehd.utils.AlarmHelper;
import com.taltalia.eyehd.utils.DeviceHelper;
import com.taltalia.eyehd.widget.playwindow.PagedDragDropGrid;

import org.junit.After;
import org.junit.Test;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The alarm tab and the alarm notification, with alarms raised by the cameras of the cloud. */
public class AlarmsTest extends AppTestBase {
    /**
     * Used for both registering and logging in the test account.
     */
    private static final String PWD = "secret1";
    /**
     * Time colour of an unread alarm row; the list test expects it before a row is clicked.
     */
    private static final int RED = Color.parseColor("#ee1d24");
    /**
     * Time colour of an alarm row once it has been opened, and after a refresh.
     */
    private static final int GREY = Color.parseColor("#767575");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by loginWithCamera or Flows.register; alarm() records under it, so it must be set first.
     */
    private String account;
    private MainActivity main;
    /**
     * Stays null unless runAlarmService ran, so stopService skips tests that never start the
     * service.
     */
    private ServiceController<GetPushAlarmService> service;

    /**
     * Destroys the started alarm service after each test, so its state does not carry into the
     * next test.
     */
    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    /** A new account logged in, holding the camera Front door (EYE0001A, one channel). */
    private void loginWithCamera() throws Exception {
        // Each test gets a freshly registered account, so alarms and cameras from other tests are
        // not in its lists.
        account = Flows.register(PWD);
        main = Flows.login(account, PWD);
        addCamera(new Device(false, null, "Front door", "EYE0001A", 1, "admin", "1234", 2), 0);
    }

    /** Adds a camera as the add-device screen does, then reloads the device list as login does. */
    private void addCamera(Device camera, int type) {
        // The type argument is passed to addDevice as it stands; the push settings test adds a
        // type 1 device, and that device is refused for push.
        DeviceHelper.getInstance().addDevice(camera, new LoadListenerImpl(), app, type);
        // Lets the add finish before the reload reads the device list.
        Flows.idle(10);
        // Builds LoadDeviceService with flags 0 and start id 1 to reload the devices into the app,
        // as the login does.
        Robolectric.buildService(LoadDeviceService.class).create().startCommand(0, 1);
        Flows.idle(10);
    }

    private String alarm(String camera, int channel, int event, long time) {
        // Records under the logged-in account and returns ClientCore's result unchanged; the
        // channel is zero-based, so channel 0 is shown as "Front door 1".
        return ClientCore.recordAlarm(account, camera, channel, event, time);
    }

    private static long at(String time) throws Exception {
        // Parses in the default time zone, so the list's day headers and times match the string;
        // Locale.US keeps the digit parsing fixed.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
    }

    /** A view of the alarm tab's current page. */
    private View alarmView(int id) {
        // Looks the id up inside alarm_content only, so a view with the same id on another tab is
        // not matched.
        return main.findViewById(R.id.alarm_content).findViewById(id);
    }

    private ListView alarmList() {
        return (ListView) alarmView(R.id.lv_alarm);
    }

    /** The alarms a list shows, without its day headers. */
    private static int items(ListView lv) {
        // Day header rows give null items, so a list of two headers and two alarms has getCount 4
        // but items 2.
        int n = 0;
        for (int i = 0; i < lv.getCount(); i++) {
            n += lv.getItemAtPosition(i) != null ? 1 : 0;
        }
        return n;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int color(View row) {
        // The read state of a row shows only through this colour (RED or GREY).
        return ((TextView) row.findViewById(R.id.tv_time)).getCurrentTextColor();
    }

    /** Pulls the view down with a finger, as a person pulls a list to refresh it. */
    private static void pull(View v) {
        // All four events share one down time, and each event is 20 ms after the one before.
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 10 and moves a little, then jumps to 900 and lifts there,
        // always at x 100, giving a long downward drag.
        float[] ys = {10, 60, 900, 900};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0);
            v.dispatchTouchEvent(e);
            // Events from obtain are pooled and are returned after dispatch.
            e.recycle();
        }
        // Gives the refresh's queued work time to run before the caller asserts on the list.
        Flows.idle(100);
    }

    /** Taps the alarm icon of a list row and one action of the dialog it opens. */
    static void action(View row, int actionId) {
        Flows.click(row.findViewById(R.id.img_item_alarm_select));
        // Relies on the icon's dialog being the most recent one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Flows.click(dialog.findViewById(actionId));
    }

    private static void confirm() {
        // Takes the latest AlertDialog, so the confirm dialog must be the last one opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        Flows.idle(100);
    }

    private static void longPress(ListView lv, int position) {
        // Calls the listener directly with the visible child at that position and the position as
        // id; positions count header rows, so position 2 is the second alarm under a header at 0.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(position), position, position);
        Flows.idle(100);
    }

    @Test
    public void listShowsAlarmsByDayNewestFirstMarksReadAndRefreshes() throws Exception {
        // The two alarms are on different days; the second is later in time, so it must come
        // first.
        loginWithCamera();
        alarm("EYE0001A", 0, 2, at("2024-05-01 09:30:00"));
        alarm("EYE0001A", 0, 3, at("2024-05-02 08:15:00"));
        Flows.click(main.findViewById(R.id.rl_alarm));
        ListView lv = alarmList();
        // Two day headers plus two alarms.
        assertEquals(4, lv.getCount());
        // The newest day's header comes first, then its alarm at row 1.
        assertEquals("2024-05-02", text(lv.getChildAt(0), R.id.header));
        View newest = lv.getChildAt(1);
        assertEquals("08:15:00", text(newest, R.id.tv_time));
        assertEquals("Front door", text(newest, R.id.tv_devname));
        // The channel name is the device name followed by the one-based channel number.
        assertEquals("Front door 1", text(newest, R.id.tv_channelname));
        assertEquals(app.getString(R.string.ALARM_TYPE_VIDEO_BLIND), text(newest, R.id.tv_alarmtype));
        assertEquals("2024-05-01", text(lv.getChildAt(2), R.id.header));
        assertEquals(app.getString(R.string.channel_type3), text(lv.getChildAt(3), R.id.tv_alarmtype));
        // A row nobody has opened shows RED.
        assertEquals(RED, color(newest));

        // Opening row 1 marks that alarm read; the other alarm, at row 3, stays unread.
        lv.performItemClick(newest, 1, 1);
        Flows.idle(100);
        assertEquals(GREY, color(lv.getChildAt(1)));
        assertEquals(RED, color(lv.getChildAt(3)));

        // A third alarm later on the newest day, added after the list was loaded.
        alarm("EYE0001A", 0, 4, at("2024-05-02 18:00:00"));
        pull(alarmView(R.id.out_refreshview));
        // Five rows: the new alarm joins the existing day, so no header is added.
        assertEquals(5, lv.getCount());
        assertEquals(app.getString(R.string.ALARM_TYPE_VIDEO_LOSS), text(lv.getChildAt(1), R.id.tv_alarmtype));
        // The alarm read before the refresh is now at row 2 and stays GREY, so the read mark
        // survives a reload.
        assertEquals(GREY, color(lv.getChildAt(2)));
    }

    @Test
    public void alarmOpensItsChannelInPreviewAndInPlayback() throws Exception {
        loginWithCamera();
        // One hour before now; the playback check below compares against this time.
        long time = System.currentTimeMillis() - 3600000;
        alarm("EYE0001A", 0, 2, time);
        Flows.click(main.findViewById(R.id.rl_alarm));
        // Row 1 is the only alarm, under the day header at row 0.
        action(alarmList().getChildAt(1), R.id.tv_dialog_alarm_previewFrg);
        assertTrue(main.findViewById(R.id.gv_windows).isShown());
        assertEquals("Front door 1", PreviewFragment.mDeviceList.get(0).getDevicename());

        // Goes back to the alarm tab, since opening preview left it.
        Flows.click(main.findViewById(R.id.rl_alarm));
        action(alarmList().getChildAt(1), R.id.tv_dialog_alarm_playBackFrg);
        assertTrue(main.findViewById(R.id.ll_dev_list_fragment_playback).isShown());
        assertEquals("Front door 1", PlaybackFragment.deviceList.get(0).getDevicename());
        // On this first visit to the playback tab, the channel plays from a minute before the alarm.
        View playback = PlaybackFragment.mPlaybackFragment.getView();
        View window = ((PagedDragDropGrid) playback.findViewById(R.id.gv_windows)).getChildAtPos(0);
        // Waits until the first playback window's title reads the channel name, two spaces, and
        // the playing text.
        Flows.until("the alarm's channel plays", () -> text(window, R.id.device_name)
                .equals("Front door 1  " + app.getString(R.string.playing)));
        Flows.until("from a minute before the alarm", () -> {
            // Reads the scale panel's private mCalendar by reflection; for an alarm at T it must
            // lie in [T − 60000 ms, T).
            long at = ((Calendar) PlaybackTest.field(playback.findViewById(R.id.scalePanel), "mCalendar")).getTimeInMillis();
            return at >= time - 60000 && at < time;
        });
    }

    @Test
    public void deletesOneAlarmThenAll() throws Exception {
        loginWithCamera();
        // Three alarms on one day, so the rows are header, 10:00, 09:00, 08:00.
        alarm("EYE0001A", 0, 2, at("2024-05-02 08:00:00"));
        alarm("EYE0001A", 0, 3, at("2024-05-02 09:00:00"));
        alarm("EYE0001A", 0, 4, at("2024-05-02 10:00:00"));
        Flows.click(main.findViewById(R.id.rl_alarm));
        ListView lv = alarmList();
        // Position 2 is the 09:00 alarm; after the confirm it is deleted.
        longPress(lv, 2);
        confirm();
        pull(alarmView(R.id.out_refreshview));
        // After the refresh: header, 10:00 and 08:00 only, so the delete reached the stored
        // alarms.
        assertEquals(3, lv.getCount());
        assertEquals("10:00:00", text(lv.getChildAt(1), R.id.tv_time));
        assertEquals("08:00:00", text(lv.getChildAt(2), R.id.tv_time));

        Flows.click(alarmView(R.id.iv_delete_all));
        confirm();
        // Delete-all empties the list at once, with no header left.
        assertEquals(0, lv.getCount());
        pull(alarmView(R.id.out_refreshview));
        // Still empty after a refresh, so all alarms were deleted from the store, not just from
        // the shown list.
        assertEquals(0, lv.getCount());
    }

    @Test
    public void searchesAChannelPeriodAndTypeAndDeletesOnlyTheResults() throws Exception {
        loginWithCamera();
        // An eight-channel device whose alarm on channel 0 must not match a search for Front
        // door's channel.
        addCamera(new Device(false, null, "Warehouse NVR", "EYE0002B", 8, "admin", "abcd", 2), 0);
        long now = System.currentTimeMillis();
        // Alarms on Front door channel 0: the same event at two minutes and at five days back, and
        // another event at one minute back; the Warehouse NVR alarm shares the last one's time.
        alarm("EYE0001A", 0, 2, now - 120000);
        alarm("EYE0001A", 0, 3, now - 60000);
        alarm("EYE0002B", 0, 2, now - 60000);
        alarm("EYE0001A", 0, 2, now - 5 * 86400000L);
        Flows.click(main.findViewById(R.id.rl_alarm));
        Flows.click(main.findViewById(R.id.iv_search));
        Flows.click(main.findViewById(R.id.rl_channel_type));
        // Limits the search to the event type checked by cb_motion.
        Flows.click(main.findViewById(R.id.cb_motion));
        Flows.click(main.findViewById(R.id.to_playback));

        // The channel picker is only requested, not run, so the test builds it from the captured
        // intent.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        DevicesListActivity devices = Robolectric.buildActivity(DevicesListActivity.class, pick.intent).setup().get();
        Flows.idle(100);
        ExpandableListView groups = (ExpandableListView) devices.findViewById(R.id.device_list);
        // Finds the Front door group by title; the group order is not assumed.
        int frontDoor = 0;
        while (!"Front door".equals(((Group) groups.getExpandableListAdapter().getGroup(frontDoor)).getTitle())) {
            frontDoor++;
        }
        groups.expandGroup(frontDoor);
        // Converts the first child of that group into a flat list position, which performItemClick
        // needs.
        int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(frontDoor, 0));
        groups.performItemClick(null, flat, 0);
        // Hands the picker's result code and intent back to main as if the picker had finished.
        shadowOf(main).receiveResult(pick.intent, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        Flows.idle(100);

        ListView results = alarmList();
        // One result: the Warehouse alarm fails the channel, the one-minute alarm fails the type,
        // and one of the two remaining alarms falls outside the searched period.
        assertEquals(1, items(results));
        assertEquals("Front door 1", text(results.getChildAt(1), R.id.tv_channelname));
        assertEquals(app.getString(R.string.channel_type3), text(results.getChildAt(1), R.id.tv_alarmtype));
        action(results.getChildAt(1), R.id.tv_dialog_alarm_previewFrg);
        assertEquals("Front door 1", PreviewFragment.mDeviceList.get(0).getDevicename());

        Flows.click(main.findViewById(R.id.rl_alarm));
        // With search results shown, delete-all removes only those results.
        Flows.click(alarmView(R.id.iv_delete_all));
        confirm();
        assertEquals(0, items(alarmList()));
        // Switching to push settings and back to messages leaves the search results for the full
        // list.
        Flows.click(main.findViewById(R.id.ll_alarm_push));
        Flows.click(main.findViewById(R.id.ll_alarm_msg));
        pull(alarmView(R.id.out_refreshview));
        // Four alarms were recorded and one search result was deleted, so three remain.
        assertEquals(3, items(alarmList()));
    }

    @Test
    public void pushSettingsListChannelsAndSaveTheSwitchAndEvents() throws Exception {
        account = Flows.register(PWD);
        main = Flows.login(account, PWD);
        // The push page is opened before any camera exists, so its device list must follow the
        // cameras added next.
        Flows.click(main.findViewById(R.id.rl_alarm));
        Flows.click(main.findViewById(R.id.ll_alarm_push));
        addCamera(new Device(false, null, "Front door", "EYE0001A", 1, "admin", "1234", 2), 0);
        // A type 1 device, which the push page refuses.
        addCamera(new Device(false, null, "Garage camera", "192.0.2.30", 34567, 1009, 1, "guest", "guest", 2), 1);
        ExpandableListView devices = (ExpandableListView) alarmView(R.id.device_list);
        // Both cameras appear, one group each.
        assertEquals(2, devices.getExpandableListAdapter().getGroupCount());
        // With both groups collapsed, flat position 1 is the second device's group.
        devices.performItemClick(null, 1, 1);
        assertEquals(app.getString(R.string.alarm_IPDevice_unsupported), ShadowToast.getTextOfLatestToast());
        // The refused device does not expand.
        assertFalse(devices.isGroupExpanded(1));

        openChannelSettings();
        // Push starts off for a new channel.
        assertFalse(((CheckBox) alarmView(R.id.cb_push)).isChecked());
        Flows.click(alarmView(R.id.cb_push));
        Flows.click(alarmView(R.id.motion_type));
        Flows.click(alarmView(R.id.face_type));
        // Saves the switch and the two ticked events.
        Flows.click(alarmView(R.id.iv_save));
        assertEquals(app.getString(R.string.operation_success), ShadowToast.getTextOfLatestToast());

        // Leaves the push page and returns to it, so the values below are read back after saving.
        Flows.click(main.findViewById(R.id.ll_alarm_msg));
        Flows.click(main.findViewById(R.id.ll_alarm_push));
        openChannelSettings();
        assertTrue(((CheckBox) alarmView(R.id.cb_push)).isChecked());
        assertTrue(((CheckBox) alarmView(R.id.motion_type)).isChecked());
        assertTrue(((CheckBox) alarmView(R.id.face_type)).isChecked());
        // An event that was not ticked stays off.
        assertFalse(((CheckBox) alarmView(R.id.blind_type)).isChecked());
    }

    /** Expands the first device of the push settings and opens its first channel. */
    private void openChannelSettings() {
        ExpandableListView devices = (ExpandableListView) alarmView(R.id.device_list);
        // Position 0 is the first group; clicking it expands the group.
        devices.performItemClick(null, 0, 0);
        assertTrue(devices.isGroupExpanded(0));
        // Once the group is expanded, flat position 1 is its first channel instead of the second
        // group.
        devices.performItemClick(null, 1, 1);
        Flows.idle(100);
    }

    /** Takes the alarm service the login started and runs it until its alarm client is up. */
    private void runAlarmService() throws Exception {
        Intent started;
        // Takes started services in order, skipping the others, until the alarm service's intent
        // or null.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(GetPushAlarmService.class.getName()));
        assertNotNull("the login starts the alarm service", started);
        // Starts the service from the same intent the login used, with flags 0 and start id 1.
        service = Robolectric.buildService(GetPushAlarmService.class, started).create().startCommand(0, 1);
        // Waits up to 1000 × 10 ms while the alarm server state is still 0; if it never changes,
        // the method returns anyway, without failing.
        for (int i = 0; i < 1000 && AlarmServerClient.getInstanse().queryAlarmServerState() == 0; i++) {
            Thread.sleep(10);
        }
    }

    /** The running threads of the alarm service's polling loop. */
    private static int alarmPollers() {
        int n = 0;
        // Scans the stacks of all live threads in the process.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // Matches a run frame in a nested class of GetPushAlarmService.
                if (frame.getClassName().startsWith(GetPushAlarmService.class.getName() + "$") && frame.getMethodName().equals("run")) {
                    n++;
                    // Stops at the first match, so each thread counts at most once.
                    break;
                }
            }
        }
        return n;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void openAlarmSettings() {
        // Opens the settings tab, then its alarm settings entry.
        Flows.click(main.findViewById(R.id.rl_config));
        Flows.click(main.findViewById(R.id.linearLayout3));
    }

    private CheckBox setting(int id) {
        // Scoped to the settings fragment's content, so ids on other screens are not matched.
        return (CheckBox) main.findViewById(R.id.config_content_fragment).findViewById(id);
    }

    @Test
    public void notificationSettingsAreKeptAndHonoured() throws Exception {
        loginWithCamera();
        runAlarmService();
        openAlarmSettings();
        // Vibration is on by default.
        assertTrue(setting(R.id.cb_vibration).isChecked());
        Flows.click(setting(R.id.cb_vibration));
        // Leaves alarm settings and comes back, so the check reads the saved value rather than the
        // live checkbox.
        Flows.click(main.findViewById(R.id.linearLayout1));
        Flows.click(main.findViewById(R.id.linearLayout3));
        assertFalse(setting(R.id.cb_vibration).isChecked());
        assertTrue(setting(R.id.notification_sound).isChecked());

        alarm("EYE0001A", 0, 2, System.currentTimeMillis());
        Flows.idle(100);
        Notification n = shadowOf(notifications()).getNotification(1);
        // With vibration off and sound on, the notification's defaults hold exactly DEFAULT_SOUND.
        assertEquals(Notification.DEFAULT_SOUND, n.defaults);
    }

    @Test
    public void alarmOfTheAccountShowsANotificationThatOpensTheAlarmTab() throws Exception {
        loginWithCamera();
        runAlarmService();
        // A second start command with start id 2 on the running service.
        service.startCommand(0, 2);
        // After the restart exactly one polling thread remains.
        Flows.until("a second start replaces the poller", () -> alarmPollers() == 1);
        alarm("EYE0001A", 0, 3, System.currentTimeMillis());
        Flows.idle(100);
        Notification n = shadowOf(notifications()).getNotification(1);
        // The title is the channel name and the text is the event type.
        assertEquals("Front door 1", shadowOf(n).getContentTitle());
        assertEquals(app.getString(R.string.ALARM_TYPE_VIDEO_BLIND), shadowOf(n).getContentText());

        // Moves to the device tab first, so opening the alarm tab must come from the notification.
        Flows.click(main.findViewById(R.id.rl_device));
        n.contentIntent.send();
        // The notification's intent targets MainActivity; Robolectric records it instead of
        // starting it.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Delivers the intent to the existing activity, as a tap on the notification does when the
        // activity is already running.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, open);
        Flows.idle(100);
        assertTrue(main.findViewById(R.id.alarm_content).isShown());
        assertEquals(1, items(alarmList()));
        Flows.click(main.findViewById(R.id.rl_preview));
        // The alarm's channel has been put into preview; that channel is the same object the app
        // keeps under "Front door 1".
        assertTrue(PreviewFragment.mDeviceList.containsValue(AndroidApplication.namedeviceMap.get("Front door 1")));
    }

    private static MessageInfo message(String time, int event) {
        // The id and the time are the same string; the device id matches no channel, so the name
        // resolves to the unknown device text.
        MessageInfo m = new MessageInfo();
        m.setAlarm_id(time);
        m.setDev_id("no such channel");
        m.setAlarm_time(time);
        m.setAlarm_event(event);
        return m;
    }

    @Test
    public void alarmsAreGroupedByDayInListOrder() {
        // The three times are given out of order, and the third is on the same day as the first.
        List<MessageInfo> list = Arrays.asList(message("2024-05-02 10:00:00", 2),
                message("2024-05-01 23:59:59", 2), message("2024-05-02 00:00:00", 2));
        // The list keeps its order; the helper fills in section, day and time for each message.
        AlarmHelper.getInstance().sortAlarmListByTime(list, app);
        // The third message, back on the first day, gets section 1 again, not 3.
        int[] sections = {1, 2, 1};
        String[] days = {"2024-05-02", "2024-05-01", "2024-05-02"};
        String[] times = {"10:00:00", "23:59:59", "00:00:00"};
        for (int i = 0; i < 3; i++) {
            assertEquals(sections[i], list.get(i).getSection());
            assertEquals(days[i], list.get(i).YM);
            assertEquals(times[i], list.get(i).getTime());
            assertEquals(app.getString(R.string.unKnow_device), list.get(i).getDev_name());
        }
    }

    @Test
    public void eventCodesReadTheSameInTheListAndTheNotification() {
        // Each code is checked against the text at the same index in texts; the extra last pass
        // uses 99, which must read as empty.
        int[] codes = {2, 3, 4, 5, 10, 11, 12, 13, 14, 15, 16, 17};
        int[] texts = {R.string.channel_type3, R.string.ALARM_TYPE_VIDEO_BLIND, R.string.ALARM_TYPE_VIDEO_LOSS,
                R.string.channel_type4, R.string.ALARM_TYPE_VIDEO_CROSS, R.string.ALARM_TYPE_VIDEO_AREA,
                R.string.alarm_type_in, R.string.alarm_type_out, R.string.alarm_type_foget,
                R.string.alarm_type_pickup, R.string.alarm_type_move, R.string.alarm_type_face};
        // Only create runs, so the handler is fed directly without starting the polling.
        GetPushAlarmService push = Robolectric.buildService(GetPushAlarmService.class).create().get();
        List<MessageInfo> list = new ArrayList<MessageInfo>();
        AlarmInfoAdapter adapter = new AlarmInfoAdapter(app, list, Mode.Normal);
        // Runs one pass past the end of codes, for the unknown code 99.
        for (int i = 0; i <= codes.length; i++) {
            MessageInfo m = message("2024-05-02 10:00:00", i < codes.length ? codes[i] : 99);
            list.add(m);
            // Message what 0 carrying the message is handled as an incoming alarm, which posts
            // notification 1.
            push.handler.handleMessage(Message.obtain(push.handler, 0, m));
            // Adapter position i is the message just added to the shared list.
            String shown = text(adapter.getView(i, null, new FrameLayout(app)), R.id.tv_alarmtype);
            // Notification 1 is replaced on each pass, so it holds the current message; a missing
            // text counts as "".
            CharSequence notified = shadowOf(shadowOf(notifications()).getNotification(1)).getContentText();
            String expected = i < codes.length ? app.getString(texts[i]) : "";
            assertEquals(expected, shown);
            assertEquals(expected, notified == null ? "" : notified.toString());
        }
    }

    @Test
    public void doNotDisturbTurnsTheOthersOffLocksThemAndSilencesAlarms() throws Exception {
        loginWithCamera();
        runAlarmService();
        openAlarmSettings();
        // Do not disturb unticks vibration and sound and disables both.
        Flows.click(setting(R.id.cb_no_disturb));
        assertFalse(setting(R.id.cb_vibration).isChecked());
        assertFalse(setting(R.id.notification_sound).isChecked());
        assertFalse(setting(R.id.cb_vibration).isEnabled());
        assertFalse(setting(R.id.notification_sound).isEnabled());
        // Leaves alarm settings and comes back to check that the switch and the lock were saved.
        Flows.click(main.findViewById(R.id.linearLayout1));
        Flows.click(main.findViewById(R.id.linearLayout3));
        assertTrue(setting(R.id.cb_no_disturb).isChecked());
        assertFalse(setting(R.id.cb_vibration).isEnabled());

        alarm("EYE0001A", 0, 2, System.currentTimeMillis());
        Flows.idle(100);
        // With do not disturb on, no notification is posted.
        assertNull(shadowOf(notifications()).getNotification(1));

        // Turning it off enables the two switches again but leaves them unticked.
        Flows.click(setting(R.id.cb_no_disturb));
        assertTrue(setting(R.id.cb_vibration).isEnabled());
        assertTrue(setting(R.id.notification_sound).isEnabled());
        assertFalse(setting(R.id.cb_vibration).isChecked());
        alarm("EYE0001A", 0, 2, System.currentTimeMillis());
        Flows.idle(100);
        // The notification now has no defaults, because vibration and sound are both still off.
        assertEquals(0, shadowOf(notifications()).getNotification(1).defaults);
    }
}
