/*
 * Wraps BloodPressureDao with upsert and range helpers keyed on a reading's exact time, with KLog
 * tracing of ids and times. Before either writing path, insertOrUpdate swaps systolic and
 * diastolic when systolic is the lower value, so stored rows keep sbp at or above dbp. A matching
 * time reuses the stored id and updates that row. Otherwise the record is inserted under the
 * highest stored id plus one. List queries return results newest first.
 */
package com.lanriren.band.db.sqlitedal;

import android.database.sqlite.SQLiteDatabase;

import com.lanriren.band.db.BaseSQLiteDAL;
import com.lanriren.band.db.bean.BloodPressure;
import com.lanriren.band.db.bean.dao.BloodPressureDao;
import com.socks.library.KLog;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class BloodPressureDAL extends BaseSQLiteDAL {
    private static final String TAG = "jxr";
    private BloodPressureDao mBloodPressureDao = null;

    /**
     * Depends on mDaoSession from BaseSQLiteDAL being set before construction.
     */
    public BloodPressureDAL() {
        if (mBloodPressureDao == null) {
            mBloodPressureDao = mDaoSession.getBloodPressureDao();
        }
    }

    @Override
    public void OnCreate(SQLiteDatabase db) {
        mBloodPressureDao = mDaoSession.getBloodPressureDao();
    }

    @Override
    public void OnUpgrade(SQLiteDatabase db) {

    }

    public void insertOrUpdateAll(List<BloodPressure> datas) {
        // A null or empty list returns without doing anything. Otherwise each record's time is
        // logged before it is upserted.
        if (datas == null || datas.size() == 0) return;
        for (BloodPressure data : datas) {
            KLog.e(data.getTime());
            insertOrUpdate(data);
        }
    }

    public synchronized void insertOrUpdate(BloodPressure data) {
        BloodPressure d = query(data.getTime());
        if (d != null) {
            long id = d.getId();
            // The stored row's id is placed on the incoming record so that update overwrites that
            // row.
            data.setId(id);
            KLog.e(data.getId() + "~" + data.getTime());
            // Swap when systolic is below diastolic
            if (data.getSbp() < data.getDbp()) {
                // The temporary value holds the old systolic reading during the swap. For example,
                // sbp 80 and dbp 120 become sbp 120 and dbp 80. Equal values are left unchanged.
                double a = data.getSbp();
                data.setSbp(data.getDbp());
                data.setDbp(a);
            }
            update(data);
            KLog.e(id);
        } else {
            data.setId(getAvailableId());
            KLog.e(data.getId() + "~" + data.getTime());
            // The insert path applies the same swap, so a new row obeys the same
            // sbp-at-or-above-dbp order as an updated one.
            if (data.getSbp() < data.getDbp()) {
                double a = data.getSbp();
                data.setSbp(data.getDbp());
                data.setDbp(a);
            }
            insert(data);
        }
    }

    public long insert(BloodPressure data) {
        // The id is recomputed as the highest stored id plus one, replacing whatever the record
        // carried.
        data.setId(getAvailableId());
        return mBloodPressureDao.insert(data);
    }

    public void update(BloodPressure data) {
        mBloodPressureDao.update(data);
    }

    public void delete(BloodPressure data) {
        mBloodPressureDao.delete(data);
    }

    public void deleteAll() {
        mBloodPressureDao.deleteAll();
    }

    public BloodPressure query(long time) {
        QueryBuilder<BloodPressure> qb = mBloodPressureDao.queryBuilder().where(BloodPressureDao.Properties.Time.eq(time));
        List<BloodPressure> list = qb.list();
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    public List<BloodPressure> query(boolean isSync) {
        // Returns the readings that carry the given sync flag, newest first.
        QueryBuilder<BloodPressure> qb = mBloodPressureDao.queryBuilder().where(BloodPressureDao.Properties.IsSync.eq(isSync)).orderDesc(BloodPressureDao.Properties.Time);
        List<BloodPressure> list = qb.list();
        return list;
    }

    public List<BloodPressure> queryAll() {
        return mBloodPressureDao.queryBuilder().orderDesc(BloodPressureDao.Properties.Time).list();
    }

    public List<BloodPressure> query(long startTime, long endTime) {
        KLog.e(startTime + "~" + endTime);
        QueryBuilder<BloodPressure> qb = mBloodPressureDao.queryBuilder();
        // SQL BETWEEN includes both bounds. The results are sorted by time, newest first, and each
        // returned id and time is then logged.
        List<BloodPressure> list = qb.where(BloodPressureDao.Properties.Time.between(startTime, endTime)).orderDesc(BloodPressureDao.Properties.Time).list();
        for (BloodPressure bp : list) {
            KLog.e(bp.getId() + "~" + bp.getTime());
        }
        return list;
    }

    public int getCount() {
        List<BloodPressure> all = queryAll();
        return all == null ? 0 : all.size();
    }

    /**
     * Synchronized on this DAL instance. The result is the maximum stored id plus one, or 1 for an
     * empty table; for example, ids 3 and 7 give 8.
     */
    public synchronized long getAvailableId() {
        QueryBuilder<BloodPressure> qb = mBloodPressureDao.queryBuilder().orderDesc(BloodPressureDao.Properties.Id);
        List<BloodPressure> list = qb.list();
        if (list == null || list.size() == 0) {
            return 1;
        }
        return list.get(0).getId() + 1;
    }

}
