/*
 * Stores a single logo record, made of text content and a picture path, in the logoinfo table of
 * the shared BaseDao database, and replaces any previous record on save.
 */
package com.elmevia.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elmevia.data.entity.LogoEntity;

public class LogoDao extends BaseDao {

	public LogoDao(Context context) {
		super(context);
	}

	/**
	 * Builds an entity from the first row only. It returns null when the table is empty or when
	 * any exception occurs, such as a missing table.
	 */
	public LogoEntity getLogo() {
		Cursor cursor = null;
		LogoEntity logEntity = null;
		try {
			String logo_sql = "select * from logoinfo";
			cursor = rawQuery(logo_sql, null);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				logEntity= new LogoEntity();
				String logoContent = cursor.getString(cursor.getColumnIndex("content"));
				String logoImgpic = cursor.getString(cursor.getColumnIndex("picPath"));

				logEntity.setContent(logoContent);
				logEntity.setPicpath(logoImgpic);

				cursor.close();
			}
		} catch (Exception e) {
		}
		return logEntity;

	}

	public void saveLogo(LogoEntity entity) {
		if (entity==null) return;
		// Clearing the old rows first keeps the table at one row, so getLogo reads the most recent
		// save.
		if (getLogo() != null) {
			execSql("delete from logoinfo");
		}

		ContentValues logoValues = new ContentValues();
		logoValues.put("content",entity.getContent());
		logoValues.put("picPath",entity.getPicPath());
		insert("logoinfo", null, logoValues);

	}
	
}
