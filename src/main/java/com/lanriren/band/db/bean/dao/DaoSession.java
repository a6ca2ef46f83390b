/*
 * Gives one session its own set of DAO objects over a shared database. The constructor copies each
 * DaoConfig from DaoMaster's map, sets up an identity scope of the requested type on the copy, and
 * builds the DAO on that copy. It then registers each DAO under its entity class. Because the
 * configs are cloned, two sessions made from the same DaoMaster keep separate entity caches.
 * clear() empties those caches without touching stored rows, and the getters return the DAOs built
 * once in the constructor.
 */
package com.lanriren.band.db.bean.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import com.lanriren.band.db.bean.BandSport;
import com.lanriren.band.db.bean.BloodOxygen;
import com.lanriren.band.db.bean.BloodPressure;
import com.lanriren.band.db.bean.Fatigue;
import com.lanriren.band.db.bean.HeartRate;
import com.lanriren.band.db.bean.RealRate;
import com.lanriren.band.db.bean.RunDisplay;
import com.lanriren.band.db.bean.RunLocation;
import com.lanriren.band.db.bean.SleepDetails;
import com.lanriren.band.db.bean.StepDetails;
import com.lanriren.band.db.bean.TimingHeartRate;

/**
 * {@inheritDoc}
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These are per-session copies of the master's configs. Each holds this session's identity
     * scope, which clear() empties.
     */
    private final DaoConfig bandSportDaoConfig;
    private final DaoConfig bloodOxygenDaoConfig;
    private final DaoConfig bloodPressureDaoConfig;
    private final DaoConfig fatigueDaoConfig;
    private final DaoConfig heartRateDaoConfig;
    private final DaoConfig realRateDaoConfig;
    private final DaoConfig runDisplayDaoConfig;
    private final DaoConfig runLocationDaoConfig;
    private final DaoConfig sleepDetailsDaoConfig;
    private final DaoConfig stepDetailsDaoConfig;
    private final DaoConfig timingHeartRateDaoConfig;

    /**
     * Each DAO is built once in the constructor and bound to this session, so its getter always
     * returns the same instance.
     */
    private final BandSportDao bandSportDao;
    private final BloodOxygenDao bloodOxygenDao;
    private final BloodPressureDao bloodPressureDao;
    private final FatigueDao fatigueDao;
    private final HeartRateDao heartRateDao;
    private final RealRateDao realRateDao;
    private final RunDisplayDao runDisplayDao;
    private final RunLocationDao runLocationDao;
    private final SleepDetailsDao sleepDetailsDao;
    private final StepDetailsDao stepDetailsDao;
    private final TimingHeartRateDao timingHeartRateDao;

    /**
     * daoConfigMap must contain an entry for every DAO class used below, as DaoMaster's
     * constructor provides. A missing entry makes get return null, and the clone call then throws
     * a NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the master's config untouched, so the identity scope set up on the copy
        // belongs to this session alone.
        bandSportDaoConfig = daoConfigMap.get(BandSportDao.class).clone();
        bandSportDaoConfig.initIdentityScope(type);

        bloodOxygenDaoConfig = daoConfigMap.get(BloodOxygenDao.class).clone();
        bloodOxygenDaoConfig.initIdentityScope(type);

        bloodPressureDaoConfig = daoConfigMap.get(BloodPressureDao.class).clone();
        bloodPressureDaoConfig.initIdentityScope(type);

        fatigueDaoConfig = daoConfigMap.get(FatigueDao.class).clone();
        fatigueDaoConfig.initIdentityScope(type);

        heartRateDaoConfig = daoConfigMap.get(HeartRateDao.class).clone();
        heartRateDaoConfig.initIdentityScope(type);

        realRateDaoConfig = daoConfigMap.get(RealRateDao.class).clone();
        realRateDaoConfig.initIdentityScope(type);

        // Both configs are cloned before either scope is set up. Each copy is separate, so this
        // order gives the same result as the pairs above.
        runDisplayDaoConfig = daoConfigMap.get(RunDisplayDao.class).clone();
        runLocationDaoConfig = daoConfigMap.get(RunLocationDao.class).clone();
        runDisplayDaoConfig.initIdentityScope(type);
        runLocationDaoConfig.initIdentityScope(type);

        sleepDetailsDaoConfig = daoConfigMap.get(SleepDetailsDao.class).clone();
        sleepDetailsDaoConfig.initIdentityScope(type);

        stepDetailsDaoConfig = daoConfigMap.get(StepDetailsDao.class).clone();
        stepDetailsDaoConfig.initIdentityScope(type);

        timingHeartRateDaoConfig = daoConfigMap.get(TimingHeartRateDao.class).clone();
        timingHeartRateDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every initIdentityScope call, because AbstractDao takes
        // the identity scope from its config when it is constructed. A DAO built earlier would
        // lack this session's scope.
        bandSportDao = new BandSportDao(bandSportDaoConfig, this);
        bloodOxygenDao = new BloodOxygenDao(bloodOxygenDaoConfig, this);
        bloodPressureDao = new BloodPressureDao(bloodPressureDaoConfig, this);
        fatigueDao = new FatigueDao(fatigueDaoConfig, this);
        heartRateDao = new HeartRateDao(heartRateDaoConfig, this);
        realRateDao = new RealRateDao(realRateDaoConfig, this);
        runDisplayDao = new RunDisplayDao(runDisplayDaoConfig, this);
        runLocationDao = new RunLocationDao(runLocationDaoConfig, this);
        sleepDetailsDao = new SleepDetailsDao(sleepDetailsDaoConfig, this);
        stepDetailsDao = new StepDetailsDao(stepDetailsDaoConfig, this);
        timingHeartRateDao = new TimingHeartRateDao(timingHeartRateDaoConfig, this);

        // Registering each DAO by its entity class lets AbstractDaoSession's generic methods, such
        // as insert or load given an entity or its class, route to the matching DAO.
        registerDao(BandSport.class, bandSportDao);
        registerDao(BloodOxygen.class, bloodOxygenDao);
        registerDao(BloodPressure.class, bloodPressureDao);
        registerDao(Fatigue.class, fatigueDao);
        registerDao(HeartRate.class, heartRateDao);
        registerDao(RealRate.class, realRateDao);
        registerDao(RunDisplay.class, runDisplayDao);
        registerDao(RunLocation.class, runLocationDao);
        registerDao(SleepDetails.class, sleepDetailsDao);
        registerDao(StepDetails.class, stepDetailsDao);
        registerDao(TimingHeartRate.class, timingHeartRateDao);
    }

    /**
     * Empties every DAO's cache, so later loads build objects from the database again instead of
     * returning cached ones. Stored rows are not changed.
     */
    public void clear() {
        bandSportDaoConfig.getIdentityScope().clear();
        bloodOxygenDaoConfig.getIdentityScope().clear();
        bloodPressureDaoConfig.getIdentityScope().clear();
        fatigueDaoConfig.getIdentityScope().clear();
        heartRateDaoConfig.getIdentityScope().clear();
        realRateDaoConfig.getIdentityScope().clear();
        runDisplayDaoConfig.getIdentityScope().clear();
        runLocationDaoConfig.getIdentityScope().clear();
        sleepDetailsDaoConfig.getIdentityScope().clear();
        stepDetailsDaoConfig.getIdentityScope().clear();
        timingHeartRateDaoConfig.getIdentityScope().clear();
    }

    public BandSportDao getBandSportDao() {
        return bandSportDao;
    }

    public BloodOxygenDao getBloodOxygenDao() {
        return bloodOxygenDao;
    }

    public BloodPressureDao getBloodPressureDao() {
        return bloodPressureDao;
    }

    public FatigueDao getFatigueDao() {
        return fatigueDao;
    }

    public HeartRateDao getHeartRateDao() {
        return heartRateDao;
    }

    public RealRateDao getRealRateDao() {
        return realRateDao;
    }

    public RunDisplayDao getRunDisplayDao() {
        return runDisplayDao;
    }

    public RunLocationDao getRunLocationDao() {
        return runLocationDao;
    }

    public SleepDetailsDao getSleepDetailsDao() {
        return sleepDetailsDao;
    }

    public StepDetailsDao getStepDetailsDao() {
        return stepDetailsDao;
    }

    public TimingHeartRateDao getTimingHeartRateDao() {
        return timingHeartRateDao;
    }

}
