/*
 * Maps TimingHeartRate entities to and from rows of the TIMING_HEART_RATE SQLite table for
 * greenDAO. The ordinals in Properties fix the column order 0 to 8, and createTable, bindValues
 * and both readEntity methods must keep that same order: binds use positions 1 to 9, and cursor
 * reads use offset plus 0 to 8. The AbstractDao base class calls bindValues on insert and update,
 * and readKey or readEntity when loading. After an insert it calls updateKeyAfterInsert, which
 * writes the new row id back onto the entity.
 */
package com.lanriren.band.db.bean.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanriren.band.db.bean.TimingHeartRate;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TIMING_HEART_RATE".
*/
public class TimingHeartRateDao extends AbstractDao<TimingHeartRate, Long> {

    /**
     * createTable and dropTable write this name out literally rather than using the constant, so a
     * rename has to touch all three places.
     */
    public static final String TABLENAME = "TIMING_HEART_RATE";

    /**
     * Properties of entity TimingHeartRate.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal that cursor offsets follow. Id is the only
         * property flagged as primary key, and it maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, String.class, "date", false, "DATE");
        public final static Property Indexs = new Property(2, String.class, "indexs", false, "INDEXS");
        /**
         * VALUES is also an SQL keyword, which is one reason createTable puts every column name in
         * double quotes.
         */
        public final static Property Values = new Property(3, String.class, "values", false, "VALUES");
        public final static Property DeviceId = new Property(4, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property DeviceType = new Property(5, String.class, "deviceType", false, "DEVICE_TYPE");
        public final static Property Interval = new Property(6, int.class, "interval", false, "INTERVAL");
        public final static Property UpdateTime = new Property(7, long.class, "updateTime", false, "UPDATE_TIME");
        /**
         * Stored as an INTEGER column holding 1 or 0, because SQLite has no boolean type.
         */
        public final static Property IsSync = new Property(8, boolean.class, "isSync", false, "IS_SYNC");
    };


    public TimingHeartRateDao(DaoConfig config) {
        super(config);
    }
    
    public TimingHeartRateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of throwing an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DATE is UNIQUE, so inserting a second row with an equal date string fails with a
        // constraint error. Every other non-id column is NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"TIMING_HEART_RATE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DATE\" TEXT NOT NULL UNIQUE ," + // 1: date
                "\"INDEXS\" TEXT NOT NULL ," + // 2: indexs
                "\"VALUES\" TEXT NOT NULL ," + // 3: values
                "\"DEVICE_ID\" TEXT NOT NULL ," + // 4: deviceId
                "\"DEVICE_TYPE\" TEXT NOT NULL ," + // 5: deviceType
                "\"INTERVAL\" INTEGER NOT NULL ," + // 6: interval
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 7: updateTime
                "\"IS_SYNC\" INTEGER NOT NULL );"); // 8: isSync
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIMING_HEART_RATE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TimingHeartRate entity) {
        // The statement is reused across rows, so old bindings are cleared first. When id is null,
        // position 1 stays unbound, it is inserted as NULL, and AUTOINCREMENT assigns the key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Each string field must be non-null: Android's bindString rejects null with
        // IllegalArgumentException, and the columns are NOT NULL as well.
        stmt.bindString(2, entity.getDate());
        stmt.bindString(3, entity.getIndexs());
        stmt.bindString(4, entity.getValues());
        stmt.bindString(5, entity.getDeviceId());
        stmt.bindString(6, entity.getDeviceType());
        stmt.bindLong(7, entity.getInterval());
        stmt.bindLong(8, entity.getUpdateTime());
        // The boolean is stored as 1L or 0L, and readEntity turns any nonzero value back into
        // true.
        stmt.bindLong(9, entity.isSync() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this read a row whose columns start after other selected columns. A NULL
        // id comes back as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TimingHeartRate readEntity(Cursor cursor, int offset) {
        // Arguments are passed in the entity constructor's parameter order, which here matches the
        // column order.
        TimingHeartRate entity = new TimingHeartRate( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // date
            cursor.getString(offset + 2), // indexs
            cursor.getString(offset + 3), // values
            cursor.getString(offset + 4), // deviceId
            cursor.getString(offset + 5), // deviceType
            cursor.getInt(offset + 6), // interval
            cursor.getLong(offset + 7), // updateTime
            cursor.getShort(offset + 8) != 0 // isSync
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TimingHeartRate entity, int offset) {
        // Refills an existing entity in place, for the base class to refresh an object it already
        // holds, with the same column mapping as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.getString(offset + 1));
        entity.setIndexs(cursor.getString(offset + 2));
        entity.setValues(cursor.getString(offset + 3));
        entity.setDeviceId(cursor.getString(offset + 4));
        entity.setDeviceType(cursor.getString(offset + 5));
        entity.setInterval(cursor.getInt(offset + 6));
        entity.setUpdateTime(cursor.getLong(offset + 7));
        entity.setSync(cursor.getShort(offset + 8) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(TimingHeartRate entity, long rowId) {
        // For an INTEGER PRIMARY KEY column, SQLite's rowid is the _id value, so the returned
        // rowId becomes the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TimingHeartRate entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows the base class to run UPDATE statements for this entity.
        return true;
    }
    
}
