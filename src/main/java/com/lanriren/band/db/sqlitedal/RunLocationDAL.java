package com.lanriren.band.db.sqlitedal;

import android.database.sqlite.SQLiteDatabase;

import com.lanriren.band.db.BaseSQLiteDAL;
import com.lanriren.band.db.bean.RunLocation;
import com.lanriren.band.db.bean.dao.RunLocationDao;

import java.util.List;

/**
 * 跑步轨迹点
 */
public class RunLocationDAL extends BaseSQLiteDAL {
    private RunLocationDao mRunLocationDao = null;

    public RunLocationDAL() {
        if (mRunLocationDao == null) {
            mRunLocationDao = mDaoSession.getRunLocationDao();
        }
    }

    @Override
    public void OnCreate(SQLiteDatabase db) {
        mRunLocationDao = mDaoSession.getRunLocationDao();
    }

    @Override
    public void OnUpgrade(SQLiteDatabase db) {

    }

    /**
     * A point without id is inserted and gets its row id; a stored point is replaced.
     */
    public synchronized void insertOrUpdateAll(List<RunLocation> datas) {
        if (datas == null || datas.size() == 0) return;
        mRunLocationDao.insertOrReplaceInTx(datas);
    }

    /**
     * The points of one run, oldest first.
     */
    public List<RunLocation> query(long displayId) {
        return mRunLocationDao.queryBuilder().where(RunLocationDao.Properties.DisplayId.eq(displayId))
                .orderAsc(RunLocationDao.Properties.SplitTime).list();
    }
}
