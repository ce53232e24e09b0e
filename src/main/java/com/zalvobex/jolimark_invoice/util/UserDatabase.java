/*
 * SQLite store of devices keyed by MAC address, with name, mac, ip and code columns in the "users"
 * table of the file "jolimark_udp.dd" at schema version 1. One shared instance hands out a cached
 * writable handle through getDatabase. Each public query or update closes that handle when it is
 * done, so the next call reopens it. saveOrUpdate looks for an existing row and then calls
 * updateCode or insert, which fetch and close the same cached handle themselves.
 */
package com.zalvobex.jolimark_invoice.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zalvobex.jolimark_invoice.bean.DevInfo;

public class UserDatabase extends SQLiteOpenHelper {

    /**
     * Created by the first getInstance call; contexts passed later are ignored.
     */
    private static UserDatabase instance;
    private static String tableName = "users";

    private UserDatabase(Context context) {
        super(context, "jolimark_udp.dd", null, 1);
    }

    SQLiteDatabase database;
    /**
     * Reuses the handle only when it is open and writable, and reopens it when it is null or
     * closed; an open read-only handle is returned unchanged. An exception is printed, and the
     * previous value, possibly null, is returned.
     */
    private synchronized SQLiteDatabase getDatabase(){
        try {
            if(database != null && database.isOpen() && !database.isReadOnly()){
                return database;
            }
            if (database == null || !database.isOpen()) {
                database = getWritableDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return database;
    }

    public static synchronized UserDatabase getInstance(Context context) {
        if(instance==null) {
            instance = new UserDatabase(context);
        }
        return instance;
    }

    public DevInfo findByMac(String macId) {
        if (TextUtils.isEmpty(macId))
            return null;
        SQLiteDatabase database = this.getDatabase();
        Cursor cursor = database.query(tableName, null, "mac=?", new String[]{macId}, null, null, null);
        DevInfo info = null;
        if (cursor != null && cursor.moveToNext()) {
            info = new DevInfo();
            // Columns are read by position in the create-table order, with index 0 being id. Only
            // the first matching row is used, and mac as primary key allows at most one.
            info.name = cursor.getString(1);
            info.mac = cursor.getString(2);
            info.ip = cursor.getString(3);
            info.code = cursor.getString(4);
        }
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        return info;
    }

    /**
     * 判断表是否存在
     */
    public boolean tableExists(SQLiteDatabase database,String tableName) {
        boolean result = false;
        Cursor cursor = database.rawQuery("select count(*) as c from sqlite_master where type ='table' and name =?",
                new String[]{tableName});
        if (cursor != null && cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                result = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    public boolean insert(DevInfo info) {
        SQLiteDatabase database = this.getDatabase();
        // Creating the table here lets inserts work even when it is absent. insert returns -1 on
        // failure, such as a duplicate mac, and that becomes false.
        if (!tableExists(database, tableName)) {
            String sql = "create table if not exists " + tableName + "(id int identity(1,1), name char not null, mac char, ip char, code char, PRIMARY KEY (mac))";
            database.execSQL(sql);
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", info.name);
        contentValues.put("mac", info.mac);
        contentValues.put("ip", info.ip);
        contentValues.put("code", info.code);
        long result = database.insert(tableName, null, contentValues);
        database.close();
        return (result != -1);
    }

    /**
     * Like the other update methods, this returns true only when at least one row has the given
     * mac; with no match the table is unchanged.
     */
    public boolean updateCode(String mac, String code) {
        SQLiteDatabase database = this.getDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("code", code);
        int result = database.update(tableName, contentValues, "mac=?", new String[]{mac});
        database.close();
        return (result > 0);
    }
    public boolean updateNameAndIp(String mac, String name, String ip) {
        SQLiteDatabase database = this.getDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("ip", ip);
        int result = database.update(tableName, contentValues, "mac=?", new String[]{mac});
        database.close();
        return (result > 0);
    }
    public boolean updateAll(String mac, String code, String name, String ip) {
        SQLiteDatabase database = this.getDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("code", code);
        contentValues.put("name", name);
        contentValues.put("ip", ip);
        int result = database.update(tableName, contentValues, "mac=?", new String[]{mac});
        database.close();
        return (result > 0);
    }

    /**
     * An existing row gets only its code updated, so name and ip stay as stored; the method
     * returns null in every case.
     */
    public DevInfo saveOrUpdate(DevInfo info) {
        SQLiteDatabase database = getDatabase();
        Cursor cursor = database.query(tableName, null, "mac=?", new String[]{info.mac}, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            updateCode(info.mac, info.code);
        } else {
            insert(info);
        }
        if (cursor != null)
            cursor.close();
        database.close();
        return null;
    }

    /**
     * Runs only when the database file is first created; the empty onUpgrade is reached only if
     * the version passed to the constructor is raised.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String sql = "create table if not exists " + tableName + "(id int identity(1,1), name char not null, mac char, ip char, code char, PRIMARY KEY (mac))";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
