/*
 * Tests the playback tab: picking a search period and record type, playing channels of an added
 * device in the window grid, seeking on the time bar, and the menu actions. Before each test the
 * static state the app shares across tests is reset, a new account logs in, a 4-channel device is
 * added through DeviceHelper, and the playback tab is opened. Helpers tap rows of the side device
 * list, dispatch touches at window centres of the PagedDragDropGrid, and read private state by
 * reflection: the time bar's file list and marker, the fragment's play-window layout and its
 * per-window cores. Waits combine Flows.until with run, which sleeps in real time as well as
 * advancing the looper, because the player cores and the poller run on real threads.
 */
package com.taltalia.eyehd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.Player.Core.PlayerSearchCore;
import com.Player.Source.TVideoFile;
import com.Player.web.websocket.ClientCore;
import com.taltalia.eyehd.activity.MainActivity;
import com.taltalia.eyehd.app.AndroidApplication;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.entity.PlayWindow;
import com.taltalia.eyehd.fragment.DeviceListFragment;
import com.taltalia.eyehd.fragment.PlaybackDevFrag;
import com.taltalia.eyehd.fragment.PlaybackFragment;
import com.taltalia.eyehd.fragment.PreviewFragment;
import com.taltalia.eyehd.listener.impl.LoadListenerImpl;
import com.taltalia.eyehd.service.LoadDeviceService;
import com.taltalia.eyehd.sqlite.DbService;
import com.taltalia.eyehd.utils.DeviceHelper;
import com.taltalia.eyehd.utils.Utils;
import com.taltalia.eyehd.utils.VideoUtil;
import com.taltalia.eyehd.widget.ScalePanel;
import com.taltalia.eyehd.widget.playwindow.PagedDragDropGrid;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The playback tab: search and play a camera's recordings and pictures. */
@SuppressWarnings("unchecked")
public class PlaybackTest extends AppTestBase {
    private MainActivity main;
    private PlaybackFragment pf;
    private View tab;
    /**
     * Kept so the alarm test can record an alarm for the logged-in account.
     */
    private String account;

    /** A login with the table's 4-channel "Demo DVR" added, on the playback tab. */
    @Before
    public void openPlayback() throws Exception {
        // Left by earlier tests in the same process.
        DeviceListFragment.selectDevices.clear();
        // The fragment's device list and click counter are static, so values from an earlier test
        // would leak into this one.
        PlaybackFragment.deviceList.clear();
        PlaybackFragment.mDevClickNum = 1;
        Constants.startTime = null;
        Constants.endTime = null;
        account = Flows.register("pw1234");
        main = Flows.login(account, "pw1234");
        // Type 1 adds the device by address.
        addCamera(new Device(false, null, "Demo DVR", "203.0.113.10", 5813, 1009, 4, "admin", "", 0), 1);
        Flows.click(main.findViewById(R.id.rl_playback));
        // The fragment is reached through its static instance; tab is the root for all tab-view
        // lookups.
        pf = PlaybackFragment.mPlaybackFragment;
        tab = pf.getView();
    }

    /** Adds a camera as the add-device screen does (type 0 P2P, 1 address), then reloads the tree. */
    private void addCamera(Device camera, int type) {
        // Adding the device and reloading the whole list are separate calls, each followed by 10
        // ms of looper time.
        DeviceHelper.getInstance().addDevice(camera, new LoadListenerImpl(), main, type);
        Flows.idle(10);
        DeviceHelper.getInstance().getDeviceListAllInfo(main, false, new LoadListenerImpl());
        Flows.idle(10);
    }

    private View sideList() {
        return main.findViewById(R.id.ll_dev_list_fragment_playback);
    }

    /** Taps a channel row of the side list, expanding its device (or folder) group. */
    private void tapChannel(int group, int child) {
        ExpandableListView lv = (ExpandableListView) sideList().findViewById(R.id.device_list);
        // The group is expanded first so its channel rows exist as list items.
        lv.expandGroup(group);
        Flows.idle(100);
        int row = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // getChildAt takes an index among visible rows, so the flat position is offset by the
        // first visible one: row 3 with row 1 at the top is child 2.
        lv.performItemClick(lv.getChildAt(row - lv.getFirstVisiblePosition()), row, lv.getItemIdAtPosition(row));
        Flows.idle(100);
    }

