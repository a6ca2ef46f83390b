/*
 * Maps BandSport objects to the BAND_SPORT table for greenDAO's AbstractDao, which calls these
 * methods when it inserts, loads and updates rows. Each column has one slot number used three
 * ways: as the Property ordinal, as the cursor offset in readEntity and, plus one, as the
 * statement index in bindValues. createTable and dropTable are static, so schema code can run them
 * before any DAO exists.
 */
package com.lanriren.band.db.bean.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanriren.band.db.bean.BandSport;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "BAND_SPORT".
 */
public class BandSportDao extends AbstractDao<BandSport, Long> {

    /**
     * Table name, the same string spelled out in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "BAND_SPORT";

    /**
     * Properties of entity BandSport.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The one property flagged as primary key; it maps to SQLite's _id column rather than ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeviceType = new Property(1, String.class, "deviceType", false, "DEVICE_TYPE");
        public final static Property DeviceId = new Property(2, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property StartTime = new Property(3, long.class, "startTime", false, "START_TIME");
        public final static Property Duration = new Property(4, long.class, "duration", false, "DURATION");
        public final static Property SportType = new Property(5, int.class, "sportType", false, "SPORT_TYPE");
        public final static Property StepCount = new Property(6, int.class, "stepCount", false, "STEP_COUNT");
        public final static Property Distance = new Property(7, float.class, "distance", false, "DISTANCE");
        public final static Property Calories = new Property(8, float.class, "calories", false, "CALORIES");
        public final static Property RateValue = new Property(9, String.class, "rateValue", false, "RATE_VALUE");
        public final static Property IsSync = new Property(10, boolean.class, "isSync", false, "IS_SYNC");
    };

    public BandSportDao(DaoConfig config) {
        super(config);
    }

    public BandSportDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is instead of raising an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only _id, the two device strings and RATE_VALUE may hold NULL; every numeric column and
        // IS_SYNC are NOT NULL, matching their primitive types in BandSport.
        db.execSQL("CREATE TABLE " + constraint + "\"BAND_SPORT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICE_TYPE\" TEXT ," + // 1: deviceType
                "\"DEVICE_ID\" TEXT ," + // 2: deviceId
                "\"START_TIME\" INTEGER NOT NULL ," + // 3: startTime
                "\"DURATION\" INTEGER NOT NULL ," + // 4: duration
                "\"SPORT_TYPE\" INTEGER NOT NULL ," + // 5: sportType
                "\"STEP_COUNT\" INTEGER NOT NULL ," + // 6: stepCount
                "\"DISTANCE\" REAL NOT NULL ," + // 7: distance
                "\"CALORIES\" REAL NOT NULL ," + // 8: calories
                "\"RATE_VALUE\" TEXT ," + // 9: rateValue
                "\"IS_SYNC\" INTEGER NOT NULL );"); // 10: isSync
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there does no harm.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BAND_SPORT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BandSport entity) {
        // Clearing first matters because the statement is reused: a null field below is skipped,
        // so without this it would keep the previous row's value instead of binding NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so SQLite fills _id by AUTOINCREMENT; a set id is written as
        // it is.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String deviceType = entity.getDeviceType();
        if (deviceType != null) {
            stmt.bindString(2, deviceType);
        }
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(3, deviceId);
        }
        stmt.bindLong(4, entity.getStartTime());
        stmt.bindLong(5, entity.getDuration());
        stmt.bindLong(6, entity.getSportType());
        stmt.bindLong(7, entity.getStepCount());
        // The float fields go in through bindDouble and come back through getFloat, so they are
        // widened for the REAL column and narrowed again on reading.
        stmt.bindDouble(8, entity.getDistance());
        stmt.bindDouble(9, entity.getCalories());
        String rateValue = entity.getRateValue();
        if (rateValue != null) {
            stmt.bindString(10, rateValue);
        }
        // The boolean becomes 1 or 0, which readEntity turns back with getShort(...) != 0, so any
        // nonzero stored value reads as true.
        stmt.bindLong(11, entity.getIsSync() ? 1L : 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so with offset 0 the key is
        // column 0; a NULL there yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public BandSport readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset to offset + 10; with offset 0, column 9 is
        // RATE_VALUE and column 10 is IS_SYNC.
        BandSport entity = new BandSport( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // deviceId
            cursor.getLong(offset + 3), // startTime
            cursor.getLong(offset + 4), // duration
            cursor.getInt(offset + 5), // sportType
            cursor.getInt(offset + 6), // stepCount
            cursor.getFloat(offset + 7), // distance
            cursor.getFloat(offset + 8), // calories
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // rateValue
            cursor.getShort(offset + 10) != 0 // isSync
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BandSport entity, int offset) {
        // Same column reads as the constructor path, but writes into an existing object, so an
        // entity already held keeps its identity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStartTime(cursor.getLong(offset + 3));
        entity.setDuration(cursor.getLong(offset + 4));
        entity.setSportType(cursor.getInt(offset + 5));
        entity.setStepCount(cursor.getInt(offset + 6));
        entity.setDistance(cursor.getFloat(offset + 7));
        entity.setCalories(cursor.getFloat(offset + 8));
        entity.setRateValue(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIsSync(cursor.getShort(offset + 10) != 0);
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(BandSport entity, long rowId) {
        // After an insert, the new row id becomes the entity's id, so later updates and deletes
        // can find the row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(BandSport entity) {
        // A null entity gives a null key rather than throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // True lets AbstractDao update existing rows of this table.
        return true;
    }

}
