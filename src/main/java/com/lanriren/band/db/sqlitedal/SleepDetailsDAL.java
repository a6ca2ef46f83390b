package com.lanriren.band.db.sqlitedal;

import android.database.sqlite.SQLiteDatabase;

import com.lanriren.band.db.BaseSQLiteDAL;
import com.lanriren.band.db.bean.SleepDetails;
import com.lanriren.band.db.bean.dao.SleepDetailsDao;

import java.util.List;

/**
 * The band's sleep details, one row a day ("yyyy-MM-dd"): the home page stores what it syncs from
 * the band, the sleep pages read it.
 */
public class SleepDetailsDAL extends BaseSQLiteDAL {
    private SleepDetailsDao mSleepDetailsDao;

    public SleepDetailsDAL() {
        mSleepDetailsDao = mDaoSession.getSleepDetailsDao();
    }

    @Override
    public void OnCreate(SQLiteDatabase db) {
        mSleepDetailsDao = mDaoSession.getSleepDetailsDao();
    }

    @Override
    public void OnUpgrade(SQLiteDatabase db) {

    }

    /**
     * A day already stored takes the new samples in (SleepDetails.merge) and keeps its row; it is
     * left alone when the samples are the same.
     */
    public synchronized void insertOrUpdate(SleepDetails data) {
        SleepDetails stored = query(data.getDate());
        if (stored == null) {
            mSleepDetailsDao.insert(data);
        } else if (!stored.isDataEqual(data)) {
            SleepDetails merged = stored.merge(data);
            merged.setId(stored.getId());
            mSleepDetailsDao.update(merged);
        }
    }

    public SleepDetails query(String date) {
        List<SleepDetails> list = mSleepDetailsDao.queryBuilder()
                .where(SleepDetailsDao.Properties.Date.eq(date)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Every stored day, newest first.
     */
    public List<SleepDetails> queryAll() {
        return mSleepDetailsDao.queryBuilder().orderDesc(SleepDetailsDao.Properties.Date).list();
    }
}
