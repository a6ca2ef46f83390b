/*
 * Records a run as a started, foreground service. onStartCommand loads the latest RunDisplay from
 * the database and either begins a new run or applies the requested state to it. On the main
 * thread, a one-second ticker adds run time, and GPS fixes append RunLocation points and refresh
 * the distance. On a background HandlerThread, a one-second save loop writes a copy of the display
 * and its points, posts a RunEvent, checks the sport target, persists the last fix and refreshes
 * the ongoing notification. Once a saved state is STOP, exitRunning ends the ticker, the location
 * updates, the save loop and the foreground state.
 */
package com.lanriren.band.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Process;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.db.bean.RunDisplay;
import com.lanriren.band.db.bean.RunLocation;
import com.lanriren.band.db.bean.RunningSetting;
import com.lanriren.band.db.sqlitedal.RunDisplayDAL;
import com.lanriren.band.db.sqlitedal.RunLocationDAL;
import com.lanriren.band.event.RunEvent;
import com.lanriren.band.ui.activity.MainActivity;
import com.lanriren.band.ui.activity.RunningActivity;
import com.lanriren.band.utils.LocationUtils;
import com.lanriren.band.utils.LogUtil;
import com.lanriren.band.utils.MetricChangeUtil;

import de.greenrobot.event.EventBus;

public class RunningService extends Service {
    private static final String TAG = "Jxr35";
    private static final String COMMAND_CODE = "sport_command";
    private static final String SPORT_TYPE = "sport_type";
    /**
     * Message code of the self-repeating save loop on mServiceHandler.
     */
    private static final int SAVE_REQUEST = 520;
    /**
     * Minimum movement in metres between location updates, passed to requestLocationUpdates.
     */
    private static final int GPS_MIN_DISTANCE = 5; // 5m
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The current run; null until onStartCommand loads or creates it. The methods that read it
     * return early or skip their work while it is null.
     */
    private RunDisplay mRunDisplay = null;
    private ServiceHandler mServiceHandler;
    private final RunDisplayDAL mRunDisplayDAL = new RunDisplayDAL();
    private final RunLocationDAL mRunLocationDAL = new RunLocationDAL();
    private LocationManager mLocationManager;
    /**
     * The last accepted fix. It is persisted on each save tick and restored in onCreate, so it
     * survives a recreation of the service.
     */
    private Location mPreLocation = null;
    private final LocationListener mLocationListener = new MyLocationListener();

    public RunningService() {
    }

    /**
     * Commands are RunDisplay state codes. START on a stopped or missing run begins a new run;
     * otherwise START keeps the stored state.
     */
    public static void startRunningService(Context context, int type, int command) {
        Log.i(TAG, "startRunningService.. type: " + type + ", code: " + command);
        Intent intent = new Intent(context, RunningService.class);
        intent.putExtra(COMMAND_CODE, command);
        intent.putExtra(SPORT_TYPE, type);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "RunningService.onCreate()");

        // The save loop runs on this background thread so the database writes stay off the main
        // thread; its looper is quit in onDestroy.
        HandlerThread thread = new HandlerThread("HeyBandRunningService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        mServiceHandler = new ServiceHandler(thread.getLooper());
        // Both loops begin one second after creation and then repeat every second.
        mServiceHandler.sendEmptyMessageDelayed(SAVE_REQUEST, 1000);
        mHandler.postDelayed(mUpdateTimeRunnable, 1000);

        registerLocation();
        updateNotification();
        // In a fresh instance this field is null, so the last fix saved by an earlier instance is
        // restored.
        if (mPreLocation == null) {
            restoreLocation();
        }
    }

    private void updateNotification() {
        // Refreshes every 5 seconds of run time (durations 0, 5, 10…). While paused, the duration
        // stops changing, so a paused value that is a multiple of 5 refreshes on every save tick.
        // A stopped run has left the foreground in exitRunning and is not brought back.
        if (mRunDisplay != null && mRunDisplay.getState() != RunDisplay.STOP && mRunDisplay.getDuration() % 5 == 0) {
            startForeground(186, getNotification());
        }
    }

    /**
     * Shows the run time as hours, minutes and seconds; for example, 3725 s gives 62 minutes, so
     * 01:02:05. The fixed request code 0 with FLAG_UPDATE_CURRENT means each refresh replaces the
     * extras of the same PendingIntent that opens RunningActivity.
     */
    private Notification getNotification() {
        long second = mRunDisplay.getDuration();
        long minute = second / 60;
        int h = (int) (minute / 60);
        int m = (int) (minute % 60);
        int s = (int) (second % 60);
        String text = String.format("%02d:%02d:%02d", h, m, s);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_app_small_logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(false)
                .setOngoing(true);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        Intent intent = RunningActivity.getRunningActivityIntent(this, mRunDisplay.getType(), true);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        return builder.build();
    }

