package com.lanriren.band.utils;

import android.content.Context;

import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;

import java.util.Locale;

/**
 * 公制与英制的换算 (AppConfig.getSystemUnit: 0 公制, 1 英制). type: 0 体重, 1 身高, 2 距离
 */
public class MetricChangeUtil {

    private static final double KG_PER_LB = 0.45359237;
    private static final double CM_PER_INCH = 2.54;
    private static final double KM_PER_MILE = 1.609344;

    private static boolean isMetric() {
        return AppConfig.getSystemUnit() == 0;
    }

    public static double mile2Km(double mile) {
        return mile * KM_PER_MILE;
    }

    public static double inch2Cm(double inch) {
        return inch * CM_PER_INCH;
    }

    public static double lb2Kg(double lb) {
        return lb * KG_PER_LB;
    }

    /** A distance in km in the current unit. */
    public static double getDistanceValue(double km) {
        return isMetric() ? km : km / KM_PER_MILE;
    }

    public static String getCurrentUnit(Context context, int type) {
        int[] units = isMetric() ? new int[]{R.string.unit_kg, R.string.unit_cm, R.string.unit_km}
                : new int[]{R.string.unit_lb, R.string.unit_inch, R.string.unit_mile};
        return context.getString(units[type]);
    }

    /**
     * A metric value (kg, cm or km) in the current unit with its unit, e.g. 65.0 kg gives "65.0kg"
     * or "143.3lb".
     */
    public static String getCurrentValueString(Context context, int type, double value) {
        if (!isMetric()) {
            value = type == 0 ? value / KG_PER_LB : type == 1 ? value / CM_PER_INCH : value / KM_PER_MILE;
        }
        String format = type == 1 && isMetric() ? "%.0f" : "%.1f";
        return String.format(Locale.US, format, value) + getCurrentUnit(context, type);
    }
}
