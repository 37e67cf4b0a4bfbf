/*
 * Rebuilds each given DAO's table at its current schema and keeps its rows. For each class it
 * reads the table name from a DaoConfig and renames an existing table to NAME_TEMP. It then lets
 * the DAO's static createTable build the new table, copies the rows over with one INSERT ...
 * SELECT and drops the temp table. A table that did not exist is simply created.
 */
package com.elmevia.data.db;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings a DAO's table to its current schema and keeps its rows: the old table is renamed, the new
 * one is created by the DAO, the columns both have are copied over (a new NOT NULL column gets 0)
 * and the old table is dropped.
 */
public class MigrationHelper {

    @SafeVarargs
    public static void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String table = new DaoConfig(db, daoClass).tablename;
            String temp = table + "_TEMP";
            boolean exists;
            Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
            try {
                exists = cursor.moveToFirst();
            } finally {
                cursor.close();
            }
            if (exists) {
                // The rename frees the name, so createTable with ifNotExists true still builds the
                // new table.
                db.execSQL("ALTER TABLE \"" + table + "\" RENAME TO \"" + temp + "\"");
            }
            try {
                // createTable is found by reflection as a static method taking Database and
                // boolean. A DAO class without it makes the migration fail with a
                // RuntimeException.
                daoClass.getMethod("createTable", Database.class, boolean.class).invoke(null, db, true);
            } catch (Exception e) {
                throw new RuntimeException("cannot create table " + table, e);
            }
            if (!exists) {
                continue;
            }
            List<String> oldColumns = new ArrayList<>();
            cursor = db.rawQuery("PRAGMA table_info(\"" + temp + "\")", null);
            try {
                while (cursor.moveToNext()) {
                    oldColumns.add(cursor.getString(cursor.getColumnIndex("name")));
                }
            } finally {
                cursor.close();
            }
            StringBuilder columns = new StringBuilder();
            StringBuilder values = new StringBuilder();
            cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
            try {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    boolean old = oldColumns.contains(name);
                    // A new nullable column is left out and gets its default, while a new NOT NULL
                    // column needs a value, so 0 is selected for it. Old columns no longer present
                    // are not listed and are dropped. For example, old A,B and new A,B,C NOT NULL
                    // give INSERT ("A","B","C") SELECT "A","B",0.
                    if (!old && cursor.getInt(cursor.getColumnIndex("notnull")) == 0) {
                        continue;
                    }
                    if (columns.length() > 0) {
                        columns.append(',');
                        values.append(',');
                    }
                    columns.append('"').append(name).append('"');
                    values.append(old ? "\"" + name + "\"" : "0");
                }
            } finally {
                cursor.close();
            }
            db.execSQL("INSERT INTO \"" + table + "\" (" + columns + ") SELECT " + values + " FROM \"" + temp + "\"");
            db.execSQL("DROP TABLE \"" + temp + "\"");
        }
    }
}
