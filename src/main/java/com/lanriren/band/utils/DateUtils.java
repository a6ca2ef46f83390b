package com.lanriren.band.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * The band's year, month (1 to 12) and day as "yyyy-MM-dd", the date key of the day tables.
     */
    public static String getDateTime(int year, int month, int day) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    public static String dateToString(Date date, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /**
     * Local midnight of a "yyyy-MM-dd" day (one-digit month and day allowed), or 0 if it does not
     * parse.
     */
    public static long getLongFromTimeString(String day) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * A time in milliseconds as "yyyy-MM-dd HH:mm".
     */
    public static String getRateFormatTime(long millis) {
        return dateToString(new Date(millis), "yyyy-MM-dd HH:mm");
    }

    public static Calendar getBeforeDay(Calendar calendar) {
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar;
    }

    public static Calendar getAfterDay(Calendar calendar) {
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar;
    }
}
