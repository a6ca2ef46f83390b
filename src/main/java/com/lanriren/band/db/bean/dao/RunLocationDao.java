/*
 * Maps RunLocation points to the RUN_LOCATION table for greenDAO's AbstractDao, column for column
 * in the order of the Properties ordinals. Each row holds the id of its run in DISPLAY_ID, plus a
 * split time that RunLocationDAL sorts by. The key is a nullable Long. For a point not yet stored,
 * bindValues leaves the key NULL so SQLite assigns the row id, and updateKeyAfterInsert then
 * copies that id back onto the entity.
 */
package com.lanriren.band.db.bean.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanriren.band.db.bean.RunLocation;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "RUN_LOCATION".
 */
public class RunLocationDao extends AbstractDao<RunLocation, Long> {

    public static final String TABLENAME = "RUN_LOCATION";

    /**
     * Properties of entity RunLocation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * A boxed Long key, so null marks a point that has no row yet.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Holds the RUN_DISPLAY id of the run the point belongs to; the table declares no foreign
         * key, so the link is by value only.
         */
        public final static Property DisplayId = new Property(1, long.class, "displayId", false, "DISPLAY_ID");
        public final static Property Latitude = new Property(2, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(3, double.class, "longitude", false, "LONGITUDE");
        public final static Property Speed = new Property(4, double.class, "speed", false, "SPEED");
        /**
         * Held as a float but stored in a REAL column: bindDouble widens it on write and getFloat
         * narrows it again on read.
         */
        public final static Property Accuracy = new Property(5, float.class, "accuracy", false, "ACCURACY");
        public final static Property SplitTime = new Property(6, long.class, "splitTime", false, "SPLIT_TIME");
    };

    public RunLocationDao(DaoConfig config) {
        super(config);
    }

    public RunLocationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"RUN_LOCATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DISPLAY_ID\" INTEGER NOT NULL ," + // 1: displayId
                "\"LATITUDE\" REAL NOT NULL ," + // 2: latitude
                "\"LONGITUDE\" REAL NOT NULL ," + // 3: longitude
                "\"SPEED\" REAL NOT NULL ," + // 4: speed
                "\"ACCURACY\" REAL NOT NULL ," + // 5: accuracy
                "\"SPLIT_TIME\" INTEGER NOT NULL );"); // 6: splitTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RUN_LOCATION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RunLocation entity) {
        // Clearing is what leaves the id parameter NULL when the entity has none; without it the
        // previous point's id would stay bound and be reused.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays NULL, so AUTOINCREMENT picks the row id: when 40 is the largest id ever
        // used, the point gets 41.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDisplayId());
        stmt.bindDouble(3, entity.getLatitude());
        stmt.bindDouble(4, entity.getLongitude());
        stmt.bindDouble(5, entity.getSpeed());
        stmt.bindDouble(6, entity.getAccuracy());
        stmt.bindLong(7, entity.getSplitTime());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of the point's first column in the cursor row; the key is read there
        // and is null only when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public RunLocation readEntity(Cursor cursor, int offset) {
        // A NULL _id becomes a null id; the other six columns are NOT NULL and are read directly.
        RunLocation entity = new RunLocation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // displayId
            cursor.getDouble(offset + 2), // latitude
            cursor.getDouble(offset + 3), // longitude
            cursor.getDouble(offset + 4), // speed
            cursor.getFloat(offset + 5), // accuracy
            cursor.getLong(offset + 6) // splitTime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RunLocation entity, int offset) {
        // Overwrites every field of the given object, in the same order as the constructor
        // arguments above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDisplayId(cursor.getLong(offset + 1));
        entity.setLatitude(cursor.getDouble(offset + 2));
        entity.setLongitude(cursor.getDouble(offset + 3));
        entity.setSpeed(cursor.getDouble(offset + 4));
        entity.setAccuracy(cursor.getFloat(offset + 5));
        entity.setSplitTime(cursor.getLong(offset + 6));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(RunLocation entity, long rowId) {
        // Gives a newly inserted point the row id SQLite chose, so a later insertOrReplace of the
        // same object replaces that row instead of adding another.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(RunLocation entity) {
        // Null for a null entity or for a point that has not been inserted.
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
