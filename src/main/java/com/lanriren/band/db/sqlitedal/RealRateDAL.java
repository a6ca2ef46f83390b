/*
 * Stores heart-rate measurements through the RealRateDao taken from the inherited DaoSession, one
 * row per start time. insertOrUpdate looks a record up by its start time. A match is updated under
 * its stored id; otherwise the record is inserted under the next free id from getAvailableId. The
 * remaining queries read rows by start time or by sync flag.
 */
package com.lanriren.band.db.sqlitedal;

import android.database.sqlite.SQLiteDatabase;

import com.lanriren.band.db.BaseSQLiteDAL;
import com.lanriren.band.db.bean.RealRate;
import com.lanriren.band.db.bean.dao.RealRateDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * 实时心率测量记录, 一次测量一条, 以开始时间区分
 */
public class RealRateDAL extends BaseSQLiteDAL {
    private RealRateDao mRealRateDao = null;

    public RealRateDAL() {
        if (mRealRateDao == null) {
            mRealRateDao = mDaoSession.getRealRateDao();
        }
    }

    @Override
    public void OnCreate(SQLiteDatabase db) {
        mRealRateDao = mDaoSession.getRealRateDao();
    }

    @Override
    public void OnUpgrade(SQLiteDatabase db) {

    }

    public void insertOrUpdateAll(List<RealRate> datas) {
        if (datas == null || datas.size() == 0) return;
        for (RealRate data : datas) {
            insertOrUpdate(data);
        }
    }

    /**
     * Rows are matched by start time; a match keeps its stored id.
     */
    public synchronized void insertOrUpdate(RealRate data) {
        // The lookup, the id choice and the write run as one synchronized step on this instance,
        // so two calls on the same object cannot both take the same free id.
        RealRate d = query(data.getStartTime());
        if (d != null) {
            data.setId(d.getId());
            mRealRateDao.update(data);
        } else {
            // The next id is one above the largest stored: with ids 1, 2 and 7 it is 8, and an
            // empty table gives 1.
            data.setId(getAvailableId());
            mRealRateDao.insert(data);
        }
    }

    /**
     * When several rows share a start time, the first row the query returns is taken.
     */
    public RealRate query(long startTime) {
        List<RealRate> list = mRealRateDao.queryBuilder().where(RealRateDao.Properties.StartTime.eq(startTime)).list();
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    /**
     * Results are newest first.
     */
    public List<RealRate> query(boolean isSync) {
        // Sorting by start time descending puts the newest measurement first.
        QueryBuilder<RealRate> qb = mRealRateDao.queryBuilder().where(RealRateDao.Properties.IsSync.eq(isSync)).orderDesc(RealRateDao.Properties.StartTime);
        return qb.list();
    }

    public long getAvailableId() {
        List<RealRate> list = mRealRateDao.queryBuilder().orderDesc(RealRateDao.Properties.Id).limit(1).list();
        if (list == null || list.size() == 0) {
            return 1;
        }
        return list.get(0).getId() + 1;
    }
}
