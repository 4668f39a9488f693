package com.taltalia.eyehd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.taltalia.eyehd.activity.LoginActivity;
import com.taltalia.eyehd.activity.MainActivity;
import com.taltalia.eyehd.entity.User;
import com.taltalia.eyehd.listener.impl.LoadListenerImpl;
import com.taltalia.eyehd.utils.ClickFilter;
import com.taltalia.eyehd.utils.UserHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** What the job tests share: the main looper's clock, clicks, an account, a login. */
final class Flows {
    private static final AtomicInteger ACCOUNTS = new AtomicInteger();

    private Flows() {
    }

    /**
     * Lets the main looper and the app's worker threads run until the condition holds: at least
     * 600 rounds of 100 ms of the looper's clock, and at least 20 s of real time.
     */
    static void until(String what, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        for (int i = 0; i < 600 || System.currentTimeMillis() < end; i++) {
            if (cond.call()) {
                return;
            }
            idle(100);
            Thread.sleep(30);
        }
        throw new AssertionError("never: " + what);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A click as a person makes it, past the app's double-click filter. */
    static void click(View v) {
        try {
            Field last = ClickFilter.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        v.performClick();
        idle(600);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The activity the given one started last, built and shown. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().visible().get();
    }

    /** A new account in the cloud, registered as the register screen does it; returns its name. */
    static String register(String pwd) throws Exception {
        String name = "user" + ACCOUNTS.incrementAndGet() + "_" + System.nanoTime() % 100000;
        User u = new User();
        u.setUsername(name);
        u.setPwd(pwd);
        u.setEmail(name + "@example.com");
        UserHelper.getInstance().userRegist(u, new LoadListenerImpl(), RuntimeEnvironment.getApplication());
        idle(10);
        return name;
    }

    /** Logs in on the login screen and returns the main screen it opens. */
    static MainActivity login(String name, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        type(login, R.id.et_username_login, name);
        type(login, R.id.et_password_login, pwd);
        click(login.findViewById(R.id.bt_login_new));
        return next(login, MainActivity.class);
    }
}
