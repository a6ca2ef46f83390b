/*
 * Wraps BandSportDao with upsert, lookup and listing helpers keyed on a record's start time.
 * insertOrUpdate looks for a stored row with the same start time. If one exists, it copies that
 * row's id onto the incoming record and updates; otherwise it inserts with an id from
 * getAvailableId, which reads the highest stored id and adds one. queryAll sorts by start time,
 * newest first, and queryLatest and getCount are built on it.
 */
package com.lanriren.band.db.sqlitedal;

import android.database.sqlite.SQLiteDatabase;

import com.lanriren.band.db.BaseSQLiteDAL;
import com.lanriren.band.db.bean.BandSport;
import com.lanriren.band.db.bean.dao.BandSportDao;
import com.lanriren.band.utils.LogUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class BandSportDAL extends BaseSQLiteDAL {
    private BandSportDao mBandSportDao;

    /**
     * mDaoSession comes from BaseSQLiteDAL, so that session must already exist when this DAL is
     * constructed, or the call throws NullPointerException.
     */
    public BandSportDAL() {
        if (mBandSportDao == null) {
            mBandSportDao = mDaoSession.getBandSportDao();
        }
    }

    @Override
    public void OnCreate(SQLiteDatabase db) {
        // Fetches the DAO from the session again when the database is created, so this DAL uses
        // the session's current DAO.
        mBandSportDao = mDaoSession.getBandSportDao();
    }

    @Override
    public void OnUpgrade(SQLiteDatabase db) {

    }

    public long insert(BandSport bandSportData) {
        // Any id already on the record is replaced by the highest stored id plus one. For example,
        // stored ids 1, 2 and 5 give 6.
        bandSportData.setId(getAvailableId());
        return mBandSportDao.insert(bandSportData);
    }

    public void update(BandSport bandSportData) {
        mBandSportDao.update(bandSportData);
    }

    /**
     * Each record is upserted in its own call. An empty list does nothing, and a null list throws
     * NullPointerException.
     */
    public void insertOrUpdateAll(List<BandSport> bandSportDataList) {
        for (BandSport bandSportData : bandSportDataList) {
            insertOrUpdate(bandSportData);
        }
    }

    /**
     * Synchronized on this DAL instance, so two threads using the same instance cannot both find
     * no row for one start time and both insert.
     */
    public synchronized void insertOrUpdate(BandSport bandSportData) {
        BandSport queryData = query(bandSportData.getStartTime());
        if (queryData != null) {
            LogUtil.log("更新运动+数据库");
            // Reusing the stored id makes update overwrite that row rather than add a second row
            // with the same start time.
            bandSportData.setId(queryData.getId());
            update(bandSportData);
        } else {
            LogUtil.log("插入运动+数据库");
            insert(bandSportData);
        }
    }

    public void delete(BandSport bandSportData) {
        mBandSportDao.delete(bandSportData);
    }

    public void deleteAll() {
        mBandSportDao.deleteAll();
    }

    public BandSport query(long startTime) {
        QueryBuilder<BandSport> qb = mBandSportDao.queryBuilder().where(BandSportDao.Properties.StartTime.eq(startTime));
        List<BandSport> list = qb.list();
        // Returns null when nothing matches. If several rows share the start time, only the first
        // one returned is used.
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    public List<BandSport> query(boolean isSync) {
        QueryBuilder<BandSport> qb = mBandSportDao.queryBuilder().where(BandSportDao.Properties.IsSync.eq(isSync));
        List<BandSport> list = qb.list();
        return list;
    }

    public List<BandSport> queryAll() {
        // Sorts by start time, newest first. queryLatest depends on this order to return element 0
        // as the most recent record.
        QueryBuilder<BandSport> qb = mBandSportDao.queryBuilder().orderDesc(BandSportDao.Properties.StartTime);
        List<BandSport> list = qb.list();
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public BandSport queryLatest() {
        List<BandSport> list = queryAll();
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    public int getCount() {
        // Loads every row just to count them, so the cost grows with the size of the table.
        List<BandSport> all = queryAll();
        return all == null ? 0 : all.size();
    }

    public long getAvailableId() {
        // With ids sorted descending, element 0 holds the maximum. An empty table gives 1.
        QueryBuilder<BandSport> qb = mBandSportDao.queryBuilder().orderDesc(BandSportDao.Properties.Id);
        List<BandSport> list = qb.list();
        if (list == null || list.size() == 0) {
            return 1;
        }
        return list.get(0).getId() + 1;
    }

}
