/*
 * Drives the device tab end to end under Robolectric: a fresh account is registered and logged in,
 * devices are seeded straight into ClientCore's cloud list, the LoadDeviceService the login queued
 * is run by hand, and then the left list and the right-pane form are clicked, typed into and
 * checked against toasts, the cloud entries and the stored settings. The helpers share global
 * state: press clears ShadowToast so toastIs sees the toast that click caused, and choose, ok and
 * the delete steps act on ShadowDialog's latest dialog. DevicesListActivity, the channel picker,
 * is built directly with its extras and judged by the result it finishes with.
 */
package com.taltalia.eyehd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.web.websocket.ClientCore;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taltalia.eyehd.activity.DevicesListActivity;
import com.taltalia.eyehd.activity.LoginActivity;
import com.taltalia.eyehd.activity.MainActivity;
import com.taltalia.eyehd.constants.ChoiceMode;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.entity.Group;
import com.taltalia.eyehd.fragment.DevManagerLeftFrg;
import com.taltalia.eyehd.fragment.PreviewFragment;
import com.taltalia.eyehd.service.LoadDeviceService;
import com.taltalia.eyehd.sqlite.DbService;
import com.taltalia.eyehd.utils.SdCard;
import com.taltalia.eyehd.utils.SpUtil;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * The device tab's jobs after a login, on cameras of the stand-in table (stubs/cameras.txt):
 * EYE0001A "Front door" (1 channel, admin/1234), EYE0002B "Warehouse NVR" (8, admin/abcd),
 * 192.0.2.30:34567 "Garage camera" (1, guest/guest), 203.0.113.10:5813 "Demo DVR" (4, admin/-).
 */
public class DeviceJobsTest extends AppTestBase {

    /** A new account, logged in. */
    static MainActivity login() throws Exception {
        return Flows.login(Flows.register("secret1"), "secret1");
    }

    /** Adds a device to the logged-in account's cloud list (connMode 2 with a serial, else 0). */
    static void cloudAdd(String name, String serial, String address, int port, String user, String pwd, int ch) {
        // An empty serial makes it an address device (mode 0); the other numbers are passed as
        // they stand.
        ClientCore.getInstance().addDevice(name, serial.isEmpty() ? 0 : 2, 1009, serial, address, port, user, pwd, ch, 2);
    }

    /** Runs the LoadDeviceService the login started, as the system would, then opens the device tab. */
    static MainActivity openTab(MainActivity main) {
        // Loads first so the tab's list has data when it opens.
        loadDevices();
        Flows.click(main.findViewById(R.id.rl_device));
        return main;
    }

    static LoadDeviceService loadDevices() {
        Intent started;
        // Skips the other services the login started; the login must have queued a
        // LoadDeviceService, or the queue runs out before the loop finds it.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(LoadDeviceService.class.getName()));
        // create() alone doesn't deliver the start intent, so onStartCommand is called by hand
        // with start id 1, then the looper runs 100 ms for the load to finish.
        LoadDeviceService service = Robolectric.buildService(LoadDeviceService.class, started).create().get();
        service.onStartCommand(started, 0, 1);
        Flows.idle(100);
        return service;
    }

    /** A new account whose cloud list holds "Front door" (online) and "Gone" (in no table), on the device tab. */
    static MainActivity deviceTab() throws Exception {
        MainActivity main = login();
        cloudAdd("Front door", "EYE0001A", "", 0, "admin", "1234", 1);
        cloudAdd("Gone", "", "192.0.2.99", 80, "admin", "", 1);
        return openTab(main);
    }

    static View left(MainActivity main, int id) {
        // Scoping the lookup to one pane's container returns that pane's view even when both panes
        // hold views with the same id.
        return main.findViewById(R.id.left_fragment).findViewById(id);
    }

    static View right(MainActivity main, int id) {
        return main.findViewById(R.id.right_fragment).findViewById(id);
    }

    static String text(MainActivity main, int id) {
        return ((TextView) right(main, id)).getText().toString();
    }

