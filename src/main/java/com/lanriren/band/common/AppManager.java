/*
 * Keeps the open activities on one stack shared by the whole app, with every method locked on the
 * single instance.
 */
package com.lanriren.band.common;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用的页面栈: 页面创建时 addActivity, 销毁时 finishActivity; 退出登录时 finishAllActivity
 */
public class AppManager {

    private static final AppManager sInstance = new AppManager();
    private final Stack<Activity> mActivities = new Stack<>();

    public static AppManager getAppManager() {
        return sInstance;
    }

    public synchronized void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public synchronized void finishActivity(Activity activity) {
        // Removes the first matching entry; an activity not on the stack is left alone, and one
        // already finishing is not finished again.
        if (mActivities.remove(activity) && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public synchronized void finishAllActivity() {
        for (Activity activity : mActivities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
    }
}
