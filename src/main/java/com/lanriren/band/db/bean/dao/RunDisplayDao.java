/*
 * Maps RunDisplay entities to rows of the RUN_DISPLAY table for greenDAO's AbstractDao, which
 * calls these hooks whenever it writes, reads or keys an entity. Each property's ordinal is its
 * column index in the table. bindValues binds that column at ordinal + 1, because SQLite
 * parameters count from 1. The readers take it at cursor offset + ordinal. The key is a primitive
 * long, so unlike the nullable-key tables the id is always bound and SQLite never chooses it.
 */
package com.lanriren.band.db.bean.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanriren.band.db.bean.RunDisplay;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "RUN_DISPLAY".
 */
public class RunDisplayDao extends AbstractDao<RunDisplay, Long> {

    public static final String TABLENAME = "RUN_DISPLAY";

    /**
     * Properties of entity RunDisplay.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * A primitive long key can never be null, so a row always takes the id its entity carries;
         * a new run has to be given its id first, as RunDisplayDAL.insertOrUpdate does when the id
         * is 0 or less.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property StartTime = new Property(1, long.class, "startTime", false, "START_TIME");
        public final static Property Duration = new Property(2, long.class, "duration", false, "DURATION");
        public final static Property Distance = new Property(3, double.class, "distance", false, "DISTANCE");
        /**
         * Stored as INTEGER: bindValues writes 1 for true and 0 for false, and both readers turn
         * any non-zero value back into true.
         */
        public final static Property IsSync = new Property(4, boolean.class, "isSync", false, "IS_SYNC");
        public final static Property State = new Property(5, int.class, "state", false, "STATE");
        public final static Property Type = new Property(6, int.class, "type", false, "TYPE");
        public final static Property RemoteId = new Property(7, long.class, "remoteId", false, "REMOTE_ID");
    };

    public RunDisplayDao(DaoConfig config) {
        super(config);
    }

    public RunDisplayDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"RUN_DISPLAY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"START_TIME\" INTEGER NOT NULL ," + // 1: startTime
                "\"DURATION\" INTEGER NOT NULL ," + // 2: duration
                "\"DISTANCE\" REAL NOT NULL ," + // 3: distance
                "\"IS_SYNC\" INTEGER NOT NULL ," + // 4: isSync
                "\"STATE\" INTEGER NOT NULL ," + // 5: state
                "\"TYPE\" INTEGER NOT NULL ," + // 6: type
                "\"REMOTE_ID\" INTEGER NOT NULL );"); // 7: remoteId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RUN_DISPLAY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RunDisplay entity) {
        // The statement is reused from one entity to the next; clearing resets every parameter to
        // NULL before the eight values below are bound.
        stmt.clearBindings();

        // The id is bound even when it is 0, so the row takes exactly this id.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getStartTime());
        stmt.bindLong(3, entity.getDuration());
        stmt.bindDouble(4, entity.getDistance());
        stmt.bindLong(5, entity.getIsSync() ? 1L : 0L);
        stmt.bindLong(6, entity.getState());
        stmt.bindLong(7, entity.getType());
        stmt.bindLong(8, entity.getRemoteId());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row; with offset 3 the
        // id comes from column 3 and the remote id from column 10.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public RunDisplay readEntity(Cursor cursor, int offset) {
        // The constructor takes only the first seven columns; the remote id has no constructor
        // argument, so it is set afterwards.
        RunDisplay entity = new RunDisplay( //
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // startTime
            cursor.getLong(offset + 2), // duration
            cursor.getDouble(offset + 3), // distance
            cursor.getShort(offset + 4) != 0, // isSync
            cursor.getInt(offset + 5), // state
            cursor.getInt(offset + 6) // type
        );
        entity.setRemoteId(cursor.getLong(offset + 7));
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RunDisplay entity, int offset) {
        // Refills an existing entity in place, in the same column order as the constructor path,
        // with the remote id set alongside the rest.
        entity.setId(cursor.getLong(offset + 0));
        entity.setStartTime(cursor.getLong(offset + 1));
        entity.setDuration(cursor.getLong(offset + 2));
        entity.setDistance(cursor.getDouble(offset + 3));
        entity.setIsSync(cursor.getShort(offset + 4) != 0);
        entity.setState(cursor.getInt(offset + 5));
        entity.setType(cursor.getInt(offset + 6));
        entity.setRemoteId(cursor.getLong(offset + 7));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(RunDisplay entity, long rowId) {
        // Receives SQLite's row id after an insert; here that id equals the bound id, because _id
        // is an INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(RunDisplay entity) {
        // A null entity gives a null key; otherwise the primitive id is boxed, so a run whose id
        // is still 0 reports 0, not null.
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
