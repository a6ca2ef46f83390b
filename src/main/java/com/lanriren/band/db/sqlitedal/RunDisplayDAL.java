package com.lanriren.band.db.sqlitedal;

import android.database.sqlite.SQLiteDatabase;

import com.lanriren.band.db.BaseSQLiteDAL;
import com.lanriren.band.db.bean.RunDisplay;
import com.lanriren.band.db.bean.dao.RunDisplayDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 跑步记录, 轨迹点在 RunLocationDAL
 */
public class RunDisplayDAL extends BaseSQLiteDAL {
    private RunDisplayDao mRunDisplayDao = null;
    private final RunLocationDAL mRunLocationDAL = new RunLocationDAL();

    public RunDisplayDAL() {
        if (mRunDisplayDao == null) {
            mRunDisplayDao = mDaoSession.getRunDisplayDao();
        }
    }

    @Override
    public void OnCreate(SQLiteDatabase db) {
        mRunDisplayDao = mDaoSession.getRunDisplayDao();
    }

    @Override
    public void OnUpgrade(SQLiteDatabase db) {

    }

    /**
     * A run with id 0 is new: it gets the next free id, set on the entity, so its points can name
     * it. A stored run is replaced.
     */
    public synchronized void insertOrUpdate(RunDisplay data) {
        if (data.getId() <= 0) {
            data.setId(getAvailableId());
        }
        mRunDisplayDao.insertOrReplace(data);
    }

    /**
     * The run started last, with its points, or null when none is stored.
     */
    public RunDisplay queryLatest() {
        List<RunDisplay> list = mRunDisplayDao.queryBuilder().orderDesc(RunDisplayDao.Properties.StartTime).limit(1).list();
        if (list == null || list.size() == 0) {
            return null;
        }
        return withPoints(list.get(0));
    }

    /**
     * Every run, started last first, with its points.
     */
    public List<RunDisplay> queryAll() {
        List<RunDisplay> list = new ArrayList<>();
        for (RunDisplay display : mRunDisplayDao.queryBuilder().orderDesc(RunDisplayDao.Properties.StartTime).list()) {
            list.add(withPoints(display));
        }
        return list;
    }

    /**
     * A copy of the run with its stored points in a list of its own. greenDAO's identity scope can
     * hand back the very object RunningService is running, whose points a read must leave alone
     * (only its fields are copied); and the copy can take more points, which greenDAO's empty list
     * cannot.
     */
    private RunDisplay withPoints(RunDisplay run) {
        RunDisplay copy = new RunDisplay(run.getId(), run.getStartTime(), run.getDuration(),
                run.getDistance(), run.getIsSync(), run.getState(), run.getType());
        copy.setRemoteId(run.getRemoteId());
        copy.setLocationList(new ArrayList<>(mRunLocationDAL.query(run.getId())));
        return copy;
    }

    public long getAvailableId() {
        List<RunDisplay> list = mRunDisplayDao.queryBuilder().orderDesc(RunDisplayDao.Properties.Id).limit(1).list();
        if (list == null || list.size() == 0) {
            return 1;
        }
        return list.get(0).getId() + 1;
    }
}
