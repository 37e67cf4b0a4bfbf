/*
 * Maps PartEntity objects to rows of the PART_ENTITY SQLite table for greenDAO, using the string
 * pid as the primary key. createTable and dropTable manage the schema. The AbstractDao base class
 * calls bindValues to fill insert and update statements, and calls readEntity and readKey to turn
 * cursor rows back into entities. All of these rely on one shared column order: property ordinal n
 * is cursor column offset+n and statement parameter n+1. The Properties list, the CREATE TABLE
 * text, both bindValues overloads and both readEntity overloads must therefore change together.
 * The database never generates keys; the pid already set on the entity is the key.
 */
package com.elmevia.data.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.elmevia.data.entity.PartEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class PartEntityDao extends AbstractDao<PartEntity, String> {

    /**
     * Same name that createTable and dropTable quote in their SQL, so a rename has to be made in
     * all three places.
     */
    public static final String TABLENAME = "PART_ENTITY";
    /**
     * Column properties of PartEntity.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name; the ordinal must equal the column's position in the CREATE TABLE statement.
         */
        public final static Property nameProperty = new Property(0, String.class, "name", false, "NAME");
        public final static Property summaryProperty = new Property(1, String.class, "summary", false, "SUMMARY");
        public final static Property picpathProperty = new Property(2, String.class, "picpath", false, "PICPATH");
        public final static Property spcodeProperty = new Property(3, String.class, "spcode", false, "SPCODE");
        public final static Property islikeProperty = new Property(4, String.class, "islike", false, "ISLIKE");
        public final static Property editerProperty = new Property(5, String.class, "editer", false, "EDITER");
        /**
         * pidProperty is the only property flagged as primary key, which matches "PID" TEXT
         * PRIMARY KEY in createTable.
         */
        public final static Property pidProperty = new Property(6, String.class, "pid", true, "PID");
        public final static Property headpicpathProperty = new Property(7, String.class, "headpicpath", false, "HEADPICPATH");
        public final static Property utimeProperty = new Property(8, String.class, "utime", false, "UTIME");
        /**
         * Declared with primitive long, so it maps to an INTEGER NOT NULL column and is always
         * bound and read without a null check.
         */
        public final static Property lastClickTimeProperty = new Property(9, long.class, "lastClickTime", false, "LAST_CLICK_TIME");

        public final static Property shareurlProperty = new Property(10, String.class, "shareurl", false, "SHAREURL");
        public final static Property sharenumProperty = new Property(11, String.class, "sharenum", false, "SHARENUM");
        public final static Property shareurlpicProperty = new Property(12, String.class, "shareurlpic", false, "SHAREURLPIC");
        /**
         * Declared with primitive int, so like lastClickTime it is a NOT NULL column that is never
         * left unbound.
         */
        public final static Property ptypeProperty = new Property(13, int.class, "ptype", false, "PTYPE");
        public final static Property titleProperty = new Property(14, String.class, "title", false, "TITLE");
    }


    public PartEntityDao(DaoConfig config) {
        super(config);
    }

    public PartEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement is a no-op when the table already exists; with
        // false, SQLite raises an error in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here defines the positions used by every bind and cursor read below, for
        // example PID is the seventh column (ordinal 6).
        db.execSQL("CREATE TABLE " + constraint + "\"PART_ENTITY\" (" + //
                "\"NAME\" TEXT," + // 0: name
                "\"SUMMARY\" TEXT," + // 1: summary
                "\"PICPATH\" TEXT," + // 2: picpath
                "\"SPCODE\" TEXT," + // 3: spcode
                "\"ISLIKE\" TEXT," + // 4: islike
                "\"EDITER\" TEXT," + // 5: editer
                "\"PID\" TEXT PRIMARY KEY NOT NULL ," + // 6: pid
                "\"HEADPICPATH\" TEXT," + // 7: headpicpath
                "\"UTIME\" TEXT," + // 8: utime
                "\"LAST_CLICK_TIME\" INTEGER NOT NULL ," + // 9: lastClickTime

                "\"SHAREURL\" TEXT," + // 10: shareurl
                "\"SHARENUM\" TEXT," + // 11: sharenum
                "\"SHAREURLPIC\" TEXT," + // 12: shareurlpic
                "\"PTYPE\" INTEGER NOT NULL ," + // 13: ptype
                "\"TITLE\" TEXT);"); // 14: title
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PART_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PartEntity entity) {
        // Clearing first matters because null fields are skipped rather than bound, and a skipped
        // parameter must read as SQL NULL instead of a value left over from the previous entity
        // bound to a reused statement.
        stmt.clearBindings();
 
        String name = entity.getName();
        if (name != null) {
            // Parameters are 1-based, so ordinal 0 (name) binds at 1. An entity with name null and
            // pid "p1" leaves parameter 1 as NULL and sets parameter 7 to "p1".
            stmt.bindString(1, name);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(2, summary);
        }
 
        String picpath = entity.getPicpath();
        if (picpath != null) {
            stmt.bindString(3, picpath);
        }
 
        String spcode = entity.getSpcode();
        if (spcode != null) {
            stmt.bindString(4, spcode);
        }
 
        String islike = entity.getIslike();
        if (islike != null) {
            stmt.bindString(5, islike);
        }
 
        String editer = entity.getEditer();
        if (editer != null) {
            stmt.bindString(6, editer);
        }
 
        String pid = entity.getPid();
        if (pid != null) {
            // If pid is null, parameter 7 stays NULL, and SQLite rejects the row because PID is
            // declared NOT NULL.
            stmt.bindString(7, pid);
        }
 
        String headpicpath = entity.getHeadpicpath();
        if (headpicpath != null) {
            stmt.bindString(8, headpicpath);
        }
 
        String utime = entity.getUtime();
        if (utime != null) {
            stmt.bindString(9, utime);
        }
        // Bound without a null test because the getter returns a primitive value for a NOT NULL
        // column.
        stmt.bindLong(10, entity.getLastClickTime());
 
        String shareurl = entity.getShareurl();
        if (shareurl != null) {
            stmt.bindString(11, shareurl);
        }
 
        String sharenum = entity.getSharenum();
        if (sharenum != null) {
            stmt.bindString(12, sharenum);
        }
 
        String shareurlpic = entity.getShareurlpic();
        if (shareurlpic != null) {
            stmt.bindString(13, shareurlpic);
        }
        // ptype is stored through bindLong; the int widens without loss.
        stmt.bindLong(14, entity.getPtype());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(15, title);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for the raw Android SQLiteStatement path, so both
     * must bind the same positions in the same way.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PartEntity entity) {
        stmt.clearBindings();
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(1, name);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(2, summary);
        }
 
        String picpath = entity.getPicpath();
        if (picpath != null) {
            stmt.bindString(3, picpath);
        }
 
        String spcode = entity.getSpcode();
        if (spcode != null) {
            stmt.bindString(4, spcode);
        }
 
        String islike = entity.getIslike();
        if (islike != null) {
            stmt.bindString(5, islike);
        }
 
        String editer = entity.getEditer();
        if (editer != null) {
            stmt.bindString(6, editer);
        }
 
        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(7, pid);
        }
 
        String headpicpath = entity.getHeadpicpath();
        if (headpicpath != null) {
            stmt.bindString(8, headpicpath);
        }
 
        String utime = entity.getUtime();
        if (utime != null) {
            stmt.bindString(9, utime);
        }
        stmt.bindLong(10, entity.getLastClickTime());
 
        String shareurl = entity.getShareurl();
        if (shareurl != null) {
            stmt.bindString(11, shareurl);
        }
 
        String sharenum = entity.getSharenum();
        if (sharenum != null) {
            stmt.bindString(12, sharenum);
        }
 
        String shareurlpic = entity.getShareurlpic();
        if (shareurlpic != null) {
            stmt.bindString(13, shareurlpic);
        }
        stmt.bindLong(14, entity.getPtype());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(15, title);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The cursor may hold other columns before this entity's, so offset marks where this
        // entity starts. With offset 0, pid is column 6.
        return cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
    }    

    @Override
    public PartEntity readEntity(Cursor cursor, int offset) {
        // Builds a new entity in the same order as the constructor's parameters. Text columns that
        // are NULL stay null instead of becoming empty strings.
        PartEntity entity = new PartEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // name
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // summary
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // picpath
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // spcode
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // islike
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // editer
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // pid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // headpicpath
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // utime
            cursor.getLong(offset + 9), // lastClickTime
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // shareurl
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // sharenum
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // shareurlpic
            cursor.getInt(offset + 13), // ptype
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // title
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PartEntity entity, int offset) {
        // Overwrites every field of an existing entity from the row, so no value from its previous
        // state survives.
        entity.setName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSummary(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPicpath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSpcode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIslike(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEditer(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setHeadpicpath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUtime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // Read without isNull because the column is NOT NULL.
        entity.setLastClickTime(cursor.getLong(offset + 9));
        entity.setShareurl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSharenum(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setShareurlpic(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // ptype is read with getInt to match the int type declared in Properties.
        entity.setPtype(cursor.getInt(offset + 13));
        entity.setTitle(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(PartEntity entity, long rowId) {
        // The rowId from SQLite is ignored because the key is the entity's own pid, which is
        // already set before the insert.
        return entity.getPid();
    }
    @Override
    public String getKey(PartEntity entity) {
        // A null entity yields a null key instead of throwing.
        return entity !=null? entity.getPid():null;
    }
    @Override
    public boolean hasKey(PartEntity entity) {
        // True only when the entity carries a pid, which is what identifies its row for updates
        // and deletes.
        return entity.getPid()!=null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class that entities of this type can be updated after they
        // are loaded.
        return true;
    }
    
}
