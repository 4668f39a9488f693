/*
 * Reads and writes settings through typed getters and setters over one private SharedPreferences
 * file, with one key constant per setting. getInstance builds a fresh wrapper on each call, but
 * all wrappers share the file, so a value set through one is seen by the next. The preview-state
 * keys also have named variants that append "_" and a group name to the base key, which gives each
 * saved group its own entries. serialize and deSerialize turn Serializable objects into Base64
 * strings and back, so they can be stored through the string setters.
 */
package com.taltalia.eyehd.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The app's settings, kept in one SharedPreferences file. Strings default to "".
 */
public class SpUtil {
    /**
     * Changing this file name, or any key value below, makes the app read defaults again, because
     * the old entries stay under the old names.
     */
    private static final String PREFS_NAME = "eyehd_settings";

    private static final String USER_NAME = "userName";
    private static final String PASSWORD = "password";
    private static final String LAST_USER_NAME = "lastUserName";
    private static final String LOCAL_USER_NAME = "localUserName";
    private static final String LOCAL_PASSWORD = "localPassword";
    private static final String LOCAL_LOGIN = "localLogin";
    private static final String IS_LOGIN = "isLogin";
    private static final String CLICKED_CANCEL = "isClickedCancel";
    private static final String REMEMBER_PASS = "rememberPass";
    private static final String AUTO_LOGIN = "autoLogin";
    private static final String SKIP_GUIDE = "skipGuide";
    private static final String HAS_LOAD_DEVICE = "hasLoadDevice";
    private static final String PASSWORD_PROTECT = "passwordProtect";
    private static final String PASSWORD_PROTECT_NUMBER = "passwordProtectNumber";
    private static final String VIBRATION = "vibration";
    private static final String NOTIFICATION_SOUND = "notificationSound";
    private static final String NO_DISTURB = "noDisturb";
    private static final String SERVER_ADDRESS = "serverAddress";
    private static final String SERVER_PORT = "serverPort";
    private static final String NEED_VERSION_UPDATE = "isNeedVersionUpdate";
    private static final String APK_NAME = "apkName";
    private static final String APK_SIZE = "apkSize";
    private static final String VERSION_NAME = "versionName";
    private static final String VERSION_FEATURE = "versionFeature";
    private static final String VERSION_TIME = "versionTime";
    private static final String CLOUD_STEP = "cloudStep";
    private static final String POSITION = "position";
    private static final String VIDEO_DIR = "videoDir";
    private static final String IMAGE_DIR = "imageDir";
    private static final String AUDIO_LIST = "audioList";
    private static final String CHANNEL_PIC = "channelPic";
    /** Without a name these keys hold the last preview state; with one, a saved "collect" group. */
    private static final String DEVICE_MESSAGE = "deviceMessage";
    private static final String STOP_ALL = "isStopAll";
    private static final String WINDOW_NUM = "currentWindowNum";

    private final SharedPreferences sp;

