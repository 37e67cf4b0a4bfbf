/*
 * Keeps a newest-first history of up to 30 strings in table_history of ring_history.db. add
 * removes any earlier copy, evicts one row when the table is full, then appends. The read methods
 * split rows by length: short values come back whole and long ones as their last path segment.
 * Every public method opens its own database handle and closes it before returning.
 */
package com.elmevia.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class RingHistoryDao {
	private static final int maxCount = 30;
	private RingHistoryDbHelper helper;
	private int limit;
	private String tableName = "table_history";

	public RingHistoryDao(Context context) {
		this.helper = new RingHistoryDbHelper(context);
		this.limit = maxCount;
	}

	public void add(String keyword) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Dropping an earlier copy first moves a repeated keyword to the newest position instead
		// of storing it twice, and it frees a slot before the size check.
		removeKeyword(keyword, db);

		String sql = "select * from " + tableName;
		Cursor cursor = db.rawQuery(sql, null);
		// Example: with 30 rows and a new keyword, the first row the unordered select returns is
		// deleted, so the table stays at 30 after the insert. If the keyword was already stored,
		// removing it leaves 29 rows and nothing is evicted.
		if (cursor != null && cursor.getCount() >= limit) {
			cursor.moveToFirst();
			removeKeyword(cursor.getString(cursor.getColumnIndex("keyword")), db);
		}
		if (cursor != null) {
			cursor.close();
		}

		ContentValues values = new ContentValues();
		values.put("keyword", keyword);
		db.insert(tableName, null, values);
		db.close();
	}

	private void removeKeyword(String keyword, SQLiteDatabase db) {
		db.delete(tableName, "keyword = ?", new String[]{String.valueOf(keyword)});
	}

	public void remove(String keyword) {
		SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(tableName, "keyword = ?", new String[]{String.valueOf(keyword)});
        db.close();
	}

	public void clear() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("delete from " + tableName);
		// Removing the sqlite_sequence entry restarts AUTOINCREMENT ids, which keeps the _id
		// ordering meaningful after a clear.
		db.execSQL("DELETE FROM sqlite_sequence WHERE name = '" + tableName + "'");
		db.close();
	}

	/**
	 * Reads the given column newest first, by highest _id, and keeps only values shorter than 20
	 * characters. It returns null, not an empty list, when the table is empty.
	 */
	public List<String> getHistory(String columnName) {
		SQLiteDatabase db = helper.getReadableDatabase();

		String sql = "select * from " + tableName+" ORDER BY _id DESC ";;
		Cursor cursor = db.rawQuery(sql, null);
		List<String> historys = null;

		if (cursor != null && cursor.getCount() > 0) {
			historys = new ArrayList<String>();

			while (cursor.moveToNext()) {
				String tempKeyword = cursor.getString(cursor
						.getColumnIndex(columnName));
				if (tempKeyword.length() < 20) {
					historys.add(tempKeyword);
				}
			}
			cursor.close();
		}

		db.close();
		return historys;
	}


	/**
	 * 获取长度超过20的记录（最新在前），每条取路径的最后一段
	 */
	public List<String> getRecentSegments() {
		SQLiteDatabase db = helper.getReadableDatabase();

		String sql = "select * from " + tableName+" ORDER BY _id DESC ";;
		Cursor cursor = db.rawQuery(sql, null);
		List<String> historys = null;

		if (cursor != null && cursor.getCount() > 0) {
			historys = new ArrayList<String>();

			while (cursor.moveToNext()) {
				String tempKeyword = cursor.getString(cursor
						.getColumnIndex("keyword"));
				// Example: "/sdcard/ring/song.mp3" has 21 characters and yields "song.mp3". A
				// value of exactly 20 characters is returned by neither this method nor
				// getHistory.
				if (tempKeyword.length() > 20) {
					String[] ss = tempKeyword.split("/");
					historys.add(ss[ss.length-1]);
				}
			}
			cursor.close();
		}

		db.close();
		return historys;

	}
	

}