    /** Ticks channels of the first device in the side list and presses its playback button. */
    private void play(int... channels) throws Exception {
        for (int c : channels) {
            tapChannel(0, c);
        }
        // The side list's button starts playback of the ticked channels, filling windows in order.
        Flows.click(sideList().findViewById(R.id.to_preview_list_devlist));
        for (int i = 0; i < channels.length; i++) {
            final int w = i;
            // w is copied into a final local so the lambda can use it; each window must end its
            // label with the playing text.
            Flows.until("window " + (w + 1) + " plays", () -> label(w).endsWith(str(R.string.playing)));
        }
    }

    private PagedDragDropGrid grid() {
        return (PagedDragDropGrid) tab.findViewById(R.id.gv_windows);
    }

    /** A touch at the centre of a window, at time at of a gesture started at down. */
    private void touch(int window, int action, long down, long at) {
        View cell = grid().getChildAtPos(window);
        // The centre of the window's cell, in the grid's coordinates, where the event is
        // dispatched.
        MotionEvent e = MotionEvent.obtain(down, at, action, cell.getLeft() + cell.getWidth() / 2f,
                cell.getTop() + cell.getHeight() / 2f, 0);
        grid().dispatchTouchEvent(e);
        // The event is recycled once the grid has handled it.
        e.recycle();
    }

