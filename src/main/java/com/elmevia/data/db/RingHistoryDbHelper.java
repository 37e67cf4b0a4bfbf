/*
 * Open helper for ring_history.db with one table_history table of autoincrement ids and keywords,
 * used by RingHistoryDao.
 */
package com.elmevia.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RingHistoryDbHelper extends SQLiteOpenHelper {

	private static int version = 1;
	private static String databaseName = "ring_history.db";
	public RingHistoryDbHelper(Context context) {
		super(context, databaseName, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String historyTableName = "table_history";
		db.execSQL("DROP TABLE IF EXISTS " + historyTableName);
        // SQLite does not enforce the varchar(20) length, so longer keywords are stored in full;
        // this is what getRecentSegments relies on.
        db.execSQL("create table table_history (_id INTEGER PRIMARY KEY AUTOINCREMENT,keyword varchar(20))");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String historyTableName = "table_history";
		db.execSQL("drop table if exists " + historyTableName);
		onCreate(db);
	}
}
