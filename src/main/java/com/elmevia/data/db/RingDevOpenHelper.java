/*
 * greenDAO open helper that, when the schema version changes, passes the ring and part entity DAO
 * classes to MigrationHelper.
 */
package com.elmevia.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elmevia.data.db.dao.DaoMaster;
import com.elmevia.data.db.dao.PartEntityDao;
import com.elmevia.data.db.dao.RingEntityDao;

import org.greenrobot.greendao.database.Database;

public class RingDevOpenHelper extends DaoMaster.DaoOpenHelper {
    public RingDevOpenHelper(Context context, String name) {
        super(context, name);
    }

    public RingDevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Ring entities are migrated before part entities, and only these two DAO classes go
        // through migration here.
        MigrationHelper.migrate(db, RingEntityDao.class);
        MigrationHelper.migrate(db, PartEntityDao.class);

    }
}
