/*
 * Open helper for diyRing_db.db that defines table_ring, whose rows hold a saved ring's name,
 * URLs, time, type and ids. SaveRingDao reads and writes through it, and any upgrade throws the
 * table away and rebuilds it.
 */
package com.elmevia.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DiyRingDbHelper extends SQLiteOpenHelper {

	private static int version = 1;
	private static String databaseName = "diyRing_db.db";
	public DiyRingDbHelper(Context context) {
		super(context, databaseName, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String historyTableName = "table_history";
		db.execSQL("DROP TABLE IF EXISTS " + historyTableName);
        // Every column is text. _id is AUTOINCREMENT, so later rows get larger ids, and deleting
        // all rows together with the sqlite_sequence entry restarts the numbering.
        db.execSQL("create table table_ring (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"name varchar(64)," +
				"url varchar(64)," +
				"time varchar(64)," +
				"type varchar(64)," +
				"uploadurl varchar(64)," +
				"diyringid varchar(64)," +
				"shareurl varchar(64)," +
				"sharediyringid varchar(64)," +
				"mp3_url varchar(64))");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String historyTableName = "table_ring";
		db.execSQL("drop table if exists " + historyTableName);
		onCreate(db);
	}
}
