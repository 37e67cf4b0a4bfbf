/*
 * Keeps up to 10 recent search keywords in search_db.db. add removes duplicates, evicts one row at
 * the cap and appends, and getHistory reads the keywords back in reverse insertion order. Every
 * public method opens and closes its own handle, so no connection outlives a call.
 */
package com.elmevia.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao {
	private static final int maxCount = 10;
	private SearchDbHelper helper;
	private int limit;
	private String tableName = "table_history";

	public SearchHistoryDao(Context context) {
		this.helper = new SearchDbHelper(context);
		this.limit = maxCount;
	}

	public void add(String keyword) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Deleting an earlier copy first moves a repeated search to the top instead of listing it
		// twice.
		removeKeyword(keyword, db);

		String sql = "select * from " + tableName;
		Cursor cursor = db.rawQuery(sql, null);
		// Example: with 10 keywords stored and a new one added, one row (the first the select
		// returns) is removed, and the insert brings the count back to 10.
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
		// Clearing the sqlite_sequence entry restarts _id numbering, which keeps the newest-first
		// order correct for new entries.
		db.execSQL("DELETE FROM sqlite_sequence WHERE name = '" + tableName + "'");
		db.close();
	}

	/**
	 * Returns null when the table is empty. Only values shorter than 20 characters are returned,
	 * so a longer keyword stored by add is never listed.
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
	

}
