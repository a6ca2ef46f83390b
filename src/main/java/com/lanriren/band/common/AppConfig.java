/*
 * Reads and writes the app's settings as static calls over two preferences files, looked up on
 * each call through app() and user() from the context that initConfig stores; initConfig must run
 * first or those calls fail on a null context. Values in app_config, such as the band, versions,
 * features and reminders, outlive logout, while logout clears user_config: profile, targets,
 * running settings, sync cursors and last measurements. Most setters go through put, which commits
 * at once. Login state comes from the cookie store and blood pressure from the database rather
 * than from preferences.
 */
package com.lanriren.band.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanriren.band.db.bean.BloodPressure;
import com.lanriren.band.db.bean.UserInfo;
import com.lanriren.band.db.sqlitedal.BloodPressureDAL;
import com.lanriren.band.http.PersistentCookieStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 应用配置, 保存在 SharedPreferences: "app_config" 存设备与应用的设置, "user_config" 存账号相关的
 * 数据 (用户资料, 目标, 同步游标, 登录状态), 退出登录时清空.
 */
public class AppConfig {

    /**
     * Names of the two preferences files; logout clears only the second.
     */
    private static final String APP_PREFS = "app_config";
    private static final String USER_PREFS = "user_config";

    /** 防丢开启中 (DeviceLocationActivity), 只在进程内有效 */
    public static boolean sIsAntiLost = false;

    /**
     * The application context, so no activity is held; null until initConfig.
     */
    private static Context sContext;

