/*
 * Holds the schema version and the set of DAO classes for one SQLiteDatabase, and hands out
 * DaoSession objects over that database. The static methods create or drop the tables by calling
 * each DAO's own createTable or dropTable. The constructor registers each DAO class so that its
 * DaoConfig lands in daoConfigMap, which newSession passes to every session it builds.
 */
package com.lanriren.band.db.bean.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs. SQLiteHelper opens the database and creates
 * the tables through createAllTables.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, each CREATE TABLE does nothing for a table already present, so
        // this can run against an existing database.
        BandSportDao.createTable(db, ifNotExists);
        BloodOxygenDao.createTable(db, ifNotExists);
        BloodPressureDao.createTable(db, ifNotExists);
        FatigueDao.createTable(db, ifNotExists);
        HeartRateDao.createTable(db, ifNotExists);
        RealRateDao.createTable(db, ifNotExists);
        RunDisplayDao.createTable(db, ifNotExists);
        RunLocationDao.createTable(db, ifNotExists);
        SleepDetailsDao.createTable(db, ifNotExists);
        StepDetailsDao.createTable(db, ifNotExists);
        TimingHeartRateDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // This deletes the stored rows of all eleven tables. With ifExists false, the first absent
        // table makes execSQL throw, and the drops after it do not run.
        BandSportDao.dropTable(db, ifExists);
        BloodOxygenDao.dropTable(db, ifExists);
        BloodPressureDao.dropTable(db, ifExists);
        FatigueDao.dropTable(db, ifExists);
        HeartRateDao.dropTable(db, ifExists);
        RealRateDao.dropTable(db, ifExists);
        RunDisplayDao.dropTable(db, ifExists);
        RunLocationDao.dropTable(db, ifExists);
        SleepDetailsDao.dropTable(db, ifExists);
        StepDetailsDao.dropTable(db, ifExists);
        TimingHeartRateDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Every class used by DaoSession must be registered here, because its constructor looks
        // each one up in daoConfigMap.
        registerDaoClass(BandSportDao.class);
        registerDaoClass(BloodOxygenDao.class);
        registerDaoClass(BloodPressureDao.class);
        registerDaoClass(FatigueDao.class);
        registerDaoClass(HeartRateDao.class);
        registerDaoClass(RealRateDao.class);
        registerDaoClass(RunDisplayDao.class);
        registerDaoClass(RunLocationDao.class);
        registerDaoClass(SleepDetailsDao.class);
        registerDaoClass(StepDetailsDao.class);
        registerDaoClass(TimingHeartRateDao.class);
    }

    public DaoSession newSession() {
        // The default session uses IdentityScopeType.Session, so loading the same key through it
        // returns the same cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
