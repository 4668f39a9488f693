package com.taltalia.eyehd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.taltalia.eyehd.activity.DevicesListActivity;
import com.taltalia.eyehd.activity.FindPassWordActivity;
import com.taltalia.eyehd.activity.FogotPassActivity;
import com.taltalia.eyehd.activity.FragmentCloudActivity;
import com.taltalia.eyehd.activity.HelloActivity;
import com.taltalia.eyehd.activity.ImagePagerActivity;
import com.taltalia.eyehd.activity.LoginActivity;
import com.taltalia.eyehd.activity.MainActivity;
import com.taltalia.eyehd.activity.PlayVideoActivity;
import com.taltalia.eyehd.activity.RegisterActivity;
import com.taltalia.eyehd.activity.StartActivity;
import com.taltalia.eyehd.constants.ChoiceMode;
import com.taltalia.eyehd.entity.GridItem;
import com.taltalia.eyehd.utils.ClickFilter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

/** Each screen opens from its own code, and shows a view it binds. */
public class ScreensTest extends AppTestBase {

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    static void shown(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(a.getClass().getSimpleName() + " lacks " + a.getResources().getResourceEntryName(id), v);
        assertTrue(a.getResources().getResourceEntryName(id) + " is shown", v.isShown());
    }

    static void click(View v) throws Exception {
        Field last = ClickFilter.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void launcherLeadsToTheGuide() {
        StartActivity start = open(StartActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(HelloActivity.class.getName(), next.getComponent().getClassName());
        shown(open(HelloActivity.class, next), R.id.view_pager);
    }

    @Test
    public void accountScreensOpen() {
        shown(open(LoginActivity.class, null), R.id.bt_login_new);
        shown(open(RegisterActivity.class, null), R.id.bt_register);
        shown(open(FogotPassActivity.class, null), R.id.bt_send_pwd);
        shown(open(FindPassWordActivity.class, null), R.id.bt_send_to_email);
    }

    @Test
    public void otherScreensOpen() {
        Intent list = new Intent().putExtra("choiceMode", ChoiceMode.MULTIPLE)
                .putExtra("selectDevs", new HashMap<Integer, Object>());
        shown(open(DevicesListActivity.class, list), R.id.device_list);
        ArrayList<GridItem> items = new ArrayList<GridItem>();
        items.add(new GridItem("/nonexistent/a.jpg", "2026-12-16 10:00", 0));
        Intent pager = new Intent().putExtra("image_urls", items).putExtra("image_index", 0);
        shown(open(ImagePagerActivity.class, pager), R.id.pager);
        shown(open(FragmentCloudActivity.class, null), R.id.iv_save);
        Intent video = new Intent().putExtra("path", "/nonexistent/v.mp4").putExtra("titleString", "v");
        shown(open(PlayVideoActivity.class, video), R.id.video_image);
    }

    @Test
    public void mainTabsOpen() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        shown(main, R.id.gv_windows);
        int[][] tabs = {
            {R.id.rl_playback, R.id.ll_dev_list_fragment_playback},
            {R.id.rl_device, R.id.left_fragment},
            {R.id.rl_alarm, R.id.alarm_content},
            {R.id.rl_file, R.id.file_grid},
            {R.id.rl_config, R.id.config_content_fragment},
            {R.id.rl_preview, R.id.gv_windows},
        };
        for (int[] tab : tabs) {
            click(main.findViewById(tab[0]));
            shown(main, tab[1]);
        }
    }
}
