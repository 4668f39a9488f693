/*
 * Drives the live preview screen of MainActivity under Robolectric, mostly through taps on its
 * views. Each test logs in on a new account, adds cameras through DeviceHelper, ticks channels in
 * the side ExpandableListView and presses its preview button, then works the PagedDragDropGrid of
 * windows with synthetic MotionEvents and the menu buttons. Results are read from window labels,
 * drawable resource ids taken from shadows, toasts, dialogs, files under the app folder on
 * external storage, and each window's PlayerCore, read by reflection. @Before resets the statics
 * the screens share, because they outlive each test's activity. loginWith must run first, since
 * every helper goes through main.
 */
package com.taltalia.eyehd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.taltalia.eyehd.activity.FragmentCloudActivity;
import com.taltalia.eyehd.activity.MainActivity;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.entity.ItemPosition;
import com.taltalia.eyehd.fragment.BaseWindowFragment;
import com.taltalia.eyehd.fragment.BottomMenuPanel;
import com.taltalia.eyehd.fragment.CollectChannelListFragment;
import com.taltalia.eyehd.fragment.CollectPictureListFragment;
import com.taltalia.eyehd.fragment.DeviceListFragment;
import com.taltalia.eyehd.fragment.PreviewFragment;
import com.taltalia.eyehd.listener.impl.LoadListenerImpl;
import com.taltalia.eyehd.utils.DeviceHelper;
import com.taltalia.eyehd.utils.SpUtil;
import com.taltalia.eyehd.widget.playwindow.PagedDragDropGrid;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.TimerTask;

/** Live preview jobs, from a login with a camera of the stand-in table added. */
public class PreviewTest extends AppTestBase {
    /**
     * Set by loginWith and null before it, so leave() only touches the preview fragment once a
     * login has built the activity.
     */
    private MainActivity main;

    /** A fresh process on Wi-Fi with an sd card: the screens' shared statics as the launcher finds them. */
    @Before
    public void previewAsNew() {
        // Reports a connected Wi-Fi network through the ConnectivityManager shadow, so code that
        // asks for the active network finds Wi-Fi.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // These fields are static, so values left by an earlier test would carry into this one;
        // each is put back to the value the launcher starts with.
        DeviceListFragment.selectDevices.clear();
        PreviewFragment.mDeviceList.clear();
        PreviewFragment.mAllStop = false;
        PreviewFragment.mDevClickNum = 1;
        // Four windows a page: choosing six channels then gives two pages and 8 windows, as
        // windowsSplitToggleSwipeAndSelect asserts.
        PreviewFragment.mWindowNum = 4;
        PreviewFragment.mInterAudioList = null;
        Constants.isFullScreen = false;
        Constants.selectedPos = new ItemPosition(0, 0, 0);
        BottomMenuPanel.isCloundMode = false;
        BottomMenuPanel.isLargeScreen = false;
        BottomMenuPanel.isDevListShown = true;
    }

    /** Ends the screen's poll and stop threads, as leaving the app does. */
    @After
    public void leave() {
        // mPreviewFragment is a static reference, so the pause reaches the fragment of the
        // activity this test built.
        if (main != null) {
            PreviewFragment.mPreviewFragment.onPause();
        }
    }

    /**
     * Reached by its id string; the tests use channels 0 to 5 of it, labelled "Warehouse 1" to
     * "Warehouse 6".
     */
    static Device warehouse() {
        return new Device(false, null, "Warehouse", "EYE0002B", 8, "admin", "abcd", 2);
    }

    /**
     * The password is a parameter so a test can pass a wrong one; with "0000" the window ends on
     * "Wrong user name or password".
     */
    static Device frontDoor(String pwd) {
        return new Device(false, null, "Front door", "EYE0001A", 1, "admin", pwd, 2);
    }

    /**
     * The only camera built with the longer constructor; zoomFitStreamAndAlarmOutputs uses it for
     * two windows, the stream switch and a list of two alarm outputs.
     */
    static Device demo() {
        return new Device(false, null, "Demo", "203.0.113.10", 5813, 1009, 4, "admin", "", 2);
    }

    /** Logs in on a new account and adds the cameras as AddDeviceFragment does; the side list is refreshed. */
    private void loginWith(Device... cams) throws Exception {
        // A new account each time, so devices added by earlier tests never appear; the name
        // register returns is then logged in with the same password.
        String name = Flows.register("pw1");
        main = Flows.login(name, "pw1");
        for (Device cam : cams) {
            // The last argument is 0 for a device whose linktype is 0 and 1 otherwise; a short
            // Flows.idle follows each add before the next starts.
            DeviceHelper.getInstance().addDevice(cam, new LoadListenerImpl(), main, cam.linktype == 0 ? 0 : 1);
            Flows.idle(10);
        }
        ((DeviceListFragment) main.getSupportFragmentManager().findFragmentById(R.id.ll_dev_list_fragment)).loadData();
        Flows.idle(100);
    }

