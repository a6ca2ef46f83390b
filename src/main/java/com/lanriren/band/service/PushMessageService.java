/*
 * Periodically pulls push messages from the server and shows each one as a system notification.
 * After creation, mGetRightNow runs once after 10 s: it makes a fetch attempt and starts
 * mTimeStep, a 10-second countdown on the main-thread handler that triggers another attempt once
 * TIME_GAP seconds have passed. Each attempt first requires a login history, then uploads the push
 * token once (remembered in AppConfig) before fetching. Responses are parsed into PushMessage
 * objects stamped with the latest mLess flag from DeviceLessEvent, and each becomes its own
 * notification with a fresh id.
 */
package com.lanriren.band.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.db.bean.PushMessage;
import com.lanriren.band.event.DeviceLessEvent;
import com.lanriren.band.http.OkHttpUtils;
import com.lanriren.band.utils.LogUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMessageService extends Service {
    private static final String TAG = "Jxr35";
    /**
     * 7200 seconds, counted down by mTimeStep in steps of 10, so a fetch attempt comes roughly
     * every two hours.
     */
    private static final int TIME_GAP = 60 * 120;
    private int mCountDown = TIME_GAP;
    /**
     * Next notification id; each notification takes its own, so messages do not replace one
     * another's notifications.
     */
    private int mNotifyId = 110;
    private boolean mLess = false;
    /**
     * Read once when the service object is built; once true, cycles skip the token upload and go
     * straight to the fetch.
     */
    private boolean mSendToken = AppConfig.getUploadToken();
    /**
     * Main-looper handler that carries every timer of this service, so the runnables and the fetch
     * start run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public PushMessageService() {
    }

    /**
     * The service is only started, never bound; returning null refuses binding.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each tick reposts itself 10 s later and subtracts 10, so starting from 7200 it takes 720
     * ticks (7200 s) to reach 0. The next tick runs addPushToken, restores the gap and reposts
     * immediately, which begins a new countdown.
     */
    private Runnable mTimeStep = new Runnable() {
        @Override
        public void run() {
            if (mCountDown > 0) {
                mHandler.postDelayed(mTimeStep, 1000 * 10);
                mCountDown -= 10;
            } else {
                addPushToken();
                mCountDown = TIME_GAP;
                mHandler.post(mTimeStep);
            }
        }
    };

    /**
     * Runs an attempt at once and then restarts the countdown from the current mCountDown. It is
     * used 10 s after creation and as the retry while there is no login history.
     */
    private Runnable mGetRightNow = new Runnable() {
        @Override
        public void run() {
            addPushToken();
            // A tick still queued from the retry loop is dropped, so one countdown chain runs.
            mHandler.removeCallbacks(mTimeStep);
            mHandler.post(mTimeStep);
        }
    };

    private void addPushToken() {
        Log.i(TAG, "addPushToken..");
        // Without a login history, the queued countdown tick is dropped and mGetRightNow is
        // scheduled 10 s later, so the attempt repeats every 10 s until a login history exists.
        if (!AppConfig.getLoginHistory()) {
            mHandler.removeCallbacks(mTimeStep);
            mHandler.postDelayed(mGetRightNow, 1000 * 10);
            return;
        }

        if (mSendToken) {
            getPushMessage();
        } else {
            // The token upload must succeed before any fetch. On failure or a non-200 code,
            // mSendToken stays false, so the next cycle tries the upload again.
            OkHttpUtils.addPushToken(this, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.i(TAG, "添加token失败..");
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // This callback runs on an OkHttp worker thread. The code is saved and the
                    // body closed here, and the fetch is posted back to the main handler.
                    final int code = response.code();
                    response.body().close();
                    if (code != 200) {
                        Log.i(TAG, "添加token失败.. code = " + code);
                    } else {
                        // Stored both in memory and in AppConfig, so neither this instance nor a
                        // later one uploads the token again.
                        mSendToken = true;
                        AppConfig.setUploadToken(true);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                getPushMessage();
                            }
                        });
                        Log.i(TAG, "添加token成功..");
                    }
                }
            });
        }
    }

    /**
     * EventBus calls this on the main thread for each DeviceLessEvent; the latest value applies
     * only to messages parsed afterwards.
     */
    public void onEventMainThread(DeviceLessEvent deviceLessEvent) {
        mLess = deviceLessEvent.isLess;
    }

    private void getPushMessage() {
        Log.i(TAG, "getPushMessage..");
        OkHttpUtils.getPushMessage(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.i(TAG, "拉取message失败..");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final int code = response.code();
                // The body is read even for a non-200 code, which consumes the response.
                final String body = response.body().string();
                if (code != 200) {
                    Log.i(TAG, "拉取message失败.. code = " + code);
                } else {
                    Log.i(TAG, "拉取message成功.. body: " + body);
                    LogUtil.logJson(body);
                    List<PushMessage> list = new ArrayList<>();
                    // A parse error ends the loop but keeps the messages already parsed, so a
                    // malformed item midway still lets the earlier ones notify. An empty array
                    // notifies nothing, and missing keys become empty strings through optString.
                    try {
                        JSONArray jsonArray = new JSONArray(body);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PushMessage pushMessage = new PushMessage();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            pushMessage.title = jsonObject.optString("title");
                            pushMessage.content = jsonObject.optString("content");
                            pushMessage.path = jsonObject.optString("path");
                            pushMessage.lessMode = mLess;
                            list.add(pushMessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 通知
                    for (PushMessage message : list) {
                        sendNotification(message);
                    }
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "PushMessageService.create()..");
        // The first attempt comes 10 s after creation; registering with EventBus lets
        // DeviceLessEvent update mLess.
        mHandler.postDelayed(mGetRightNow, 1000 * 10);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the cycles: the countdown, the retry and a queued fetch.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    private void sendNotification(PushMessage message) {
        // Post-increment: the first message gets id 110 and leaves mNotifyId at 111, which the log
        // shows beside the id used.
        int notificationId = mNotifyId++;
        Log.i(TAG, "sendNotification.. mNotifyId: " + mNotifyId + ", id: " + notificationId + ", title: " + message.title + ", path: " + message.path);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(message.title)
                .setContentText(message.content)
                .setTicker(message.content)
                .setAutoCancel(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setSmallIcon(R.drawable.ic_app_small_logo);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(PushMessage.getIntent(this, message));
        // The notification id doubles as the PendingIntent request code, so FLAG_UPDATE_CURRENT
        // does not overwrite the intent of an earlier notification that is still shown.
        PendingIntent intent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intent);
        // 获取通知管理器对象
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 发送通知
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * On API 26 and above, creates a low-importance channel with lights and vibration and posts a
     * notification built only from that channel's id, under the next id. The id is
     * pre-incremented, so it differs from the last id sendNotification used. Below API 26, only
     * the id advances.
     */
    private void initNotification(PushMessage message) {
        mNotifyId = mNotifyId + 1;
        Log.i(TAG, "initNotification.. mNotifyId: " + mNotifyId + ", SDK: "+ Build.VERSION.SDK_INT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notification;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = "aaaa";
            String channelName = "bbbb";
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription("cccc");
            notificationChannel.enableLights(true);
            // 设置指示灯颜色
            notificationChannel.setLightColor(Color.BLUE);
            // 能否震动
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

            notification = new NotificationCompat.Builder(this, notificationChannel.getId());

            if (notificationManager != null) {
                notificationManager.notify(mNotifyId, notification.build());
            }
        }
    }
}