    static void typeIn(MainActivity main, int id, String text) {
        ((EditText) right(main, id)).setText(text);
    }

    static ListView devices(MainActivity main) {
        return (ListView) left(main, R.id.devlist);
    }

    static String rowName(ListView list, int pos) {
        // Reads the adapter's Device rather than the row's text, so it works for rows not laid
        // out.
        return ((Device) list.getAdapter().getItem(pos)).getDevicename();
    }

    static void clickRow(ListView list, int pos) {
        // Idling first lets the list lay out its rows, since getChildAt returns only laid-out
        // children; the longer idle after gives the right pane time to fill. Position doubles as
        // the id.
        Flows.idle(100);
        list.performItemClick(list.getChildAt(pos), pos, pos);
        Flows.idle(600);
    }

    static void waitForCount(final ListView list, final int n) throws Exception {
        Flows.until("the screen shows it", new Callable<Boolean>() {
            public Boolean call() {
                // Polled by Flows.until until the count matches, as list loads finish
                // asynchronously.
                return list.getAdapter().getCount() == n;
            }
        });
    }

    /** Clicks a view of the right pane; the next toast is the one it causes. */
    static void press(MainActivity main, int id) {
        ShadowToast.reset();
        Flows.click(right(main, id));
    }

    /** Waits for a toast and checks its text. */
    static void toastIs(int id) throws Exception {
        Flows.until("the screen shows it", new Callable<Boolean>() {
            public Boolean call() {
                // Any toast ends the wait; press cleared older ones, so it is the one the clicked
                // action raised.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(RuntimeEnvironment.getApplication().getString(id), ShadowToast.getTextOfLatestToast());
    }

    /** Picks an item of the add form's bottom choice dialog. */
    static void choose(MainActivity main, int field, int item) {
        Flows.click(right(main, field));
        ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_adddev);
        // The item click needs no row view; the position alone picks the entry that fills the
        // field.
        lv.performItemClick(null, item, item);
        Flows.idle(100);
    }

    static void openAddForm(MainActivity main) {
        Flows.click(left(main, R.id.tv_add_device));
        Flows.click(right(main, R.id.ll_manual_add));
    }

    static int icon(View row) {
        // Compares the resource the icon drawable was built from, e.g. the "_on" drawable for an
        // online device.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId();
    }

    static ClientCore.Dev cloudDevice(String name) {
        // First entry with that exact name, or null once none matches.
        for (ClientCore.Dev d : ClientCore.getInstance().getDevices()) {
            if (d.name.equals(name)) {
                return d;
            }
        }
        return null;
    }

    static void pullDown(View v) {
        long t = SystemClock.uptimeMillis();
        // One gesture from y 10 down to 600 at x 100: a down, ten moves in 60-pixel steps, then an
        // up, all stamped with the same time.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 600; y += 60) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    @Test
    public void listsDevicesWithOnlineStateAndPullRefreshes() throws Exception {
        MainActivity main = deviceTab();
        ListView list = devices(main);
        waitForCount(list, 2);
        assertEquals("Front door", rowName(list, 0));
        // Front door is in the camera table so it shows online; Gone is not, so it keeps the plain
        // icon.
        assertEquals(R.drawable.devicelist_icon_devicdvr_on, icon(list.getChildAt(0)));
        assertEquals(R.drawable.devicelist_icon_devicdvr, icon(list.getChildAt(1)));

        cloudAdd("Warehouse NVR", "EYE0002B", "", 0, "admin", "abcd", 8);
        // The new cloud entry appears only after a pull-to-refresh reloads the list, as the third
        // row.
        pullDown(left(main, R.id.xrefreshview));
        waitForCount(list, 3);
        assertEquals("Warehouse NVR", rowName(list, 2));
    }

    @Test
    public void selectedDeviceShowsItsInformationReadOnly() throws Exception {
        MainActivity main = deviceTab();
        ListView list = devices(main);
        waitForCount(list, 2);
        clickRow(list, 0);
        assertEquals("Front door", text(main, R.id.et_name));
        assertEquals("admin", text(main, R.id.et_uname));
        assertEquals("1234", text(main, R.id.et_pwd));
        assertEquals("1", text(main, R.id.et_chanel));
        assertEquals("EYE0001A", text(main, R.id.et_serial));
        // The default streams: sub stream for live view, main stream for playback.
        assertEquals("Sub stream", text(main, R.id.et_real));
        assertEquals("Main stream", text(main, R.id.et_playback));
        // A selected device opens read-only; fields turn editable only after the edit button.
        assertFalse(right(main, R.id.et_name).isEnabled());
        assertFalse(right(main, R.id.et_pwd).isEnabled());

        clickRow(list, 1);
        assertEquals("192.0.2.99", text(main, R.id.et_server_address));
        assertEquals("80", text(main, R.id.et_server_port));
        // An address device hides the serial field and shows address and port instead.
        assertFalse(right(main, R.id.et_serial).isShown());
    }

    @Test
    public void addsByCloudIdWithTheDevicesChannelCount() throws Exception {
        MainActivity main = deviceTab();
        ListView list = devices(main);
        waitForCount(list, 2);
        openAddForm(main);
        // Checks run in order: name, then serial, then a duplicate name, each reported by its own
        // toast before anything reaches the cloud.
        typeIn(main, R.id.et_name, "");
        press(main, R.id.iv_right);
        toastIs(R.string.input_device_name);
        typeIn(main, R.id.et_name, "Front door");
        typeIn(main, R.id.et_serial, "");
        press(main, R.id.iv_right);
        toastIs(R.string.input_serial);
        typeIn(main, R.id.et_serial, "EYE0002B");
        press(main, R.id.iv_right);
        toastIs(R.string.devicename_already_exist);

        typeIn(main, R.id.et_name, "Store");
        typeIn(main, R.id.et_pwd, "wrong");
        press(main, R.id.iv_right);
        // The camera refuses the wrong password, so nothing is written to the cloud list.
        toastIs(R.string.add_failed);
        assertNull(cloudDevice("Store"));

        typeIn(main, R.id.et_pwd, "abcd");
        // Preview item 2 with playback item 1 is stored as 2 * 2 + 1 = 5.
        choose(main, R.id.et_real, 2);
        choose(main, R.id.et_playback, 1);
        press(main, R.id.iv_right);
        waitForCount(list, 3);
        toastIs(R.string.add_succeed);
        assertEquals("Store", rowName(list, 2));
        // The channel count comes from the device (8), not from the form's default.
        assertEquals(8, cloudDevice("Store").channelIds.length);
        assertEquals(5, cloudDevice("Store").streamAll);
        assertEquals("8", text(main, R.id.et_chanel));
    }

    @Test
    public void addsByAddressAndTheTypeDialogSwitchesForms() throws Exception {
        MainActivity main = deviceTab();
        ListView list = devices(main);
        waitForCount(list, 2);
        openAddForm(main);
        // Item 1 of the type dialog switches to the address form, whose port starts at 80.
        choose(main, R.id.et_devtype, 1);
        assertTrue(right(main, R.id.et_server_address).isShown());
        assertFalse(right(main, R.id.et_serial).isShown());
        assertEquals("80", text(main, R.id.et_server_port));

        typeIn(main, R.id.et_name, "Garage");
        typeIn(main, R.id.et_server_address, "192.0.2.");
        press(main, R.id.iv_right);
        toastIs(R.string.IP_DNSS_address_error);

        typeIn(main, R.id.et_server_address, "192.0.2.30");
        typeIn(main, R.id.et_server_port, "3456x");
        press(main, R.id.iv_right);
        // A port with a letter raises no toast: the test only waits for the loading dialog to show
        // and close again.
        Flows.until("the loading ends on a port that is no number",
                () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        typeIn(main, R.id.et_server_port, "34567");
        typeIn(main, R.id.et_uname, "guest");
        typeIn(main, R.id.et_pwd, "guest");
        press(main, R.id.iv_right);
        waitForCount(list, 3);
        assertEquals("Garage", rowName(list, 2));
        assertEquals("192.0.2.30", cloudDevice("Garage").address);

        openAddForm(main);
        choose(main, R.id.et_devtype, 1);
        // Switching back to item 0 restores the serial form.
        choose(main, R.id.et_devtype, 0);
        assertTrue(right(main, R.id.et_serial).isShown());
        assertFalse(right(main, R.id.et_server_address).isShown());
    }

    @Test
    public void lanSearchListsTheCamerasAndFillsTheAddForm() throws Exception {
        MainActivity main = deviceTab();
        Flows.click(left(main, R.id.tv_add_device));
        Flows.click(right(main, R.id.ll_online_add));
        final ListView found = (ListView) right(main, R.id.devlist_online_search);
        // The LAN search finds three cameras; row 2 fills the add form with its address, port,
        // user and channel count.
        waitForCount(found, 3);
        clickRow(found, 2);
        assertEquals("192.0.2.30", text(main, R.id.et_server_address));
        assertEquals("34567", text(main, R.id.et_server_port));
        assertEquals("guest", text(main, R.id.et_uname));
        assertEquals("1", text(main, R.id.et_chanel));
    }

    @Test
    public void qrScanFillsTheSerial() throws Exception {
        // Encodes the serial as a 200 by 200 QR code and paints it pixel by pixel into a PNG,
        // black for set modules and white otherwise.
        BitMatrix m = new QRCodeWriter().encode("EYE0002B", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File png = File.createTempFile("qrcode", ".png");
        ImageIO.write(img, "png", png);
        // The property points at that PNG; the scan screen started below is expected to read the
        // serial from it, as the final assert checks.
        System.setProperty("eyehd.qr.image", png.getPath());

        MainActivity main = deviceTab();
        openAddForm(main);
        EditText serial = (EditText) right(main, R.id.et_serial);
        // A touch two pixels inside the right padding edge, at mid height, lands on the field's
        // right end, which starts the scan activity.
        float x = serial.getWidth() - serial.getPaddingRight() - 2;
        float y = serial.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        serial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scan activity is built from the captured intent, and its result reaches the serial
        // field after the looper runs.
        Robolectric.buildActivity(CaptureActivity.class, scan).setup();
        Flows.idle(100);
        assertEquals("EYE0002B", serial.getText().toString());
    }

    @Test
    public void editsADeviceAndReadsItsChannelCountAgain() throws Exception {
        MainActivity main = login();
        // Stored with 1 channel although the camera has 8, so the edit must read the count again.
        cloudAdd("Store", "EYE0002B", "", 0, "admin", "abcd", 1);
        openTab(main);
        ListView list = devices(main);
        waitForCount(list, 1);
        clickRow(list, 0);
        // The first press of the right button switches to edit mode; the second saves.
        press(main, R.id.iv_right);
        assertTrue(right(main, R.id.et_name).isEnabled());
        typeIn(main, R.id.et_name, "Depot");
        choose(main, R.id.et_real, 2);
        press(main, R.id.iv_right);
        // Waits until the renamed entry carries all 8 channel ids, which shows the save read the
        // device again.
        Flows.until("the screen shows it", new Callable<Boolean>() {
            public Boolean call() {
                return cloudDevice("Depot") != null && cloudDevice("Depot").channelIds.length == 8;
            }
        });
        toastIs(R.string.modify_success);
        // Preview item 2 with the playback left at item 0 gives 2 * 2 + 0 = 4.
        assertEquals(4, cloudDevice("Depot").streamAll);
        assertEquals("8", text(main, R.id.et_chanel));
        assertFalse(right(main, R.id.et_name).isEnabled());
        assertEquals("Depot", rowName(list, 0));
        assertEquals(8, ((Device) list.getAdapter().getItem(0)).getChild().size());
    }

    @Test
    public void deletesADeviceWithItsSavedEntriesAndFiles() throws Exception {
        MainActivity main = deviceTab();
        ListView list = devices(main);
        waitForCount(list, 2);
        SpUtil sp = SpUtil.getInstance(main);
        // The first channel of Front door, the first row, seeded into every place a delete must
        // clear.
        Device channel = DevManagerLeftFrg.devList.get(0).getChild().get(0);
        ConcurrentHashMap<Integer, Device> group = new ConcurrentHashMap<Integer, Device>();
        group.put(0, channel);
        ArrayList<String> keys = new ArrayList<String>();
        keys.add("group1");
        // A saved group under key "group1" holding the channel, with that key listed in the
        // channel-picture key list.
        sp.setDeviceMessage(sp.serialize(group), "group1");
        sp.setChannelPic(sp.serialize(keys));
        // A favourite entry for the channel in folder "Yard".
        DbService.getInstance(main).addDevice(channel, "Yard");
        // A snapshot folder named after the channel, with one file in it, so the delete must
        // remove a non-empty folder.
        File dir = new File(SdCard.getInstance().getSdCardPath() + "/EyeHD/.channels/Front door 1");
        assertTrue(dir.mkdirs() && new File(dir, "snap.jpg").createNewFile());

        // Long press on the row opens the confirm dialog; its positive button deletes.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForCount(list, 1);
        toastIs(R.string.delete_succeed);
        assertEquals("Gone", rowName(list, 0));
        assertNull(cloudDevice("Front door"));
        // Along with the cloud entry, the delete empties the key list and drops the favourite and
        // the folder.
        assertTrue(((List<?>) sp.deSerialize(sp.getChannelPic())).isEmpty());
        assertFalse(DbService.getInstance(main).isDeviceCollect(channel));
        assertFalse(dir.exists());

        clickRow(list, 0);
        // The right pane's delete button, with a row selected, is the other way to delete.
        Flows.click(right(main, R.id.iv_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForCount(list, 0);
    }

    @Test
    public void goesToPreviewWithTheDevicesChannels() throws Exception {
        MainActivity main = login();
        cloudAdd("Demo DVR", "", "203.0.113.10", 5813, "admin", "", 4);
        openTab(main);
        ListView list = devices(main);
        waitForCount(list, 1);
        clickRow(list, 0);
        // The preview button opens the preview grid with one window per channel, named "<device>
        // <n>" from 1.
        Flows.click(right(main, R.id.to_preview_devlist));
        Flows.idle(1000);
        assertTrue(main.findViewById(R.id.gv_windows).isShown());
        assertEquals(4, PreviewFragment.mDeviceList.size());
        assertEquals("Demo DVR 1", PreviewFragment.mDeviceList.get(0).getDevicename());
        assertEquals("Demo DVR 4", PreviewFragment.mDeviceList.get(3).getDevicename());
        Flows.click(main.findViewById(R.id.rl_device));
        // The device tab still shows the device selected before.
        assertEquals("Demo DVR", text(main, R.id.et_name));
    }

    static DevicesListActivity picker(ChoiceMode mode) throws Exception {
        // An empty selectDevs map means nothing is preselected.
        Intent intent = new Intent().putExtra("choiceMode", mode).putExtra("selectDevs", new HashMap<Integer, Device>());
        // visible() attaches the window so the views are laid out and getChildAt finds rows.
        return Robolectric.buildActivity(DevicesListActivity.class, intent).setup().visible().get();
    }

    static ExpandableListView groups(DevicesListActivity picker, final int n) throws Exception {
        final ExpandableListView lv = (ExpandableListView) picker.findViewById(R.id.device_list);
        Flows.until("the screen shows it", new Callable<Boolean>() {
            public Boolean call() {
                return lv.getExpandableListAdapter() != null && lv.getExpandableListAdapter().getGroupCount() == n;
            }
        });
        return lv;
    }

    /** Taps the row at this place of the shown (expanded) list. */
    static void tapRow(ExpandableListView lv, int pos) {
        Flows.idle(10);
        // Positions count the flat, expanded list, group headers included; the id comes from the
        // list so it carries the packed group and child position.
        lv.performItemClick(lv.getChildAt(pos), pos, lv.getItemIdAtPosition(pos));
        Flows.idle(100);
    }

    static void longPressRow(AdapterView<?> lv, int pos) {
        Flows.idle(10);
        // Calls the long-click listener directly with the row, its position and the list's id for
        // it.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(pos), pos, lv.getItemIdAtPosition(pos));
        Flows.idle(100);
    }

    static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flows.idle(100);
    }

    @SuppressWarnings("unchecked")
    static List<Device> chosen(DevicesListActivity picker, int resultCode) {
        // The picker must have finished itself with this result code; the chosen channels come in
        // the "selectedDevices" extra.
        assertTrue(picker.isFinishing());
        assertEquals(resultCode, shadowOf(picker).getResultCode());
        return (List<Device>) shadowOf(picker).getResultIntent().getSerializableExtra("selectedDevices");
    }

    @Test
    public void loadServiceRefreshesThePickerWhichReturnsTheChosenChannels() throws Exception {
        login();
        cloudAdd("Front door", "EYE0001A", "", 0, "admin", "1234", 1);
        DevicesListActivity several = picker(ChoiceMode.MULTIPLE);
        // The picker is open with one group before the service runs.
        groups(several, 1);
        cloudAdd("Demo DVR", "", "203.0.113.10", 5813, "admin", "", 4);
        loadDevices();
        assertEquals(LoadDeviceService.LoadStatus.success, LoadDeviceService.status);
        // The service's load refreshes the open picker to two groups without reopening it.
        ExpandableListView lv = groups(several, 2);
        lv.expandGroup(1);
        // With group 0 collapsed, the flat rows are: 0 Front door, 1 Demo DVR, 2 to 5 its channels
        // 1 to 4, so rows 2 and 4 pick channels 1 and 3.
        tapRow(lv, 2);
        tapRow(lv, 4);
        Flows.click(several.findViewById(R.id.to_preview_devlist));
        // Multiple choice returns through the preview button with code 200.
        List<Device> two = chosen(several, 200);
        assertEquals(2, two.size());
        assertEquals("Demo DVR 1", two.get(0).getDevicename());
        assertEquals("Demo DVR 3", two.get(1).getDevicename());

        DevicesListActivity one = picker(ChoiceMode.SINGLE);
        lv = groups(one, 2);
        lv.expandGroup(0);
        // Group 0 expanded: row 0 is Front door, row 1 its only channel; in single choice one tap
        // finishes the picker with code 201.
        tapRow(lv, 1);
        List<Device> single = chosen(one, 201);
        assertEquals(1, single.size());
        assertEquals("Front door 1", single.get(0).getDevicename());
    }

    @Test
    public void pickerKeepsFavouriteFolders() throws Exception {
        login();
        cloudAdd("Demo DVR", "", "203.0.113.10", 5813, "admin", "", 4);
        DevicesListActivity picker = picker(ChoiceMode.MULTIPLE);
        ExpandableListView lv = groups(picker, 1);
        lv.expandGroup(0);
        // Row 2 is Demo DVR 2, after the header and channel 1.
        tapRow(lv, 2);
        // The right button opens the folder dialog; its add button asks for a name in a dialog
        // whose view holds the text field first.
        Flows.click(picker.findViewById(R.id.iv_right));
        Flows.click(ShadowDialog.getLatestDialog().findViewById(R.id.iv_collect_title_addfolder));
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) shadowOf(name).getView()).getChildAt(0)).setText("Yard");
        ok();
        ListView folders = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.collect_folder_list);
        // Choosing the new folder files the tapped channel there, and the folder shows as the
        // first group.
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        Flows.idle(100);
        lv = groups(picker, 2);
        Group yard = (Group) lv.getExpandableListAdapter().getGroup(0);
        assertEquals("Yard", yard.getTitle());
        assertEquals("Demo DVR 2", yard.getChildItem(0).getDevice().getDevicename());

        // Collapsing the device and expanding the folder puts the folder's channel at row 1.
        lv.collapseGroup(1);
        lv.expandGroup(0);
        longPressRow(lv, 1);
        ok();
        // Removing the folder's only channel also drops its group from the list.
        groups(picker, 1);

        Flows.click(picker.findViewById(R.id.iv_right));
        folders = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.collect_folder_list);
        assertEquals(1, folders.getCount());
        // The folder itself stays until it is long-pressed and deleted in the folder dialog.
        longPressRow(folders, 0);
        ok();
        folders = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.collect_folder_list);
        assertEquals(0, folders.getCount());
    }

