/*
 * Builds one DAO per entity over a shared database and registers each one under its entity class,
 * so the session's generic calls reach the right DAO. Each DAO gets a clone of the master's config
 * with this session's identity scope type. Entity caches are therefore per session, and the
 * master's configs stay untouched.
 */
package com.elmevia.data.db.dao;

import com.elmevia.data.entity.PartEntity;
import com.elmevia.data.entity.RingEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The session over the app's database: one DAO per entity, each with its own copy of the config.
 */
public class DaoSession extends AbstractDaoSession {

    private final RingEntityDao ringEntityDao;
    private final PartEntityDao partEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope keeps the scopes of separate sessions apart.
        DaoConfig ringEntityDaoConfig = daoConfigMap.get(RingEntityDao.class).clone();
        ringEntityDaoConfig.initIdentityScope(type);
        DaoConfig partEntityDaoConfig = daoConfigMap.get(PartEntityDao.class).clone();
        partEntityDaoConfig.initIdentityScope(type);

        ringEntityDao = new RingEntityDao(ringEntityDaoConfig, this);
        partEntityDao = new PartEntityDao(partEntityDaoConfig, this);

        registerDao(RingEntity.class, ringEntityDao);
        registerDao(PartEntity.class, partEntityDao);
    }

    public RingEntityDao getRingEntityDao() {
        return ringEntityDao;
    }

    public PartEntityDao getPartDao() {
        return partEntityDao;
    }
}