    public static void initConfig(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Looked up on each call rather than kept in a field.
     */
    private static SharedPreferences app() {
        return sContext.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
    }

    private static SharedPreferences user() {
        return sContext.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Chooses the editor method from the value's runtime type: Boolean, Integer, Long and Float
     * keep their type, and anything else is stored as its String.valueOf text. A null value goes
     * to putString as null, which removes the key. The reader must use the getter of the same
     * type; for example setTimeDiff passes a long, so the value must be read with getLong.
     */
    private static void put(SharedPreferences prefs, String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else editor.putString(key, value == null ? null : String.valueOf(value));
        // commit writes synchronously, so the value is on disk when the setter returns.
        editor.commit();
    }

    // ---------------- 设备 ----------------

    public static String getDeviceMacAddress() {
        // Empty when no band has been bound.
        return app().getString("device_address", "");
    }

    public static void setDeviceMacAddress(String address) {
        put(app(), "device_address", address);
    }

    public static String getDeviceName() {
        return app().getString("device_name", "");
    }

    public static void setDeviceName(String name) {
        put(app(), "device_name", name);
    }

    /** Hardware and firmware versions of the band last read (DeviceCache key 2 records them). */
    public static void setCurrentVersions(String hwVersion, String romVersion) {
        put(app(), "hw_version", hwVersion);
        put(app(), "rom_version", romVersion);
    }

    public static String getCurrentHVersion() {
        return app().getString("hw_version", "");
    }

    public static String getCurrentRomVersion() {
        return app().getString("rom_version", "");
    }

    /** The latest firmware version the server gave for a hardware version. */
    public static String getLastVersion(String hwVersion) {
        // Keyed per hardware version, as "last_version_" followed by the hardware string, so bands
        // of different hardware keep their own latest version; empty when none is stored.
        return app().getString("last_version_" + hwVersion, "");
    }

    public static void setLastVersion(String hwVersion, String version) {
        put(app(), "last_version_" + hwVersion, version);
    }

    public static boolean getLatestDescClicked() {
        return app().getBoolean("latest_desc_clicked", false);
    }

    public static void setLatestDescClicked(boolean clicked) {
        put(app(), "latest_desc_clicked", clicked);
    }

    public static boolean getUpgradeButtonClicked() {
        return app().getBoolean("upgrade_clicked", false);
    }

    public static void setUpgradeButtonClicked(boolean clicked) {
        put(app(), "upgrade_clicked", clicked);
    }

    /** The feature keys the server lists for the bound band. */
    public static Set<String> getDeviceFeatures() {
        // Returns a new HashSet so callers can change it without altering the set held by the
        // preferences.
        return new HashSet<>(app().getStringSet("device_features", new HashSet<String>()));
    }

    public static void setDeviceFeatures(Set<String> features) {
        // Stored as given; getDeviceFeatures hands out copies.
        app().edit().putStringSet("device_features", features).commit();
    }

    public static JSONArray getHomeStyleSwitchOptions() {
        try {
            // Stored as JSON text; unparsable text gives an empty array instead of an exception.
            return new JSONArray(app().getString("home_style_options", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static void setHomeStyleSwitchOptions(JSONArray options) {
        // A null array is stored as "[]" so the getter can always parse it.
        put(app(), "home_style_options", options == null ? "[]" : options.toString());
    }

    /** Options of the "diy-personalized-page" feature (width, height); empty when none. */
    public static JSONObject getPersonalizedPageOptions() {
        try {
            // Text that is not a JSON object gives an empty object instead of an exception.
            return new JSONObject(app().getString("personalized_page_options", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static void setDiyPersonalizedPageOptions(JSONObject options) {
        put(app(), "personalized_page_options", options == null ? "{}" : options.toString());
    }

    public static long getAGPSUpdateTime() {
        // 0 when no update has been recorded.
        return app().getLong("agps_update_time", 0);
    }

    public static void setAGPSUpdateTime(long time) {
        put(app(), "agps_update_time", time);
    }

    public static String getAlarmName(int index) {
        // One name per alarm slot index; empty when none is set.
        return app().getString("alarm_name_" + index, "");
    }

    public static void setAlarmName(int index, String name) {
        put(app(), "alarm_name_" + index, name);
    }

    public static void setInitGuideHelp(boolean shown) {
        put(app(), "init_guide_help", shown);
    }

    /** 智能提醒 (防丢): 总开关, 响铃, 通知, 振动 */
    public static boolean isIntelligent() {
        // All four reminder switches default to false.
        return app().getBoolean("intelligent", false);
    }

    public static void setIsIntelligent(boolean on) {
        put(app(), "intelligent", on);
    }

    public static boolean isIntelligentBell() {
        return app().getBoolean("intelligent_bell", false);
    }

    public static void setIsIntelligentBell(boolean on) {
        put(app(), "intelligent_bell", on);
    }

    public static boolean isIntelligentNotif() {
        return app().getBoolean("intelligent_notif", false);
    }

    public static void setIsIntelligentNotif(boolean on) {
        put(app(), "intelligent_notif", on);
    }

    public static boolean isIntelligentVibration() {
        return app().getBoolean("intelligent_vibration", false);
    }

    public static void setIsIntelligentVibration(boolean on) {
        put(app(), "intelligent_vibration", on);
    }

    /** 0 metric, 1 imperial. */
    public static int getSystemUnit() {
        // 0 when nothing is stored.
        return app().getInt("system_unit", 0);
    }

    // ---------------- 语言 ----------------

    /** The language the share pages take: "en", or "zh-CN" / "zh-TW" for Chinese. */
    public static String getLanguage(Context context) {
        // Chinese gives "zh-TW" only for the TW country and "zh-CN" for any other, so zh_HK gives
        // "zh-CN"; any other locale gives its bare language code, e.g. fr_FR gives "fr".
        Locale locale = context.getResources().getConfiguration().locale;
        if (isChinese(context)) {
            return "zh-" + (isChineseTw(context) ? "TW" : "CN");
        }
        return locale.getLanguage();
    }

    public static boolean isChinese(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    public static boolean isChineseTw(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // The country check ignores case.
        return "zh".equals(locale.getLanguage()) && "TW".equalsIgnoreCase(locale.getCountry());
    }

    // ---------------- 用户 ----------------

    /** Logged in while the server's login cookie is kept. */
    public static boolean getCookiesLogin() {
        // A fresh cookie store is read on each call, and any kept cookie counts as logged in.
        return !new PersistentCookieStore(sContext).getCookies().isEmpty();
    }

    /** Whether a login has been recorded since the last logout. */
    public static boolean getLoginHistory() {
        return user().getBoolean("login_history", false);
    }

    /** The signed-in user, or null when no user is stored. */
    public static UserInfo getUserInfo() {
        SharedPreferences prefs = user();
        // user_id marks a stored user; missing fields then fall back to their defaults.
        if (!prefs.contains("user_id")) {
            return null;
        }
        UserInfo user = new UserInfo();
        user.setUserId(prefs.getInt("user_id", 0));
        // Nickname, avatar, step target and pressure ranges come through their own getters, so
        // they take the defaults those give, e.g. a step target of 10000.
        user.setNickname(getNickName());
        user.setGender(prefs.getInt("gender", 0));
        user.setBirthday(prefs.getString("birthday", ""));
        user.setHeight(prefs.getString("height", ""));
        user.setWeight(prefs.getString("weight", ""));
        user.setMobile(prefs.getString("mobile", ""));
        user.setEmail(prefs.getString("email", ""));
        user.setAvatar(getAvatar());
        user.setStepTarget(getSportTarget());
        user.setSbpFrom(getSbpFrom());
        user.setSbpTo(getSbpTo());
        user.setDbpFrom(getDbpFrom());
        user.setDbpTo(getDbpTo());
        return user;
    }

    /** Stores a signed-in user and records the login. */
    public static void setUserInfo(UserInfo user) {
        // Writes all fields in one commit. A step target of 0 or less is stored as 10000, so 0
        // becomes 10000 and 8000 stays 8000; a null string field goes to putString as null, which
        // removes that key.
        user().edit().putBoolean("login_history", true).putInt("user_id", user.getUserId())
                .putString("nickname", user.getNickname()).putInt("gender", user.getGender())
                .putString("birthday", user.getBirthday()).putString("height", user.getHeight())
                .putString("weight", user.getWeight()).putString("mobile", user.getMobile())
                .putString("email", user.getEmail()).putString("avatar", user.getAvatar())
                .putInt("sport_target", user.getStepTarget() > 0 ? user.getStepTarget() : 10000)
                .putInt("sbp_from", user.getSbpFrom()).putInt("sbp_to", user.getSbpTo())
                .putInt("dbp_from", user.getDbpFrom()).putInt("dbp_to", user.getDbpTo()).commit();
    }

    /** Clears the account's data: user, targets, sync cursors and login state. */
    public static void logout() {
        // Only user_config is cleared, so login_history reads false and the sync cursors read 0
        // again; app_config and the cookie store are left as they are.
        user().edit().clear().commit();
    }

    public static String getNickName() {
        String name = user().getString("nickname", "");
        // Never returns null.
        return name == null ? "" : name;
    }

    public static void setNickName(String name) {
        put(user(), "nickname", name);
    }

    public static String getAvatar() {
        return user().getString("avatar", "");
    }

    public static void setAvatar(String url) {
        put(user(), "avatar", url);
    }

    /** Weight in grams as text, e.g. "65000"; "60000" when none is stored. */
    public static String getWeight() {
        String weight = user().getString("weight", "");
        // A missing or empty value gives "60000", which is 60 kg in the grams unit.
        return TextUtils.isEmpty(weight) ? "60000" : weight;
    }

    /** 0 man, any other value woman. */
    public static void setGender(int gender) {
        put(user(), "gender", gender);
    }

    /** "year-month-day", e.g. "1990-1-1". */
    public static void setBirthday(String birthday) {
        put(user(), "birthday", birthday);
    }

    /** Height in cm as text. */
    public static void setHeight(String height) {
        put(user(), "height", height);
    }

    /** Weight in grams as text. */
    public static void setWeight(String weight) {
        put(user(), "weight", weight);
    }

    public static void setMobile(String mobile) {
        put(user(), "mobile", mobile);
    }

    public static void setEmail(String email) {
        put(user(), "email", email);
    }

    /** The blood-pressure reference: systolic and diastolic ranges in mmHg. */
    public static void setBloodPressureRange(int sbpFrom, int sbpTo, int dbpFrom, int dbpTo) {
        // All four limits go in one commit; an unset limit reads back as 0.
        user().edit().putInt("sbp_from", sbpFrom).putInt("sbp_to", sbpTo).putInt("dbp_from", dbpFrom)
                .putInt("dbp_to", dbpTo).commit();
    }

    public static int getSbpFrom() {
        return user().getInt("sbp_from", 0);
    }

    public static int getSbpTo() {
        return user().getInt("sbp_to", 0);
    }

    public static int getDbpFrom() {
        return user().getInt("dbp_from", 0);
    }

    public static int getDbpTo() {
        return user().getInt("dbp_to", 0);
    }

    /**
     * false until set, and again after logout.
     */
    public static boolean getUploadToken() {
        return user().getBoolean("upload_token", false);
    }

    public static void setUploadToken(boolean uploaded) {
        put(user(), "upload_token", uploaded);
    }

    /** Server time minus phone time, in milliseconds. */
    public static void setTimeDiff(long diff) {
        // Kept in app_config, so logout does not clear it.
        put(app(), "time_diff", diff);
    }

    // ---------------- 目标 ----------------

    public static int getSportTarget() {
        // 10000 when unset, the same value setUserInfo stores for a target of 0 or less.
        return user().getInt("sport_target", 10000);
    }

    public static void setSportTarget(int steps) {
        put(user(), "sport_target", steps);
    }

    /**
     * 500 when unset.
     */
    public static int getCalorieTarget() {
        return user().getInt("calorie_target", 500);
    }

    public static void setCalorieTarget(int calorie) {
        put(user(), "calorie_target", calorie);
    }

    /** Distance target in km. */
    public static int getDistanceTarget() {
        // 5 when unset.
        return user().getInt("distance_target", 5);
    }

    public static void setDistanceTarget(int km) {
        put(user(), "distance_target", km);
    }

    /** Weight target in grams as text; empty when none is set. */
    public static String getWeightTarget() {
        return user().getString("weight_target", "");
    }

    public static void setWeightTarget(String weight) {
        put(user(), "weight_target", weight);
    }

    /** Running settings per sport label (RunningSetting.getTypeLabel). */
    public static int getCountdown(String type) {
        // Each running setting is keyed by its label, e.g. "countdown_" followed by the label; the
        // countdown defaults to 1.
        return user().getInt("countdown_" + type, 1);
    }

    /** RunningSetting.NONE (0), DISTANCE or TIME. */
    public static int getTargetState(String type) {
        // 0 when unset.
        return user().getInt("target_state_" + type, 0);
    }

    /** Minutes. */
    public static int getTimeTarget(String type) {
        // 30 minutes when unset.
        return user().getInt("time_target_" + type, 30);
    }

    /** Km, or miles in the imperial unit. */
    public static float getDistanceTarget(String type) {
        // Stored as a float, so a writer must use putFloat; 5 when unset.
        return user().getFloat("distance_target_" + type, 5f);
    }

    public static boolean getRunReminder() {
        return user().getBoolean("run_reminder", false);
    }

    public static void setRunReminder(boolean reminded) {
        put(user(), "run_reminder", reminded);
    }

    /** The last location fix of a run in progress, encoded; empty when none. */
    public static String getPreLocation() {
        // In app_config, so it outlives logout.
        return app().getString("pre_location", "");
    }

    public static void setPreLocation(String encoded) {
        put(app(), "pre_location", encoded);
    }

    // ---------------- 健康数据 ----------------

    public static long getSyncRateId() {
        // Sync cursors: each is 0 until set and reads 0 again after logout, as they live in
        // user_config.
        return user().getLong("sync_rate_id", 0);
    }

    public static void setSyncRateId(long id) {
        put(user(), "sync_rate_id", id);
    }

    public static long getSyncBloodPressId() {
        return user().getLong("sync_pressure_id", 0);
    }

    public static void setSyncBloodPressId(long id) {
        put(user(), "sync_pressure_id", id);
    }

    public static long getSyncBloodOxygenId() {
        return user().getLong("sync_oxygen_id", 0);
    }

    public static void setSyncBloodOxygenId(long id) {
        put(user(), "sync_oxygen_id", id);
    }

    public static long getSyncFatigueId() {
        return user().getLong("sync_fatigue_id", 0);
    }

    public static void setSyncFatigueId(long id) {
        put(user(), "sync_fatigue_id", id);
    }

    public static long getSyncRealRateTime() {
        return user().getLong("sync_real_rate_time", 0);
    }

    public static void setSyncRealRateTime(long time) {
        put(user(), "sync_real_rate_time", time);
    }

    /** The band's time (seconds) of the last blood pressure record read from it. */
    public static long getSyncPressureTime() {
        return user().getLong("sync_pressure_time", 0);
    }

    public static void setSyncPressureTime(long time) {
        put(user(), "sync_pressure_time", time);
    }

    /** Last measured values, shown and shared. */
    public static int getHeartRate() {
        return user().getInt("heart_rate", 0);
    }

    public static void setHeartRate(int rate) {
        put(user(), "heart_rate", rate);
    }

    public static int getBloodOxygen() {
        return user().getInt("blood_oxygen", 0);
    }

    public static void setBloodOxygen(int oxygen) {
        put(user(), "blood_oxygen", oxygen);
    }

    public static int getFatigue() {
        return user().getInt("fatigue", 0);
    }

    public static void setFatigue(int fatigue) {
        put(user(), "fatigue", fatigue);
    }

    /** Systolic and diastolic pressure of the latest stored blood pressure record, 0 when none. */
    public static int getSBP() {
        // Each call loads every stored record and uses the first, narrowing its systolic value to
        // int; an empty table gives 0.
        List<BloodPressure> list = new BloodPressureDAL().queryAll();
        return list.isEmpty() ? 0 : (int) list.get(0).getSbp();
    }

    public static int getDBP() {
        // Loads the whole list again rather than sharing a query with getSBP.
        List<BloodPressure> list = new BloodPressureDAL().queryAll();
        return list.isEmpty() ? 0 : (int) list.get(0).getDbp();
    }

    /** Values of the one-tap measurement on the health page. */
    public static int getOneRate() {
        // 0 until a one-tap measurement is stored; logout resets these values to 0.
        return user().getInt("one_rate", 0);
    }

    public static void setOneRate(int rate) {
        put(user(), "one_rate", rate);
    }

    public static int getOneOxygen() {
        return user().getInt("one_oxygen", 0);
    }

    public static void setOneOxygen(int oxygen) {
        put(user(), "one_oxygen", oxygen);
    }

    public static int getOneFatigue() {
        return user().getInt("one_fatigue", 0);
    }

    public static void setOneFatigue(int fatigue) {
        put(user(), "one_fatigue", fatigue);
    }

    public static void setMeasureRateTime(long time) {
        put(user(), "measure_rate_time", time);
    }

    public static void setMeasureOxygenTime(long time) {
        put(user(), "measure_oxygen_time", time);
    }

    public static void setMeasurePressureTime(long time) {
        put(user(), "measure_pressure_time", time);
    }

    public static void setMeasureFatigueTime(long time) {
        put(user(), "measure_fatigue_time", time);
    }
}
