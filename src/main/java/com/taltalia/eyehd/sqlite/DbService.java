/*
 * Stores and reads the app's device lists, device folders and selected alarm ids in the database
 * opened through DBHelper. Each Device is turned into bytes with Java object serialization, kept
 * in a devicedata column, and rebuilt with ObjectInputStream on read. Many methods scope rows to
 * the user name read from SpUtil at call time, while the list getters take the user name as a
 * parameter. Every method gets its connection from getDb, which caches one SQLiteDatabase in a
 * field, so the batch methods' transactions enclose the single-row calls they make.
 */
package com.taltalia.eyehd.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.entity.DeviceFolder;
import com.taltalia.eyehd.utils.LogUtils;
import com.taltalia.eyehd.utils.SpUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DbService {
    /**
     * Shared connection, set lazily by getDb and cleared by close; every query and transaction in
     * this class goes through it.
     */
    private SQLiteDatabase db;

    private final String DEVICE_FOLDER = "device_folder";

    private static DbService instance;
    private Context context;

    private DbService(Context context) {
        this.context = context;
    }

    public static DbService getInstance(Context context) {
        if (instance == null) {
            // Locks on DBHelper.class, the same monitor DBHelper.getInstance uses, so the two lazy
            // creations never run at once.
            synchronized (DBHelper.class) {
                if (instance == null) {
                    instance = new DbService(context);
                }
            }
        }
        return instance;
    }

    /**
     * 添加收藏表记录
     */
    public void addDevice(Device dev, String floderName) {
        // Serializes the whole Device before touching the database; the row key is device id,
        // folder name and current user, so re-adding a device to the same folder replaces its
        // bytes, while adding it to another folder creates a second row.
        ByteArrayOutputStream outputbuff;
        try {
            outputbuff = new ByteArrayOutputStream();
            ObjectOutputStream outputfile = new ObjectOutputStream(outputbuff);
            outputfile.writeObject(dev);
            outputfile.flush();
            byte[] devicedata = outputbuff.toByteArray();
            outputfile.close();
            outputbuff.close();
            db = getDb();
            db.execSQL("replace into device (devicename,deviceid,foldername,devicedata,username)" + " values(?,?,?,?,?)",
                    new Object[]{dev.getDevicename(), dev.getDeviceId(), floderName,
                            devicedata, SpUtil.getInstance(context).getUserName()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除一条收藏表记录
     */
    public void removeDevice(Device device) {
        String deviceid = device.getDeviceId();
        db = getDb();
        // Matches on device id alone, so this removes the device's rows from every folder and
        // under every user name.
        db.execSQL("delete from device where deviceid=?", new Object[]{deviceid});
    }

    /**
     * 添加设备表记录
     */
    public void addDeviceAll(Device dev) {
        ByteArrayOutputStream outputbuff = null;
        try {
            outputbuff = new ByteArrayOutputStream();
            ObjectOutputStream outputfile = new ObjectOutputStream(outputbuff);
            outputfile.writeObject(dev);
            outputfile.flush();
            byte[] devicedata = outputbuff.toByteArray();
            outputfile.close();
            outputbuff.close();
            db = getDb();
            // device_all holds one row per device id and user; REPLACE overwrites the stored bytes
            // when the same device is saved again.
            db.execSQL("replace into device_all (deviceid,devicedata,username)"
                            + " values(?,?,?)",
                    new Object[]{dev.getDeviceId(), devicedata, SpUtil.getInstance(context).getUserName()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteDeviceAll() {
        db = getDb();
        db.execSQL("delete from device_all where username=?",
                new Object[]{SpUtil.getInstance(context).getUserName()});
    }

    /**
     * 批量添加设备
     */
    public boolean batchAddDeviceAll(List<Device> devlist) {
        // addDeviceAll fetches the same cached connection through getDb, so all its REPLACE
        // statements run inside this transaction and are committed together; an empty list commits
        // nothing and still returns true.
        db = getDb();
        db.beginTransaction();
        boolean ret = false;

        try {
            for (Device dev : devlist) {
                addDeviceAll(dev);
            }
            // Without this mark, endTransaction rolls back every statement run since
            // beginTransaction and the method returns false.
            db.setTransactionSuccessful();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /**
     * 批量添加收藏设备
     */
    public boolean batchAddDevice(List<Device> devlist, String floderName) {
        // Same transaction pattern as batchAddDeviceAll, with every device filed under the single
        // folder name given.
        db = getDb();
        db.beginTransaction();
        boolean ret = false;

        try {
            for (Device dev : devlist) {
                addDevice(dev, floderName);
            }
            db.setTransactionSuccessful();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /**
     * 批量移除收藏设备
     */
    public boolean batchRemoveDevice(List<Device> devlist) {
        db = getDb();
        db.beginTransaction();
        boolean ret = false;

        try {
            for (Device dev : devlist) {
                removeDevice(dev);
            }
            db.setTransactionSuccessful();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /**
     * 移除一条所有设备表记录
     */
    public int removeLocalDevice(Device device) {
        String devid = device.getDeviceId();
        String username = SpUtil.getInstance(context).getUserName();
        db = getDb();
        // SQLite column names are case-insensitive, so deviceId matches the table's column; the
        // return value is the number of rows deleted, 0 when none matched.
        return db.delete("device_all", "deviceId=? and username=?", new String[]{devid,
                username});
    }

    /**
     * 移除一条收藏表记录
     */
    public int removeCollectDevice(Device device) {
        String devid = device.getDeviceId();
        // The folder name is taken from the Device itself, which getCollectedDevFromFolder fills
        // in from the row each device was read from.
        String folderName = device.getFolderName();
        String username = SpUtil.getInstance(context).getUserName();
        db = getDb();
        return db.delete("device", "deviceid=? and foldername=? and username=?", new String[]{devid,
                folderName, username});
    }

    /**
     * 移除所有收藏表记录
     */
    public int removeAllCollectDevice() {

        String username = SpUtil.getInstance(context).getUserName();
        db = getDb();
        return db.delete("device", "username=?", new String[]{username});
    }

    /**
     * 移除文件夹下的所有收藏设备
     */
    public int removeCollectDevices(String foldname) {
        String username = SpUtil.getInstance(context).getUserName();
        db = getDb();
        return db.delete("device", "username=? and foldername=?", new String[]{username, foldname});
    }

    /**
     * 删除文件夹
     *
     * @param name 文件夹名
     */
    public int deleteFolder(String name, String username) {
        db = getDb();
        // Removes only the folder row; devices filed under that name stay in the device table
        // until removeCollectDevices is called with it.
        return db.delete("device_folder", "username=? and name=?", new String[]{username, name});
    }

    /**
     * 设备是否收藏
     *
     * @return true 收藏 false 没收藏
     */
    public boolean isDeviceCollect(Device dev) {
        boolean ret = false;
        db = getDb();
        Cursor cursor = null;
        String username = SpUtil.getInstance(context).getUserName();
        String sql = "select * from device where deviceid=? and username=?";
        // True when the device is filed in any folder of the current user, because foldername is
        // not part of the filter.
        cursor = db.rawQuery(sql, new String[]{dev.getDeviceId(), username});

        if (cursor != null && cursor.getCount() > 0) {
            ret = true;
        }
        if (cursor != null) {
            cursor.close();
        }

        return ret;
    }

    /**
     * 获取设备的所有文件夹
     */
    public List<DeviceFolder> getFolders() {
        String username = SpUtil.getInstance(context).getUserName();
        List<DeviceFolder> folderlist = new ArrayList<>();
        DeviceFolder info;
        db = getDb();
        Cursor cursor = null;
        String folder_sql = "select * from device_folder where username=?";
        cursor = db.rawQuery(folder_sql, new String[]{username});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Columns are read by position in table order, name first and then username.
                info = new DeviceFolder(cursor.getString(0), cursor.getString(1));
                folderlist.add(info);
            }
        }
        cursor.close();
        return folderlist;
    }

    /**
     * 根据指定的文件夹名，获取文件夹下的设备；文件夹名为空时获取所有收藏设备
     */
    public List<Device> getCollectedDevFromFolder(String username, String foldername) {
        List<Device> device_list = new ArrayList<>();
        db = getDb();
        Cursor cursor = null;
        // Both null and "" select every favourited device of the user; for example,
        // getCollectedDevice passes null.
        if (!TextUtils.isEmpty(foldername)) {
            String sql2 = "select * from device where username=? and foldername=?";
            cursor = db.rawQuery(sql2, new String[]{username, foldername});
        } else {
            String sql = "select * from device where username=?";
            cursor = db.rawQuery(sql, new String[]{username});
        }

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    byte[] data;
                    data = cursor.getBlob(cursor.getColumnIndex("devicedata"));
                    ByteArrayInputStream input = new ByteArrayInputStream(data);
                    ObjectInputStream objs = new ObjectInputStream(input);
                    Device tmpDev = (Device) objs.readObject();
                    // The folder comes from the row rather than from the serialized object, so a
                    // device filed in two folders comes back as two objects, each with its own
                    // folder name.
                    String folderName = cursor.getString(cursor.getColumnIndex("foldername"));
                    tmpDev.setFolderName(folderName);
                    objs.close();
                    device_list.add(tmpDev);
                    input.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                LogUtils.i("DbService finally ");
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return device_list;

    }

    /**
     * 获取本地已保存的设备列表
     */
    public List<Device> getDevList(String username) {
        List<Device> device_list = new ArrayList<>();
        db = getDb();
        Cursor cursor = null;
        // Only the blob column is selected, so the column lookup below finds it at index 0.
        String sql4 = "select devicedata from device_all where username=?";
        cursor = db.rawQuery(sql4, new String[]{username});
        if (cursor != null) {
            Device tmpDev;
            try {
                while (cursor.moveToNext()) {

                    byte[] data;
                    data = cursor.getBlob(cursor.getColumnIndex("devicedata"));
                    ByteArrayInputStream input = new ByteArrayInputStream(data);
                    ObjectInputStream objs = new ObjectInputStream(input);
                    tmpDev = (Device) objs.readObject();
                    objs.close();
                    device_list.add(tmpDev);
                    input.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                LogUtils.i("DbService finally ");
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return device_list;
    }

    /**
     * 获取所有收藏设备,不分文件夹
     */
    public List<Device> getCollectedDevice(String username) {
        return getCollectedDevFromFolder(username, null);
    }

    /**
     * 根据文件夹名字查询文件夹
     */
    public DeviceFolder getFolderbyName(String name) {

        String username = SpUtil.getInstance(context).getUserName();

        db = getDb();
        Cursor cursor = null;
        DeviceFolder folderInfo = null;

        String sql_ = "select * from device_folder where name=? and username=?";
        cursor = db.rawQuery(sql_, new String[]{name, username});
        // Only the first matching row is used; null means the current user has no folder with this
        // name.
        if (cursor != null && cursor.moveToFirst()) {
            folderInfo = new DeviceFolder(cursor.getString(0), cursor.getString(1));
        }
        if (cursor != null) {
            cursor.close();
        }
        return folderInfo;
    }

    /**
     * 更新文件夹名字
     */
    public synchronized void updatafolder(int id, String name) {
        db = getDb();
        // Matches on SQLite's implicit rowid, not on name or user, so id must be the rowid of the
        // device_folder row to rename.
        db.execSQL("update device_folder set name=? where rowid=?", new Object[]{name, id});
    }

    /**
     * 添加文件夹，名字已存在时不重复添加
     *
     * @return 1 已添加 0 已存在
     */
    public int addFolder(String name) {
        // Check-then-insert against the current user: addFolder("A") returns 1 the first time and
        // 0 the second time, with no second row written.
        int flog = 0;
        if (getFolderbyName(name) == null) {
            db = getDb();
            db.execSQL("insert into device_folder (name,username) values(?,?)", new Object[]{name,
                    SpUtil.getInstance(context).getUserName()});
            flog = 1;
        } else {
            flog = 0;
        }
        return flog;
    }

    /**
     * 查询报警是否选中的记录
     */
    public String getAlarm(String alarm_id) {
        db = getDb();
        // Returns the stored id when at least one matching row exists and null otherwise, so
        // callers can use a non-null result as "selected".
        String alarm_ = null;
        Cursor cursor = null;
        String sql2 = "select * from alarm_select where alarmid=?";
        cursor = db.rawQuery(sql2, new String[]{alarm_id});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                alarm_ = cursor.getString(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return alarm_;
    }

    public void deleteAlarm(String alarm_id) {
        db = getDb();
        db.execSQL("delete from alarm_select where alarmid=?", new Object[]{alarm_id});
    }

    public void deleteAlarmAll() {
        db = getDb();
        // alarm_select has no username column, so this clears the selections for every account.
        db.execSQL("delete from alarm_select ");
    }

    public void addAlarm(String alarm_id) {
        db = getDb();
        // The table has no key, so adding the same id twice stores two rows; deleteAlarm removes
        // all of them at once.
        db.execSQL("insert into alarm_select (alarmid) values(?)", new Object[]{alarm_id});
    }


    public SQLiteDatabase getDb() {
        if (db == null) {
            // getReadableDatabase opens the file for writing when it can, which the insert and
            // delete methods here rely on; caching the result keeps one connection for every
            // method and transaction.
            db = DBHelper.getInstance(context).getReadableDatabase();
        }
        return db;
    }

    public void close() {
        if (db != null) {
            // Nulling the field makes the next getDb call reopen the database through the helper
            // instead of using a closed handle.
            db.close();
            db = null;
        }
    }
}
