// Stand-in for the camera maker's cloud service (accounts, device trees, alarms, push settings),
// kept in memory for the process. Nothing is canned: accounts exist once registered. "Free"
// (local) login uses a device list kept on the phone and needs no account. A device is online
// when its camera is in the simulated camera table (com.Player.Core.CameraTable). Alarms are
// recorded with recordAlarm, as a camera would report them. No network is used.
package com.Player.web.websocket;

import android.os.Handler;
import android.os.Message;

import com.Player.Core.AlarmServerClient;
import com.Player.Core.CameraTable;
import com.Player.web.response.DevAlarmInfo;
import com.Player.web.response.DevState;
import com.Player.web.response.Header;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevState;
import com.taltalia.eyehd.entity.MessageInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The cloud client; every call answers from the in-memory cloud. */
public class ClientCore {
    /** Result codes of the calls below; replies with a header use 200, 401 and 404 instead. */
    public static final int OK = 0;
    public static final int ERR_NO_USER = -1;
    public static final int ERR_PASSWORD = -2;
    public static final int ERR_USER_EXISTS = -3;
    public static final int ERR_NOT_LOGGED_IN = -4;
    public static final int ERR_NO_DEVICE = -5;

    private static final ClientCore instance = new ClientCore();

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    /** The device list of free (local) login. */
    private final Account local = new Account("", "", "");
    private Account session;
    private int nextId = 1;

    private static class Account {
        final String name;
        final String pwd;
        final String email;
        final List<Dev> devs = new ArrayList<Dev>();
        final List<Alarm> alarms = new ArrayList<Alarm>();
        final Map<String, Push> push = new HashMap<String, Push>();

        Account(String name, String pwd, String email) {
            this.name = name;
            this.pwd = pwd;
            this.email = email;
        }
    }

    /** A device node of an account and its channel nodes. */
    public static class Dev {
        public int nodeId;
        public String name;
        /** 0 IP/domain, 2 P2P by serial. */
        public int connMode;
        public int vendor;
        public String serial;
        public String address;
        public int port;
        public String user;
        public String pwd;
        public int streamAll;
        /** Node ids of the channels, channel 0 first. */
        public int[] channelIds;

        Dev copy() {
            Dev d = new Dev();
            d.nodeId = nodeId;
            d.name = name;
            d.connMode = connMode;
            d.vendor = vendor;
            d.serial = serial;
            d.address = address;
            d.port = port;
            d.user = user;
            d.pwd = pwd;
            d.streamAll = streamAll;
            d.channelIds = channelIds.clone();
            return d;
        }

        /** True when the device's camera is in the camera table. */
        public boolean isOnline() {
            return connMode == 2 ? CameraTable.findBySerial(serial) != null
                    : CameraTable.findByAddress(address, port) != null;
        }
    }

    /** An alarm a camera reported. */
    public static class Alarm {
        public String id;
        /** Id of the channel node. */
        public String devId;
        public String devName;
        public int channel;
        public int event;
        public long time;

