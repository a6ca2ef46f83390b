/*
 * Static helpers: one debounces taps, keeping the last tap time in shared static state, and one
 * works out the user's age from the stored birthday.
 */
package com.lanriren.band.utils;

import android.text.TextUtils;

import com.lanriren.band.common.AppConfig;
import com.lanriren.band.db.bean.UserInfo;

import java.util.Calendar;

/**
 * 通用工具
 */
public class CommonUtils {

    private static long sLastClickTime;

    /** True for a second tap within 500 ms of the last one. */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        // The time is stored on every call, so taps 400 ms apart keep counting as fast after the
        // first.
        boolean fast = now - sLastClickTime < 500;
        sLastClickTime = now;
        return fast;
    }

    /** The user's age in years from the stored birthday ("1990-1-1" when none). */
    public static int getUserAge() {
        UserInfo user = AppConfig.getUserInfo();
        String birthday = user == null || TextUtils.isEmpty(user.getBirthday()) ? "1990-1-1" : user.getBirthday();
        String[] parts = birthday.split("-");
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - Integer.parseInt(parts[0].trim());
        // Calendar.MONTH counts from 0, hence the + 1. Before this year's birthday a year is taken
        // off: born on day 15 of month 6 and checked on day 10 of month 6 gives one year less.
        if (parts.length > 2 && (now.get(Calendar.MONTH) + 1 < Integer.parseInt(parts[1].trim())
                || now.get(Calendar.MONTH) + 1 == Integer.parseInt(parts[1].trim())
                && now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(parts[2].trim()))) {
            age--;
        }
        return age;
    }
}
