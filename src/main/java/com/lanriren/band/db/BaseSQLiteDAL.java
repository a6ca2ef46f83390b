/*
 * Keeps one writable database, and a DAO master and session built on it, in static fields shared
 * by every subclass. initDatabase must run once before any query, because getSQLiteDataBase,
 * exeSql and getCount all read the static handle it sets. getCount runs a raw query, counts its
 * rows and closes the cursor before returning.
 */
package com.lanriren.band.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanriren.band.db.bean.dao.DaoMaster;
import com.lanriren.band.db.bean.dao.DaoSession;

/**
 * 本类是所有的数据表显示接口的父类，抽象了对数据表的基本操作
 * 
 */
public abstract class BaseSQLiteDAL implements SQLiteHelper.SQLiteDataTable {

    protected static DaoSession mDaoSession;
    protected static DaoMaster mDaoMaster;
    private static SQLiteDatabase mSQLiteDataBase;

    public static void initDatabase(Context mContext) {
        mSQLiteDataBase = SQLiteHelper.getInstance(mContext).getWritableDatabase();
        mDaoMaster = new DaoMaster(mSQLiteDataBase);
        mDaoSession = mDaoMaster.newSession();
    }

    public SQLiteDatabase getSQLiteDataBase() {
        return mSQLiteDataBase;
    }

    /**
     * 得到指定条件的数目
     * 
     * @return 满足条件的数目
     */
    public int getCount(String uniqueTagColumnName, String tableName, String wherein) {
        // wherein is appended as-is after "Where 1=1 ", so it must begin with its own connector:
        // "and id=3" gives "... Where 1=1 and id=3", and an empty wherein counts every row.
        String sql = "Select " + uniqueTagColumnName + " From " + tableName + " Where 1=1 " + wherein;
        Cursor cursor = this.exeSql(sql);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * 执行原始SQL查询并返回结果游标
     */
    public Cursor exeSql(String TheSQL) {
        return getSQLiteDataBase().rawQuery(TheSQL, null);
    }

}
