/*
 * Keeps the username and password of each account that logged in on this device in one SQLite
 * table. Access goes through a singleton tied to the application context. Saves always append a
 * row. Lookups and deletes match by username, and reads sort by _id descending. getUserInfoLast
 * runs the same read limited to one row. Every public method is synchronized on the instance.
 */
package com.fendevio.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fendevio.sdk.domain.WancmsUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts that logged in on this device (table userlogin of DBHelper), newest last saved
 * first. The login screen lists them, fills in the last one and deletes them on request.
 */
public class UserLoginInfoDao {
    private static final String DB_NAME = "wancms_userlogin.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "userlogin";

    private static UserLoginInfoDao instance;
    private final Context context;
    private final DBHelper helper;

    private UserLoginInfoDao(Context context) {
        this.context = context;
        helper = new DBHelper(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized UserLoginInfoDao getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context replaces the singleton and its database helper; the same
        // context reuses them.
        if (instance == null || instance.context != app) {
            instance = new UserLoginInfoDao(app);
        }
        return instance;
    }

    /**
     * Saving a username that is already stored adds a second row, so callers must check or delete
     * first if they want only one.
     */
    public synchronized void saveUserLoginInfo(String username, String password) {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("password", password);
        helper.getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * True when at least one row has this username.
     */
    public synchronized boolean findUserLoginInfoByName(String username) {
        Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"_id"}, "username=?",
                new String[]{username}, null, null, null);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * Removes every row with this username, including duplicates.
     */
    public synchronized void deleteUserLoginByName(String username) {
        helper.getWritableDatabase().delete(TABLE, "username=?", new String[]{username});
    }

    /** All saved accounts, the last saved first. */
    public synchronized List<WancmsUserInfo> getUserLoginInfo() {
        return query(null);
    }

    /** The account saved last, or null when none is saved. */
    public synchronized WancmsUserInfo getUserInfoLast() {
        List<WancmsUserInfo> list = query("1");
        return list.isEmpty() ? null : list.get(0);
    }

    private List<WancmsUserInfo> query(String limit) {
        List<WancmsUserInfo> list = new ArrayList<WancmsUserInfo>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // A null limit returns every row; "1" returns only the row with the highest _id.
        Cursor c = db.query(TABLE, new String[]{"username", "password"}, null, null, null, null, "_id DESC", limit);
        try {
            while (c.moveToNext()) {
                WancmsUserInfo info = new WancmsUserInfo();
                info.username = c.getString(0);
                info.password = c.getString(1);
                list.add(info);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
