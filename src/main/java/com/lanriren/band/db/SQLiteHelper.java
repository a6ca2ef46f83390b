/*
 * Keeps one SQLiteOpenHelper over the app database and builds its schema through DaoMaster:
 * onCreate makes every DAO table, and onUpgrade drops them all and creates them again, so stored
 * rows do not survive a version change.
 */
package com.lanriren.band.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanriren.band.db.bean.dao.DaoMaster;

/**
 * 打开应用的数据库 (名称与版本见 BaseSQLiteDataConfig), 第一次打开时建表, 版本升级时重建
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * 数据表的显示接口: 数据库建好或升级后, 各表取得自己的 DAO
     */
    public interface SQLiteDataTable {
        void OnCreate(SQLiteDatabase db);

        void OnUpgrade(SQLiteDatabase db);
    }

    private static SQLiteHelper sInstance;
    private final Context mContext;

    /**
     * Private, so the only way to get a helper is through getInstance.
     */
    private SQLiteHelper(Context context) {
        super(context, BaseSQLiteDataConfig.getDatabaseName(), null, BaseSQLiteDataConfig.getVersion());
        mContext = context;
    }

    /**
     * One helper per application context.
     */
    public static synchronized SQLiteHelper getInstance(Context context) {
        // Comparing against the application context, not the caller's, lets every activity share
        // one helper; a new helper is made only when that context differs from the stored one.
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new SQLiteHelper(app);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DaoMaster.createAllTables(db, true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DaoMaster.dropAllTables(db, true);
        onCreate(db);
    }
}
