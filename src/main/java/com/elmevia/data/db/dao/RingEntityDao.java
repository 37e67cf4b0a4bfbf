/*
 * Maps RingEntity objects to rows of RING_ENTITY and back for greenDAO, with the text ringid as
 * primary key. Properties, createTable, bindValues and readEntity each list the fifteen columns in
 * the same order. Property ordinal n is bind slot n+1 and cursor column offset+n, so adding or
 * moving a column means changing all four together. The framework calls bindValues for inserts and
 * updates, and readEntity or readKey for query results.
 */
package com.elmevia.data.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.elmevia.data.entity.RingEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Data access object for RING_ENTITY, keyed by the String ringid column, as PartEntityDao is for
 * parts. The Property ordinals, the CREATE TABLE column order, the bind slots and the cursor
 * offsets stay aligned.
 */
public class RingEntityDao extends AbstractDao<RingEntity, String> {

    public static final String TABLENAME = "RING_ENTITY";

    /**
     * Column properties of RingEntity.
     */
    public static class Properties {
        /**
         * The first number is the column's position, true marks Ringid as the primary key, and the
         * last argument is the SQL column name.
         */
        public final static Property Ringid = new Property(0, String.class, "ringid", true, "RINGID");
        public final static Property Springid = new Property(1, String.class, "springid", false, "SPRINGID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Songer = new Property(3, String.class, "songer", false, "SONGER");
        public final static Property PlayUrl = new Property(4, String.class, "playUrl", false, "PLAY_URL");
        /**
         * int properties map to INTEGER NOT NULL columns, as createTable declares them. String
         * properties map to nullable TEXT.
         */
        public final static Property Source = new Property(5, int.class, "source", false, "SOURCE");
        public final static Property Sourceid = new Property(6, String.class, "sourceid", false, "SOURCEID");
        public final static Property Sourcetype = new Property(7, int.class, "sourcetype", false, "SOURCETYPE");
        public final static Property Isnew = new Property(8, int.class, "isnew", false, "ISNEW");
        public final static Property Playtime = new Property(9, int.class, "playtime", false, "PLAYTIME");
        public final static Property Iscrbt = new Property(10, int.class, "iscrbt", false, "ISCRBT");
        public final static Property Islike = new Property(11, String.class, "islike", false, "ISLIKE");
        public final static Property Shareurl = new Property(12, String.class, "shareurl", false, "SHAREURL");
        public final static Property Caller = new Property(13, String.class, "caller", false, "CALLER");
        public final static Property Picpath = new Property(14, String.class, "picpath", false, "PICPATH");
    }

    public RingEntityDao(DaoConfig config) {
        super(config);
    }

    public RingEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // failing. MigrationHelper passes true.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"RING_ENTITY\" (" + //
                "\"RINGID\" TEXT PRIMARY KEY NOT NULL ," + // 0: ringid
                "\"SPRINGID\" TEXT," + // 1: springid
                "\"NAME\" TEXT," + // 2: name
                "\"SONGER\" TEXT," + // 3: songer
                "\"PLAY_URL\" TEXT," + // 4: playUrl
                "\"SOURCE\" INTEGER NOT NULL ," + // 5: source
                "\"SOURCEID\" TEXT," + // 6: sourceid
                "\"SOURCETYPE\" INTEGER NOT NULL ," + // 7: sourcetype
                "\"ISNEW\" INTEGER NOT NULL ," + // 8: isnew
                "\"PLAYTIME\" INTEGER NOT NULL ," + // 9: playtime
                "\"ISCRBT\" INTEGER NOT NULL ," + // 10: iscrbt
                "\"ISLIKE\" TEXT," + // 11: islike
                "\"SHAREURL\" TEXT," + // 12: shareurl
                "\"CALLER\" TEXT," + // 13: caller
                "\"PICPATH\" TEXT);"); // 14: picpath
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table does not fail. DevOpenHelper passes true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RING_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RingEntity entity) {
        // Clearing first matters because statements are reused: a null field is left unbound and
        // is stored as NULL rather than as the previous entity's value.
        stmt.clearBindings();

        String ringid = entity.getRingid();
        if (ringid != null) {
            // Slots are one-based, so ordinal 0 binds to slot 1. A null ringid is left unbound,
            // and the NOT NULL primary key then rejects the row.
            stmt.bindString(1, ringid);
        }

        String springid = entity.getSpringid();
        if (springid != null) {
            stmt.bindString(2, springid);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String songer = entity.getSonger();
        if (songer != null) {
            stmt.bindString(4, songer);
        }

        String playUrl = entity.getPlayUrl();
        if (playUrl != null) {
            stmt.bindString(5, playUrl);
        }
        // int fields have no null case, so they are always bound, which fits their NOT NULL
        // columns.
        stmt.bindLong(6, entity.getSource());

        String sourceid = entity.getSourceid();
        if (sourceid != null) {
            stmt.bindString(7, sourceid);
        }
        stmt.bindLong(8, entity.getSourcetype());
        stmt.bindLong(9, entity.getIsnew());
        stmt.bindLong(10, entity.getPlaytime());
        stmt.bindLong(11, entity.getIscrbt());

        String islike = entity.getIslike();
        if (islike != null) {
            stmt.bindString(12, islike);
        }

        String shareurl = entity.getShareurl();
        if (shareurl != null) {
            stmt.bindString(13, shareurl);
        }

        String caller = entity.getCaller();
        if (caller != null) {
            stmt.bindString(14, caller);
        }

        String picpath = entity.getPicpath();
        if (picpath != null) {
            stmt.bindString(15, picpath);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RingEntity entity) {
        // Wraps the raw statement so that both overloads share the one binding routine above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the entity's first column, read at the given offset.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public RingEntity readEntity(Cursor cursor, int offset) {
        // Creates an empty entity and fills it through the overload below, so both read paths
        // share one column mapping.
        RingEntity entity = new RingEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RingEntity entity, int offset) {
        // offset is where this entity's columns start in the cursor, 0 for a plain query, and
        // column offset+n holds property n. The isNull checks turn SQL NULL into a null field.
        entity.setRingid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSpringid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSonger(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPlayUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // NOT NULL INTEGER columns are read directly with getInt.
        entity.setSource(cursor.getInt(offset + 5));
        entity.setSourceid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSourcetype(cursor.getInt(offset + 7));
        entity.setIsnew(cursor.getInt(offset + 8));
        entity.setPlaytime(cursor.getInt(offset + 9));
        entity.setIscrbt(cursor.getInt(offset + 10));
        entity.setIslike(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setShareurl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCaller(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPicpath(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    @Override
    protected final String updateKeyAfterInsert(RingEntity entity, long rowId) {
        // The row id that SQLite returns is ignored, because the key is the ringid the entity
        // already holds.
        return entity.getRingid();
    }

    @Override
    public String getKey(RingEntity entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getRingid() : null;
    }

    @Override
    public boolean hasKey(RingEntity entity) {
        // An entity without a ringid counts as having no key.
        return entity.getRingid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Rows can be updated in place by their key.
        return true;
    }
}
