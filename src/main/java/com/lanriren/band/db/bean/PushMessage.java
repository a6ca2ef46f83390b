package com.lanriren.band.db.bean;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanriren.band.common.AppConfig;
import com.lanriren.band.ui.activity.FriendCircleActivity;
import com.lanriren.band.ui.activity.HealthHistoryActivity;
import com.lanriren.band.ui.activity.HealthHomeActivity;
import com.lanriren.band.ui.activity.HelpActivity;
import com.lanriren.band.ui.activity.LoginActivity;
import com.lanriren.band.ui.activity.MainActivity;
import com.lanriren.band.ui.activity.SleepHistoryActivity;
import com.lanriren.band.ui.activity.StepHistoryActivity;
import com.lanriren.band.utils.LogUtil;

/**
 * 推送消息实体
 * */

public class PushMessage {

    /**
     * Paths matched against PushMessage.path. The headline path may carry a numeric item suffix.
     */
    public static final String PERSONAL = "app://personal-center";
    public static final String PERSONAL_FRIENDS = "app://personal-center/friends";
    public static final String PERSONAL_HELP = "app://personal-center/help";
    public static final String SPORT = "app://sport";
    public static final String SPORT_RUN = "app://sport/run";
    public static final String SPORT_HISTORY = "app://sport/history";
    public static final String SLEEP_HISTORY = "app://sleep/history";
    public static final String SLEEP = "app://sleep";
    public static final String HEALTH = "app://health";
    public static final String HEALTH_HISTORY = "app://health/history";
    public static final String HEALTH_RATE = "app://health/heart-rate";
    public static final String HEALTH_OXYGEN = "app://health/spo2";
    public static final String HEALTH_PRESSURE = "app://health/blood-pressure";
    public static final String HEALTH_FATIGUE = "app://health/fatigue-analyze";
    public static final String HEADLINE = "app://health-headline";
    public static final String DOCTOR = "app://family-doctor";
    public static final String MANAGER = "app://device-manage";

    public String content;//推送内容
    public String path;//跳转路径
    public String title;//推送标题
    // 流量开关
    public boolean lessMode;

    /**
     * Maps a push path to an Intent, and every branch assigns one. Without a cookie login, every
     * path leads to the login screen.
     */
    public static Intent getIntent(Context context, PushMessage entity) {
        Intent intent = null;
        // 先判断账号是否已经登录
        if (!AppConfig.getCookiesLogin()) {
            intent = new Intent(context, LoginActivity.class);
            return intent;
        }
        LogUtil.log("path = " + entity.path);
        // Any path starting with http, which also covers https, opens as an external view intent.
        if (entity.path.startsWith("http") || entity.path.startsWith("https")) {
            Uri uri = Uri.parse(entity.path);
            intent = new Intent(Intent.ACTION_VIEW, uri);
        } else if (PushMessage.SPORT.equalsIgnoreCase(entity.path)) {
            intent = MainActivity.getHeyFragmentIntent(context, 0);
        } else if (PushMessage.SLEEP.equalsIgnoreCase(entity.path)) {
            intent = MainActivity.getHeyFragmentIntent(context, 1);
        } else if (PushMessage.HEALTH.equalsIgnoreCase(entity.path) ||
                (entity.lessMode && (PushMessage.HEALTH_RATE.equalsIgnoreCase(entity.path) ||
                        PushMessage.HEALTH_OXYGEN.equalsIgnoreCase(entity.path) ||
                        PushMessage.HEALTH_PRESSURE.equalsIgnoreCase(entity.path) ||
                        PushMessage.HEALTH_FATIGUE.equalsIgnoreCase(entity.path) ||
                        PushMessage.HEALTH_HISTORY.equalsIgnoreCase(entity.path)))) {
            intent = MainActivity.getHeyFragmentIntent(context, 2);
        } else if (PushMessage.HEALTH_RATE.equalsIgnoreCase(entity.path)) {
            // Reached only when lessMode is false. The four detail paths map to health screen
            // indexes 0 to 3, in the order rate, oxygen, pressure, fatigue.
            intent = HealthHomeActivity.getHealthActivityIntent(context, 0);
        } else if (PushMessage.HEALTH_OXYGEN.equalsIgnoreCase(entity.path)) {
            intent = HealthHomeActivity.getHealthActivityIntent(context, 1);
        } else if (PushMessage.HEALTH_PRESSURE.equalsIgnoreCase(entity.path)) {
            intent = HealthHomeActivity.getHealthActivityIntent(context, 2);
        } else if (PushMessage.HEALTH_FATIGUE.equalsIgnoreCase(entity.path)) {
            intent = HealthHomeActivity.getHealthActivityIntent(context, 3);
        } else if (PushMessage.SPORT_HISTORY.equalsIgnoreCase(entity.path)) {
            intent = new Intent(context, StepHistoryActivity.class);
        } else if (PushMessage.SLEEP_HISTORY.equalsIgnoreCase(entity.path)) {
            intent = new Intent(context, SleepHistoryActivity.class);
        } else if (PushMessage.HEALTH_HISTORY.equalsIgnoreCase(entity.path)) {
            // Like the detail pages, this history path is reached only when lessMode is false.
            intent = new Intent(context, HealthHistoryActivity.class);
        } else if (entity.path.startsWith(PushMessage.HEADLINE)) {
            // The prefix test above is case-sensitive. Only the bare headline path is compared
            // ignoring case here.
            if (PushMessage.HEADLINE.equalsIgnoreCase(entity.path)) {
                intent = MainActivity.getMainActivityIntent(context, 1);
            } else {
                try {
                    int id = Integer.parseInt(entity.path.replace(PushMessage.HEADLINE + "/", ""));
                    intent = MainActivity.getMainActivityIntent(context, 1, id);
                } catch (Exception e) {
                    intent = MainActivity.getMainActivityIntent(context, 1);
                }
            }
        } else if (PushMessage.DOCTOR.equalsIgnoreCase(entity.path)) {
            intent = MainActivity.getMainActivityIntent(context, 2);
        } else if (PushMessage.MANAGER.equalsIgnoreCase(entity.path)) {
            intent = MainActivity.getMainActivityIntent(context, MainActivity.INDEX_DEVICE);
        } else if (PushMessage.PERSONAL.equalsIgnoreCase(entity.path)) {
            intent = MainActivity.getMainActivityIntent(context, 4);
        } else if (PushMessage.PERSONAL_FRIENDS.equalsIgnoreCase(entity.path)) {
            intent = new Intent(context, FriendCircleActivity.class);
        } else if (PushMessage.PERSONAL_HELP.equalsIgnoreCase(entity.path)) {
            intent = new Intent(context, HelpActivity.class);
        } else if (PushMessage.SPORT_RUN.equalsIgnoreCase(entity.path)) {
            // SPORT_RUN is tested last and gets the same intent as SPORT.
            intent = MainActivity.getHeyFragmentIntent(context, 0);
        } else {
            intent = MainActivity.getHeyFragmentIntent(context, 0);
        }
        return intent;
    }
}
