/*
 * Opens a SQLite database through SQLiteOpenHelper and creates a single userlogin table. The table
 * has an autoincrement _id plus username and password text columns.
 */
package com.fendevio.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The factory argument is not passed on; null makes SQLite use its default cursor factory.
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because of "if not exists", running this again leaves an existing table and its rows as
        // they are.
        String sql = "create table if not exists userlogin(_id integer primary key autoincrement,username TEXT,password TEXT)";
        db.execSQL(sql);
    }

    /**
     * Left empty, so raising the version number leaves the schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
