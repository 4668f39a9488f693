/*
 * Defines the schema of the SQLite database file qveye_db and hands out one shared open helper for
 * it. onCreate creates four tables: device folders, favourited devices filed by folder, all saved
 * devices, and selected alarm ids. Most tables carry a username column, so several accounts can
 * share one database file. onUpgrade runs onCreate again, and because every create statement is
 * guarded, only the tables that are missing get created.
 */
package com.taltalia.eyehd.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static DBHelper helper;
    public final String DEVICEFOLDER = "device_folder";
    public final String DEVICE = "device";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing file; columns added
     * to an existing table's create statement would not reach old installs, since that table
     * already exists.
     */
    public static final int DB_VERSION = 2;

    //创建设备表
    private final String CREATE_DEVICETABLE_SQL = "CREATE TABLE IF NOT EXISTS device " +
            "(devicename varchar , deviceid varchar ,  foldername varchar ,devicedata text,username varchar," +
            "primary key(deviceid,foldername,username))";

    //创建文件夹表
    private final String CREATE_DEVICEFOLDERTABLE_SQL = "CREATE TABLE IF NOT EXISTS device_folder " +
            "(name varchar,username varchar,primary key(name,username))";

    //创建所有设备表
    private final String CREATE_DEVICEALLTABLE_SQL = "CREATE TABLE IF NOT EXISTS device_all(deviceId varchar," +
            "username varchar,devicedata varchar,primary key(deviceId,username))";

    private final String DROP_DEVICEFOLDERTABLE_SQL = "DROP TABLE IF EXISTS device_folder";
    private final String DROP_DEVICETABLE_SQL = "DROP TABLE IF EXISTS device";
    private final String DROP_DEVICEALLTABLE_SQL = "DROP TABLE IF EXISTS device_all";

    private final String CREATE_ALARM_SQL = "CREATE TABLE IF NOT EXISTS alarm_select (alarmid text)";
    private final String DROP_ALARM_SQL = "DROP TABLE IF EXISTS alarm_select";

    private DBHelper(Context context) {
        // SQLiteOpenHelper creates or opens the file lazily, on the first getReadableDatabase or
        // getWritableDatabase call, not here.
        super(context, "qveye_db", null, DB_VERSION);
    }

    /**
     * Double-checked locking builds the helper once, and the Context from the first call is the
     * one kept; later callers' contexts are ignored.
     */
    public static DBHelper getInstance(Context context) {
        if (helper == null) {
            synchronized (DBHelper.class) {
                if (helper == null) {
                    helper = new DBHelper(context);
                }
            }
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary keys, (deviceid, foldername, username) on device and (deviceId,
        // username) on device_all, let DbService's REPLACE statements overwrite a matching row
        // instead of adding a duplicate; there are no foreign keys, so creation order does not
        // matter.
        db.execSQL(CREATE_DEVICEFOLDERTABLE_SQL);
        db.execSQL(CREATE_DEVICETABLE_SQL);
        db.execSQL(CREATE_DEVICEALLTABLE_SQL);
        db.execSQL(CREATE_ALARM_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 所有建表语句都带 IF NOT EXISTS，升级时只需补建缺少的表
        onCreate(db);
    }
}
