/*
 * Supplies the database name, the schema version and the table names. The table names are the
 * simple class names of HeartRate, StepDetails and SleepDetails, in that order.
 */
package com.lanriren.band.db;

import com.lanriren.band.db.bean.HeartRate;
import com.lanriren.band.db.bean.SleepDetails;
import com.lanriren.band.db.bean.StepDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库配置：数据库名、版本及数据表（心率、计步、睡眠）
 */
public class BaseSQLiteDataConfig {

    private static final String DATABASE_NAME = "lanriren_database";
    private static final String[] TABLE_NAMES = {
            HeartRate.class.getSimpleName(),
            StepDetails.class.getSimpleName(),
            SleepDetails.class.getSimpleName()
    };
    private static final int VERSION = 1;

    public static String getDatabaseName() {
        return DATABASE_NAME;
    }

    public static int getVersion() {
        return VERSION;
    }

    public static List<String> getTables() {
        // Each call builds a new list, so a caller may change it without affecting TABLE_NAMES.
        List<String> tables = new ArrayList<String>();
        for (int i = 0; i < TABLE_NAMES.length; i++) {
            tables.add(TABLE_NAMES[i]);
        }
        return tables;
    }
}
