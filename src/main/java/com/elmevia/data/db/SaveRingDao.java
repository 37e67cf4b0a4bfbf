/*
 * Persists saved rings as rows of table_ring in diyRing_db.db through DiyRingDbHelper, mapping
 * SaveRingEntity fields to columns and back. Rows are addressed by name for update and delete, and
 * filtered by type when read. Each method opens a handle and closes it before returning, so calls
 * share no connection.
 */
package com.elmevia.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elmevia.data.entity.SaveRingEntity;

import java.util.ArrayList;
import java.util.List;

public class SaveRingDao {
	private static final int maxCount = 50;
	private DiyRingDbHelper helper;
	private int limit;
	private String tableName = "table_ring";

	public SaveRingDao(Context context) {
		this.helper = new DiyRingDbHelper(context);
		this.limit = maxCount;
	}

	/**
	 * Inserts a new row on each call, so saving the same name twice leaves two rows.
	 * sharediyringid is not written and stays null until update sets it.
	 */
	public void save(SaveRingEntity entity) {
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("name", entity.getName());
		values.put("url", entity.getUrl());
		values.put("time", entity.getTime());
		values.put("type", entity.getType());
		values.put("diyringid", entity.getDiyringid());
		values.put("uploadurl", entity.getUploadurl());
		values.put("shareurl", entity.getShareUrl());
		values.put("mp3_url", entity.getUrl_mp3());

		db.insert(tableName, null, values);
		db.close();

	}

	private void deleteByCut(String cut, SQLiteDatabase db) {
		db.delete(tableName, "cut = ?", new String[]{String.valueOf(cut)});
	}

	/**
	 * Matches on name, so every row with that name receives the new values. A name with no
	 * matching row changes nothing and inserts nothing.
	 */
	public void update(SaveRingEntity entity) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", entity.getName());
		values.put("url", entity.getUrl());
		values.put("time", entity.getTime());
		values.put("type", entity.getType());
		values.put("diyringid", entity.getDiyringid());
		values.put("uploadurl", entity.getUploadurl());
		values.put("shareurl", entity.getShareUrl());
		values.put("sharediyringid", entity.getSharediyringid());
		values.put("mp3_url", entity.getUrl_mp3());
		db.update(tableName, values, "name=?", new String[]{entity.getName()});
		db.close();

	}

	public void deleteByName(String name) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(tableName, "name = ?", new String[]{String.valueOf(name)});
		db.close();
	}

	/**
	 * Also removes the sqlite_sequence entry, so AUTOINCREMENT ids start again from 1.
	 */
	public void deleteAll() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("delete from " + tableName);
		db.execSQL("DELETE FROM sqlite_sequence WHERE name = '" + tableName + "'");
		db.close();
	}

	/**
	 * Loads every row and filters in Java by exact, case-sensitive equality with type. It returns
	 * null when the table is empty but an empty list when rows exist and none match, so callers
	 * must handle both.
	 */
	public List<SaveRingEntity> findByType( String type) {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<SaveRingEntity> ringEntities = null;
		Cursor cursor = db.query(tableName,null,null,null,null,null,null);
		if (cursor != null && cursor.getCount() > 0) {
			ringEntities = new ArrayList<>();
			while(cursor.moveToNext()) {
				String itemUploadtypeTemp = cursor.getString(cursor.getColumnIndex("type"));
				String nameTemp = cursor.getString(cursor.getColumnIndex("name"));
				String urlTemp = cursor.getString(cursor.getColumnIndex("url"));
				String timeTemp = cursor.getString(cursor.getColumnIndex("time"));
				String uploadUrlTemp = cursor.getString(cursor.getColumnIndex("uploadurl"));
				String diyridTemp = cursor.getString(cursor.getColumnIndex("diyringid"));
				String shareurlTemp = cursor.getString(cursor.getColumnIndex("shareurl"));
				String sharediyridTemp = cursor.getString(cursor.getColumnIndex("sharediyringid"));
				String mp3_url = cursor.getString(cursor.getColumnIndex("mp3_url"));

				if (type.equals(itemUploadtypeTemp)) {
					// The fifth constructor argument is passed as false for every loaded row.
					ringEntities.add(new SaveRingEntity(nameTemp, urlTemp, timeTemp, itemUploadtypeTemp, false,
							diyridTemp, uploadUrlTemp, shareurlTemp, sharediyridTemp, mp3_url));
				}
			}
			cursor.close();

		}
		db.close();
		return ringEntities;
	}
}