    private void registerLocation() {
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Without fine or coarse location permission no updates are requested, so the run records
        // time but no points.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Updates come at most every 1000 ms and after at least 5 m of movement. With no Looper
        // given, they are delivered on the calling thread's looper, which is the main one here.
        mLocationManager.requestLocationUpdates(getProvider(), 1000, GPS_MIN_DISTANCE, mLocationListener);
    }

    private void unregisterLocation() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    /**
     * Asks for the best enabled provider that meets the criteria below.
     */
    private String getProvider() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);                   // 高精度
        criteria.setAltitudeRequired(false);                            // 不要求海拔
        criteria.setBearingRequired(false);                             // 不要求方位
        criteria.setSpeedRequired(true);                                // 要求速度
        criteria.setCostAllowed(false);                                 // 不允许有花费
        criteria.setPowerRequirement(Criteria.POWER_LOW);               // 低功耗
        criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);              // 设置速度精度
        return mLocationManager.getBestProvider(criteria, true);        // 获取最佳定位提供者
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand.. intent: " + intent);
        // A sticky restart after the process is killed delivers a null intent; in that case the
        // service stops itself instead of guessing a command.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Missing extras default to START and type 0.
        int command = intent.getIntExtra(COMMAND_CODE, RunDisplay.START);
        int type = intent.getIntExtra(SPORT_TYPE, 0);
        mRunDisplay = mRunDisplayDAL.queryLatest();
        // A new run starts when none is stored, or when the last one stopped and START was asked.
        // It is saved at once with zero distance and duration, and the goal reminder flag is
        // cleared so this run can be reminded once.
        if (mRunDisplay == null || (mRunDisplay.getState() == RunDisplay.STOP && command == RunDisplay.START)) {
            LogUtil.log("RunningService 开始跑步");
            mRunDisplay = new RunDisplay();
            mRunDisplay.setState(RunDisplay.RUNNING);
            mRunDisplay.setType(type);
            mRunDisplay.setDistance(0.0);
            mRunDisplay.setDuration(0);
            mRunDisplay.setStartTime(System.currentTimeMillis());
            mRunDisplayDAL.insertOrUpdate(mRunDisplay);
            updateState(RunDisplay.RUNNING);
            AppConfig.setRunReminder(false);
        } else {
            // START on a run that has not stopped maps to its stored state, so a paused run stays
            // paused and a running one keeps running. Other commands are applied as given.
            if (command == RunDisplay.START) {
                command = mRunDisplay.getState();
            }
            updateState(command);
        }

        // 如果服务进程被杀掉，保留服务的状态为开始状态，但不保留Intent
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        exitRunning();
        // quitSafely lets messages already due finish and drops later ones; exitRunning has
        // already removed the pending save.
        mServiceHandler.getLooper().quitSafely();
    }

    private void exitRunning() {
        unregisterLocation();
        stopForeground(true);
        mHandler.removeCallbacks(mUpdateTimeRunnable);
        mServiceHandler.removeMessages(SAVE_REQUEST);
    }

    private final Runnable mUpdateTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduling first keeps the chain going every second until exitRunning removes it.
            // Duration counts these ticks only while RUNNING, so paused time is not added.
            mHandler.postDelayed(mUpdateTimeRunnable, 1000);
            updateTime();
        }
    };

    private void updateTime() {
        if (mRunDisplay == null) {
            return;
        }
        if (mRunDisplay.getState() == RunDisplay.RUNNING) {
            mRunDisplay.setDuration(mRunDisplay.getDuration() + 1);
        }
    }

    private class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            float accuracy = location.getAccuracy();

            // Fixes with an accuracy worse than 40 m are dropped entirely.
            if (accuracy > 40) {
                return;
            }

            updateLocation(location);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }

    private void updateLocation(Location newLocation) {
        if (mRunDisplay == null) {
            return;
        }
        RunLocation location = new RunLocation();
        location.setDisplayId(mRunDisplay.getId());
        location.setLatitude(newLocation.getLatitude());
        location.setLongitude(newLocation.getLongitude());
        location.setSplitTime(System.currentTimeMillis());
        location.setAccuracy(newLocation.getAccuracy());
        // Speed carries markers: -999 for a fix taken while paused, which is never added to the
        // run, and -888 for an accuracy between 32 and 40 m, which is still added.
        if (mRunDisplay.getState() == RunDisplay.PAUSE) {
            location.setSpeed(-999.0);     // 非正常模式
        } else {
            if (newLocation.hasAccuracy() && newLocation.getAccuracy() > 32) {
                location.setSpeed(-888.0);   // 精度过低
            } else {
                location.setSpeed(newLocation.getSpeed());
            }
        }

        // Outside RUNNING the previous fix is forgotten, so after a pause nothing stale is
        // persisted.
        if (mRunDisplay.getState() != RunDisplay.RUNNING) {
            mPreLocation = null;
        } else {
            // 开始运动状态下，如果没有记录前一个点，第一个点有效，记录好前面一个点；如果上一个点有效，本次记录前一个点
            if (mPreLocation == null) {
                if (location.getSpeed() != -999.0) {
                    mPreLocation = newLocation;
                }
            } else {
                if (location.getSpeed() != -999.0) {
                    mPreLocation = newLocation;
                } else {
                    // 如果本次点无效，清空前面点的记录
                    mPreLocation = null;
                }
            }
        }

        // 有效速度
        if (location.getSpeed() != -999.0) {
            mRunDisplay.addLocation(location);
        }
        // Distance is recomputed by LocationUtils from the whole display after every fix,
        // including a paused fix that added no point.
        mRunDisplay.setDistance(LocationUtils.getDistance(mRunDisplay));
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SAVE_REQUEST) {
                // Scheduling the next save before doing the work lets exitRunning cancel it when
                // the saved state is STOP, which ends the loop.
                mServiceHandler.sendEmptyMessageDelayed(SAVE_REQUEST, 1000);
                save2DB();
                savePreLocation();
                updateNotification();
            }
        }
    }

    private void save2DB() {
        if (mRunDisplay == null) {
            return;
        }
        // The database writes, the event and the goal checks use the copy from
        // RunDisplay.cloneDeep, not the display that main-thread code keeps changing.
        RunDisplay clone = RunDisplay.cloneDeep(mRunDisplay);
        mRunDisplayDAL.insertOrUpdate(clone);
        if (clone.getLocationList() != null) {
            // The whole point list is written on every tick through insertOrUpdateAll.
            mRunLocationDAL.insertOrUpdateAll(clone.getLocationList());
        }
        // post display state
        EventBus.getDefault().post(new RunEvent(clone.getId(), clone.getState()));

        // A STOP is acted on at the save tick after it is set. The stored last fix is cleared so
        // the next run does not restore it.
        if (clone.getState() == RunDisplay.STOP) {
            exitRunning();
            clearPreLocation();
        }

        // 达到运动目标
        switch (AppConfig.getTargetState(RunningSetting.getTypeLabel(clone.getType()))) {
            case RunningSetting.DISTANCE: {
                double distanceFromDb = LocationUtils.getDistance(clone);
                double distance = AppConfig.getDistanceTarget(RunningSetting.getTypeLabel(clone.getType()));
                // When the system unit is 1, the target is taken in miles and converted. The
                // stored distance is divided by 1000, so a target of 5 fires once that distance
                // reaches 5000.
                if (AppConfig.getSystemUnit() == 1) {
                    distance = MetricChangeUtil.mile2Km(distance);
                }
                if (distance <= distanceFromDb / 1000 && !AppConfig.getRunReminder()) {
                    String content = getString(R.string.achieve_distance_target);
                    achieveGoal(content);
                    AppConfig.setRunReminder(true);
                }
                break;
            }
            case RunningSetting.TIME:
                // Target minutes times 60 are compared with duration seconds, so a 30-minute
                // target fires at 1800 s.
                if (AppConfig.getTimeTarget(RunningSetting.getTypeLabel(clone.getType())) * 60 <= clone.getDuration() && !AppConfig.getRunReminder()) {
                    String content = getString(R.string.achieve_time_target);
                    achieveGoal(content);
                    AppConfig.setRunReminder(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts an auto-cancelling notification under the fixed id 3 that opens MainActivity on tap,
     * so a later reminder replaces it, and vibrates for 4 seconds.
     */
    private void achieveGoal(String content) {
        Log.i(TAG, "achieveGoal.. content: " + content);
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_app_small_logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(3, notification);

        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(4 * 1000);
    }

    private void clearPreLocation() {
        mPreLocation = null;
        AppConfig.setPreLocation("");
    }

    /**
     * The fix is written into a Parcel, marshalled and Base64-encoded into AppConfig. With no fix,
     * an empty string is stored, which restoreLocation treats as nothing saved.
     */
    private void savePreLocation() {
        String encoded = "";
        if (mPreLocation != null) {
            Parcel parcel = Parcel.obtain();
            parcel.writeParcelable(mPreLocation, 0);
            encoded = Base64.encodeToString(parcel.marshall(), Base64.DEFAULT);
            parcel.recycle();
        }
        AppConfig.setPreLocation(encoded);
    }

    private void restoreLocation() {
        String encoded = AppConfig.getPreLocation();
        if (!TextUtils.isEmpty(encoded)) {
            Parcel parcel;
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            parcel = Parcel.obtain();

            // The position must be rewound to 0 after unmarshall before reading, and Location's
            // class loader lets readParcelable rebuild the object.
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            mPreLocation = parcel.readParcelable(Location.class.getClassLoader());
            parcel.recycle();
        }
    }

    /**
     * Ignored until a run has been loaded or created.
     */
    private void updateState(int state) {
        if (mRunDisplay == null) {
            return;
        }
        mRunDisplay.setState(state);
    }
}