    private SpUtil(Context context) {
        // The application context keeps the wrapper from holding an Activity. The passed context
        // is used only when getApplicationContext returns null.
        Context app = context.getApplicationContext();
        sp = (app != null ? app : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SpUtil getInstance(Context context) {
        // No singleton is kept. The platform returns the same SharedPreferences object for the
        // same name within a process, so a new wrapper per call costs little.
        return new SpUtil(context);
    }

    private String getString(String key) {
        // An unset key and a key stored as "" read the same.
        return sp.getString(key, "");
    }

    private void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after it sees the new value.
        sp.edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    private void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    private static String named(String key, String name) {
        // For example, named("isStopAll", "g1") gives "isStopAll_g1".
        return key + "_" + name;
    }

    // ---- account ----

    public String getUserName() {
        return getString(USER_NAME);
    }

    public void setUserName(String userName) {
        putString(USER_NAME, userName);
    }

    public String getPassword() {
        return getString(PASSWORD);
    }

    public void setPassword(String password) {
        putString(PASSWORD, password);
    }

    public String getLastUserName() {
        return getString(LAST_USER_NAME);
    }

    public void setLastUserName(String lastUserName) {
        putString(LAST_USER_NAME, lastUserName);
    }

    /**
     * LoginFragment fills its username field from this key when it was not opened after a
     * registration.
     */
    public String getLocalUserName() {
        return getString(LOCAL_USER_NAME);
    }

    public void setLocalUserName(String localUserName) {
        putString(LOCAL_USER_NAME, localUserName);
    }

    public String getLocalPassword() {
        return getString(LOCAL_PASSWORD);
    }

    public void setLocalPassword(String localPassword) {
        putString(LOCAL_PASSWORD, localPassword);
    }

    // ---- login flags ----

    public boolean isLocalLogin() {
        // False until set, so a fresh install counts as an account login.
        return sp.getBoolean(LOCAL_LOGIN, false);
    }

    public void setLocalLogin(boolean localLogin) {
        putBoolean(LOCAL_LOGIN, localLogin);
    }

    public void setIsLogin(boolean isLogin) {
        putBoolean(IS_LOGIN, isLogin);
    }

    public boolean getIsClickedCancel() {
        return sp.getBoolean(CLICKED_CANCEL, false);
    }

    public void setIsClickedCancel(boolean clickedCancel) {
        putBoolean(CLICKED_CANCEL, clickedCancel);
    }

    public boolean getRemenberPass() {
        // Defaults to true, so on first run the remember box starts checked while the auto-login
        // box starts unchecked.
        return sp.getBoolean(REMEMBER_PASS, true);
    }

    public void setRemenberPass(boolean remember) {
        putBoolean(REMEMBER_PASS, remember);
    }

    public boolean getAutoLogin() {
        return sp.getBoolean(AUTO_LOGIN, false);
    }

    public void setAutoLogin(boolean autoLogin) {
        putBoolean(AUTO_LOGIN, autoLogin);
    }

    public boolean getSkipGuide() {
        return sp.getBoolean(SKIP_GUIDE, false);
    }

    public void setSikpGuide(boolean skip) {
        putBoolean(SKIP_GUIDE, skip);
    }

    public boolean hasLoadDevice() {
        return sp.getBoolean(HAS_LOAD_DEVICE, false);
    }

    // ---- password protection ----

    public boolean getPasswordProtect() {
        return sp.getBoolean(PASSWORD_PROTECT, false);
    }

    public void setPasswordProtect(boolean protect) {
        putBoolean(PASSWORD_PROTECT, protect);
    }

    public String getPasswordProtectNumber() {
        return getString(PASSWORD_PROTECT_NUMBER);
    }

    /**
     * null clears the stored password.
     */
    public void setPasswordProtectNumber(String number) {
        // SharedPreferences treats putString with null as a removal, so the getter returns ""
        // again afterwards.
        putString(PASSWORD_PROTECT_NUMBER, number);
    }

    // ---- alarm notifications ----

    public boolean getVibration() {
        // Vibration and sound default to on; no-disturb defaults to off.
        return sp.getBoolean(VIBRATION, true);
    }

    public void setVibration(boolean vibration) {
        putBoolean(VIBRATION, vibration);
    }

    public boolean getNotificationSound() {
        return sp.getBoolean(NOTIFICATION_SOUND, true);
    }

    public void setNotificationSound(boolean sound) {
        putBoolean(NOTIFICATION_SOUND, sound);
    }

    public boolean getNoDisturb() {
        return sp.getBoolean(NO_DISTURB, false);
    }

    public void setNoDisturb(boolean noDisturb) {
        putBoolean(NO_DISTURB, noDisturb);
    }

    /** Alarm server host; "" means the default one. */
    public String getServerAddress() {
        return getString(SERVER_ADDRESS);
    }

    /** Alarm server port; "" means the default one. */
    public String getServerPort() {
        return getString(SERVER_PORT);
    }

    // ---- version update ----

    public boolean getIsNeedVersionUpdate() {
        return sp.getBoolean(NEED_VERSION_UPDATE, false);
    }

    public void setIsNeedVersionUpdate(boolean need) {
        putBoolean(NEED_VERSION_UPDATE, need);
    }

    public String getApkName() {
        return getString(APK_NAME);
    }

    public void setApkName(String apkName) {
        putString(APK_NAME, apkName);
    }

    public String getApkSize() {
        return getString(APK_SIZE);
    }

    public void setApkSize(String apkSize) {
        putString(APK_SIZE, apkSize);
    }

    public String getVersionName() {
        return getString(VERSION_NAME);
    }

    public void setVersionName(String versionName) {
        putString(VERSION_NAME, versionName);
    }

    public String getVersionFeature() {
        return getString(VERSION_FEATURE);
    }

    public void setVersionFeature(String versionFeature) {
        putString(VERSION_FEATURE, versionFeature);
    }

    public String getVersionTime() {
        return getString(VERSION_TIME);
    }

    public void setVersionTime(String versionTime) {
        putString(VERSION_TIME, versionTime);
    }

    // ---- PTZ ----

    /** PTZ step, 1..8; 5 until set. */
    public int getCloudStep() {
        return sp.getInt(CLOUD_STEP, 5);
    }

    public void setCloudStep(int step) {
        // Any int is stored as given; keeping it within 1..8 is left to the caller.
        putInt(CLOUD_STEP, step);
    }

    /** PTZ seekbar thumb position in pixels; -1 until set (MySeekbar then computes it). */
    public int getPosition() {
        return sp.getInt(POSITION, -1);
    }

    public void setPosition(int position) {
        putInt(POSITION, position);
    }

    // ---- local file directories ----

    public String getVideoDir() {
        // Stays "" until a play screen sets it. ImageScanner then lists nothing for it, because
        // new File("") yields no file list.
        return getString(VIDEO_DIR);
    }

    public void setVideoDir(String videoDir) {
        putString(VIDEO_DIR, videoDir);
    }

    public String getImageDir() {
        return getString(IMAGE_DIR);
    }

    public void setImageDir(String imageDir) {
        putString(IMAGE_DIR, imageDir);
    }

    // ---- preview state and collected channel groups (serialized objects) ----

    public String getAudioList() {
        return getString(AUDIO_LIST);
    }

    public void setAudioList(String audioList) {
        putString(AUDIO_LIST, audioList);
    }

    /** The names of the collected channel groups, serialized. */
    public String getChannelPic() {
        return getString(CHANNEL_PIC);
    }

    public void setChannelPic(String channelPic) {
        putString(CHANNEL_PIC, channelPic);
    }

    public String getDeviceMessage() {
        return getString(DEVICE_MESSAGE);
    }

    public void setDeviceMessage(String value) {
        // Expects a string from serialize; deSerialize rebuilds the object from what
        // getDeviceMessage returns.
        putString(DEVICE_MESSAGE, value);
    }

    public String getDeviceMessage(String name) {
        return getString(named(DEVICE_MESSAGE, name));
    }

    public void setDeviceMessage(String value, String name) {
        putString(named(DEVICE_MESSAGE, name), value);
    }

    public boolean getisStopAll() {
        return sp.getBoolean(STOP_ALL, false);
    }

    public void setisStopAll(boolean stopAll) {
        putBoolean(STOP_ALL, stopAll);
    }

    public boolean getisStopAll(String name) {
        // Each group's flag defaults to false, independently of the unnamed key.
        return sp.getBoolean(named(STOP_ALL, name), false);
    }

    public void setisStopAll(boolean stopAll, String name) {
        putBoolean(named(STOP_ALL, name), stopAll);
    }

    /** @return the saved window count, or 0 (below 1 means unset) */
    public int getCurrentWindowNum() {
        return sp.getInt(WINDOW_NUM, 0);
    }

    public void setCurrentWindowNum(int num) {
        // A stored value below 1 is read back as unset.
        putInt(WINDOW_NUM, num);
    }

    public int getCurrentWindowNum(String name) {
        // Each group keeps its own count and defaults to 0, separately from the unnamed key.
        return sp.getInt(named(WINDOW_NUM, name), 0);
    }

    public void setCurrentWindowNum(int num, String name) {
        putInt(named(WINDOW_NUM, name), num);
    }

    // ---- object encoding for storage ----

    /**
     * Java-serializes the object to a Base64 string.
     *
     * @return the string, or null when the object cannot be serialized
     */
    public String serialize(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // close flushes the stream's buffered block data into bytes. Reading toByteArray
            // before this could give a cut-off object.
            out.close();
            // NO_WRAP gives one line with no line breaks, and deSerialize decodes with the same
            // flag.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Failures such as a NotSerializableException from a field end here. Passing the
            // returned null to a string setter removes the key.
            LogUtils.e("serialize failed: " + e);
            return null;
        }
    }

    /**
     * Reverses {@link #serialize(Object)}.
     *
     * @return the object, or null for an empty or unreadable string
     */
    public Object deSerialize(String str) {
        // Unset keys read as "", so a value that was never saved gives null here without an
        // exception.
        if (str == null || str.length() == 0) {
            return null;
        }
        try {
            // Base64.decode throws IllegalArgumentException on malformed text, and the stream
            // constructor throws on a bad header; both reach the catch below.
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                // Closing in finally runs whether readObject returns or throws.
                in.close();
            }
        } catch (Exception e) {
            // Also catches ClassNotFoundException and InvalidClassException when the stored class
            // no longer matches, so callers must handle null.
            LogUtils.e("deSerialize failed: " + e);
            return null;
        }
    }
}
