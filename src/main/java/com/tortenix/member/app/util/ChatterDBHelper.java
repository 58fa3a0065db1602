/*
 * Wraps the greenDAO ChatterDao in a lazily created, process-wide singleton that inserts,
 * bulk-inserts, loads, clears and looks up Chatter rows by account. Callers must go through
 * getInstance. Its first call keeps that Context and takes the DAO from the application's
 * DaoSession, so later calls reuse the same DAO whatever Context they pass.
 */
package com.tortenix.member.app.util;

import android.content.Context;

import com.tortenix.dao.member.Chatter;
import com.tortenix.dao.member.ChatterDao;
import com.tortenix.dao.member.DaoSession;
import com.tortenix.member.app.AppContext;

import de.greenrobot.dao.DaoException;

import java.util.List;

public class ChatterDBHelper {
    private static ChatterDBHelper instance;
    private ChatterDao chatterDao;
    private static Context mContext;

    private ChatterDBHelper() {
    }

    public static ChatterDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ChatterDBHelper();
            if (null == mContext) {
                mContext = context;
            }
            DaoSession daoSession = AppContext.getDaoSession(mContext);
            instance.chatterDao = daoSession.getChatterDao();
        }
        return instance;
    }

    /**
     * 添加
     */
    public void insertChatter(Chatter chatter) {
        chatterDao.insert(chatter);
    }

    public void insertAllChatter(List<Chatter> list) {
        // insertInTx runs every insert inside one transaction, so the list is written as a single
        // unit.
        chatterDao.insertInTx(list);
    }

    public List<Chatter> findAll() {
        return chatterDao.loadAll();
    }

    public void removeAll() {
        chatterDao.deleteAll();
    }

    /**
     * 根据账号查找，找不到时返回空的 Chatter
     */
    public Chatter findChatterByAccount(String account) {
        Chatter chatter;
        try {
            // uniqueOrThrow throws DaoException when no row matches and also when several rows
            // share the account. Either case returns a new, empty Chatter, so callers never
            // receive null.
            chatter = chatterDao.queryBuilder().where(ChatterDao.Properties.Chatter.eq(account)).uniqueOrThrow();
        } catch (DaoException e) {
            e.printStackTrace();
            chatter = new Chatter();
        }
        return chatter;
    }
}
