package com.lanriren.band.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v4.content.ContextCompat;

import com.lanriren.band.utils.LogUtil;
import com.lanriren.bandapi.OdmHandle;

/**
 * Watches the phone's messages (SMS and MMS, which HandlerNotifyService leaves out) and forwards
 * each text message that arrives to the band as "sender:text" with OdmHandle.pushMsg. Needs the
 * READ_SMS permission; without it nothing is read.
 */
public class WatchMmsService extends Service {

    /**
     * The band's type for a text message (the app types that HandlerNotifyService gives are 2 to 14).
     */
    private static final int SMS_TYPE = 1;

    private long mLastId = -1;

    private final ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            readMessages();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.log("WatchMmsService.onCreate()");
        readMessages();
        getContentResolver().registerContentObserver(Telephony.MmsSms.CONTENT_URI, true, mObserver);
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(mObserver);
        super.onDestroy();
    }

    /**
     * Pushes the inbox's text messages newer than the last one seen, oldest first. The first read
     * only marks where the inbox stands: messages there before are not sent.
     */
    private void readMessages() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Cursor cursor = getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                new String[]{Telephony.Sms._ID, Telephony.Sms.ADDRESS, Telephony.Sms.BODY},
                Telephony.Sms._ID + " > ?", new String[]{String.valueOf(mLastId)}, Telephony.Sms._ID + " ASC");
        if (cursor == null) {
            return;
        }
        boolean push = mLastId >= 0;
        long last = Math.max(mLastId, 0);
        try {
            while (cursor.moveToNext()) {
                last = cursor.getLong(0);
                if (push) {
                    OdmHandle.getInstance(this).pushMsg(SMS_TYPE, cursor.getString(1) + ":" + cursor.getString(2));
                }
            }
        } finally {
            cursor.close();
        }
        mLastId = last;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
