/*
 * Records itself as a static singleton when the app starts and builds a greenDAO open helper for
 * the boxring_db database.
 */
package com.elmevia.data.db;

import android.app.Application;

import com.elmevia.data.db.dao.DaoMaster;
import com.elmevia.data.db.dao.DaoSession;

public class BoxRingApplication extends Application {

    private static BoxRingApplication instance;
    public static DaoSession daoSession;

    public BoxRingApplication() {
    }

    /**
     * Returns null until onCreate has run.
     */
    public static BoxRingApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Constructing an open helper does not open the database, and this helper object is not
        // kept.
        new DaoMaster.DevOpenHelper(this, "boxring_db");
    }
}
