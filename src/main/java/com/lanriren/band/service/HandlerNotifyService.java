/*
 * Forwards incoming phone notifications to the band. Each StatusBarNotification posted on EventBus
 * is handled on the main thread. The first package string found in sbn.toString() selects a
 * branch, and that branch sends the ticker text, trimmed by filterGroupName, to OdmHandle.pushMsg
 * with its own integer code. Most branches send a fixed "New message" text when there is no
 * ticker. onCreate also posts a persistent notice that onDestroy removes with the same tag and id,
 * and onDestroy also undoes the EventBus registration.
 */
package com.lanriren.band.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.lanriren.band.R;
import com.lanriren.band.ui.activity.MainActivity;
import com.lanriren.band.utils.LogUtil;
import com.lanriren.bandapi.OdmHandle;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HandlerNotifyService extends Service
{

    private static final String TAG = "Jxr35";

    /**
     * Used with the class-name tag in both initNotice and onDestroy; the tag and id must match for
     * cancel to remove the notice.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Set in onCreate; every forwarded notification goes to the band through it.
     */
    private OdmHandle odmHandle;

    private NotificationManager mNotifyManager;

    @Override
    public void onCreate()
    {
        super.onCreate();

        LogUtil.log("HandlerNotifyService.onCreate()");

        odmHandle = OdmHandle.getInstance(this);

        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // initNotice uses mNotifyManager, so it must come after the line above.
        initNotice();

        // Registered last, so events arrive only after odmHandle is set; without it
        // handlerNotification would throw a NullPointerException.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus calls this on the main thread for each posted StatusBarNotification.
     */
    public void onEventMainThread(StatusBarNotification event)
    {
        handlerNotification(event);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Removes the notice posted by initNotice, using the same tag and id.
        mNotifyManager.cancel(this.getClass().getName(), NOTIFICATION_ID);
        EventBus.getDefault().unregister(this);
    }

    private void handlerNotification(StatusBarNotification sbn)
    {
        // Branches are tested in order, and the first package string found anywhere in
        // sbn.toString() wins. A package that matches none falls through to the generic branch at
        // the end.
        final android.app.Notification notice = sbn.getNotification();

        LogUtil.log("handlerNotification() sbn = " + sbn.toString());
        LogUtil.log("handlerNotification() text = " + notice.tickerText);

        // wechat
        if (sbn.toString().contains("com.tencent.mm"))
        {
            if (notice.tickerText != null)
            {
                String weChatTitle = notice.tickerText.toString();
                LogUtil.log("微信：" + weChatTitle);
                // Empty titles and the ongoing voice-chat prompt are not sent.
                if (!TextUtils.isEmpty(weChatTitle))
                    if (!weChatTitle.startsWith("语音聊天中, 轻击以继续"))
                    {
                        odmHandle.pushMsg(3, weChatTitle);
                    }
            } else
            {
                sbn.getId();
            }
        }
        // qq
        else if (sbn.toString().contains("com.tencent.mobileqq"))
        {
            if (notice.tickerText != null)
            {
                String qqTitle = notice.tickerText.toString();
                // Group names in parentheses are cut out before sending; see filterGroupName.
                qqTitle = filterGroupName(qqTitle);
                LogUtil.log("QQ：" + qqTitle);
                if (!TextUtils.isEmpty(qqTitle))
                {
                    odmHandle.pushMsg(2, qqTitle);
                }
            } else
            {
                // Without ticker text, a placeholder is sent only when the notification id is
                // below 65535.
                int messageId = sbn.getId();
                if (messageId < 65535)
                {
                    odmHandle.pushMsg(2, "New message");
                }
            }
        }
        // twitter
        else if (sbn.toString().contains("com.twitter"))
        {
            if (notice.tickerText != null)
            {
                String message = notice.tickerText.toString();
                message = filterGroupName(message);
                LogUtil.log("Twitter：" + message);

                if (!TextUtils.isEmpty(message))
                {
                    odmHandle.pushMsg(7, message);
                }
            } else
            {
                // Without ticker text, this branch and several below send the fixed "New message"
                // placeholder under their own code.
                odmHandle.pushMsg(7, "New message");
            }
        }
        // facebook
        else if (sbn.toString().contains("com.facebook"))
        {
            if (notice.tickerText != null)
            {
                String message = notice.tickerText.toString();
                message = filterGroupName(message);
                LogUtil.log("Facebook：" + message);

                if (!TextUtils.isEmpty(message))
                {
                    odmHandle.pushMsg(5, message);
                }
            } else
            {
                odmHandle.pushMsg(5, "New message");
            }
        }

        // whats app
        else if (sbn.toString().contains("com.whatsapp"))
        {
            if (notice.tickerText != null)
            {
                String message = notice.tickerText.toString();
                message = filterGroupName(message);
                LogUtil.log("WhatsApp：" + message);

                if (!TextUtils.isEmpty(message))
                {
                    odmHandle.pushMsg(6, message);
                }
            } else
            {

                // Without ticker text, the placeholder is sent only for untagged notifications.
                if (sbn.getTag() == null)
                {
                    odmHandle.pushMsg(6, "New message");
                }
            }
        }

        // skype
        else if (sbn.toString().contains("com.skype"))
        {
            if (notice.tickerText != null)
            {
                String message = notice.tickerText.toString();
                message = filterGroupName(message);
                LogUtil.log("Skype：" + message);

                if (!TextUtils.isEmpty(message))
                {
                    odmHandle.pushMsg(8, message);
                }
            } else
            {
                // When ticker text is missing, the placeholder is sent only for a positive
                // priority.
                if (notice.priority > 0)
                {
                    odmHandle.pushMsg(8, "New message");
                }
            }
        }

        // Line
        else if (sbn.toString().contains("jp.naver.line"))
        {
            if (notice.tickerText != null)
            {
                String message = notice.tickerText.toString();
                message = filterGroupName(message);
                LogUtil.log("Line：" + message);

                if (!TextUtils.isEmpty(message))
                {
                    odmHandle.pushMsg(9, message);
                }
            } else
            {
                odmHandle.pushMsg(9, "New message");
            }
        }
        // LinkedIn
        else if (sbn.toString().contains("com.linkedin.android"))
        {
            // Emptiness is checked on the raw ticker text here, and the filtered result is sent
            // without a second check. filterGroupName replaces a match with ":", so non-empty text
            // cannot become empty.
            if (!TextUtils.isEmpty(notice.tickerText))
            {
                String message = notice.tickerText.toString();
                message = filterGroupName(message);
                LogUtil.log("LinkedIn：" + message);

                odmHandle.pushMsg(10, message);
            } else
            {
                odmHandle.pushMsg(10, "New message");
            }
        }
        // Instagram
        else if (sbn.toString().contains("com.instagram.android"))
        {
            if (notice.tickerText != null)
            {
                String message = notice.tickerText.toString();
                message = filterGroupName(message);
                LogUtil.log("Instagram：" + message);

                if (!TextUtils.isEmpty(message))
                {
                    odmHandle.pushMsg(11, message);
                }
            } else
            {
                odmHandle.pushMsg(11, "New message");
            }
        }
        // TIM
        else if (sbn.toString().contains("com.tencent.tim"))
        {
            if (notice.tickerText != null)
            {
                String message = notice.tickerText.toString();
                message = filterGroupName(message);
                LogUtil.log("TIM：" + message);

                if (!TextUtils.isEmpty(message))
                {
                    odmHandle.pushMsg(12, message);
                }
            } else
            {
                odmHandle.pushMsg(12, "New message");
            }
        }
        // SnapChat
        else if (sbn.toString().contains("com.snapchat.android"))
        {
            if (notice.tickerText != null)
            {
                String message = notice.tickerText.toString();
                message = filterGroupName(message);
                LogUtil.log("SnapChat：" + message);

                if (!TextUtils.isEmpty(message))
                {
                    odmHandle.pushMsg(13, message);
                }
            } else
            {
                odmHandle.pushMsg(13, "New message");
            }
        }
        // other
        else
        {

            // Only ticker text is forwarded here; a notification without it sends nothing.
            if (notice.tickerText != null && sbn.toString() != null)
            {
                // 短信不在此处推送
                if (!sbn.toString().contains("com.android.mms"))
                {
                    String message = notice.tickerText.toString();
                    message = filterGroupName(message);
                    LogUtil.log("Other：" + message);

                    if (!TextUtils.isEmpty(message))
                    {
                        // All unmatched packages share this one code.
                        odmHandle.pushMsg(14, message);
                    }
                }
            }
        }

    }

    /**
     * Builds the persistent service notice, which opens MainActivity when tapped.
     */
    private void initNotice()
    {
        Log.i(TAG, "HandlerNotifyService -> initNotice");

        Intent intent = new Intent(this, MainActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_app_small_logo)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.bt_notification_text))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();

        // The assignment replaces the flags set by the builder. The ongoing, no-clear and
        // foreground-service bits are then added so the notice cannot be swiped away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;

        // Posted under the class-name tag and NOTIFICATION_ID, which onDestroy uses to cancel it.
        mNotifyManager.notify(this.getClass().getName(), NOTIFICATION_ID, notification);

    }

    /**
     * Replaces the first match of "\(.+\):" with ":". The ".+" is greedy, so the match runs from
     * the first "(" to the last "):". Example: "A(B):hi" gives "A:hi", and "A(B):x(y):z" gives
     * "A:z". Text without the pattern is returned unchanged. src must not be null, because the
     * matcher is built on it.
     */
    public String filterGroupName(String src)
    {
        String str = "\\(.+\\):";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(src);
        src = m.replaceFirst(":");

        return src;
    }
}