    @Test
    public void freeLoginAddsTheDemoDeviceToAnEmptyListWithoutAccount() throws Exception {
        ClientCore cloud = ClientCore.getInstance();
        // Empties the local account's cloud list so the free login starts with no devices.
        cloud.loginLocal();
        for (ClientCore.Dev d : cloud.getDevices()) {
            cloud.deleteDevice(d.nodeId);
        }
        cloud.logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        // The free login opens the main screen without an account and adds the demo device to the
        // empty list.
        Flows.click(login.findViewById(R.id.tv_free_log));
        MainActivity main = Flows.next(login, MainActivity.class);
        Flows.until("the screen shows it", new Callable<Boolean>() {
            public Boolean call() {
                return cloudDevice("Demo") != null;
            }
        });
        Flows.click(main.findViewById(R.id.rl_device));
        ListView list = devices(main);
        waitForCount(list, 1);
        assertEquals("Demo", rowName(list, 0));
        assertEquals(R.drawable.devicelist_icon_devicdvr_on, icon(list.getChildAt(0)));
        clickRow(list, 0);
        assertEquals("4", text(main, R.id.et_chanel));
        assertEquals("203.0.113.10", text(main, R.id.et_server_address));
    }

    @Test
    public void addressMustBeAnIpOrADomain() throws Exception {
        MainActivity main = deviceTab();
        waitForCount(devices(main), 2);
        openAddForm(main);
        choose(main, R.id.et_devtype, 1);
        typeIn(main, R.id.et_name, "Somewhere");
        // Rejected before any add: an empty last label, a leading hyphen, an underscore, a space,
        // and a single label.
        String[] bad = {"192.0.2.", "-cam.example.com", "cam_1.example.com", "a b.example.com", "localhost"};
        for (String address : bad) {
            typeIn(main, R.id.et_server_address, address);
            press(main, R.id.iv_right);
            toastIs(R.string.IP_DNSS_address_error);
        }
        // Accepted, then refused as no camera of the table is there.
        String[] good = {"192.0.2.1", "10.0.0.255", "1.2.3.4.5.6", "cam.example.com", "my-dvr.ddns.net", "256.1.1.1"};
        // The accepted set includes six parts and a part above 255, so the check passes these on
        // to the add, which then fails.
        for (String address : good) {
            typeIn(main, R.id.et_server_address, address);
            press(main, R.id.iv_right);
            toastIs(R.string.add_failed);
        }
    }

    @Test
    public void streamSettingIsPreviewTimesTwoPlusPlayback() throws Exception {
        MainActivity main = deviceTab();
        ListView list = devices(main);
        waitForCount(list, 2);
        clickRow(list, 0);
        String[] previews = main.getResources().getStringArray(R.array.maliu);
        String[] playbacks = main.getResources().getStringArray(R.array.maliu_playback);
        // Three preview items by two playback items, six saves; e.g. preview 1 with playback 1 is
        // stored as 3.
        for (int preview = 0; preview < 3; preview++) {
            for (int playback = 0; playback < 2; playback++) {
                press(main, R.id.iv_right);
                choose(main, R.id.et_real, preview);
                choose(main, R.id.et_playback, playback);
                press(main, R.id.iv_right);
                toastIs(R.string.modify_success);
                assertEquals(preview * 2 + playback, cloudDevice("Front door").streamAll);
                // Clicking the row again reloads the fields, whose texts must be the array entries
                // for the stored value.
                clickRow(list, 0);
                assertEquals(previews[preview], text(main, R.id.et_real));
                assertEquals(playbacks[playback], text(main, R.id.et_playback));
            }
        }
    }
}
