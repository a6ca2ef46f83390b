/*
 * Maps StepDetails entities to the eleven-column STEP_DETAILS table for greenDAO's AbstractDao.
 * Interval, total active time and the sync flag are NOT NULL and always bound. The device, date
 * and four sample strings are nullable TEXT: they stay unbound when null and read back as null.
 * The nullable Long id is left for SQLite to assign on insert and is then written onto the entity,
 * which lets later updates find the row. The Properties ordinals, the bind positions (ordinal + 1)
 * and the cursor offsets must follow the CREATE TABLE column order.
 */
package com.lanriren.band.db.bean.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanriren.band.db.bean.StepDetails;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "STEP_DETAILS".
 */
public class StepDetailsDao extends AbstractDao<StepDetails, Long> {

    public static final String TABLENAME = "STEP_DETAILS";

    /**
     * Properties of entity StepDetails.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * A boxed key; null means the row has not been inserted yet.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeviceType = new Property(1, String.class, "deviceType", false, "DEVICE_TYPE");
        public final static Property DeviceId = new Property(2, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property Date = new Property(3, String.class, "date", false, "DATE");
        public final static Property Interval = new Property(4, int.class, "interval", false, "INTERVAL");
        public final static Property TotalActiveTime = new Property(5, int.class, "totalActiveTime", false, "TOTAL_ACTIVE_TIME");
        /**
         * The column name INDEX is an SQL keyword; it works here because the DDL puts every column
         * name in double quotes.
         */
        public final static Property Index = new Property(6, String.class, "index", false, "INDEX");
        /**
         * Counts, miles and calories are held as Strings in TEXT columns, so any ordering on them
         * is by text, not by number.
         */
        public final static Property Counts = new Property(7, String.class, "counts", false, "COUNTS");
        public final static Property Miles = new Property(8, String.class, "miles", false, "MILES");
        public final static Property Calories = new Property(9, String.class, "calories", false, "CALORIES");
        /**
         * Stored as 0 or 1 and read back as true for any non-zero value.
         */
        public final static Property IsSync = new Property(10, boolean.class, "isSync", false, "IS_SYNC");
    };

    public StepDetailsDao(DaoConfig config) {
        super(config);
    }

    public StepDetailsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ifNotExists only skips creation when a table of this name exists; it does not compare
        // columns, so an existing table with different columns is kept as it is.
        db.execSQL("CREATE TABLE " + constraint + "\"STEP_DETAILS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICE_TYPE\" TEXT ," + // 1: deviceType
                "\"DEVICE_ID\" TEXT ," + // 2: deviceId
                "\"DATE\" TEXT ," + // 3: date
                "\"INTERVAL\" INTEGER NOT NULL ," + // 4: interval
                "\"TOTAL_ACTIVE_TIME\" INTEGER NOT NULL ," + // 5: totalActiveTime
                "\"INDEX\" TEXT ," + // 6: index
                "\"COUNTS\" TEXT ," + // 7: counts
                "\"MILES\" TEXT ," + // 8: miles
                "\"CALORIES\" TEXT ," + // 9: calories
                "\"IS_SYNC\" INTEGER NOT NULL );"); // 10: isSync
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STEP_DETAILS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, StepDetails entity) {
        // Resets every position to NULL, so each null field skipped below is written as NULL and
        // not as the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // Left NULL when absent, so SQLite assigns the next row id.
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
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(4, date);
        }
        // Both ints fill NOT NULL columns and are bound unconditionally.
        stmt.bindLong(5, entity.getInterval());
        stmt.bindLong(6, entity.getTotalActiveTime());
        // The index string is ordinal 6 and goes to bind position 7; every position is the ordinal
        // plus one.
        String index = entity.getIndex();
        if (index != null) {
            stmt.bindString(7, index);
        }
        String counts = entity.getCounts();
        if (counts != null) {
            stmt.bindString(8, counts);
        }
        String miles = entity.getMiles();
        if (miles != null) {
            stmt.bindString(9, miles);
        }
        String calories = entity.getCalories();
        if (calories != null) {
            stmt.bindString(10, calories);
        }
        // True becomes 1 and false 0 in the last of the eleven positions.
        stmt.bindLong(11, entity.getIsSync() ? 1L : 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is this entity's first column in the row: with offset 0 the key is column 0, and
        // with offset 5 it is column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public StepDetails readEntity(Cursor cursor, int offset) {
        // Builds the entity from all eleven columns through the constructor, in table order; with
        // offset 0 the calories come from column 9 and the sync flag from column 10.
        StepDetails entity = new StepDetails( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // deviceId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // date
            cursor.getInt(offset + 4), // interval
            cursor.getInt(offset + 5), // totalActiveTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // index
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // counts
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // miles
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // calories
            cursor.getShort(offset + 10) != 0 // isSync
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StepDetails entity, int offset) {
        // Refills an existing object from the same columns; columns 7 to 9 are written through
        // setCount, setMile and setCalorie, while bindValues reads them through getCounts,
        // getMiles and getCalories.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setInterval(cursor.getInt(offset + 4));
        entity.setTotalActiveTime(cursor.getInt(offset + 5));
        entity.setIndex(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCount(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMile(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCalorie(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIsSync(cursor.getShort(offset + 10) != 0);
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(StepDetails entity, long rowId) {
        // Puts the row id SQLite chose onto the entity, so later updates address that row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(StepDetails entity) {
        // Null for a null entity or for one without a row yet.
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
