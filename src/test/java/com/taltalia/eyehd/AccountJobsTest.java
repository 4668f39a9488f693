/*
 * Robolectric tests drive the account screens through clicks, typed text, key events and the
 * virtual clock, using the Flows helpers. The tests cover the guide shown at first start,
 * registration and login with their refusals, and the remembered password and auto-login. They
 * also cover free login, the masked address on the forgotten-password screen, logout, and
 * confirmed exit. Checks read toasts, started intents, widget text and what SpUtil stores. Each
 * test registers a name made unique with System.nanoTime, so accounts from earlier tests or runs
 * do not collide.
 */
package com.taltalia.eyehd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.Player.web.websocket.ClientCore;
import com.taltalia.eyehd.activity.FindPassWordActivity;
import com.taltalia.eyehd.activity.FogotPassActivity;
import com.taltalia.eyehd.activity.HelloActivity;
import com.taltalia.eyehd.activity.LoginActivity;
import com.taltalia.eyehd.activity.MainActivity;
import com.taltalia.eyehd.activity.RegisterActivity;
import com.taltalia.eyehd.activity.StartActivity;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.utils.ClientCoreHelper;
import com.taltalia.eyehd.utils.SpUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The account jobs from the launcher: guide, register, log in, free login, main tabs, logout, exit. */
public class AccountJobsTest extends AppTestBase {
    /**
     * Seven characters, which passes the registration length rule that "12345" fails in
     * registerRefusesEachWrongFieldAndATakenName.
     */
    private static final String PWD = "secret1";

