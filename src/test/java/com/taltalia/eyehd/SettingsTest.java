/*
 * Drives the settings tab, the update check and download, and the side menu of MainActivity under
 * Robolectric, mostly starting from a newly registered and logged-in user made with the Flows
 * helpers. The update tests start a local HttpServer that serves a JSON version description and a
 * zero-filled APK, and point the app at it through the eyehd.update.url system property. The
 * helpers save, text and settingIcon read back the latest toast, a TextView's text and the
 * drawable resource an image was created from. stopServer runs after every test: it stops any
 * server, puts the property back to its class-load value and clears Constants.isClickedContinue.
 */
package com.taltalia.eyehd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.taltalia.eyehd.activity.MainActivity;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.fragment.ConfigFragment;
import com.taltalia.eyehd.utils.SpUtil;
import com.taltalia.eyehd.widget.ViewPagerIndicatorView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/** The settings tab, the update check and download, the side menu. */
public class SettingsTest extends AppTestBase {
    private static final String PWD = "secret1";
    /**
     * Property value read once when the class loads; stopServer restores it so one test's server
     * address does not carry into the next test.
     */
    private static final String CLOSED_PORT = System.getProperty("eyehd.update.url");
    private HttpServer server;
    /**
     * Volatile because the server's handler threads read it while the test thread writes it in
     * startServer.
     */
    private volatile String versionFile;
    /**
     * 100 * 1024 = 102400 zero bytes; sent as 100 chunks of 1024 with 25 ms after each, the
     * download lasts about 2.5 s, long enough to see progress between 0 and 100.
     */
    private final byte[] apk = new byte[100 * 1024];

    @After
    public void stopServer() {
        // Null when the test never started a server, or when versionComparison stopped it and
        // cleared the field itself.
        if (server != null) {
            server.stop(0);
        }
        System.setProperty("eyehd.update.url", CLOSED_PORT);
        Constants.isClickedContinue = false;
    }

