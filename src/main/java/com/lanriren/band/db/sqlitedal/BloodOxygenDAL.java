/*
 * Wraps BloodOxygenDao with upsert, range and average helpers keyed on a reading's exact time.
 * insertOrUpdate finds a stored row with the same time and either takes over its id and updates
 * it, or inserts under the highest stored id plus one. Every list query except the first-match
 * lookup is ordered newest first. queryLatest, getCount and getAvgoxygen all build on queryAll.
 */
package com.lanriren.band.db.sqlitedal;

import android.database.sqlite.SQLiteDatabase;

import com.lanriren.band.db.BaseSQLiteDAL;
import com.lanriren.band.db.bean.BloodOxygen;
import com.lanriren.band.db.bean.dao.BloodOxygenDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class BloodOxygenDAL extends BaseSQLiteDAL {
    private BloodOxygenDao bloodOxygenDao = null;

    /**
     * Takes the DAO from the mDaoSession in BaseSQLiteDAL, which must already be set when this DAL
     * is constructed.
     */
    public BloodOxygenDAL() {
        if (bloodOxygenDao == null) {
            bloodOxygenDao = mDaoSession.getBloodOxygenDao();
        }
    }

    @Override
    public void OnCreate(SQLiteDatabase db) {
        bloodOxygenDao = mDaoSession.getBloodOxygenDao();
    }

    @Override
    public void OnUpgrade(SQLiteDatabase db) {

    }

    public void insertOrUpdateAll(List<BloodOxygen> datas) {
        // A null or empty list returns at once, with no database access.
        if (datas == null || datas.size() == 0) return;
        for (BloodOxygen data : datas) {
            insertOrUpdate(data);
        }
    }

    public synchronized void insertOrUpdate(BloodOxygen data) {
        // The match is on an exact time value, so readings that differ by even one unit are stored
        // as separate rows.
        BloodOxygen d = query(data.getTime());
        if (d != null) {
            long id = d.getId();
            // Copying the stored id is what makes update replace the existing row instead of
            // adding a duplicate.
            data.setId(id);
            update(data);
        } else {
            data.setId(getAvailableId());
            insert(data);
        }
    }

    public long insert(BloodOxygen data) {
        // The id is always set to the highest stored id plus one before inserting. For example, a
        // maximum id of 9 gives 10, and an empty table gives 1.
        data.setId(getAvailableId());
        return bloodOxygenDao.insert(data);
    }

    public void update(BloodOxygen data) {
        bloodOxygenDao.update(data);
    }

    public void delete(BloodOxygen data) {
        bloodOxygenDao.delete(data);
    }

    public void deleteAll() {
        bloodOxygenDao.deleteAll();
    }

    public BloodOxygen query(long time) {
        QueryBuilder<BloodOxygen> qb = bloodOxygenDao.queryBuilder().where(BloodOxygenDao.Properties.Time.eq(time));
        List<BloodOxygen> list = qb.list();
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    public List<BloodOxygen> query(boolean isSync) {
        // Returns the readings that carry the given sync flag, newest first.
        QueryBuilder<BloodOxygen> qb = bloodOxygenDao.queryBuilder().where(BloodOxygenDao.Properties.IsSync.eq(isSync)).orderDesc(BloodOxygenDao.Properties.Time);
        List<BloodOxygen> list = qb.list();
        return list;
    }

    public BloodOxygen queryLatest() {
        List<BloodOxygen> list = queryAll();
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    public List<BloodOxygen> queryAll() {
        return bloodOxygenDao.queryBuilder().orderDesc(BloodOxygenDao.Properties.Time).list();
    }

    public List<BloodOxygen> query(long startTime, long endTime) {
        QueryBuilder<BloodOxygen> qb = bloodOxygenDao.queryBuilder();
        // between maps to SQL BETWEEN, which includes both ends. With start 1000 and end 2000,
        // readings at exactly 1000 and at 2000 are both returned.
        List<BloodOxygen> list = qb.where(BloodOxygenDao.Properties.Time.between(startTime, endTime)).orderDesc(BloodOxygenDao.Properties.Time).list();
        return list;
    }

    public int getCount() {
        List<BloodOxygen> all = queryAll();
        return all == null ? 0 : all.size();
    }

    /**
     * Sorting ids in descending order puts the maximum at element 0. The new id is that value plus
     * one.
     */
    public long getAvailableId() {
        QueryBuilder<BloodOxygen> qb = bloodOxygenDao.queryBuilder().orderDesc(BloodOxygenDao.Properties.Id);
        List<BloodOxygen> list = qb.list();
        if (list == null || list.size() == 0) {
            return 1;
        }
        return list.get(0).getId() + 1;
    }

    /**
     * Returns the average value over all stored readings, or 0 when the table is empty. The int
     * division drops any remainder: values 97, 98 and 98 sum to 293, and 293 / 3 gives 97. The
     * table is read three times, by getCount, queryAll and getCount again.
     */
    public int getAvgoxygen(){
        int oxygen=0;
        if(getCount()!=0){
            for(BloodOxygen listBean:queryAll()){
                oxygen+=listBean.getValue();
            }
            oxygen=oxygen/getCount();
        }
        return oxygen;
    }
}