    /** Taps a window; two taps 150 ms apart make a double tap. */
    private void tapWindow(int window, int taps) {
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < taps; i++) {
            // Tap i starts 150 ms after tap i-1 and lifts 50 ms later: two taps give down at t, up
            // at t+50, down at t+150, up at t+200.
            touch(window, MotionEvent.ACTION_DOWN, t + 150 * i, t + 150 * i);
            touch(window, MotionEvent.ACTION_UP, t + 150 * i, t + 150 * i + 50);
        }
        Flows.idle(600);
    }

    private int windowCount() throws Exception {
        // The play-window layout is a private field of the fragment; its window number is 1 or 4
        // in these tests.
        return ((PlayWindow) field(pf, "mPlayWindow")).getWindowNum();
    }

    private String label(int window) {
        // A window's label, such as "Demo DVR 1" followed by two spaces and the playing text;
        // empty for an idle window.
        return ((TextView) grid().getChildAtPos(window).findViewById(R.id.device_name)).getText().toString();
    }

    private String str(int id, Object... args) {
        return main.getString(id, args);
    }

    /**
     * Lets the poller (a real thread, every 500 ms) and the main looper run: each round is 100 ms
     * of real time and ms of the looper's clock.
     */
    private static void run(int rounds, long ms) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(100);
            Flows.idle(ms);
        }
    }

    private ScalePanel timeBar() {
        return (ScalePanel) tab.findViewById(R.id.scalePanel);
    }

    private List<TVideoFile> barFiles() throws Exception {
        // The time bar's private file list; it stays null until a search result has been loaded.
        return (List<TVideoFile>) field(timeBar(), "data");
    }

    private long marker() throws Exception {
        // The marker's time in milliseconds, read from the bar's private calendar.
        return ((Calendar) field(timeBar(), "mCalendar")).getTimeInMillis();
    }

    static Object field(Object o, String name) throws Exception {
        // Starts at the runtime class and walks up, so a private field declared in a superclass is
        // found too.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // At Object the superclass is null, so a name found nowhere rethrows the
                // NoSuchFieldException.
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /** The core playing in a window. */
    private PlayerCore core(int window) throws Exception {
        // Cores are keyed by window index; a window without a core gives null.
        return ((Map<Integer, PlayerCore>) field(pf, "pcList")).get(window);
    }

    private File dir(String name) {
        // The folder under external storage named after the app, the same path the pic_saved toast
        // reports.
        return new File(Environment.getExternalStorageDirectory(), str(R.string.app_name) + "/" + name);
    }

    private int count(File dir) {
        String[] names = dir.list();
        // list() returns null when the folder does not exist yet, which counts as zero files.
        return names == null ? 0 : names.length;
    }

    private void click(int id) {
        // Goes through Flows.click, so the app's double-click filter is reset and 600 ms of looper
        // time follow.
        Flows.click(tab.findViewById(id));
    }

    /** Drags the time bar dx pixels to the left (later times), drawing it as a frame would. */
    private void dragBar(int dx) {
        ScalePanel bar = timeBar();
        long t = android.os.SystemClock.uptimeMillis();
        int x = bar.getWidth() / 2;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Moves every 10 px up to dx; dx = 300 gives 30 moves ending at x - 300.
        for (int i = 10; i <= dx; i += 10) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x - i, 10, 0));
        }
        // One draw onto an offscreen bitmap before the last move and the release, as a frame would
        // come between them.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x - dx, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 1010, MotionEvent.ACTION_UP, x - dx, 10, 0));
    }

    /** Seeks as the time bar does when released at the given time. */
    private void seekTo(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Calls the fragment's handler directly with the chosen time, skipping the drag gesture.
        pf.onValueChangeEnd(c);
    }

    /** Waits until the time bar's marker is in [from, from + 60 s). */
    private void markerAt(final long from) throws Exception {
        // The 60 s span leaves room for playback to move the marker on after the seek.
        Flows.until("the time bar at the time", () -> marker() >= from && marker() < from + 60000);
    }

    private static long start(TVideoFile f) {
        return VideoUtil.getFileStartTime(f).getTimeInMillis();
    }

    private static long end(TVideoFile f) {
        return VideoUtil.getFileEndTime(f).getTimeInMillis();
    }

    @Test
    public void choosesThePeriodAndTheRecordType() throws Exception {
        TextView startText = (TextView) tab.findViewById(R.id.tv_playback_start_time_date);
        // The start time shown before the popup changes it, parsed to milliseconds.
        long before = Utils.strToDate(startText.getText().toString()).getTime();
        Flows.click(tab.findViewById(R.id.ll_start_time));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // One press of the hours increment moves the start by 3,600,000 ms, and
        // Constants.startTime follows the text.
        Flows.click(popup.getContentView().findViewById(R.id.time_hours).findViewById(R.id.increment));
        assertEquals(before + 3600000L, Utils.strToDate(startText.getText().toString()).getTime());
        assertEquals(startText.getText().toString(), Constants.startTime);

        // The third record type sets the static search type to the alarm type and shows that
        // type's name.
        Flows.click(tab.findViewById(R.id.cb_type3));
        assertEquals(PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALARM, PlaybackDevFrag.type);
        assertEquals(((TextView) tab.findViewById(R.id.cb_type3)).getText(),
                ((TextView) tab.findViewById(R.id.tv_type_name)).getText());
        play(0);
        Flows.until("the time bar has files", () -> barFiles() != null);
        List<TVideoFile> files = barFiles();
        assertFalse(files.isEmpty());
        for (TVideoFile f : files) {
            // Alarm files start only at hours 0, 6, 12 and 18 and end no earlier than the new
            // start time.
            assertEquals(0, f.shour % 6);
            assertTrue(end(f) >= before + 3600000L);
        }
    }

    @Test
    public void playsFourChannelsWithTheSelectedWindowOnTheTimeBar() throws Exception {
        play(0, 1, 2, 3);
        for (int w = 0; w < 4; w++) {
            // With four channels ticked, window n plays channel n of the device.
            assertEquals("Demo DVR " + (w + 1) + "  " + str(R.string.playing), label(w));
        }
        // The time bar follows the selected window: channel 1 files at first, channel 3 after
        // window 3 (index 2) is tapped.
        Flows.until("the time bar shows channel 1", () -> barFiles() != null && barFiles().get(0).FileName.contains("_CH01_"));
        tapWindow(2, 1);
        Flows.until("the time bar shows channel 3", () -> barFiles().get(0).FileName.contains("_CH03_"));
    }

    @Test
    public void plusOnAnEmptyWindowPlaysOneChannelThere() throws Exception {
        play(0);
        // The second window is empty, so it offers the plus button.
        View plus = grid().getChildAtPos(1).findViewById(R.id.adddeviceid);
        assertNotNull(plus);
        Flows.click(plus);
        Button back = (Button) sideList().findViewById(R.id.to_preview_list_devlist);
        // After the plus button the side list's button reads BACK; once a channel is tapped it
        // plays in window 2 and the button text returns.
        assertEquals(str(R.string.BACK), back.getText().toString());
        tapChannel(0, 1);
        Flows.until("window 2 plays", () -> label(1).equals("Demo DVR 2  " + str(R.string.playing)));
        assertEquals("Demo DVR 1  " + str(R.string.playing), label(0));
        Flows.idle(100);
        back = (Button) sideList().findViewById(R.id.to_preview_list_devlist);
        assertEquals(str(R.string.bt_playback), back.getText().toString());
    }

    @Test
    public void seeksByDraggingTheTimeBarAndChangesItsScale() throws Exception {
        play(0);
        Flows.until("the time bar has files", () -> barFiles() != null);
        long before = marker();
        dragBar(300);
        // A 300 px drag is expected to move the marker five hours later.
        long target = before + 5 * 3600000L;
        // Playback goes on from the dragged point.
        Flows.until("the seek lands", () -> marker() > target + 5000 && marker() < target + 60000);
        assertEquals("Demo DVR 1  " + str(R.string.playing), label(0));

        Button scale = (Button) tab.findViewById(R.id.scaleAdjustBtn);
        String[] texts = {"30min", "5min", "60min"};
        // Each click steps the scale: the shown minutes and SCALE_NUM pair up as 30min/2, 5min/12,
        // 60min/1, so SCALE_NUM is 60 divided by the minutes.
        int[] nums = {2, 12, 1};
        for (int i = 0; i < 3; i++) {
            Flows.click(scale);
            assertEquals(texts[i], scale.getText().toString());
            assertEquals(nums[i], Constants.SCALE_NUM);
        }
    }

    /** Alarm recordings (hours 0, 6, 12, 18) leave gaps between files. */
    @Test
    public void seekRulesAroundGapsAndEnds() throws Exception {
        // The alarm type gives files with gaps between them, needed for the seek cases below.
        Flows.click(tab.findViewById(R.id.cb_type3));
        play(0);
        Flows.until("the time bar has files", () -> barFiles() != null);
        final List<TVideoFile> files = barFiles();
        TVideoFile first = files.get(0);
        TVideoFile second = files.get(1);
        TVideoFile third = files.get(2);
        TVideoFile last = files.get(files.size() - 1);

        // A seek ten minutes before the first file lands on its start.
        seekTo(start(first) - 600000L);
        markerAt(start(first));
        // A seek into the gap after the first file lands on the second file's start.
        seekTo(end(first) + 3600000L);
        markerAt(start(second));
        // A seek inside a file lands exactly where asked.
        seekTo(start(second) + 1800000L);
        markerAt(start(second) + 1800000L);
        // Three seconds before its end the file plays on into the next one.
        seekTo(end(second) - 3000L);
        markerAt(start(third));
        assertEquals("Demo DVR 1  " + str(R.string.playing), label(0));
        // Past the last file: its end, and then playback stops.
        seekTo(end(last) + 3600000L);
        // A seek past the last file stops the window's core, and the window is then emptied to its
        // plus button.
        Flows.until("window 1 stops", () -> core(0).isStop);
        Flows.until("window 1 offers its + button", () -> label(0).isEmpty() && grid().getChildAtPos(0).findViewById(R.id.adddeviceid) != null);
    }

    /** The period checks of the date/time popup, on the start and on the end. */
    @Test
    public void thePopupKeepsTheEndAfterTheStartWithinThreeDays() throws Exception {
        TextView startText = (TextView) tab.findViewById(R.id.tv_playback_start_time_date);
        TextView endText = (TextView) tab.findViewById(R.id.tv_playback_end_time_date);
        // The period as end minus start, in milliseconds.
        Callable<Long> span = () -> Utils.strToDate(endText.getText().toString()).getTime()
                - Utils.strToDate(startText.getText().toString()).getTime();
        long day = 24 * 3600000L;

        // Only the year steps: the day and minute pickers wrap without carrying, so what they give
        // would hang on today's date and the clock.
        Flows.click(tab.findViewById(R.id.ll_start_time));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Moving the start a year earlier pulls the end along to exactly three days after it.
        Flows.click(popup.findViewById(R.id.date_year).findViewById(R.id.decrement));
        assertEquals(3 * day, (long) span.call());
        // Moving it back a year leaves the end one minute after the start.
        Flows.click(popup.findViewById(R.id.date_year).findViewById(R.id.increment));
        assertEquals(60000L, (long) span.call());

        Flows.click(tab.findViewById(R.id.ll_end_time));
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // On the end popup, an end a year earlier is put one minute after the start; a year later
        // it is held to three days.
        Flows.click(popup.findViewById(R.id.date_year).findViewById(R.id.decrement));
        assertEquals(60000L, (long) span.call());
        Flows.click(popup.findViewById(R.id.date_year).findViewById(R.id.increment));
        assertEquals(3 * day, (long) span.call());
        assertEquals(startText.getText().toString(), Constants.startTime);
        assertEquals(endText.getText().toString(), Constants.endTime);
    }

    /** No recording in the period, and a camera that refuses the user. */
    @Test
    public void searchFailuresShowInTheWindow() throws Exception {
        // A second device added by P2P (type 0), expected to refuse access to this user.
        addCamera(new Device(false, null, "Front door", "EYE0001A", 1, "admin", "0000", 0), 0);
        Flows.click(tab.findViewById(R.id.iv_devlist_1_playback));
        // Group 1 is the new device; its first channel plays alone and its window reports the
        // refusal.
        tapChannel(1, 0);
        Flows.click(sideList().findViewById(R.id.to_preview_list_devlist));
        Flows.until("access refused", () -> label(0).equals("Front door 1  " + str(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS)));

        // A period in the future holds no recording.
        Flows.click(tab.findViewById(R.id.ll_start_time));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The start a year ahead makes the search period lie in the future.
        Flows.click(popup.findViewById(R.id.date_year).findViewById(R.id.increment));
        // The refused channel is unticked and the first device's channel 1 ticked; its search
        // finds nothing, so a toast names the channel and the window stays empty.
        tapChannel(1, 0);
        tapChannel(0, 0);
        Flows.click(sideList().findViewById(R.id.to_preview_list_devlist));
        Flows.until("no recordings", () -> str(R.string.no_result, "Demo DVR 1").equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(grid().getChildAtPos(0).findViewById(R.id.adddeviceid));
        assertEquals("", label(0));
    }

    /** The favourites list: at most four channels for playback, and refreshed when devices load. */
    @Test
    public void favouriteChannelsPlayAtMostFour() throws Exception {
        addCamera(new Device(false, null, "Front door", "EYE0001A", 1, "admin", "1234", 0), 0);
        Flows.click(tab.findViewById(R.id.iv_devlist_2_playback));
        ExpandableListView lv = (ExpandableListView) sideList().findViewById(R.id.device_list);
        // The favourites list has no groups until a folder is stored.
        assertEquals(0, lv.getExpandableListAdapter().getGroupCount());

        DbService db = DbService.getInstance(main);
        db.addFolder("Fav");
        List<Device> channels = new ArrayList<>();
        for (String name : new String[] {"Demo DVR 1", "Demo DVR 2", "Demo DVR 3", "Demo DVR 4", "Front door 1"}) {
            // Channels are looked up by name in the application's map, so the devices must already
            // be loaded.
            channels.add(AndroidApplication.namedeviceMap.get(name));
        }
        db.batchAddDevice(channels, "Fav");
        LoadDeviceService service = Robolectric.buildService(LoadDeviceService.class).create().get();
        // Starting the load service by hand reloads the lists; the favourites folder must then
        // show as one group.
        service.onStartCommand(null, 0, 1);
        Flows.until("the favourites folder", () -> lv.getExpandableListAdapter().getGroupCount() == 1);

        for (int c = 0; c < 5; c++) {
            tapChannel(0, c);
        }
        // Ticking a fifth channel is refused with the max_16 toast for a limit of 4.
        assertEquals(str(R.string.max_16, 4), ShadowToast.getTextOfLatestToast());
        Flows.click(sideList().findViewById(R.id.to_preview_list_devlist));
        // Only the first four favourite channels play, one per window.
        for (int w = 0; w < 4; w++) {
            final int window = w;
            Flows.until("window " + (window + 1) + " plays", () -> label(window).equals("Demo DVR " + (window + 1) + "  " + str(R.string.playing)));
        }
    }

    @Test
    public void pauseSoundSnapshotRecordZoomAndStop() throws Exception {
        play(0, 1);
        Flows.until("the time bar has files", () -> barFiles() != null);
        PlayerCore pc = core(0);

        click(R.id.menu_pause_playback);
        assertTrue(pc.IsPausing);
        // Six rounds let the marker settle before it is read as the paused position.
        run(6, 500);
        long paused = marker();
        // Six more seconds of looper time leave a paused marker unmoved; after resuming it
        // advances.
        run(6, 1000);
        assertEquals(paused, marker());
        click(R.id.menu_pause_playback);
        assertFalse(pc.IsPausing);
        run(5, 1000);
        assertTrue(marker() > paused);

        click(R.id.menu_sound_playback);
        // The first sound click unmutes the core and the second mutes it again.
        assertFalse(pc.GetIsVoicePause());
        click(R.id.menu_sound_playback);
        assertTrue(pc.GetIsVoicePause());

        int pictures = count(dir("image"));
        click(R.id.menu_capture_playback);
        // A capture adds one picture file at once, and the toast names the folder with a trailing
        // slash.
        assertEquals(pictures + 1, count(dir("image")));
        assertEquals(str(R.string.pic_saved, dir("image") + "/"), ShadowToast.getTextOfLatestToast());

        int videos = count(dir("video"));
        click(R.id.menu_record_playback);
        assertTrue(pc.GetIsSnapVideo());
        // Recording creates its file as soon as it starts and shows the record icon on window 1.
        assertEquals(videos + 1, count(dir("video")));
        assertNotNull(grid().getChildAtPos(0).findViewById(R.id.record_icon));
        click(R.id.menu_record_playback);
        assertFalse(pc.GetIsSnapVideo());
        assertEquals(str(R.string.end_record), ShadowToast.getTextOfLatestToast());

        click(R.id.menu_digital_playback);
        // Digital zoom switches the grid to one window, and the second click back to four.
        assertEquals(1, windowCount());
        click(R.id.menu_digital_playback);
        assertEquals(4, windowCount());

        click(R.id.menu_close_playback);
        // Close stops both cores and empties both windows.
        Flows.until("all stopped and emptied", () -> pc.isStop && core(1).isStop && label(0).isEmpty() && label(1).isEmpty());
    }

    @Test
    public void fullScreenSideListDoubleTapAndDrag() throws Exception {
        play(0, 1);
        PagedDragDropGrid previewGrid = (PagedDragDropGrid) PreviewFragment.mPreviewFragment.getView()
                .findViewById(R.id.gv_windows);
        // The preview tab's grid object, which must still be the same object after full screen is
        // toggled on the playback tab.
        Object previewCells = previewGrid.grid;

        click(R.id.menu_full_screen_playback);
        assertFalse(main.findViewById(R.id.rl_title_main).isShown());
        assertFalse(tab.findViewById(R.id.rl_playback_dev).isShown());
        // In full screen the title and side list hide and the window grid takes the full screen
        // height.
        assertEquals(Constants.sHeight, grid().getLayoutParams().height);
        click(R.id.menu_full_screen_playback);
        assertTrue(main.findViewById(R.id.rl_title_main).isShown());
        assertTrue(tab.findViewById(R.id.rl_playback_dev).isShown());
        assertTrue(previewGrid.grid == previewCells);

        click(R.id.menu_show_dev_playback);
        assertFalse(tab.findViewById(R.id.rl_playback_dev).isShown());
        click(R.id.menu_show_dev_playback);
        assertTrue(tab.findViewById(R.id.rl_playback_dev).isShown());

        // A double tap on a window shows it alone; a double tap on the single window (now position
        // 0) returns to four.
        tapWindow(1, 2);
        assertEquals(1, windowCount());
        tapWindow(0, 2);
        assertEquals(4, windowCount());

        // Held on window 0 and dropped on the empty window 2: the two swap.
        long t = android.os.SystemClock.uptimeMillis();
        touch(0, MotionEvent.ACTION_DOWN, t, t);
        // 700 ms of looper time on the same touch turn it into a held drag before moving to window
        // 3's centre and releasing.
        Flows.idle(700);
        touch(2, MotionEvent.ACTION_MOVE, t, t + 800);
        touch(2, MotionEvent.ACTION_UP, t, t + 850);
        Flows.until("the drag swaps windows 1 and 3", () -> label(2).equals("Demo DVR 1  " + str(R.string.playing)) && label(0).isEmpty());
        assertEquals("Demo DVR 2  " + str(R.string.playing), label(1));
    }

    @Test
    public void picturesShowOnePerSecondWithPreviousNextPauseAndSave() throws Exception {
        play(0);
        PlayerCore video = core(0);
        // The picture button stops the video core and changes the menus: forward is shown, record
        // and the type boxes are hidden.
        click(R.id.iv_pic_play_playback);
        Flows.until("the video stops", () -> video.isStop);
        assertTrue(tab.findViewById(R.id.menu_forward_playback).isShown());
        assertFalse(tab.findViewById(R.id.menu_record_playback).isShown());
        assertFalse(tab.findViewById(R.id.cb_type1).isShown());

        Flows.click(sideList().findViewById(R.id.to_preview_list_devlist));
        String playing = "Demo DVR 1  " + str(R.string.playing) + "     ";
        // In picture mode the label adds five spaces and "index/"; waiting from picture 1 to
        // picture 3 shows it advancing.
        Flows.until("picture 1", () -> label(0).startsWith(playing + "1/"));
        Flows.until("picture 3", () -> label(0).startsWith(playing + "3/"));
        assertNotNull(((ImageView) grid().getChildAtPos(0).findViewById(R.id.preview_image_id)).getDrawable());

        click(R.id.menu_pause_playback);
        String paused = "Demo DVR 1  " + str(R.string.pause) + "     ";
        Flows.until("paused", () -> label(0).startsWith(paused));
        final String at = label(0);
        // Two seconds of looper time must leave a paused label unchanged.
        run(20, 100);
        assertEquals(at, label(0));
        // Takes the index between the paused prefix and the slash: a label ending "     4/10"
        // gives 4.
        int index = Integer.parseInt(at.substring(paused.length(), at.indexOf('/')));
        click(R.id.menu_forward_playback);
        // Forward and backward step one picture while paused.
        Flows.until("the next picture", () -> label(0).startsWith(paused + (index + 1) + "/"));
        click(R.id.menu_backward_playback);
        Flows.until("the previous picture", () -> label(0).startsWith(paused + index + "/"));

        int pictures = count(dir("image"));
        // A capture in picture mode saves one picture, as in video playback.
        click(R.id.menu_capture_playback);
        assertEquals(pictures + 1, count(dir("image")));
        assertEquals(str(R.string.pic_saved, dir("image") + "/"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAlarmPlaysItsChannelInAWindowLeftWithoutACoreByADragAndStopAll() throws Exception {
        play(0, 1);
        long t = android.os.SystemClock.uptimeMillis();
        // The same held drag moves window 1's channel to window 3, which plays before everything
        // is closed.
        touch(0, MotionEvent.ACTION_DOWN, t, t);
        Flows.idle(700);
        touch(2, MotionEvent.ACTION_MOVE, t, t + 800);
        touch(2, MotionEvent.ACTION_UP, t, t + 850);
        Flows.until("window 3 plays", () -> label(2).endsWith(str(R.string.playing)));
        click(R.id.menu_close_playback);
        Flows.until("all stopped", () -> label(2).isEmpty());

        Calendar alarm = Calendar.getInstance();
        // An alarm yesterday at minute 20 of the current hour, to whole seconds.
        alarm.add(Calendar.DATE, -1);
        alarm.set(Calendar.MINUTE, 20);
        alarm.set(Calendar.SECOND, 0);
        alarm.set(Calendar.MILLISECOND, 0);
        ClientCore.recordAlarm(account, "203.0.113.10", 1, 2, alarm.getTimeInMillis());
        Flows.click(main.findViewById(R.id.rl_alarm));
        // Row 1 of the alarm list is opened with its playback action, which plays the alarm's
        // channel in window 1.
        AlarmsTest.action(((ListView) main.findViewById(R.id.lv_alarm)).getChildAt(1), R.id.tv_dialog_alarm_playBackFrg);
        Flows.until("the alarm's channel plays", () -> label(0).equals("Demo DVR 2  " + str(R.string.playing)));
        // Tapping window 1 makes the time bar follow it; the marker must fall within the minute
        // before the alarm.
        tapWindow(0, 1);
        markerAt(alarm.getTimeInMillis() - 60000);
    }
}
