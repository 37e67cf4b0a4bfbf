/*
 * Creates a logoinfo table with two text columns. The caller supplies the file name and schema
 * version.
 */
package com.elmevia.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Schema of RingSetting.db3: the logoinfo table that LogoDao keeps.
 */
public class RingSettingDbHelper extends SQLiteOpenHelper {

    public RingSettingDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table logoinfo (content TEXT, picPath TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and all its rows, then recreates it empty, so no data
        // is carried over.
        db.execSQL("drop table if exists logoinfo");
        onCreate(db);
    }
}
