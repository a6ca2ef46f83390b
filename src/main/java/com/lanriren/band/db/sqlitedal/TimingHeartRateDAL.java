/*
 * Keeps heart-rate records keyed by date through a DAO taken from the inherited session, and
 * merges new readings into any stored record for the same date. insertOrUpdate finds the stored
 * row with query(String) and overwrites only the slots that the incoming record's comma-separated
 * index list names. It then writes the merged row back, or inserts the record when no row exists
 * for that date. Every list query sorts by date descending, which is what lets queryLatest take
 * the first row of queryAll.
 */
package com.lanriren.band.db.sqlitedal;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.lanriren.band.db.BaseSQLiteDAL;
import com.lanriren.band.db.bean.TimingHeartRate;
import com.lanriren.band.db.bean.dao.TimingHeartRateDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class TimingHeartRateDAL extends BaseSQLiteDAL {

    private TimingHeartRateDao mHeartRateDao = null;

    public TimingHeartRateDAL() {
        if (mHeartRateDao == null) {
            mHeartRateDao = mDaoSession.getTimingHeartRateDao();
        }
    }

    @Override
    public void OnCreate(SQLiteDatabase db) {
        mHeartRateDao = mDaoSession.getTimingHeartRateDao();
    }

    @Override
    public void OnUpgrade(SQLiteDatabase db) {

    }

    /**
     * A null or empty list is ignored. Records are merged one by one, so an exception on one
     * record leaves the earlier ones already written.
     */
    public void insertOrUpdateAll(List<TimingHeartRate> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (TimingHeartRate entity : list) {
            insertOrUpdate(entity);
        }
    }

    /**
     * Synchronized so that the read, merge and write of a date's row cannot interleave with
     * another call on this object. Each incoming index must be a valid position in both value
     * lists, or parsing or indexing throws. Example: stored "70,72,0" with incoming indexes "2"
     * and values "0,0,75" becomes "70,72,75". The sync flag always comes from the incoming record.
     */
    public synchronized void insertOrUpdate(TimingHeartRate entity) {
        TimingHeartRate heartRate = query(entity.getDate());
        if (heartRate != null) {
            heartRate.setSync(entity.isSync());
            String[] entityIndexs = entity.getIndexs().split(",");
            String[] entityValues = entity.getValues().split(",");
            String[] heartRateValues = heartRate.getValues().split(",");
            for (String indexStr : entityIndexs) {
                int index = Integer.parseInt(indexStr);
                if (!heartRateValues[index].equals(entityValues[index])) {
                    heartRateValues[index] = entityValues[index];
                }
            }
            StringBuilder values = new StringBuilder();
            for (String value : heartRateValues) {
                values.append(value).append(",");
            }

            // Removes the comma appended after the last value, so the stored string keeps its
            // comma-separated shape.
            if (values.length() > 0) {
                values.deleteCharAt(values.length() - 1);
            }
            heartRate.setValues(values.toString());
            update(heartRate);
            Log.i("jxr", "update... date: " + heartRate.getDate() + ", rates: " + heartRate.getValues());
        } else {
            insert(entity);
            Log.i("jxr", "insert... date: " + entity.getDate() + ", rates: " + entity.getValues());
        }
    }

    public long insert(TimingHeartRate entity) {
        return mHeartRateDao.insert(entity);
    }

    public void update(TimingHeartRate entity) {
        mHeartRateDao.update(entity);
    }

    public void delete(TimingHeartRate entity) {
        mHeartRateDao.delete(entity);
    }

    public void deleteAll() {
        mHeartRateDao.deleteAll();
    }

    public TimingHeartRate query(String date) {
        TimingHeartRate heartRate = null;
        // A null or empty date returns null without touching the database.
        if (!TextUtils.isEmpty(date)) {
            // Clearing the session's cached entities makes the row load fresh from the database
            // rather than reuse an earlier in-memory instance, which insertOrUpdate then edits and
            // saves.
            mDaoSession.clear();
            QueryBuilder<TimingHeartRate> qb = mHeartRateDao.queryBuilder()
                    .where(TimingHeartRateDao.Properties.Date.eq(date))
                    .orderDesc(TimingHeartRateDao.Properties.Date);
            List<TimingHeartRate> list = qb.list();
            if (list != null && list.size() != 0) {
                heartRate = list.get(0);
            }
        }
        return heartRate;
    }

    public List<TimingHeartRate> query(boolean isSync) {
        QueryBuilder<TimingHeartRate> qb = mHeartRateDao.queryBuilder()
                .where(TimingHeartRateDao.Properties.IsSync.eq(isSync))
                .orderDesc(TimingHeartRateDao.Properties.Date);
        return qb.list();
    }

    public TimingHeartRate queryLatest() {
        List<TimingHeartRate> list = queryAll();
        if (list != null && list.size() != 0) {
            return list.get(0);
        }

        return null;
    }

    public List<TimingHeartRate> queryAll() {
        return mHeartRateDao.queryBuilder()
                .orderDesc(TimingHeartRateDao.Properties.Date)
                .list();
    }

    /**
     * Both ends are included, as in SQL BETWEEN, and dates are compared as the stored strings.
     */
    public List<TimingHeartRate> query(String startDate, String endDate) {
        QueryBuilder<TimingHeartRate> qb = mHeartRateDao.queryBuilder();
        return qb.where(TimingHeartRateDao.Properties.Date.between(startDate, endDate))
                .orderDesc(TimingHeartRateDao.Properties.Date)
                .list();
    }

    public int getCount() {
        List<TimingHeartRate> list = queryAll();
        if (list == null) {
            return 0;
        }

        return list.size();
    }

    /**
     * Returns one above the highest id, or 1 for an empty table: ids 1, 2 and 7 give 8. Every row
     * is loaded to find that maximum.
     */
    public long getAvailableId() {
        QueryBuilder<TimingHeartRate> qb = mHeartRateDao.queryBuilder()
                .orderDesc(TimingHeartRateDao.Properties.Id);
        List<TimingHeartRate> list = qb.list();
        if (list == null || list.size() == 0)
            return 1L;
        return list.get(0).getId() + 1L;
    }

    public int getAvgHr() {
        return 0;
    }

}
