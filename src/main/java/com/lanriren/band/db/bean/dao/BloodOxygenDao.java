/*
 * Maps BloodOxygen objects to the BLOOD_OXYGEN table the same way BandSportDao maps sport records:
 * slots 0 to 5 serve as Property ordinals and cursor offsets, and each slot plus one as the bind
 * index. The deiveType field is kept as the DEIVE_TYPE column, so queries must use that spelling.
 */
package com.lanriren.band.db.bean.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanriren.band.db.bean.BloodOxygen;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "BLOOD_OXYGEN".
 */
public class BloodOxygenDao extends AbstractDao<BloodOxygen, Long> {

    public static final String TABLENAME = "BLOOD_OXYGEN";

    /**
     * Properties of entity BloodOxygen.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The column name follows the field name deiveType, so a query on DEVICE_TYPE would not
         * find this column.
         */
        public final static Property DeiveType = new Property(1, String.class, "deiveType", false, "DEIVE_TYPE");
        public final static Property DeviceId = new Property(2, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property Time = new Property(3, long.class, "time", false, "TIME");
        /**
         * value is a float, stored as REAL.
         */
        public final static Property Value = new Property(4, float.class, "value", false, "VALUE");
        public final static Property IsSync = new Property(5, boolean.class, "isSync", false, "IS_SYNC");
    };

    public BloodOxygenDao(DaoConfig config) {
        super(config);
    }

    public BloodOxygenDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Besides _id, only DEIVE_TYPE and DEVICE_ID can be NULL; TIME, VALUE and IS_SYNC are NOT
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"BLOOD_OXYGEN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEIVE_TYPE\" TEXT ," + // 1: deiveType
                "\"DEVICE_ID\" TEXT ," + // 2: deviceId
                "\"TIME\" INTEGER NOT NULL ," + // 3: time
                "\"VALUE\" REAL NOT NULL ," + // 4: value
                "\"IS_SYNC\" INTEGER NOT NULL );"); // 5: isSync
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLOOD_OXYGEN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BloodOxygen entity) {
        // Resets all six slots so a null string field binds NULL rather than a value left from the
        // last row.
        stmt.clearBindings();

        Long id = entity.getId();
        // An unset id stays unbound and AUTOINCREMENT assigns one, which updateKeyAfterInsert
        // later copies into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String deiveType = entity.getDeiveType();
        if (deiveType != null) {
            stmt.bindString(2, deiveType);
        }
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(3, deviceId);
        }
        stmt.bindLong(4, entity.getTime());
        // The float widens to double for the REAL column; readEntity narrows it back with
        // getFloat.
        stmt.bindDouble(5, entity.getValue());
        // Stored as 1 or 0; reading treats any nonzero short as true.
        stmt.bindLong(6, entity.getIsSync() ? 1L : 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of this entity's block; a NULL there gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public BloodOxygen readEntity(Cursor cursor, int offset) {
        // With offset 0, column 3 is TIME, column 4 is VALUE and column 5 is IS_SYNC.
        BloodOxygen entity = new BloodOxygen( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deiveType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // deviceId
            cursor.getLong(offset + 3), // time
            cursor.getFloat(offset + 4), // value
            cursor.getShort(offset + 5) != 0 // isSync
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BloodOxygen entity, int offset) {
        // Refills a held entity in place from the same six columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeiveType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.getLong(offset + 3));
        entity.setValue(cursor.getFloat(offset + 4));
        entity.setIsSync(cursor.getShort(offset + 5) != 0);
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(BloodOxygen entity, long rowId) {
        // Copies the new row id into the entity so it can be updated or deleted later.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(BloodOxygen entity) {
        // A null entity gives a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Rows of this table may be updated in place.
        return true;
    }

}
