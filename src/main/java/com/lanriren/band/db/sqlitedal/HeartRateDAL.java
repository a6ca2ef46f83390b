/*
 * Wraps HeartRateDao with upsert, range and average helpers keyed on a reading's exact time.
 * insertOrUpdate either reuses the id of a stored row with the same time and updates it, or
 * inserts under the highest stored id plus one. Range queries come in two forms, newest first and
 * oldest first. queryLatest, getCount and getAvgHr all build on queryAll's newest-first list.
 */
package com.lanriren.band.db.sqlitedal;

import android.database.sqlite.SQLiteDatabase;

import com.lanriren.band.db.BaseSQLiteDAL;
import com.lanriren.band.db.bean.HeartRate;
import com.lanriren.band.db.bean.dao.HeartRateDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class HeartRateDAL extends BaseSQLiteDAL {
    private HeartRateDao mHeartRateDao = null;

    /**
     * Requires mDaoSession from BaseSQLiteDAL to be set before construction, or this throws
     * NullPointerException.
     */
    public HeartRateDAL() {
        if (mHeartRateDao == null) {
            mHeartRateDao = mDaoSession.getHeartRateDao();
        }
    }

    @Override
    public void OnCreate(SQLiteDatabase db) {
        mHeartRateDao = mDaoSession.getHeartRateDao();
    }

    @Override
    public void OnUpgrade(SQLiteDatabase db) {

    }

    public void insertOrUpdateAll(List<HeartRate> datas) {
        // A null or empty list returns immediately.
        if (datas == null || datas.size() == 0) return;
        for (HeartRate data : datas) {
            insertOrUpdate(data);
        }
    }

    public synchronized void insertOrUpdate(HeartRate data) {
        HeartRate d = query(data.getTime());
        if (d != null) {
            long id = d.getId();
            // Taking the stored id lets update replace that row rather than insert a second
            // reading for the same time.
            data.setId(id);
            update(data);
        } else {
            data.setId(getAvailableId());
            insert(data);
        }
    }

    public long insert(HeartRate data) {
        // The id becomes the highest stored id plus one. For example, a maximum of 41 gives 42.
        data.setId(getAvailableId());
        return mHeartRateDao.insert(data);
    }

    public void update(HeartRate data) {
        mHeartRateDao.update(data);
    }

    public void delete(HeartRate data) {
        mHeartRateDao.delete(data);
    }

    public void deleteAll() {
        mHeartRateDao.deleteAll();
    }

    public HeartRate query(long time) {
        QueryBuilder<HeartRate> qb = mHeartRateDao.queryBuilder().where(HeartRateDao.Properties.Time.eq(time));
        List<HeartRate> list = qb.list();
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    public List<HeartRate> query(boolean isSync) {
        // Returns the readings that carry the given sync flag, newest first.
        QueryBuilder<HeartRate> qb = mHeartRateDao.queryBuilder().where(HeartRateDao.Properties.IsSync.eq(isSync)).orderDesc(HeartRateDao.Properties.Time);
        return qb.list();
    }

    public HeartRate queryLatest() {
        List<HeartRate> list = queryAll();
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    public List<HeartRate> queryAll() {
        return mHeartRateDao.queryBuilder().orderDesc(HeartRateDao.Properties.Time).list();
    }

    public List<HeartRate> query(long startTime, long endTime) {
        QueryBuilder<HeartRate> qb = mHeartRateDao.queryBuilder();
        // SQL BETWEEN keeps readings at exactly startTime and endTime. Results are ordered newest
        // first.
        return qb.where(HeartRateDao.Properties.Time.between(startTime, endTime)).orderDesc(HeartRateDao.Properties.Time).list();
    }

    public List<HeartRate> queryOrderAsc(long startTime, long endTime) {
        QueryBuilder<HeartRate> qb = mHeartRateDao.queryBuilder();
        // Uses the same inclusive range as query(long, long), but returns readings oldest first.
        return qb.where(HeartRateDao.Properties.Time.between(startTime, endTime)).orderAsc(HeartRateDao.Properties.Time).list();
    }

    public int getCount() {
        List<HeartRate> all = queryAll();
        return all == null ? 0 : all.size();
    }

    public long getAvailableId() {
        // With ids sorted descending, element 0 holds the maximum. An empty table gives 1.
        QueryBuilder<HeartRate> qb = mHeartRateDao.queryBuilder().orderDesc(HeartRateDao.Properties.Id);
        List<HeartRate> list = qb.list();
        if (list == null || list.size() == 0) {
            return 1;
        }
        return list.get(0).getId() + 1;
    }


    /**
     * Averages every stored value with int division, and returns 0 for an empty table. For
     * example, values 60, 70 and 81 sum to 211, and 211 / 3 gives 70. The table is read three
     * times: by getCount, by queryAll and by getCount again.
     */
    public int getAvgHr() {
        int hr = 0;
        if (getCount() != 0) {
            for (HeartRate listBean : queryAll()) {
                hr +=listBean.getValue();
            }
            hr = hr / getCount();
        }
        return hr;
    }
}
