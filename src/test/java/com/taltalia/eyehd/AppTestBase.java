package com.taltalia.eyehd;

import android.os.Environment;

import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.sqlite.DBHelper;
import com.taltalia.eyehd.sqlite.DbService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

/**
 * Base of the tests. Robolectric keeps the app's statics from test to test, so each test starts
 * as a new process of the app would: without the database singletons (they hold the last test's
 * context), on a phone with its card in; and ends the loops its play screens started.
 */
@RunWith(EyeTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startAsANewProcess() throws IllegalAccessException {
        for (Class<?> c : new Class<?>[]{DbService.class, DBHelper.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void endThePlayLoops() {
        Constants.isPcNeedStop = false;
    }
}
