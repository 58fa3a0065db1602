/*
 * Builds one session's ChatterDao from the config map that DaoMaster registered, and exposes it
 * through getChatterDao.
 */
package com.tortenix.dao.member;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * The DAOs of one session, with their identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final ChatterDao chatterDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The config is cloned so that initIdentityScope affects only this session's copy, not the
        // map held by DaoMaster.
        DaoConfig chatterDaoConfig = daoConfigMap.get(ChatterDao.class).clone();
        chatterDaoConfig.initIdentityScope(type);
        chatterDao = new ChatterDao(chatterDaoConfig, this);
        // Registering links the entity class to its DAO, so the session's generic entity methods
        // can find it.
        registerDao(Chatter.class, chatterDao);
    }

    public ChatterDao getChatterDao() {
        return chatterDao;
    }
}
