package com.lanriren.band.service;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.lanriren.band.utils.LogUtil;

import de.greenrobot.event.EventBus;

/**
 * Sees the notifications that other apps post, once the user has given the app notification
 * access, and hands each one to HandlerNotifyService (as an EventBus event), which forwards it to
 * the band.
 */
public class HeroBandNotificationService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        LogUtil.log("HeroBandNotificationService.onNotificationPosted() " + sbn.getPackageName());
        EventBus.getDefault().post(sbn);
    }
}