        public MessageInfo toMessageInfo() {
            MessageInfo m = new MessageInfo();
            m.setAlarm_id(id);
            m.setDev_id(devId);
            m.setDev_name(devName);
            m.setAlarm_event(event);
            m.setAlarm_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time)));
            return m;
        }
    }

    /** Alarm-push settings of one node. */
    private static class Push {
        int[] events = new int[0];
        final List<Integer> types = new ArrayList<Integer>();
        final List<String> params = new ArrayList<String>();
    }

    public static ClientCore getInstance() {
        return instance;
    }

    /** [0] the P2P transit server, [1] the user authentication server. */
    public String[] getCurrentServer() {
        return new String[]{"transit.example.com", "auth.example.com"};
    }

    public synchronized int register(String name, String pwd, String email) {
        if (accounts.containsKey(name)) {
            return ERR_USER_EXISTS;
        }
        accounts.put(name, new Account(name, pwd, email));
        return OK;
    }

    public synchronized int login(String name, String pwd) {
        Account a = accounts.get(name);
        if (a == null) {
            return ERR_NO_USER;
        }
        if (!a.pwd.equals(pwd)) {
            return ERR_PASSWORD;
        }
        session = a;
        return OK;
    }

    /** Free login: the phone's own device list, no account. */
    public synchronized void loginLocal() {
        session = local;
    }

    /** @return false when there was no session to end */
    public synchronized boolean logout() {
        boolean had = session != null;
        session = null;
        return had;
    }

    /** @return the account's e-mail address, "" for an unknown name */
    public synchronized String findPassword(String name) {
        Account a = accounts.get(name);
        return a == null ? "" : a.email;
    }

    /** @return copies of the session's devices, or null without a session */
    public synchronized List<Dev> getDevices() {
        if (session == null) {
            return null;
        }
        List<Dev> list = new ArrayList<Dev>();
        for (Dev d : session.devs) {
            list.add(d.copy());
        }
        return list;
    }

    /** @return the new device's node id, or an error code (< 0) */
    public synchronized int addDevice(String name, int connMode, int vendor, String serial, String address,
                                      int port, String user, String pwd, int channels, int streamAll) {
        if (session == null) {
            return ERR_NOT_LOGGED_IN;
        }
        if (channels < 1) {
            return ERR_NO_DEVICE; // a device that answered with no channel is not taken
        }
        Dev d = new Dev();
        d.nodeId = nextId++;
        d.connMode = connMode;
        d.channelIds = new int[0];
        set(d, name, vendor, serial, address, port, user, pwd, streamAll);
        setChannels(d, channels);
        session.devs.add(d);
        return d.nodeId;
    }

    public synchronized int modifyDevice(int nodeId, String name, int vendor, String serial, String address,
                                         int port, String user, String pwd, int streamAll) {
        Dev d = findDev(nodeId);
        if (d == null) {
            return session == null ? ERR_NOT_LOGGED_IN : ERR_NO_DEVICE;
        }
        set(d, name, vendor, serial, address, port, user, pwd, streamAll);
        return OK;
    }

    /** Deletes a device with its channels, their alarms and push settings. */
    public synchronized int deleteDevice(int nodeId) {
        Dev d = findDev(nodeId);
        if (d == null) {
            return session == null ? ERR_NOT_LOGGED_IN : ERR_NO_DEVICE;
        }
        session.devs.remove(d);
        session.push.remove(String.valueOf(nodeId));
        for (int id : d.channelIds) {
            String devId = String.valueOf(id);
            session.push.remove(devId);
            for (Iterator<Alarm> it = session.alarms.iterator(); it.hasNext(); ) {
                if (it.next().devId.equals(devId)) {
                    it.remove();
                }
            }
        }
        return OK;
    }

    /**
     * Sets a device's channel count. Replies with msg.obj a ResponseCommon whose h.e is 200, or
     * 401 without a session, 404 for an unknown device, 400 for a count below 1.
     */
    public void modifyDevNum(String nodeId, String devId, int num, Handler handler) {
        int e;
        synchronized (this) {
            Dev d = session == null ? null : findDev(parseId(nodeId));
            if (session == null) {
                e = 401;
            } else if (d == null) {
                e = 404;
            } else if (num < 1) {
                e = 400;
            } else {
                setChannels(d, num);
                e = 200;
            }
        }
        handler.sendMessage(Message.obtain(handler, 0, new ResponseCommon(e)));
    }

    /**
     * Online state (1 online, 0 offline) of the session's nodes with these ids. Replies with msg.obj
     * a ResponseDevState; h.e is 401 without a session.
     */
    public void getDevState(int type, List<String> devIds, Handler handler) {
        ResponseDevState r = new ResponseDevState();
        synchronized (this) {
            if (session == null) {
                r.h = new Header(401);
            } else {
                r.h = new Header(200);
                r.b = new ResponseDevState.Body();
                r.b.devs = new ArrayList<DevState>();
                for (String id : devIds) {
                    Dev d = findNode(id);
                    if (d != null) {
                        r.b.devs.add(new DevState(id, d.isOnline() ? 1 : 0));
                    }
                }
            }
        }
        handler.sendMessage(Message.obtain(handler, 0, r));
    }

    /** Online state of P2P devices by cloud id (serial); needs no session. */
    public void getDevState(List<String> umids, Handler handler) {
        ResponseDevState r = new ResponseDevState();
        r.h = new Header(200);
        r.b = new ResponseDevState.Body();
        r.b.devs = new ArrayList<DevState>();
        for (String umid : umids) {
            r.b.devs.add(new DevState(umid, CameraTable.findBySerial(umid) != null ? 1 : 0));
        }
        handler.sendMessage(Message.obtain(handler, 0, r));
    }

    /**
     * Records an alarm as the camera would report it to the cloud, and pushes it to the alarm
     * client (AlarmServerClient) when that is started for the account. Not called by the app.
     *
     * @param account registered account name
     * @param camera  serial or address of a device of that account
     * @param channel channel index, from 0
     * @param event   event code (2 motion, 3 blind, 4 video loss, 10-17 ...)
     * @param time    ms since the epoch
     * @return the alarm id, or null when the account has no such device channel
     */
    public static String recordAlarm(String account, String camera, int channel, int event, long time) {
        Alarm a = new Alarm();
        synchronized (instance) {
            Account acc = instance.accounts.get(account);
            Dev d = null;
            if (acc != null) {
                for (Dev dev : acc.devs) {
                    if (camera.equalsIgnoreCase(dev.serial) || camera.equalsIgnoreCase(dev.address)) {
                        d = dev;
                        break;
                    }
                }
            }
            if (d == null || channel < 0 || channel >= d.channelIds.length) {
                return null;
            }
            a.id = String.valueOf(instance.nextId++);
            a.devId = String.valueOf(d.channelIds[channel]);
            a.devName = d.name + " " + (channel + 1);
            a.channel = channel;
            a.event = event;
            a.time = time;
            acc.alarms.add(a);
        }
        AlarmServerClient.getInstanse().onAlarm(account, a.toMessageInfo());
        return a.id;
    }

    /** @return the session's alarms, newest first, or null without a session */
    public synchronized List<Alarm> getAlarms() {
        if (session == null) {
            return null;
        }
        List<Alarm> list = new ArrayList<Alarm>(session.alarms);
        Collections.sort(list, new Comparator<Alarm>() {
            @Override
            public int compare(Alarm a, Alarm b) {
                return a.time < b.time ? 1 : (a.time > b.time ? -1 : 0);
            }
        });
        return list;
    }

    public synchronized int deleteAlarm(String alarmId) {
        if (session == null) {
            return ERR_NOT_LOGGED_IN;
        }
        for (Iterator<Alarm> it = session.alarms.iterator(); it.hasNext(); ) {
            if (it.next().id.equals(alarmId)) {
                it.remove();
                return OK;
            }
        }
        return ERR_NO_DEVICE;
    }

    public synchronized int deleteAllAlarms() {
        if (session == null) {
            return ERR_NOT_LOGGED_IN;
        }
        session.alarms.clear();
        return OK;
    }

    /** Push settings of a node; h.e is 200, 401 without a session or 404 for an unknown node. */
    public synchronized DevAlarmInfo queryAlarmSettings(String devId) {
        DevAlarmInfo info = new DevAlarmInfo();
        if (session == null || findNode(devId) == null) {
            info.h = new Header(session == null ? 401 : 404);
            return info;
        }
        Push p = push(devId);
        info.h = new Header(200);
        info.b = new DevAlarmInfo.Body();
        info.b.notify_state = p.types.isEmpty() ? 0 : 1;
        info.b.alarm_types = p.events.clone();
        info.b.notify_types = new int[p.types.size()];
        for (int i = 0; i < p.types.size(); i++) {
            info.b.notify_types[i] = p.types.get(i);
        }
        info.b.notify_params = p.params.toArray(new String[0]);
        return info;
    }

    /** Sets the event codes a node pushes. */
    public synchronized int setAlarmTypes(String devId, int[] events) {
        if (session == null || findNode(devId) == null) {
            return session == null ? ERR_NOT_LOGGED_IN : ERR_NO_DEVICE;
        }
        push(devId).events = events.clone();
        return OK;
    }

    /** Adds or removes a push receiver (notify type and parameter, e.g. a phone id) of a node. */
    public synchronized int setAlarmReceiver(String devId, int type, String param, boolean add) {
        if (session == null || findNode(devId) == null) {
            return session == null ? ERR_NOT_LOGGED_IN : ERR_NO_DEVICE;
        }
        Push p = push(devId);
        for (int i = 0; i < p.types.size(); i++) {
            if (p.types.get(i) == type && p.params.get(i).equals(param)) {
                p.types.remove(i);
                p.params.remove(i);
                break;
            }
        }
        if (add) {
            p.types.add(type);
            p.params.add(param);
        }
        return OK;
    }

    private Push push(String devId) {
        Push p = session.push.get(devId);
        if (p == null) {
            p = new Push();
            session.push.put(devId, p);
        }
        return p;
    }

    private static void set(Dev d, String name, int vendor, String serial, String address, int port,
                            String user, String pwd, int streamAll) {
        d.name = name;
        d.vendor = vendor;
        d.serial = d.connMode == 2 ? serial : "";
        d.address = d.connMode == 2 ? "" : address;
        d.port = d.connMode == 2 ? 0 : port;
        d.user = user;
        d.pwd = pwd == null ? "" : pwd;
        d.streamAll = streamAll;
    }

    private void setChannels(Dev d, int num) {
        int[] ids = Arrays.copyOf(d.channelIds, num);
        for (int i = d.channelIds.length; i < num; i++) {
            ids[i] = nextId++;
        }
        d.channelIds = ids;
    }

    private Dev findDev(int nodeId) {
        if (session != null) {
            for (Dev d : session.devs) {
                if (d.nodeId == nodeId) {
                    return d;
                }
            }
        }
        return null;
    }

    /** The device owning the node (device or channel) with this id. */
    private Dev findNode(String devId) {
        int id = parseId(devId);
        if (session != null) {
            for (Dev d : session.devs) {
                if (d.nodeId == id) {
                    return d;
                }
                for (int c : d.channelIds) {
                    if (c == id) {
                        return d;
                    }
                }
            }
        }
        return null;
    }

    private static int parseId(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
