/*
 * Maps RealRate entities to the REAL_RATE table for greenDAO's AbstractDao. Unlike
 * BloodPressureDao, FatigueDao and HeartRateDao, its key is a primitive long. As a result,
 * bindValues always binds _id and readEntity reads it without a null check, while readKey still
 * checks for NULL. Besides the sync flag, a row holds start and end times, two text fields, a
 * deletion flag and an update time. createTable, bindValues and both readEntity methods must keep
 * the same ten-column order.
 */
package com.lanriren.band.db.bean.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanriren.band.db.bean.RealRate;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "REAL_RATE".
 */
public class RealRateDao extends AbstractDao<RealRate, Long> {

    public static final String TABLENAME = "REAL_RATE";

    /**
     * Properties of entity RealRate.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * long.class means the id has no null state. An entity not yet saved carries whatever
         * value its id field holds.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property DeiveType = new Property(1, String.class, "deiveType", false, "DEIVE_TYPE");
        public final static Property DeviceId = new Property(2, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property StartTime = new Property(3, long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(4, long.class, "endTime", false, "END_TIME");
        public final static Property TimeString = new Property(5, String.class, "timeString", false, "TIME_STRING");
        public final static Property ValueString = new Property(6, String.class, "valueString", false, "VALUE_STRING");
        /**
         * Ordinals 7 and 9 are booleans stored as 0 or 1, and ordinal 8 is a long. Bind index is
         * the ordinal plus one, so IsDeleted binds at 8 and IsSync binds at 10.
         */
        public final static Property IsDeleted = new Property(7, boolean.class, "isDeleted", false, "IS_DELETED");
        public final static Property UpdateTime = new Property(8, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property IsSync = new Property(9, boolean.class, "isSync", false, "IS_SYNC");
    };

    public RealRateDao(DaoConfig config) {
        super(config);
    }

    public RealRateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Besides _id, only DEIVE_TYPE, DEVICE_ID, TIME_STRING and VALUE_STRING accept NULL. The
        // other columns match primitive entity fields.
        db.execSQL("CREATE TABLE " + constraint + "\"REAL_RATE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEIVE_TYPE\" TEXT ," + // 1: deiveType
                "\"DEVICE_ID\" TEXT ," + // 2: deviceId
                "\"START_TIME\" INTEGER NOT NULL ," + // 3: startTime
                "\"END_TIME\" INTEGER NOT NULL ," + // 4: endTime
                "\"TIME_STRING\" TEXT ," + // 5: timeString
                "\"VALUE_STRING\" TEXT ," + // 6: valueString
                "\"IS_DELETED\" INTEGER NOT NULL ," + // 7: isDeleted
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 8: updateTime
                "\"IS_SYNC\" INTEGER NOT NULL );"); // 9: isSync
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REAL_RATE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RealRate entity) {
        stmt.clearBindings();

        // The id is bound on every write, so an insert stores the entity's own id as _id rather
        // than leaving it for SQLite to assign. If that id already exists in the table, a plain
        // insert hits the primary key constraint.
        stmt.bindLong(1, entity.getId());
        String deiveType = entity.getDeiveType();
        if (deiveType != null) {
            stmt.bindString(2, deiveType);
        }
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(3, deviceId);
        }
        stmt.bindLong(4, entity.getStartTime());
        stmt.bindLong(5, entity.getEndTime());
        // A null string stays unbound and is stored as NULL. The clearBindings call above keeps it
        // from holding the previous entity's value.
        String timeString = entity.getTimeString();
        if (timeString != null) {
            stmt.bindString(6, timeString);
        }
        String valueString = entity.getValueString();
        if (valueString != null) {
            stmt.bindString(7, valueString);
        }
        // For example, isDeleted true with isSync false binds 1 at index 8 and 0 at index 10.
        stmt.bindLong(8, entity.getIsDeleted() ? 1L : 0L);
        stmt.bindLong(9, entity.getUpdateTime());
        stmt.bindLong(10, entity.getIsSync() ? 1L : 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // This checks for NULL even though readEntity below does not, so a NULL key gives null
        // here.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public RealRate readEntity(Cursor cursor, int offset) {
        // The id is read directly with getLong because the entity field is a primitive long.
        RealRate entity = new RealRate( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deiveType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // deviceId
            cursor.getLong(offset + 3), // startTime
            cursor.getLong(offset + 4), // endTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // timeString
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // valueString
            cursor.getShort(offset + 7) != 0, // isDeleted
            cursor.getLong(offset + 8), // updateTime
            cursor.getShort(offset + 9) != 0 // isSync
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RealRate entity, int offset) {
        // Uses the same positions as the constructor form, and overwrites every field, including
        // the id.
        entity.setId(cursor.getLong(offset + 0));
        entity.setDeiveType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStartTime(cursor.getLong(offset + 3));
        entity.setEndTime(cursor.getLong(offset + 4));
        entity.setTimeString(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setValueString(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsDeleted(cursor.getShort(offset + 7) != 0);
        entity.setUpdateTime(cursor.getLong(offset + 8));
        entity.setIsSync(cursor.getShort(offset + 9) != 0);
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(RealRate entity, long rowId) {
        // The rowId SQLite reports equals the bound _id, because _id is bound on every insert and
        // an INTEGER PRIMARY KEY is the row id.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(RealRate entity) {
        // getId returns a long here, which is autoboxed into the Long result. A null entity gives
        // a null key.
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
