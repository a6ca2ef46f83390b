package com.lanriren.band.db.sqlitedal;

import android.database.sqlite.SQLiteDatabase;

import com.lanriren.band.db.BaseSQLiteDAL;
import com.lanriren.band.db.bean.StepDetails;
import com.lanriren.band.db.bean.dao.StepDetailsDao;

import java.util.List;

/**
 * The band's step details, one row a day ("yyyy-MM-dd"): the home page stores what it syncs from
 * the band, the step pages read it.
 */
public class StepDetailsDAL extends BaseSQLiteDAL {
    private StepDetailsDao mStepDetailsDao;

    public StepDetailsDAL() {
        mStepDetailsDao = mDaoSession.getStepDetailsDao();
    }

    @Override
    public void OnCreate(SQLiteDatabase db) {
        mStepDetailsDao = mDaoSession.getStepDetailsDao();
    }

    @Override
    public void OnUpgrade(SQLiteDatabase db) {

    }

    /**
     * A day already stored takes the new samples in (StepDetails.merge) and keeps its row; it is
     * left alone when the samples are the same.
     */
    public synchronized void insertOrUpdate(StepDetails data) {
        StepDetails stored = query(data.getDate());
        if (stored == null) {
            mStepDetailsDao.insert(data);
        } else if (!stored.isDataEqual(data)) {
            StepDetails merged = stored.merge(data);
            merged.setId(stored.getId());
            mStepDetailsDao.update(merged);
        }
    }

    public StepDetails query(String date) {
        List<StepDetails> list = mStepDetailsDao.queryBuilder()
                .where(StepDetailsDao.Properties.Date.eq(date)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Every stored day, newest first.
     */
    public List<StepDetails> queryAll() {
        return mStepDetailsDao.queryBuilder().orderDesc(StepDetailsDao.Properties.Date).list();
    }
}
