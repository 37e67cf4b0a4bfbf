/*
 * Wraps one writable SQLite handle to the RingSetting.db3 database and gives subclasses thin
 * helpers for raw SQL, inserts, updates, deletes, single-integer queries and transactions. The
 * handle is opened in the constructor, so each instance holds its own connection until close is
 * called. A transaction needs beginTransaction followed by either commitTransaction or
 * endTransaction on the same instance.
 */
package com.elmevia.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.elmevia.util.RingSettingDbHelper;

public class BaseDao {

	private SQLiteDatabase database;
	private Context context;

	private static final int version = 13;
	public static boolean enabled=false;

	public BaseDao(Context context) {
		this.context = context;
		// getWritableDatabase lets the helper create or upgrade the schema to version 13 before
		// the handle is returned.
		database = new RingSettingDbHelper(context, "RingSetting.db3", null, version).getWritableDatabase();
	}


	protected void execSql(String sql) throws SQLException {
		database.execSQL(sql);
	}

	protected int delete(String tableName, String whereClause,
			String[] whereArgs) {
		return database.delete(tableName, whereClause, whereArgs);
	}

	/**
	 * A constraint violation, such as a duplicate unique key, is swallowed and the method returns
	 * 0. Other SQL errors still propagate from insertOrThrow, and a successful insert returns the
	 * new row id.
	 */
	protected long insert(String tableName, String nullColumnHack,
			ContentValues values) throws SQLException {
		long result = 0;

		try {
			result = database.insertOrThrow(tableName, nullColumnHack, values);
		} catch (SQLiteConstraintException e) {
		}

		return result;
	}

	protected int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		return database.update(table, values, whereClause, whereArgs);
	}

	protected Cursor rawQuery(String sql, String[] selectionArgs) {
		return database.rawQuery(sql, selectionArgs);
	}

	protected Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs) {
		return database.query(table, columns, selection, selectionArgs, null,
				null, null);
	}

	/**
	 * Reads column 0 of the first row and yields 0 when the query returns no rows, so callers
	 * cannot tell an empty result from a stored zero. The cursor is closed before returning.
	 */
	protected int queryInt(String sql, String[] selectionArgs) {
		int result = 0;
		Cursor cursor = rawQuery(sql, selectionArgs);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				result = cursor.getInt(0);
			}
			cursor.close();
		}

		return result;
	}



	/**
	 * Counts matching rows in sqlite_master, so the result is 1 when the table exists and 0
	 * otherwise.
	 */
	public int tableExists(String tableName) {
		String sql = "Select Count(*) From sqlite_master Where type='table' And name=?";
		return queryInt(sql, new String[]{String.valueOf(tableName)});
	}

	protected void beginTransaction() {
		database.beginTransaction();
	}

	/**
	 * Marking the transaction successful before ending it commits the work; calling endTransaction
	 * alone rolls back every change made since beginTransaction.
	 */
	protected void commitTransaction() {
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	protected void endTransaction() {
		database.endTransaction();
	}


	public void close() {
		synchronized (database) {
			if (database != null && database.isOpen())
				database.close();
		}
	}

}