    @After
    public void tearDown() {
        // guideLeadsToLoginOnceAndFromHelpOnlyCloses sets this static flag, so it is cleared here
        // to keep it from changing the guide in later tests.
        Constants.isFromHelpFrag = false;
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // visible() attaches the window, so views are measured and laid out and the sizes and
        // window locations read by the tests are real.
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A refusal must show the given toast, start no activity and leave the screen open, so the
     * caller can go on to the next case on the same activity.
     */
    private static void refused(Activity a, int button, int message) {
        Flows.click(a.findViewById(button));
        assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    /** Clicks each tab button and checks the title it sets and a view of the content it shows. */
    private static void tabs(MainActivity main, int[][] tabs) {
        assertEquals(main.getString(R.string.real_preview_menu), text(main, R.id.tv_main_title));
        for (int[] tab : tabs) {
            Flows.click(main.findViewById(tab[0]));
            assertEquals(main.getString(tab[1]), text(main, R.id.tv_main_title));
            assertTrue(main.findViewById(tab[2]).isShown());
        }
    }

    /** Index of the dot the guide's indicator draws in colour (drawn last, over its grey dot). */
    private static int selectedDot(View indicator) {
        Canvas canvas = new Canvas();
        indicator.draw(canvas);
        ShadowCanvas c = shadowOf(canvas);
        for (int i = 0; i < 3; i++) {
            // Circles 0 to 2 are the dots and circle 3 is the coloured one. If circle 3 has the
            // same centre x as circle 1, the result is 1; a miss gives -1.
            if (c.getDrawnCircle(i).centerX == c.getDrawnCircle(3).centerX) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void guideLeadsToLoginOnceAndFromHelpOnlyCloses() {
        StartActivity start = open(StartActivity.class, null);
        // Runs the start screen's timed hand-off to the guide.
        Flows.idle(2000);
        HelloActivity hello = Flows.next(start, HelloActivity.class);
        String[] captions = hello.getResources().getStringArray(R.array.guide_test);
        ViewPager pager = (ViewPager) hello.findViewById(R.id.view_pager);
        // The pages are visited out of order, so the indicator must follow setCurrentItem rather
        // than just step forward.
        for (int page : new int[]{0, 2, 1}) {
            pager.setCurrentItem(page);
            assertEquals(captions[page], text(hello, R.id.view_pager_text));
            assertEquals(page, selectedDot(hello.findViewById(R.id.viewPagerIndicatorView1)));
        }
        Flows.click(hello.findViewById(R.id.ButtonStart));
        assertTrue(hello.isFinishing());
        Flows.next(hello, LoginActivity.class);

        // The next start skips the guide.
        start = open(StartActivity.class, null);
        Flows.idle(2000);
        // No click is made here, so the guide must pass on to login by itself.
        Flows.next(Flows.next(start, HelloActivity.class), LoginActivity.class);

        // Opened from help (settings set the flag), the guide shows again and its button only closes it.
        Constants.isFromHelpFrag = true;
        hello = open(HelloActivity.class, null);
        Flows.click(hello.findViewById(R.id.ButtonStart));
        assertTrue(hello.isFinishing());
        assertNull(shadowOf(hello).getNextStartedActivity());
    }

    @Test
    public void registerThenLogInOpensTheMainTabs() {
        LoginActivity login = open(LoginActivity.class, null);
        // The link shows where its margins put it, tall enough for its text, and a tap there opens the form.
        TextView link = (TextView) login.findViewById(R.id.tv_register);
        int[] at = new int[2];
        link.getLocationInWindow(at);
        // The link's top must sit at one eighth of the screen height.
        assertEquals(login.getResources().getDisplayMetrics().heightPixels / 8, at[1]);
        assertTrue(link.getWidth() > 0 && link.getHeight() >= link.getLineHeight());
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Sends a down and an up at the link's centre in window coordinates, so the tap goes
            // through the hit testing of the whole screen instead of calling the link directly.
            login.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + link.getWidth() / 2f, at[1] + link.getHeight() / 2f, 0));
        }
        Flows.idle(600);
        RegisterActivity reg = Flows.next(login, RegisterActivity.class);
        String name = "reg" + System.nanoTime();
        Flows.type(reg, R.id.et_username_register, name);
        Flows.type(reg, R.id.et_password_register, PWD);
        Flows.type(reg, R.id.et_password_confirm_register, PWD);
        // The email is built from the unique name, so it is unique too.
        Flows.type(reg, R.id.et_email_register, name + "@example.com");
        Flows.click(reg.findViewById(R.id.bt_register));
        assertTrue(reg.isFinishing());

        login = Flows.next(reg, LoginActivity.class);
        // Registration returns to login with the new name and password already typed.
        assertEquals(name, text(login, R.id.et_username_login));
        assertEquals(PWD, text(login, R.id.et_password_login));
        Flows.click(login.findViewById(R.id.bt_login_new));
        MainActivity main = Flows.next(login, MainActivity.class);
        SpUtil sp = SpUtil.getInstance(main);
        assertEquals(name, sp.getUserName());
        assertEquals(name, sp.getLastUserName());
        assertEquals(PWD, sp.getPassword());

        // Six tabs end back at preview, so its title shows again last.
        tabs(main, new int[][]{
            {R.id.rl_playback, R.string.playback_menu, R.id.ll_dev_list_fragment_playback},
            {R.id.rl_device, R.string.devmmanager_menu, R.id.left_fragment},
            {R.id.rl_alarm, R.string.alarmmanager_menu, R.id.alarm_content},
            {R.id.rl_file, R.string.filemanager_menu, R.id.file_grid},
            {R.id.rl_config, R.string.localesetting_menu, R.id.config_content_fragment},
            {R.id.rl_preview, R.string.real_preview_menu, R.id.gv_windows},
        });
    }

    @Test
    public void loginRefusesEmptyFieldsAWrongPasswordAndAnUnknownName() throws Exception {
        String name = Flows.register(PWD);
        LoginActivity login = open(LoginActivity.class, null);
        // Each case lines up with the message at the same index: empty name, empty password, wrong
        // password, unregistered name.
        String[][] cases = {{"", PWD}, {name, ""}, {name, "wrong1"}, {"nobody" + System.nanoTime(), PWD}};
        int[] messages = {R.string.input_username, R.string.input_pwd,
            R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR, R.string.login_username_not_registered};
        for (int i = 0; i < cases.length; i++) {
            Flows.type(login, R.id.et_username_login, cases[i][0]);
            Flows.type(login, R.id.et_password_login, cases[i][1]);
            refused(login, R.id.bt_login_new, messages[i]);
        }
    }

    @Test
    public void rememberedPasswordFillsTheFormAndAutoLoginLogsInByItself() throws Exception {
        String name = Flows.register(PWD);
        Flows.login(name, PWD);
        // "Remember password" is on until unticked.
        LoginActivity login = open(LoginActivity.class, null);
        assertEquals(name, text(login, R.id.et_username_login));
        assertEquals(PWD, text(login, R.id.et_password_login));
        // Unticks "remember password", so the next open keeps only the name.
        Flows.click(login.findViewById(R.id.cb_remember_pass));

        login = open(LoginActivity.class, null);
        assertEquals(name, text(login, R.id.et_username_login));
        assertEquals("", text(login, R.id.et_password_login));
        Flows.click(login.findViewById(R.id.cb_auto_login));
        // Ticking auto-login on an open form does not log in by itself.
        assertNull(shadowOf(login).getNextStartedActivity());

        login = open(LoginActivity.class, null);
        // With auto-login on, the remember box shows ticked again.
        assertTrue(((CheckBox) login.findViewById(R.id.cb_remember_pass)).isChecked());
        // Gives the delayed auto-login time to run.
        Flows.idle(600);
        Flows.next(login, MainActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void mainLogsInAgainWithTheStoredAccountAfterARestart() throws Exception {
        String name = Flows.register(PWD);
        Flows.login(name, PWD);
        // A new process: no session, the cloud client not set up yet.
        ClientCore.getInstance().logout();
        // Clearing the session and the setup flag makes MainActivity start as it would in a fresh
        // process.
        ClientCoreHelper.IS_INIT_CLIENTCORE = false;
        open(MainActivity.class, null);
        Flows.idle(600);
        // A device list exists only if MainActivity logged in again on its own.
        assertNotNull(ClientCore.getInstance().getDevices());
    }

    @Test
    public void freeLoginOpensFiveTabsAndLogsOut() {
        LoginActivity login = open(LoginActivity.class, null);
        Flows.click(login.findViewById(R.id.tv_free_log));
        MainActivity main = Flows.next(login, MainActivity.class);
        assertEquals("nologinuser", SpUtil.getInstance(main).getUserName());
        // A free login stores the fixed name and hides the alarm tab, leaving five tabs.
        assertEquals(View.GONE, main.findViewById(R.id.rl_alarm).getVisibility());
        tabs(main, new int[][]{
            {R.id.rl_file, R.string.filemanager_menu, R.id.file_grid},
            {R.id.rl_config, R.string.localesetting_menu, R.id.config_content_fragment},
        });
        // In free mode the same button leads back to login.
        Flows.click(main.findViewById(R.id.linearLayout6));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerRefusesEachWrongFieldAndATakenName() throws Exception {
        String taken = Flows.register(PWD);
        RegisterActivity reg = open(RegisterActivity.class, null);
        String n = "new" + System.nanoTime();
        String mail = n + "@example.com";
        String[][] cases = {
            {"", PWD, PWD, mail}, {n, "", PWD, mail}, {n, "12345", "12345", mail}, {n, PWD, "", mail},
            {n, PWD, PWD, ""}, {n, PWD, "other1", mail}, {n, PWD, PWD, "me@mail"}, {taken, PWD, PWD, mail},
        };
        int[] messages = {R.string.input_username, R.string.input_pwd, R.string.pwd_length,
            R.string.input_confirm_pass, R.string.input_email, R.string.different_password,
            R.string.email_error, R.string.user_exist};
        for (int i = 0; i < cases.length; i++) {
            Flows.type(reg, R.id.et_username_register, cases[i][0]);
            Flows.type(reg, R.id.et_password_register, cases[i][1]);
            Flows.type(reg, R.id.et_password_confirm_register, cases[i][2]);
            Flows.type(reg, R.id.et_email_register, cases[i][3]);
            refused(reg, R.id.bt_register, messages[i]);
        }
        // The last case left both password fields at PWD, so only the name and email are typed
        // again.
        Flows.type(reg, R.id.et_username_register, n);
        Flows.type(reg, R.id.et_email_register, n + "@mail.example.co.uk");
        Flows.click(reg.findViewById(R.id.bt_register));
        assertTrue("a domain of more parts is an address too", reg.isFinishing());
    }

    @Test
    public void forgottenPasswordShowsTheMaskedAddress() throws Exception {
        String name = Flows.register(PWD);
        LoginActivity login = open(LoginActivity.class, null);
        Flows.type(login, R.id.et_username_login, name);
        Flows.click(login.findViewById(R.id.tv_loss_password));
        FogotPassActivity forgot = Flows.next(login, FogotPassActivity.class);
        assertEquals(name, text(forgot, R.id.et_username_find_pass));
        Flows.click(forgot.findViewById(R.id.bt_send_pwd));
        // Keeps the first three characters of the name and stars the rest: a name "abcdef" shows
        // as "abc***@example.com".
        String stars = name.substring(3).replaceAll(".", "*");
        assertEquals(forgot.getString(R.string.has_sent) + " : " + name.substring(0, 3) + stars + "@example.com",
                text(forgot, R.id.bt_send_pwd));
        // After 3000 ms the button shows its normal label again.
        Flows.idle(3000);
        assertEquals(forgot.getString(R.string.send_password_to_email), text(forgot, R.id.bt_send_pwd));

        Flows.type(forgot, R.id.et_username_find_pass, "nobody" + System.nanoTime());
        Flows.click(forgot.findViewById(R.id.bt_send_pwd));
        // For an unknown name the message appears on the button itself, not as a toast.
        assertEquals(forgot.getString(R.string.login_username_not_registered), text(forgot, R.id.bt_send_pwd));
        Flows.idle(3000);
        Flows.type(forgot, R.id.et_username_find_pass, "");
        // An empty name, on the other hand, is refused with a toast.
        refused(forgot, R.id.bt_send_pwd, R.string.input_username);

        // The older screen, started directly, shows the address as the cloud gives it.
        FindPassWordActivity find = open(FindPassWordActivity.class, new Intent().putExtra("username", name));
        Flows.click(find.findViewById(R.id.bt_send_to_email));
        // This screen shows the full name in the address, without stars.
        assertEquals(find.getString(R.string.has_sent) + " : " + name + "@example.com", text(find, R.id.bt_send_to_email));
    }

    @Test
    public void logoutFromSettingsReturnsToLogin() throws Exception {
        String name = Flows.register(PWD);
        MainActivity main = Flows.login(name, PWD);
        Flows.click(main.findViewById(R.id.rl_config));
        Flows.click(main.findViewById(R.id.linearLayout6));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Logout also kills the app's own process and drops the cloud session.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(ClientCore.getInstance().getDevices());
        // After a logout the login screen waits for the user, even with auto-login on.
        SpUtil.getInstance(main).setAutoLogin(true);
        // The login screen opened with the intent that logout started must not move on, even after
        // the 600 ms an auto-login would take.
        LoginActivity login = open(LoginActivity.class, next);
        Flows.idle(600);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void backConfirmedLeavesTheApp() throws Exception {
        String name = Flows.register(PWD);
        MainActivity main = Flows.login(name, PWD);
        LoginActivity login = open(LoginActivity.class, null);
        for (Activity a : new Activity[]{main, login}) {
            // The back key asks for confirmation with the exit title; confirming finishes each
            // screen in turn.
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(a.getString(R.string.isExit), shadowOf(dialog).getTitle().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Flows.idle(600);
            assertTrue(a.isFinishing());
        }
        // After the confirmed exit the cloud session is gone.
        assertNull(ClientCore.getInstance().getDevices());
    }
}
