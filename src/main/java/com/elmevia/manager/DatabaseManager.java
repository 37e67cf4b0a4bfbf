package com.elmevia.manager;

import com.elmevia.ApplicationContext;
import com.elmevia.data.db.RingDevOpenHelper;
import com.elmevia.data.db.dao.DaoMaster;
import com.elmevia.data.db.dao.DaoSession;

/**
 * Hands out the greenDAO session of the app's database "boxring_db", opened once on first use
 * with the application's context. The helper migrates the tables on a schema change.
 */
public class DatabaseManager {
    private static final String DB_NAME = "boxring_db";
    private static DatabaseManager instance;
    private DaoSession daoSession;

    private DatabaseManager() {
    }

    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * Callers pass true where they read and false where they write; one session serves both, so a
     * row written is what the next read finds.
     */
    public synchronized DaoSession getDaoSession(boolean readable) {
        if (daoSession == null) {
            RingDevOpenHelper helper = new RingDevOpenHelper(ApplicationContext.getContext(), DB_NAME);
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }
}
