/*
 * Wraps FatigueDao with upsert, range and average helpers keyed on a record's exact time.
 * insertOrUpdate looks up a stored row with an equal time and either updates it under the stored
 * id, or inserts under the highest stored id plus one. queryAll and the range and sync queries
 * return rows newest first, and queryLatest, getCount and getAvgFatigue all build on queryAll.
 */
package com.lanriren.band.db.sqlitedal;

import android.database.sqlite.SQLiteDatabase;

import com.lanriren.band.db.BaseSQLiteDAL;
import com.lanriren.band.db.bean.Fatigue;
import com.lanriren.band.db.bean.dao.FatigueDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class FatigueDAL extends BaseSQLiteDAL {
    private FatigueDao mFatigueDao = null;

    /**
     * Reads the DAO from the mDaoSession in BaseSQLiteDAL, which must be initialized before this
     * runs.
     */
    public FatigueDAL() {
        if (mFatigueDao == null) {
            mFatigueDao = mDaoSession.getFatigueDao();
        }
    }

    @Override
    public void OnCreate(SQLiteDatabase db) {
        mFatigueDao = mDaoSession.getFatigueDao();
    }

    @Override
    public void OnUpgrade(SQLiteDatabase db) {

    }

    public void insertOrUpdateAll(List<Fatigue> datas) {
        // A null or empty list is ignored.
        if (datas == null || datas.size() == 0) return;
        for (Fatigue data : datas) {
            insertOrUpdate(data);
        }
    }

    /**
     * Synchronized on this instance, so the lookup and the write for one call are not interleaved
     * with another insertOrUpdate call on the same DAL.
     */
    public synchronized void insertOrUpdate(Fatigue data) {
        Fatigue d = query(data.getTime());
        if (d != null) {
            long id = d.getId();
            data.setId(id);
            update(data);
        } else {
            data.setId(getAvailableId());
            insert(data);
        }
    }

    public long insert(Fatigue data) {
        // Any incoming id is replaced by the highest stored id plus one. An empty table gives 1.
        data.setId(getAvailableId());
        return mFatigueDao.insert(data);
    }

    public void update(Fatigue data) {
        mFatigueDao.update(data);
    }

    public void delete(Fatigue data) {
        mFatigueDao.delete(data);
    }

    public void deleteAll() {
        mFatigueDao.deleteAll();
    }

    public Fatigue query(long time) {
        QueryBuilder<Fatigue> qb = mFatigueDao.queryBuilder().where(FatigueDao.Properties.Time.eq(time));
        List<Fatigue> list = qb.list();
        // Returns null when no row has this exact time, and otherwise the first match.
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    public List<Fatigue> query(boolean isSync) {
        QueryBuilder<Fatigue> qb = mFatigueDao.queryBuilder().where(FatigueDao.Properties.IsSync.eq(isSync)).orderDesc(FatigueDao.Properties.Time);
        List<Fatigue> list = qb.list();
        return list;
    }

    public Fatigue queryLatest() {
        List<Fatigue> list = queryAll();
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    public List<Fatigue> queryAll() {
        return mFatigueDao.queryBuilder().orderDesc(FatigueDao.Properties.Time).list();
    }

    public List<Fatigue> query(long startTime, long endTime) {
        QueryBuilder<Fatigue> qb = mFatigueDao.queryBuilder();
        // Both bounds are included, as with SQL BETWEEN, and rows come back newest first.
        List<Fatigue> list = qb.where(FatigueDao.Properties.Time.between(startTime, endTime)).orderDesc(FatigueDao.Properties.Time).list();
        return list;
    }

    public int getCount() {
        List<Fatigue> all = queryAll();
        return all == null ? 0 : all.size();
    }

    public long getAvailableId() {
        // The descending id sort makes element 0 the row with the largest id.
        QueryBuilder<Fatigue> qb = mFatigueDao.queryBuilder().orderDesc(FatigueDao.Properties.Id);
        List<Fatigue> list = qb.list();
        if (list == null || list.size() == 0) {
            return 1;
        }
        return list.get(0).getId() + 1;
    }

    /**
     * Averages the value over all rows with int division, so the remainder is dropped: values 3, 4
     * and 4 sum to 11, and 11 / 3 gives 3. An empty table returns 0.
     */
    public int getAvgFatigue(){
        int oxygen=0;
        if(getCount()!=0){
            for(Fatigue listBean:queryAll()){
                oxygen+=listBean.getValue();
            }
            oxygen=oxygen/getCount();
        }
        return oxygen;
    }
}
