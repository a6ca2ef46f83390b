/*
 * Maps SleepDetails entities to the SLEEP_DETAILS table for greenDAO's AbstractDao. Device type,
 * device id, date and the two sample strings are nullable TEXT columns. bindValues leaves a null
 * one unbound so it stays NULL, and both readers turn NULL back into null. Interval and the sync
 * flag are NOT NULL and always bound. The id is a nullable Long that SQLite assigns on insert and
 * updateKeyAfterInsert copies back; SleepDetailsDAL finds rows by DATE and updates them by this
 * id.
 */
package com.lanriren.band.db.bean.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanriren.band.db.bean.SleepDetails;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "SLEEP_DETAILS".
 */
public class SleepDetailsDao extends AbstractDao<SleepDetails, Long> {

    public static final String TABLENAME = "SLEEP_DETAILS";

    /**
     * Properties of entity SleepDetails.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Nullable TEXT; a null device type is stored as NULL, not as an empty string.
         */
        public final static Property DeviceType = new Property(1, String.class, "deviceType", false, "DEVICE_TYPE");
        public final static Property DeviceId = new Property(2, String.class, "deviceId", false, "DEVICE_ID");
        /**
         * Kept as text, so SleepDetailsDAL's newest-first ordering is by characters; it matches
         * date order only while every value uses the same zero-padded year-month-day layout.
         */
        public final static Property Date = new Property(3, String.class, "date", false, "DATE");
        public final static Property Interval = new Property(4, int.class, "interval", false, "INTERVAL");
        /**
         * The property and column are named indexs, but the entity's accessors for them are
         * getIndex and setIndex.
         */
        public final static Property Indexs = new Property(5, String.class, "indexs", false, "INDEXS");
        /**
         * Read through getQualitys but written back through setQuality.
         */
        public final static Property Qualitys = new Property(6, String.class, "qualitys", false, "QUALITYS");
        public final static Property IsSync = new Property(7, boolean.class, "isSync", false, "IS_SYNC");
    };

    public SleepDetailsDao(DaoConfig config) {
        super(config);
    }

    public SleepDetailsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTERVAL and IS_SYNC are the only columns declared NOT NULL; the five TEXT columns
        // accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"SLEEP_DETAILS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICE_TYPE\" TEXT ," + // 1: deviceType
                "\"DEVICE_ID\" TEXT ," + // 2: deviceId
                "\"DATE\" TEXT ," + // 3: date
                "\"INTERVAL\" INTEGER NOT NULL ," + // 4: interval
                "\"INDEXS\" TEXT ," + // 5: indexs
                "\"QUALITYS\" TEXT ," + // 6: qualitys
                "\"IS_SYNC\" INTEGER NOT NULL );"); // 7: isSync
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SLEEP_DETAILS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SleepDetails entity) {
        // Null fields are skipped rather than bound, so without this clear a skipped position
        // would keep the previous entity's value instead of NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A missing id stays NULL, so SQLite picks the row id on insert.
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
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(4, date);
        }
        // Interval is a primitive int and is always bound; bindLong widens it.
        stmt.bindLong(5, entity.getInterval());
        String indexs = entity.getIndex();
        if (indexs != null) {
            stmt.bindString(6, indexs);
        }
        String qualitys = entity.getQualitys();
        if (qualitys != null) {
            stmt.bindString(7, qualitys);
        }
        // The flag is stored as 1 for true and 0 for false.
        stmt.bindLong(8, entity.getIsSync() ? 1L : 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public SleepDetails readEntity(Cursor cursor, int offset) {
        // Reads the eight columns in table order starting at offset; a NULL TEXT column gives
        // null, and IS_SYNC is true for any non-zero value.
        SleepDetails entity = new SleepDetails( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // deviceId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // date
            cursor.getInt(offset + 4), // interval
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // indexs
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // qualitys
            cursor.getShort(offset + 7) != 0 // isSync
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SleepDetails entity, int offset) {
        // Overwrites every field of the given entity, and sets the id to null when _id is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setInterval(cursor.getInt(offset + 4));
        entity.setIndex(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setQuality(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsSync(cursor.getShort(offset + 7) != 0);
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(SleepDetails entity, long rowId) {
        // Stores the row id SQLite assigned, so the inserted object can later be updated or
        // deleted by that id.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(SleepDetails entity) {
        // Null for a null entity or for one not yet inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
