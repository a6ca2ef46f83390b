/*
 * Builds one user's exercise settings for a single exercise type by reading AppConfig when
 * constructed. The int type is first mapped to a text label, and that label is the key for the
 * countdown, target type, target time and target distance lookups.
 */
package com.lanriren.band.db.bean;

import com.lanriren.band.common.AppConfig;

/**
 * 用户运动配置DB
 */
public class RunningSetting {
    public static final int NONE = 0;

    public static final int DISTANCE = 1;  // Distance target

    public static final int TIME = 2; // Time target

    public static final String RUNNING_TYPE = "running";
    public static final int RUNNING = 2;
    public static final String WALKING_TYPE = "walking";
    public static final int WALKING = 1;
    public static final String RIDING_TYPE = "riding";
    public static final int RIDING = 3;
    public int type;         // run, walk or ride
    public int countDown;    // Do you need to countdown
    public int targetType;   // None  distance  time
    public int targetTime;   // target time
    public float targetDistance;  // target distance


    public RunningSetting(int mode) {
        type = mode;

        String typeLabel = getTypeLabel(type);
        countDown = AppConfig.getCountdown(typeLabel);
        targetType = AppConfig.getTargetState(typeLabel);
        targetTime = AppConfig.getTimeTarget(typeLabel);
        targetDistance = AppConfig.getDistanceTarget(typeLabel);
    }

    /**
     * Maps RUNNING (2), WALKING (1) and RIDING (3) to "running", "walking" and "riding". Any other
     * value gives the empty string, which the constructor then passes to AppConfig as the key.
     */
    public static String getTypeLabel(int type) {
        String controlType = "";

        if (type == RUNNING)
            controlType = RUNNING_TYPE;
        else if (type == WALKING)
            controlType = WALKING_TYPE;
        else if (type == RIDING)
            controlType = RIDING_TYPE;

        return controlType;
    }

}