    /** Taps these channels of a device in the side list (ticks them, or in single choice picks one). */
    private void tick(int group, int... channels) {
        // The group is expanded first so its children have flat list positions to click.
        ExpandableListView lv = (ExpandableListView) main.findViewById(R.id.device_list);
        lv.expandGroup(group);
        Flows.idle(10);
        for (int c : channels) {
            // performItemClick on an ExpandableListView takes the flat position, so the packed
            // child position is converted; the child view is built fresh from the adapter with no
            // view to reuse.
            int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, c));
            lv.performItemClick(lv.getExpandableListAdapter().getChildView(group, c, false, null, lv), flat, c);
        }
        Flows.idle(10);
    }

    /** Ticks channels of the first device and presses the side list's preview button. */
    private void choose(int... channels) {
        // Channels land in windows in the order they were ticked: after tick(1, 0) and tick(2, 0),
        // choose(0) puts Front door in window 0, Nowhere in 1 and Warehouse in 2.
        tick(0, channels);
        main.findViewById(R.id.to_preview_list_devlist).performClick();
        Flows.idle(100);
    }

    private PagedDragDropGrid grid() {
        return (PagedDragDropGrid) main.findViewById(R.id.gv_windows);
    }

    /**
     * Label text is the device name, the channel counted from 1, two spaces and a state, e.g.
     * "Warehouse 1  Playing" for channel 0; positions here count from 0.
     */
    private String label(int pos) {
        return ((TextView) grid().getChildAtPos(pos).findViewById(R.id.device_name)).getText().toString();
    }

    /**
     * Waits for each window in turn until its label ends in "Playing".
     */
    private void playing(int... positions) throws Exception {
        for (int pos : positions) {
            Flows.until("window " + pos + " plays", () -> label(pos).endsWith("Playing"));
        }
    }

    @SuppressWarnings("unchecked")
    private PlayerCore core(int pos) throws Exception {
        // pcList is private to BaseWindowFragment, so it is opened by reflection and read from the
        // static preview fragment; the map is keyed by window position and gives null for a window
        // that never got a core, as addButtonPicksOneChannelForThatWindow asserts.
        Field f = BaseWindowFragment.class.getDeclaredField("pcList");
        f.setAccessible(true);
        return ((Map<Integer, PlayerCore>) f.get(PreviewFragment.mPreviewFragment)).get(pos);
    }

    private void touch(int action, long down, long at, float x, float y) {
        // Every gesture goes to the grid itself; metaState is 0 and one down time is shared by all
        // events of a gesture.
        grid().dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
    }

    /** A point near the top left of a window, clear of its "+" button, in the grid's coordinates. */
    private float[] at(int pos) {
        // Pages sit side by side, so scrollX is subtracted to turn the cell's left into grid
        // coordinates: a cell at left 1080, width 540, with the grid scrolled by 1080, gives x = 0
        // + 108. The top is not adjusted since the grid only scrolls sideways.
        View cell = grid().getChildAtPos(pos);
        return new float[]{cell.getLeft() - grid().getScrollX() + cell.getWidth() / 5f, cell.getTop() + cell.getHeight() / 5f};
    }

    /** Taps a window; twice within the double-tap time when double. */
    private void tap(int pos, boolean twice) {
        float[] p = at(pos);
        long t = SystemClock.uptimeMillis();
        // Two taps start 100 ms apart and each lifts 50 ms after its down; a single tap is the
        // first round only.
        for (int i = 0; i < (twice ? 2 : 1); i++) {
            touch(MotionEvent.ACTION_DOWN, t + i * 100, t + i * 100, p[0], p[1]);
            touch(MotionEvent.ACTION_UP, t + i * 100, t + i * 100 + 50, p[0], p[1]);
            Flows.idle(100);
        }
        // A longer wait after the last tap, so the window's selection has settled before the next
        // step.
        Flows.idle(500);
    }

    private void tap(int pos) {
        tap(pos, false);
    }

    /** Long-presses a window and drops it at (x, y) of the grid. */
    private void drag(int pos, float x, float y) {
        // The finger is held still through a 600 wait, longer than Android's default long-press
        // timeout of 500 ms, before it moves halfway and then to the drop point.
        float[] p = at(pos);
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, t, p[0], p[1]);
        Flows.idle(600);
        touch(MotionEvent.ACTION_MOVE, t, t + 650, (p[0] + x) / 2, (p[1] + y) / 2);
        touch(MotionEvent.ACTION_MOVE, t, t + 700, x, y);
        touch(MotionEvent.ACTION_UP, t, t + 750, x, y);
        // Waits after the drop so the swap or close can complete before labels are read.
        Flows.idle(600);
    }

    /** A touch of one action on a view, at (x, 10) of the view. */
    private static void press(View v, int action, float x) {
        // Down time equals event time; y is fixed at 10, so only x matters, as for the seek bars
        // where x picks the value.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 10, 0));
    }

    /** A finger swipe across the grid, to the left (next page) or to the right. */
    private void swipe(boolean left) {
        int w = grid().getWidth();
        // A left swipe starts at 0.8 of the width and makes six moves of -0.1, ending at 0.2: 60%
        // of the width over 120 ms, with the up at 140 ms; a right swipe runs 0.2 to 0.8.
        float from = left ? 0.8f : 0.2f;
        float step = left ? -0.1f : 0.1f;
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, t, w * from, 100);
        for (int i = 1; i <= 6; i++) {
            touch(MotionEvent.ACTION_MOVE, t, t + i * 20, w * (from + i * step), 100);
        }
        touch(MotionEvent.ACTION_UP, t, t + 140, w * (from + 6 * step), 100);
        Flows.idle(1000);
        grid().computeScroll(); // the frame that ends the page's smooth scroll
    }

    /** A folder of the app on the sd card, as the play screens name it. */
    private File appDir(String name) {
        // For example appDir("image") is <external storage>/<app_name>/image, and
        // ".channels/Warehouse 1" is the folder of that channel's thumbnails.
        return new File(Environment.getExternalStorageDirectory(), main.getString(R.string.app_name) + "/" + name);
    }

    private static int count(File dir) {
        // list() gives null for a folder that does not exist yet, which counts as 0, so counts
        // taken before the first capture still work.
        String[] names = dir.list();
        return names == null ? 0 : names.length;
    }

    /** The dialog shown last, a view of it found by id. */
    private static View inDialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Types into the input of the alert dialog shown last and presses its OK button. */
    private static void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Takes the first child of the dialog's custom view to be its text input.
        EditText input = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        input.setText(text);
        Flows.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private int icon(int id) {
        // The shadow keeps the resource id the drawable was made from, so icons are compared to
        // R.drawable ids rather than by their pixels.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int windows() {
        // Counts the windows of every page, not just the one shown: 8 for six channels at four a
        // page.
        return grid().grid.getChildCount();
    }

    @SuppressWarnings("unchecked")
    private TimerTask thumbnailTask(int pos) throws Exception {
        // taskList is private, so it is read by reflection; tests compare the task per position by
        // identity to see whether it was scheduled anew.
        Field f = PreviewFragment.class.getDeclaredField("taskList");
        f.setAccessible(true);
        return ((Map<Integer, TimerTask>) f.get(PreviewFragment.mPreviewFragment)).get(pos);
    }

    private String speed() {
        // The text has the form "15 fps 64 kbps" for the selected window.
        return ((TextView) main.findViewById(R.id.tv_speed)).getText().toString();
    }

    @Test
    public void chosenChannelsPlayWithNameStateAndSpeed() throws Exception {
        // A device whose address has no camera, so its window ends on "Connection failed".
        Device nowhere = new Device(false, null, "Nowhere", "192.0.2.99", 80, 1009, 1, "admin", "", 2);
        loginWith(warehouse(), frontDoor("0000"), nowhere);
        tick(1, 0);
        tick(2, 0);
        choose(0);
        // Read at once, before the play has had time: the window shows its name and "Connecting…".
        assertEquals("Warehouse 1  Connecting…", label(2));
        playing(2);
        ImageView image = (ImageView) grid().getChildAtPos(2).findViewById(R.id.preview_image_id);
        assertTrue("a frame is shown", image.getDrawable() instanceof BitmapDrawable);
        Flows.until("wrong password", () -> label(0).equals("Front door 1  Wrong user name or password"));
        Flows.until("no such camera", () -> label(1).equals("Nowhere 1  Connection failed"));
        // Window 0 failed on its password; its refresh button makes the core report state 1
        // straight after the click.
        grid().getChildAtPos(0).findViewById(R.id.refreshid).performClick();
        assertEquals("the refresh button replays", 1, core(0).PlayCoreGetCameraPlayerState());
        // Selecting window 2 shows its stream's rate; window 3 has no device, so selecting it
        // shows zeros.
        tap(2);
        Flows.until("speed of window 3", () -> speed().equals("15 fps 64 kbps"));
        tap(3);
        assertEquals("0 fps 0 kbps", speed());
    }

    @Test
    public void windowsSplitToggleSwipeAndSelect() throws Exception {
        loginWith(warehouse());
        choose(0, 1, 2, 3, 4, 5);
        playing(0, 3);
        // Six channels at four a page fill two pages, 8 windows; nine and sixteen windows then
        // each fit all six on one page.
        assertEquals(8, windows());
        Flows.click(main.findViewById(R.id.bt_nine_main));
        playing(5);
        assertEquals(9, windows());
        Flows.click(main.findViewById(R.id.bt_sixteen_main));
        playing(5);
        assertEquals(16, windows());
        Flows.click(main.findViewById(R.id.bt_four_main));
        playing(1);
        // A double tap makes window 1 as wide as the grid, and a second double tap takes it back
        // to half the width of a four-window page.
        tap(1, true);
        playing(1);
        assertEquals("one window fills the page", grid().getWidth(), grid().getChildAtPos(1).getWidth());
        tap(1, true);
        playing(1);
        assertEquals(grid().getWidth() / 2, grid().getChildAtPos(1).getWidth());
        swipe(true);
        assertEquals(1, grid().currentPage());
        playing(4, 5);
        // After the swipe, the cores of the page left behind reach state 4, which the message
        // calls stopping.
        Flows.until("the page left stops", () -> core(0).PlayCoreGetCameraPlayerState() == 4);
        tap(5);
        // Sound is turned on for window 5, so the sound icon must change as the selection moves
        // between windows 4 and 5.
        Flows.click(main.findViewById(R.id.menu_sound));
        assertEquals(R.drawable.btn_live_view_listen_pre, icon(R.id.menu_sound));
        tap(4);
        Flows.until("icons follow window 4", () -> icon(R.id.menu_sound) == R.drawable.btn_live_view_listen);
        tap(5);
        Flows.until("icons follow window 5", () -> icon(R.id.menu_sound) == R.drawable.btn_live_view_listen_pre);
    }

    @Test
    public void addButtonPicksOneChannelForThatWindow() throws Exception {
        loginWith(warehouse());
        choose(0);
        playing(0);
        // The "+" of an empty window puts the side list in single choice, shown by its button
        // reading BACK.
        Flows.click(grid().getChildAtPos(2).findViewById(R.id.adddeviceid));
        Button back = (Button) main.findViewById(R.id.to_preview_list_devlist);
        assertEquals(main.getString(R.string.BACK), back.getText().toString());
        // The one channel ticked goes to window 2 only; window 0 keeps its play and window 1 stays
        // without a core.
        tick(0, 3);
        playing(2);
        assertEquals("Warehouse 4  Playing", label(2));
        assertEquals("Warehouse 1  Playing", label(0));
        assertNull(core(1));
    }

    @Test
    public void dragSwapsWindowsAndDeleteAreaClosesOne() throws Exception {
        loginWith(warehouse());
        choose(0, 1, 2, 3);
        playing(0, 1, 2, 3);
        // Kept so the core can be followed by identity after the drag.
        PlayerCore first = core(0);
        tap(0);
        // Sound is turned on for window 0 before the drag, to check that it moves with the device.
        Flows.click(main.findViewById(R.id.menu_sound));
        View target = grid().getChildAtPos(3);
        // Dropping on the centre of window 3 swaps the two: labels and the core move together.
        drag(0, target.getLeft() + target.getWidth() / 2f, target.getTop() + target.getHeight() / 2f);
        playing(0, 3);
        assertEquals("Warehouse 1  Playing", label(3));
        assertEquals("Warehouse 4  Playing", label(0));
        assertTrue("the core moved with its device", first == core(3));
        tap(0);
        // Window 0 now holds Warehouse 4, so selecting it pauses the voice of the moved core, and
        // selecting window 3 again resumes it.
        Flows.until("only the selected window sounds", () -> first.GetIsVoicePause());
        tap(3);
        Flows.until("the sound moved with it", () -> !first.GetIsVoicePause());
        // Read before the close so the task after re-adding can be compared with it.
        TimerTask thumbnails = thumbnailTask(1);
        // A drop near the top centre of the grid, at y 5, closes the window: its label reads
        // Stopped and its core, still in the map, is in state 4.
        drag(1, grid().getWidth() / 2f, 5);
        Flows.until("window 2 closed", () -> label(1).equals("Warehouse 2  Stopped"));
        assertEquals(4, core(1).PlayCoreGetCameraPlayerState());
        playing(0, 2, 3);
        // Adding a channel to the closed window must schedule a new thumbnail task, not keep the
        // old one.
        Flows.click(grid().getChildAtPos(1).findViewById(R.id.adddeviceid));
        tick(0, 5);
        playing(1);
        assertNotSame("the closed window takes thumbnails again", thumbnails, thumbnailTask(1));
    }

    @Test
    public void stopAllThenPlayAllOfThePage() throws Exception {
        loginWith(warehouse());
        choose(0, 1, 2, 3, 4, 5);
        playing(0, 1, 2, 3);
        // Swiping away and back makes page 0 current again before stop all is pressed.
        swipe(true);
        playing(4, 5);
        swipe(false);
        playing(0, 1, 2, 3);
        Flows.click(main.findViewById(R.id.bt_all_close_main));
        Flows.until("all stopped", () -> label(0).equals("Warehouse 1  Stopped") && label(3).equals("Warehouse 4  Stopped"));
        Flows.until("play all offered", () -> main.findViewById(R.id.bt_all_play_main).getVisibility() == View.VISIBLE);
        // A real-time wait, not Flows.idle, between stop all and play all.
        Thread.sleep(800);
        Flows.click(main.findViewById(R.id.bt_all_play_main));
        playing(0, 1, 2, 3);
        // Play all starts only the current page: window 4 on the next page keeps state 4.
        assertEquals("the next page stays stopped", 4, core(4).PlayCoreGetCameraPlayerState());
    }

    @Test
    public void snapshotAndRecordingFilesInTheAppFolders() throws Exception {
        loginWith(warehouse());
        choose(0);
        playing(0);
        File images = appDir("image");
        File videos = appDir("video");
        // Files are counted before and after, so captures left by earlier tests don't matter.
        int pictures = count(images);
        Flows.click(main.findViewById(R.id.menu_capture));
        assertEquals(pictures + 1, count(images));
        // The toast names the image folder with a trailing "/".
        assertEquals(main.getString(R.string.pic_saved, images + "/"), ShadowToast.getTextOfLatestToast());
        int recordings = count(videos);
        Flows.click(main.findViewById(R.id.menu_record));
        // Recording puts a record icon in the window and shows the pressed record icon in the
        // menu.
        assertNotNull(grid().getChildAtPos(0).findViewById(R.id.record_icon));
        assertEquals(R.drawable.btn_live_view_record_pre, icon(R.id.menu_record));
        // The recording runs for a while before it is stopped, and one more file must then be in
        // the video folder.
        Flows.idle(1000);
        Flows.click(main.findViewById(R.id.menu_record));
        assertEquals(main.getString(R.string.end_record), ShadowToast.getTextOfLatestToast());
        assertNull(grid().getChildAtPos(0).findViewById(R.id.record_icon));
        assertEquals(recordings + 1, count(videos));
    }

    @Test
    public void listenAndTalkRefuseEachOther() throws Exception {
        loginWith(warehouse());
        choose(0);
        playing(0);
        PlayerCore pc = core(0);
        Flows.click(main.findViewById(R.id.menu_sound));
        assertEquals(false, pc.GetIsVoicePause());
        assertEquals(R.drawable.btn_live_view_listen_pre, icon(R.id.menu_sound));
        // Talking turns listening off: the core pauses voice and the sound icon goes back to its
        // unpressed drawable.
        Flows.click(main.findViewById(R.id.menu_mic));
        assertTrue("talking", pc.GetIsPPT());
        assertTrue("talk closes listening", pc.GetIsVoicePause());
        Flows.until("talk icon", () -> icon(R.id.menu_mic) == R.drawable.btn_live_view_talk_pre);
        assertEquals(R.drawable.btn_live_view_listen, icon(R.id.menu_sound));
        // Pressing sound while talking is refused with a toast and voice stays paused.
        Flows.click(main.findViewById(R.id.menu_sound));
        assertEquals(main.getString(R.string.preview_audio_stop), ShadowToast.getTextOfLatestToast());
        assertTrue(pc.GetIsVoicePause());
        // With talk off, the sound button toggles listening on and then off again.
        Flows.click(main.findViewById(R.id.menu_mic));
        assertEquals(false, pc.GetIsPPT());
        Flows.click(main.findViewById(R.id.menu_sound));
        assertEquals(false, pc.GetIsVoicePause());
        Flows.click(main.findViewById(R.id.menu_sound));
        assertTrue("listening off", pc.GetIsVoicePause());
    }

    @Test
    public void ptzPanelAndVideoDragSendCommandsWithTheStoredStep() throws Exception {
        loginWith(warehouse());
        choose(0, 1);
        playing(0, 1);
        // The PTZ panel shows and a single window fills the grid, still playing at the rate the
        // normal view showed.
        Flows.click(main.findViewById(R.id.menu_cloud));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_cloud).getVisibility());
        playing(0);
        assertEquals("one window", grid().getWidth(), grid().getChildAtPos(0).getWidth());
        Flows.until("the same speed as in the normal view", () -> speed().equals("15 fps 64 kbps"));
        View seekbar = ((ViewGroup) main.findViewById(R.id.rl_cloud_seekbar)).getChildAt(0);
        // A move then an up at 80% of the seek bar stores a step above 5, read back from SpUtil.
        press(seekbar, MotionEvent.ACTION_MOVE, seekbar.getWidth() * 0.8f);
        press(seekbar, MotionEvent.ACTION_UP, seekbar.getWidth() * 0.8f);
        int step = SpUtil.getInstance(main).getCloudStep();
        assertTrue(step > 5);
        PlayerCore pc = core(0);
        int[][] buttons = {{R.id.iv_cloud_circle_up, 9}, {R.id.iv_cloud_circle_left_down, 37},
            {R.id.iv_largefocallength, 6}, {R.id.iv_near_focus, 7}, {R.id.iv_largaperture, 13}};
        // Each button sends its command with the stored step on touch down, and command 0 on touch
        // up.
        for (int[] b : buttons) {
            press(main.findViewById(b[0]), MotionEvent.ACTION_DOWN, 1);
            assertEquals(b[1], pc.ptzCmd);
            assertEquals(step, pc.ptzStep);
            press(main.findViewById(b[0]), MotionEvent.ACTION_UP, 1);
            assertEquals("stop on release", 0, pc.ptzCmd);
        }
        long t = SystemClock.uptimeMillis();
        // x goes 100 to 260 and y only 100 to 110, so the drag on the video is mostly sideways and
        // sends command 12 until the finger lifts.
        touch(MotionEvent.ACTION_DOWN, t, t, 100, 100);
        touch(MotionEvent.ACTION_MOVE, t, t + 30, 160, 105);
        touch(MotionEvent.ACTION_MOVE, t, t + 60, 260, 110);
        assertEquals("a drag to the right", 12, pc.ptzCmd);
        touch(MotionEvent.ACTION_UP, t, t + 90, 260, 110);
        assertEquals(0, pc.ptzCmd);
        FragmentCloudActivity steps = Robolectric.buildActivity(FragmentCloudActivity.class).setup().visible().get();
        // The third child of the content view's first child is taken to be the step bar of
        // FragmentCloudActivity; saving at 15% stores a smaller step.
        View bar = ((ViewGroup) ((ViewGroup) steps.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
        press(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.15f);
        press(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.15f);
        Flows.click(steps.findViewById(R.id.iv_save));
        assertEquals(steps.getString(R.string.ptz_save), ShadowToast.getTextOfLatestToast());
        // The next press uses the newly stored step, read from SpUtil rather than the value read
        // earlier.
        press(main.findViewById(R.id.iv_cloud_circle_up), MotionEvent.ACTION_DOWN, 1);
        assertTrue(pc.ptzStep < step);
        assertEquals(SpUtil.getInstance(main).getCloudStep(), pc.ptzStep);
        Flows.click(main.findViewById(R.id.tv_cloud_preset));
        ListView presets = (ListView) main.findViewById(R.id.listview_in_cloud);
        // List position 4 is preset 5; each of its three icons sends its own extended command with
        // that preset.
        presets.performItemClick(presets.getChildAt(4), 4, 4);
        Flows.idle(100);
        int[][] presetIcons = {{R.id.iv_preset_left, 0x27}, {R.id.iv_preset_center, 0x08}, {R.id.iv_preset_right, 0x09}};
        for (int[] b : presetIcons) {
            presets.getChildAt(4).findViewById(b[0]).performClick();
            assertEquals(b[1], pc.ptzExCmd);
            assertEquals(5, pc.ptzPreset);
        }
        ((BaseAdapter) presets.getAdapter()).notifyDataSetChanged();
        Flows.idle(100);
        assertEquals("a redraw keeps the menu open", View.VISIBLE, presets.getChildAt(4).findViewById(R.id.ll_preset_cloud).getVisibility());
        presets.performItemClick(presets.getChildAt(4), 4, 4);
        Flows.idle(100);
        assertEquals("a second tap closes it", View.GONE, presets.getChildAt(4).findViewById(R.id.ll_preset_cloud).getVisibility());
    }

    @Test
    public void zoomFitStreamAndAlarmOutputs() throws Exception {
        loginWith(demo());
        choose(0, 1);
        playing(0, 1);
        tap(1);
        // Digital zoom makes the selected window fill the grid and sets its image to MATRIX
        // scaling; turning it off takes it back to half width.
        Flows.click(main.findViewById(R.id.menu_digitalZoom));
        playing(1);
        ImageView image = (ImageView) grid().getChildAtPos(1).findViewById(R.id.preview_image_id);
        assertEquals("one window", grid().getWidth(), grid().getChildAtPos(1).getWidth());
        assertEquals("zoomed by the attacher", ImageView.ScaleType.MATRIX, image.getScaleType());
        Flows.click(main.findViewById(R.id.menu_digitalZoom));
        playing(0, 1);
        assertEquals(grid().getWidth() / 2, grid().getChildAtPos(1).getWidth());
        // Corridor mode sets FIT_CENTER on every window; turning it off sets FIT_XY, checked on
        // the last image read, window 1.
        Flows.click(main.findViewById(R.id.menu_corridorMode));
        for (int pos : new int[]{0, 1}) {
            image = (ImageView) grid().getChildAtPos(pos).findViewById(R.id.preview_image_id);
            assertEquals(ImageView.ScaleType.FIT_CENTER, image.getScaleType());
        }
        Flows.click(main.findViewById(R.id.menu_corridorMode));
        assertEquals(ImageView.ScaleType.FIT_XY, image.getScaleType());
        int[][] streams = {{R.drawable.selector_playback_btn_third_stream, 10},
            {R.drawable.selector_playback_btn_stream, 25}, {R.drawable.selector_playback_btn_sub_stream, 15}};
        // Each press moves the stream to the next icon and frame rate, in the order of this table:
        // 10, 25, then 15.
        for (final int[] stream : streams) {
            Flows.click(main.findViewById(R.id.menu_stream));
            Flows.until("stream icon", () -> icon(R.id.menu_stream) == stream[0]);
            assertEquals(stream[1], core(1).GetPlayFrameRate());
        }
        Flows.click(main.findViewById(R.id.menu_alarmOutput));
        // The loading dialog shows first, then the list's.
        Flows.until("alarm output dialog", () -> ShadowDialog.getLatestDialog() != null
                && inDialog(R.id.listview_alarmoutput) != null);
        ListView outputs = (ListView) inDialog(R.id.listview_alarmoutput);
        assertEquals(2, outputs.getCount());
        Flows.click(outputs.getChildAt(1).findViewById(R.id.btn_alarm_out_settings));
        // The settings button opens a popup window, found through the application shadow; choosing
        // manual there is checked only after the dialog is closed and opened again.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Flows.click(popup.findViewById(R.id.btn_alarm_out_manual));
        ShadowDialog.getLatestDialog().dismiss();
        Flows.click(main.findViewById(R.id.menu_alarmOutput));
        Flows.until("alarm output dialog again", () -> ShadowDialog.getLatestDialog().isShowing()
                && inDialog(R.id.listview_alarmoutput) != null);
        outputs = (ListView) inDialog(R.id.listview_alarmoutput);
        Flows.idle(100);
        // The second entry of alarm_output_Set is the text the button must show for manual.
        String manual = main.getResources().getStringArray(R.array.alarm_output_Set)[1];
        assertEquals(manual, ((Button) outputs.getChildAt(1).findViewById(R.id.btn_alarm_out_settings)).getText().toString());
    }

    @Test
    public void fullScreenAndTheSideListWithItsTabs() throws Exception {
        loginWith(warehouse());
        choose(0);
        playing(0);
        // Full screen shows the vertical menu and hides the title and the side list; pressing
        // again brings them back.
        Flows.click(main.findViewById(R.id.menu_full_screen));
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_vertical).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_title_main).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_preview_dev).getVisibility());
        playing(0);
        Flows.click(main.findViewById(R.id.menu_full_screen));
        assertEquals(View.GONE, main.findViewById(R.id.menu_vertical).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_title_main).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_preview_dev).getVisibility());
        View bar = main.findViewById(R.id.hscroll_layout);
        // getRule gives 0 when a rule is not set, so the bar is not centred any more after leaving
        // full screen.
        assertEquals("the bar is no longer centred", 0,
                ((RelativeLayout.LayoutParams) bar.getLayoutParams()).getRule(RelativeLayout.CENTER_IN_PARENT));
        Flows.click(main.findViewById(R.id.menu_show_dev_list));
        assertEquals(View.GONE, main.findViewById(R.id.rl_preview_dev).getVisibility());
        Flows.click(main.findViewById(R.id.menu_show_dev_list));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_preview_dev).getVisibility());
        Object[][] tabs = {{R.id.iv_devlist_2, CollectChannelListFragment.class},
            {R.id.iv_devlist_3, CollectPictureListFragment.class}, {R.id.iv_devlist_1, DeviceListFragment.class}};
        // Each tab swaps the fragment in the side list container; no button with id
        // to_preview_devlist may be shown inside it.
        for (Object[] tab : tabs) {
            Flows.click(main.findViewById((Integer) tab[0]));
            assertEquals(tab[1], main.getSupportFragmentManager().findFragmentById(R.id.ll_dev_list_fragment).getClass());
            View stray = main.findViewById(R.id.ll_dev_list_fragment).findViewById(R.id.to_preview_devlist);
            assertTrue("only the list's own button", stray == null || !stray.isShown());
        }
        // The device button in the preview title opens the list in multiple choice, with the
        // preview label on its button, while window 0 keeps playing.
        Flows.click(PreviewFragment.mPreviewFragment.getView().findViewById(R.id.iv_device));
        Button preview = (Button) main.findViewById(R.id.to_preview_list_devlist);
        assertEquals("the title's device button lists in multiple choice",
                main.getString(R.string.bt_preview), preview.getText().toString());
        playing(0);
    }

    @Test
    public void collectSelectedChannelIntoFoldersAndPlayFavourites() throws Exception {
        loginWith(warehouse());
        choose(0, 1, 2, 3, 4, 5);
        playing(0, 1);
        swipe(true);
        playing(5);
        tap(5);
        // Collects the channel of the selected window 5, Warehouse 6, into a new folder named
        // Gate.
        Flows.click(main.findViewById(R.id.menu_add_to_collect));
        Flows.click(inDialog(R.id.iv_collect_channel));
        Flows.click(inDialog(R.id.iv_collect_title_addfolder));
        answer("Gate");
        ListView folders = (ListView) inDialog(R.id.collect_folder_list);
        assertEquals(1, folders.getCount());
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        Flows.idle(100);
        assertEquals(main.getString(R.string.operation_success), ShadowToast.getTextOfLatestToast());
        // The favourites tab lists the folder as group 0; ticking its first channel and pressing
        // preview plays Warehouse 6 in window 0.
        Flows.click(main.findViewById(R.id.iv_devlist_2));
        tick(0, 0);
        Flows.click(main.findViewById(R.id.to_preview_list_devlist));
        playing(0);
        assertEquals("the channel of the selected window was collected", "Warehouse 6  Playing", label(0));
        Flows.click(main.findViewById(R.id.menu_add_to_collect));
        Flows.click(inDialog(R.id.iv_collect_channel));
        folders = (ListView) inDialog(R.id.collect_folder_list);
        // A long press on the folder and the confirming button delete it, leaving no folders.
        folders.getOnItemLongClickListener().onItemLongClick(folders, folders.getChildAt(0), 0, 0);
        Flows.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(0, ((ListView) inDialog(R.id.collect_folder_list)).getCount());
    }

    @Test
    public void saveTheLayoutAsAViewThenOpenRenameAndDeleteIt() throws Exception {
        loginWith(warehouse());
        choose(0, 1);
        playing(0, 1);
        Flows.click(main.findViewById(R.id.menu_add_to_collect));
        Flows.click(inDialog(R.id.iv_collect_picture));
        // Confirms the proposed name, saving the four-window page with two channels.
        Flows.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(main.getString(R.string.operation_success), ShadowToast.getTextOfLatestToast());
        // Nine windows and stop all change the screen, so opening the view has to bring back its
        // own layout.
        Flows.click(main.findViewById(R.id.bt_nine_main));
        Flows.click(main.findViewById(R.id.bt_all_close_main));
        Flows.until("all stopped", () -> label(1).equals("Warehouse 2  Stopped"));
        Flows.click(main.findViewById(R.id.iv_devlist_3));
        ListView views = (ListView) main.findViewById(R.id.lv_collect_pic);
        views.getOnItemLongClickListener().onItemLongClick(views, views.getChildAt(0), 0, 0);
        // In the long-press menu item 0 renames and item 1 deletes; the adapter items are the view
        // names.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        answer("Yard");
        assertEquals("Yard", views.getAdapter().getItem(0));
        views.performItemClick(views.getChildAt(0), 0, 0);
        // Opening Yard restores 4 windows even though nine were set.
        Flows.click(main.findViewById(R.id.butn_topreview_in_pic));
        playing(0, 1);
        assertEquals("the saved view has 4 windows", 4, windows());
        views.getOnItemLongClickListener().onItemLongClick(views, views.getChildAt(0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Flows.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(0, views.getCount());

        Flows.click(main.findViewById(R.id.menu_add_to_collect));
        Flows.click(inDialog(R.id.iv_collect_picture));
        // 99999999999 is above 2147483647, the largest int, so the next proposed name does not
        // count on from it and reads "My View 0".
        answer("My View 99999999999");
        Flows.click(main.findViewById(R.id.menu_add_to_collect));
        Flows.click(inDialog(R.id.iv_collect_picture));
        EditText name = (EditText) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
        assertEquals("a number past int's range is passed over", "My View 0", name.getText().toString());
    }

    @Test
    public void comingBackToTheTabKeepsWindowsAndSound() throws Exception {
        loginWith(warehouse());
        choose(0, 1, 2);
        playing(0, 1, 2);
        tap(1);
        Flows.click(main.findViewById(R.id.menu_sound));
        // Leaving for the config tab stops the selected window's core, state 4.
        Flows.click(main.findViewById(R.id.rl_config));
        Flows.until("stopped while away", () -> core(1).PlayCoreGetCameraPlayerState() == 4);
        // Coming back plays the same windows again and gives window 2 its sound when it is
        // selected.
        Flows.click(main.findViewById(R.id.rl_preview));
        playing(0, 1, 2);
        assertEquals("Warehouse 2  Playing", label(1));
        tap(1);
        Flows.until("sound back on window 2", () -> !core(1).GetIsVoicePause());
        Flows.until("sound icon", () -> icon(R.id.menu_sound) == R.drawable.btn_live_view_listen_pre);
    }

    @Test
    public void thumbnailsGoWhereTheDeviceListReadsThem() throws Exception {
        loginWith(warehouse());
        choose(0);
        playing(0);
        TimerTask task = thumbnailTask(0);
        // Running the task here writes one file into the channel's thumbnail folder, and the side
        // list row then shows it instead of the online icon.
        task.run(); // the timer's run, due 30 s after play
        assertEquals(1, count(appDir(".channels/Warehouse 1")));
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.device_list);
        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        int shown = shadowOf(((ImageView) row.findViewById(R.id.iv_pic)).getDrawable()).getCreatedFromResId();
        assertTrue("the thumbnail, not the online icon", shown != R.drawable.dev_adapter_online);
        // Stop all then play all must schedule a new task for window 0.
        Flows.click(main.findViewById(R.id.bt_all_close_main));
        Flows.until("all stopped", () -> label(0).equals("Warehouse 1  Stopped"));
        Thread.sleep(800);
        Flows.click(main.findViewById(R.id.bt_all_play_main));
        playing(0);
        assertNotSame("thumbnails are scheduled again after a stop", task, thumbnailTask(0));
    }

    @Test
    public void pagesAfterTheFirstKeepTheirOwnSoundAndTheStopQueueEndsRecordings() throws Exception {
        loginWith(warehouse());
        choose(0, 1, 2, 3, 4, 5);
        playing(0, 1, 2, 3);
        swipe(true);
        playing(4, 5);
        tap(5);
        // Sound is turned on for window 5, on the second page.
        Flows.click(main.findViewById(R.id.menu_sound));
        assertEquals(false, core(5).GetIsVoicePause());
        Flows.click(main.findViewById(R.id.bt_all_close_main));
        Flows.until("all stopped", () -> label(5).equals("Warehouse 6  Stopped"));
        Thread.sleep(800);
        Flows.click(main.findViewById(R.id.bt_all_play_main));
        playing(4, 5);
        // About a second of mixed idle and real-time waits, so any late sound change has happened
        // before the check.
        for (int i = 0; i < 10; i++) {
            Flows.idle(100);
            Thread.sleep(100);
        }
        // After stop all and play all, window 5 plays but its voice stays paused.
        assertTrue("play all starts window 6 without sound", core(5).GetIsVoicePause());
        Flows.click(main.findViewById(R.id.menu_record));
        assertNotNull(grid().getChildAtPos(5).findViewById(R.id.record_icon));
        PlayerCore recording = core(5);
        // The core is put on the stop queue by hand; the queue stops it, ends its recording,
        // removes the window's record icon and resets the menu icon.
        PreviewFragment.mPreviewFragment.addNeedStopedPc(recording);
        Flows.until("the queue stops the recording core", () -> recording.PlayCoreGetCameraPlayerState() == 4);
        assertEquals(false, recording.GetIsSnapVideo());
        Flows.idle(100);
        assertNull(grid().getChildAtPos(5).findViewById(R.id.record_icon));
        assertEquals(R.drawable.btn_live_view_record, icon(R.id.menu_record));
    }
}
