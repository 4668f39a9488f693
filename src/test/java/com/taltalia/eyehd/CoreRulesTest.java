/*
 * Checks, under Robolectric, the shared pieces the device jobs depend on: how LoadHandler turns
 * sent messages into listener calls, SpUtil's key pairs, defaults and serialization, the date text
 * round trip in Utils, and how a device added to a logged-in account comes back from DeviceManager
 * as one parent with channel children. The two static helpers start an asynchronous job, run the
 * main looper through Flows.idle and return what the callback left in a one-slot array, or null
 * when no callback came.
 */
package com.taltalia.eyehd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taltalia.eyehd.app.AndroidApplication;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.entity.User;
import com.taltalia.eyehd.handler.LoadHandler;
import com.taltalia.eyehd.listener.impl.LoadListenerImpl;
import com.taltalia.eyehd.utils.DeviceHelper;
import com.taltalia.eyehd.utils.DeviceManager;
import com.taltalia.eyehd.utils.HandlerUtils;
import com.taltalia.eyehd.utils.SpUtil;
import com.taltalia.eyehd.utils.UserHelper;
import com.taltalia.eyehd.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The rules the jobs rest on: load results, settings keys, dates and the device tree. */
public class CoreRulesTest extends AppTestBase {
    /**
     * Robolectric's application; SpUtil and the jobs take it as their context.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void sentResultsReachTheLoadListener() {
        // Collects every listener call in arrival order, so the asserts check both which callbacks
        // ran and their sequence.
        final List<Object> calls = new ArrayList<Object>();
        Handler handler = new LoadHandler(new LoadListenerImpl() {
            @Override
            public void onSuccess(Object obj) {
                calls.add(obj);
            }

            @Override
            public void onFail() {
                calls.add("onFail()");
            }

            @Override
            public void onFail(Object obj) {
                calls.add(obj);
            }
        });
        Device dev = new Device();
        // what 1 marks success and -1 failure; the messages are posted, so nothing arrives until
        // the looper runs below.
        HandlerUtils.sendMsg(handler, 1, dev);
        HandlerUtils.sendMsg(handler, -1, "why");
        Flows.idle(10);
        // Three calls, not two: a failure message runs onFail() and then onFail(obj), in that
        // order, while success runs only onSuccess.
        assertEquals(3, calls.size());
        assertSame(dev, calls.get(0));
        assertEquals(Arrays.asList("onFail()", "why"), calls.subList(1, 3));
    }

    @Test
    public void settingsKeysMatchAndDefaultsAreNotNull() {
        SpUtil sp = SpUtil.getInstance(app);
        assertNotNull(sp.getUserName());
        assertNotNull(sp.getServerAddress());
        assertNotNull(sp.getServerPort());
        sp.setSikpGuide(true);
        // A new getInstance must read the flag back, proving the setter and getter use the same
        // key despite their different spellings.
        assertTrue(SpUtil.getInstance(app).getSkipGuide());
        // The value comes first and the key second.
        sp.setDeviceMessage("saved", "My View 1");
        assertEquals("saved", sp.getDeviceMessage("My View 1"));
        // The no-argument getter reads a key nothing here has written, so the empty string is its
        // default.
        assertEquals("", sp.getDeviceMessage());
        List<Device> devs = new ArrayList<Device>();
        devs.add(new Device(false, "7", "Front door", "EYE0001A", 1, "admin", "1234", 2));
        Object back = sp.deSerialize(sp.serialize(devs));
        // Deserializing makes new objects, so the lists compare equal only because Device compares
        // by its fields.
        assertEquals(devs, back);
        assertEquals("Front door", ((List<Device>) back).get(0).devicename);
    }

    @Test
    public void datesRoundTripToTheMinute() {
        assertEquals("2024-03-05 14:07", Utils.date2Str(Utils.strToDate("2024-03-05 14:07")));
        Date now = new Date();
        // Seconds and milliseconds are dropped: a time of 125,999 ms truncates to 120,000, and the
        // date text gives back exactly that.
        assertEquals(now.getTime() / 60000 * 60000, Utils.strToDate(Utils.date2Str(now)).getTime());
    }

    @Test
    public void deviceTreeFlattensIntoDevicesWithChannels() throws Exception {
        String name = Flows.register("pw1234");
        User u = new User();
        u.setUsername(name);
        u.setPwd("pw1234");
        UserHelper.getInstance().userLogin(u, false, new LoadListenerImpl(), app);
        assertNotNull("device added", addWarehouseNvr(app));
        Message answer = deviceList(app);
        // 7 is the what of the device-list answer.
        assertEquals(7, answer.what);
        List<Device> top = (List<Device>) answer.obj;
        assertEquals(1, top.size());
        Device dvr = top.get(0);
        assertEquals("Warehouse NVR", dvr.devicename);
        assertTrue(dvr.isDvr());
        assertEquals(8, dvr.getChild().size());
        for (Device ch : dvr.getChild()) {
            assertTrue(ch.isCamera());
            // Each channel links back to its parent's id and is reachable through deviceMap, but
            // appears only under the parent, never in the top-level list.
            assertEquals(dvr.getDeviceId(), ch.getParentDevId());
            assertSame(ch, AndroidApplication.deviceMap.get(ch.getDeviceId()));
            assertFalse(top.contains(ch));
        }
        assertSame(dvr, AndroidApplication.deviceMap.get(dvr.getDeviceId()));
        assertSame(dvr, AndroidApplication.namedeviceMap.get("Warehouse NVR"));
    }

    /**
     * Adds to the logged-in account, as AddDeviceFragment builds a P2P camera, EYE0002B of
     * stubs/cameras.txt (8 channels); returns what the add reported, null on failure.
     */
    static Object addWarehouseNvr(Context context) {
        // One-slot array, because the anonymous listener can only write through a final local.
        final Object[] added = new Object[1];
        DeviceHelper.getInstance().addDevice(
                new Device(false, null, "Warehouse NVR", "EYE0002B", 8, "admin", "abcd", 0),
                new LoadListenerImpl() {
                    @Override
                    public void onSuccess(Object obj) {
                        added[0] = obj;
                    }
                }, context, 0);
        // Lets the queued add callback run; if onSuccess never fires the slot stays null.
        Flows.idle(10);
        return added[0];
    }

    /** DeviceManager's answer for the logged-in account. */
    static Message deviceList(Context context) {
        final Message[] answer = new Message[1];
        DeviceManager.getDevicelist(context, false, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copies the message, because the looper recycles the one it hands to
                // handleMessage once the call returns.
                answer[0] = Message.obtain(msg);
            }
        });
        Flows.idle(10);
        return answer[0];
    }
}