    /** The update server on the loopback address; the APK goes out slowly enough to watch. */
    private void startServer(int versionCode) throws IOException {
        // The app compares versionCode against its own: versionComparison uses 1 as "no update"
        // and the other tests use 2 as a newer version.
        versionFile = "{\"versionCode\":" + versionCode + ",\"apkFileName\":\"EyeHD_V2.0\","
                + "\"apkReleaseTime\":\"2026-01-02\",\"versionName\":\"2.0\",\"apkSize\":\"100.00K\","
                + "\"versionFeature\":[{\"zh\":\"-\",\"en\":\"Faster preview\",\"it\":\"-\",\"ru\":\"-\",\"pt\":\"-\"}]}";
        // Port 0 lets the system pick a free port, which is read back when the property is set
        // below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/EyeHD/", ex -> {
            // Only this exact path gets the APK; every other request under the context, the
            // version file included, gets the JSON.
            boolean isApk = ex.getRequestURI().getPath().equals("/EyeHD/EyeHD_V2.0.exe");
            byte[] body = isApk ? apk : versionFile.getBytes("UTF-8");
            // Declaring the exact length makes the body fixed-length, so the client can compute
            // progress and knows where the file ends.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                // Chunked writes with flushes: 102400 bytes make 100 writes of 1024, and Math.min
                // trims the last chunk, so a JSON body shorter than 1024 goes out in one write.
                for (int i = 0; i < body.length; i += 1024) {
                    out.write(body, i, Math.min(1024, body.length - i));
                    out.flush();
                    // No delay for the JSON, so the version check is not slowed; only the APK is
                    // paced.
                    Thread.sleep(isApk ? 25 : 0);
                }
            } catch (IOException | InterruptedException stopped) {
                // the app closed the download
            }
        });
        // A cached pool runs each exchange on its own thread, so a slow APK response does not hold
        // back other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // Set only after start, because the OS-chosen port is known only once the server is bound.
        System.setProperty("eyehd.update.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /**
     * Opens the config tab for a new user; each call registers a fresh account, so SpUtil settings
     * from earlier steps are not carried over.
     */
    private static MainActivity settings() throws Exception {
        MainActivity main = Flows.login(Flows.register(PWD), PWD);
        Flows.click(main.findViewById(R.id.rl_config));
        return main;
    }

    /** Types the texts into the fields (id, text, id, text, ...), clicks the button; returns the toast. */
    private static String save(MainActivity main, int button, Object... fields) {
        // Fields come in pairs of view id and text, so an odd count would run past the array.
        for (int i = 0; i < fields.length; i += 2) {
            Flows.type(main, (Integer) fields[i], (String) fields[i + 1]);
        }
        // Reset first, so a null result means this click showed no toast rather than returning an
        // older one.
        ShadowToast.reset();
        Flows.click(main.findViewById(button));
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static int settingIcon(MainActivity main) {
        // getCreatedFromResId tells which drawable resource the icon shows, so tests can compare
        // it with btn_main_setting_new.
        return shadowOf(((ImageView) main.findViewById(R.id.iv_setting_main)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void passwordProtectionOnChangeOff() throws Exception {
        MainActivity main = settings();
        SpUtil sp = SpUtil.getInstance(main);
        String differ = main.getString(R.string.different_password);
        String wrong = main.getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
        // Clicking the unchecked box opens the page for setting a password.
        Flows.click(main.findViewById(R.id.cb_pass_protect));
        assertEquals(differ, save(main, R.id.bt_save_setting_pwd, R.id.et_input_pass, "1234", R.id.et_confirm_pass, "1243"));
        // Only the confirm field is retyped; the first field still holds 1234, so both match, the
        // save shows no toast and protection turns on.
        assertNull(save(main, R.id.bt_save_setting_pwd, R.id.et_confirm_pass, "1234"));
        assertTrue(sp.getPasswordProtect());
        assertEquals("1234", sp.getPasswordProtectNumber());
        assertTrue(((CheckBox) main.findViewById(R.id.cb_pass_protect)).isChecked());

        Flows.click(main.findViewById(R.id.linearlayout_modify_pass_protect));
        int[] ids = {R.id.et_input_old_pass, R.id.et_input_new_pass, R.id.et_confirm_new_pass_protect};
        // A wrong old password gives the user-password error even though the new and confirm
        // fields agree.
        assertEquals(wrong, save(main, R.id.bt_save_modify_pwd, ids[0], "4321", ids[1], "5678", ids[2], "5678"));
        // Old password corrected, but the confirm no longer matches the 5678 still in the new
        // field.
        assertEquals(differ, save(main, R.id.bt_save_modify_pwd, ids[0], "1234", ids[2], "5687"));
        assertNull(save(main, R.id.bt_save_modify_pwd, ids[2], "5678"));
        assertEquals("5678", sp.getPasswordProtectNumber());

        // Clicking the now-checked box opens the cancel page instead.
        Flows.click(main.findViewById(R.id.cb_pass_protect));
        // The old password 1234 no longer works once it has been changed to 5678.
        assertEquals(wrong, save(main, R.id.bt_save_cancel_pwd, R.id.et_input_pass_cancel, "1234"));
        assertNull(save(main, R.id.bt_save_cancel_pwd, R.id.et_input_pass_cancel, "5678"));
        assertFalse(sp.getPasswordProtect());
        assertFalse(((CheckBox) main.findViewById(R.id.cb_pass_protect)).isChecked());
    }

    @Test
    public void passwordChecksRefuseEmptyFields() throws Exception {
        MainActivity main = settings();
        String input = main.getString(R.string.input_pwd);
        String wrong = main.getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
        Flows.click(main.findViewById(R.id.cb_pass_protect));
        // With nothing typed, the set page asks for input instead of comparing the fields.
        assertEquals(input, save(main, R.id.bt_save_setting_pwd));
        assertEquals(input, save(main, R.id.bt_save_setting_pwd, R.id.et_input_pass, "1234"));
        // An explicitly empty first field is refused even though the confirm is filled.
        assertEquals(input, save(main, R.id.bt_save_setting_pwd, R.id.et_input_pass, "", R.id.et_confirm_pass, "1234"));
        assertFalse(SpUtil.getInstance(main).getPasswordProtect());
        // The confirm field still holds 1234 from the line above, so this save turns protection on
        // with 1234.
        save(main, R.id.bt_save_setting_pwd, R.id.et_input_pass, "1234");

        Flows.click(main.findViewById(R.id.linearlayout_modify_pass_protect));
        // With every field empty, the modify page reports a wrong password, so the old-password
        // check runs before the empty-field check.
        assertEquals(wrong, save(main, R.id.bt_save_modify_pwd));
        assertEquals(input, save(main, R.id.bt_save_modify_pwd, R.id.et_input_old_pass, "1234"));
        // Once the old password matches, a missing confirm field still gets the input prompt.
        assertEquals(input, save(main, R.id.bt_save_modify_pwd, R.id.et_input_new_pass, "5678"));
        // Leaves the modify page without saving.
        Flows.click(main.findViewById(R.id.linearLayout1));

        Flows.click(main.findViewById(R.id.cb_pass_protect));
        // On the cancel page an empty field counts as a wrong password.
        assertEquals(wrong, save(main, R.id.bt_save_cancel_pwd));
        assertEquals("1234", SpUtil.getInstance(main).getPasswordProtectNumber());
    }

    @Test
    public void helpShowsTheGuidePages() throws Exception {
        MainActivity main = settings();
        Flows.click(main.findViewById(R.id.linearLayout4));
        String[] captions = main.getResources().getStringArray(R.array.guide_test);
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(captions[0], text(main, R.id.view_pager_text));
        // Jumps to the last page without animation; idling lets the page-change handling update
        // the caption.
        pager.setCurrentItem(2, false);
        Flows.idle(100);
        assertEquals(captions[2], text(main, R.id.view_pager_text));
        // The indicator's selectedIndex is private, so reflection reads which dot is marked.
        Field dot = ViewPagerIndicatorView.class.getDeclaredField("selectedIndex");
        dot.setAccessible(true);
        assertEquals(2, dot.getInt(main.findViewById(R.id.viewPagerIndicatorView1)));
    }

    @Test
    public void backStepsBackThroughTheSettingsPagesThenAsksToLeave() throws Exception {
        MainActivity main = settings();
        Flows.click(main.findViewById(R.id.linearLayout4)); // help
        Flows.click(main.findViewById(R.id.linearLayout5)); // about
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back from about returns to help, seen by the pager with its three pages.
        main.dispatchKeyEvent(back);
        Flows.idle(100);
        assertEquals(3, ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter().getCount());
        main.dispatchKeyEvent(back);
        Flows.idle(100);
        // A second Back returns to the main settings page.
        assertTrue(main.findViewById(R.id.cb_pass_protect).isShown());
        main.dispatchKeyEvent(back);
        // On the main settings page, Back asks for confirmation in a dialog instead of leaving.
        assertEquals(main.getString(R.string.isExit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aboutShowsTheVersionAndItsLinks() throws Exception {
        MainActivity main = settings();
        Flows.click(main.findViewById(R.id.linearLayout5));
        // Checks that the version text begins with the version name followed by an opening
        // parenthesis.
        assertTrue(text(main, R.id.tv_version_about).startsWith("1.0 ("));
        ShadowToast.reset();
        // With no update pending, the feature row only shows the latest-version toast.
        Flows.click(main.findViewById(R.id.lv_aboutFeature));
        assertEquals(main.getString(R.string.latest_version_now), ShadowToast.getTextOfLatestToast());
        Flows.click(main.findViewById(R.id.btnWeb));
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse(main.getString(R.string.prevacy_policy_url)), web.getData());
        Flows.click(main.findViewById(R.id.lv_aboutGuide));
        assertTrue(main.findViewById(R.id.view_pager).isShown());

        // Setting the flag by hand makes the same row open the update page, without any server.
        SpUtil.getInstance(main).setIsNeedVersionUpdate(true);
        Flows.click(main.findViewById(R.id.linearLayout5));
        Flows.click(main.findViewById(R.id.lv_aboutFeature));
        assertTrue(main.findViewById(R.id.iv_begin_update).isShown());
        Flows.click(main.findViewById(R.id.linearLayout1)); // leaves the update page and its progress poll
    }

    @Test
    public void updateCheckMarksANewerVersion() throws Exception {
        startServer(2);
        MainActivity main = Flows.login(Flows.register(PWD), PWD);
        // Logging in starts the version check in the background, so the test polls until the icon
        // changes.
        Flows.until("the settings icon marks the update", () -> settingIcon(main) == R.drawable.btn_main_setting_new);
        assertEquals("EyeHD_V2.0", SpUtil.getInstance(main).getApkName());
        ListView menu = (ListView) main.findViewById(R.id.menu_list);
        // Row 6 of the side menu is the one that shows the new-version mark.
        Flows.until("the about row marks the update", () -> menu.getAdapter().getView(6, null, menu).findViewById(R.id.iv_menu_version_new)
                .getVisibility() == View.VISIBLE);
        Flows.click(main.findViewById(R.id.rl_config));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_about_new).getVisibility());
    }

    @Test
    public void versionComparison() throws Exception {
        SpUtil sp = SpUtil.getInstance(RuntimeEnvironment.getApplication());
        // The server reports the app's own versionCode, so a mark set beforehand must be cleared.
        startServer(1); // the app's own versionCode: no update
        sp.setIsNeedVersionUpdate(true);
        Robolectric.buildActivity(MainActivity.class).setup().visible();
        Flows.until("the mark is cleared", () -> !sp.getIsNeedVersionUpdate());

        // Stopping the server and clearing the field means @After skips it; the property still
        // points at the closed port, so the check fails.
        server.stop(0); // unreachable: the mark stays as it was
        server = null;
        sp.setIsNeedVersionUpdate(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // With the check failing, the mark set by hand survives and the icon still shows it.
        Flows.until("the settings icon", () -> settingIcon(main) == R.drawable.btn_main_setting_new);
        assertTrue(sp.getIsNeedVersionUpdate());
    }

    @Test
    public void updateDownloadsAndInstalls() throws Exception {
        startServer(2);
        MainActivity main = settings();
        SpUtil sp = SpUtil.getInstance(main);
        Flows.until("the update found", () -> sp.getIsNeedVersionUpdate());
        Flows.click(main.findViewById(R.id.linearLayout5));
        Flows.click(main.findViewById(R.id.lv_aboutFeature));
        // The shown name is built by the app from the version data rather than copied from
        // apkFileName.
        assertEquals("vEye HD V2.0", text(main, R.id.tv_apk_name));
        assertTrue(text(main, R.id.version_time).endsWith("2026-01-02"));
        assertTrue(text(main, R.id.tv_version_message).endsWith("100.00K"));
        // The feature list fills in later than the other texts, so it is polled.
        Flows.until("the version's features", () -> text(main, R.id.version_message_feature).equals("Faster preview"));

        // The download goes to external storage under apkFileName plus the .apk extension.
        File file = new File(Environment.getExternalStorageDirectory(), "EyeHD_V2.0.apk");
        ProgressBar bar = (ProgressBar) main.findViewById(R.id.pb_version_update);
        Flows.click(main.findViewById(R.id.iv_begin_update));
        // Cancelling the prompt leaves the start button in place and no download begins.
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // Back on the mobile data prompt starts nothing
        Flows.idle(100);
        assertTrue(main.findViewById(R.id.iv_begin_update).isShown());
        Flows.click(main.findViewById(R.id.iv_begin_update));
        // on mobile data (Robolectric's network) the user agrees first
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The paced server keeps the download partway long enough to see progress strictly between
        // 0 and 100.
        Flows.until("the download under way", () -> bar.getProgress() > 0 && bar.getProgress() < 100);
        Flows.click(main.findViewById(R.id.iv_stop_update));
        // The app clears the stop flag once the stopped download has ended, and by then the
        // partial file is gone.
        Flows.until("the download ends", () -> !Constants.isStopVersionUpdate);
        assertFalse(file.exists());

        // The second start needs no answer to a prompt before the download runs.
        Flows.click(main.findViewById(R.id.iv_begin_update));
        Intent[] install = new Intent[1];
        Flows.until("the installer starts", () -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals(Uri.fromFile(file), install[0].getData());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The finished file holds every byte the server sent.
        assertEquals(apk.length, file.length());

        // the installer's broadcast (Robolectric registers manifest receivers by action only)
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED));
        // Handling the package-replaced broadcast removes the downloaded file and clears the
        // update mark.
        Flows.idle(100);
        assertFalse(file.exists());
        assertFalse(sp.getIsNeedVersionUpdate());
        Flows.click(main.findViewById(R.id.linearLayout1)); // leaves the update page and its progress poll
    }

    @Test
    public void sideMenuSwitchesTheContent() throws Exception {
        MainActivity main = Flows.login(Flows.register(PWD), PWD);
        ListView rows = (ListView) main.findViewById(R.id.menu_list);
        assertFalse(rows.isShown());
        Flows.click(main.findViewById(R.id.iv_menu)); // the live view's title button
        assertTrue(rows.isShown());
        // Eight rows, with settings at position 6.
        assertEquals(8, rows.getCount());
        rows.performItemClick(null, 6, 6); // settings
        // Waits for the menu to close after the row switches the content.
        Flows.idle(600);
        assertFalse(rows.isShown());
        assertTrue(main.findViewById(R.id.config_content_fragment).isShown());

        Flows.click(main.findViewById(R.id.rl_preview));
        assertTrue(main.findViewById(R.id.gv_windows).isShown());
        Flows.click(main.findViewById(R.id.rl_config));
        // The config page has its own title button with the same id, so it is looked up inside
        // ConfigFragment's view rather than through the activity.
        View configMenu = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConfigFragment) {
                configMenu = f.getView().findViewById(R.id.iv_menu);
            }
        }
        // The config page's menu button opens the menu on one click and closes it on the next.
        Flows.click(configMenu);
        assertTrue(rows.isShown());
        Flows.click(configMenu);
        assertFalse(rows.isShown());
    }
}
