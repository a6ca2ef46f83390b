/*
 * Keeps the app connected to the saved Bluetooth band and reacts when the link drops. A background
 * thread loops forever: whenever mTryConnect is set, Bluetooth is on, mStopConnect is clear and a
 * device MAC is stored, it stops scanning and calls connectWithScan, then sleeps mRealSleepTime
 * seconds and lengthens that wait. The connection listener clears mTryConnect on connect. On
 * disconnect it posts mStartRunnable to the main-thread handler, which sets the flag again and
 * raises the lost-device alert once. A Bluetooth state receiver and two EventBus events adjust the
 * same flags, and onCreate also restarts an unfinished run read from the database.
 */
package com.lanriren.band.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.lanriren.band.R;
import com.lanriren.band.cache.DeviceCache;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.db.bean.RunDisplay;
import com.lanriren.band.db.sqlitedal.RunDisplayDAL;
import com.lanriren.band.event.ConnectStateChangedEvent;
import com.lanriren.band.event.DeviceHeartRatePlusEvent;
import com.lanriren.band.event.DevicePressureLevel;
import com.lanriren.band.event.DeviceSportEvent;
import com.lanriren.band.event.StartConnectRightNow;
import com.lanriren.band.event.StopConnectEvent;
import com.lanriren.band.ui.activity.IntelligentActivity;
import com.lanriren.band.ui.activity.MainActivity;
import com.lanriren.nble.base.BleOperateManager;
import com.lanriren.nble.base.BleScannerHelper;
import com.lanriren.nble.base.SimpleConnectionChangeListener;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 蓝牙自动重连相关代码.
 */
public class BleConnectService extends Service
{
    private static final String TAG = "jxr202";
    // 自动重连间隔, 10s
    private static final int SLEEP_INTERVAL = 10;
    // 是否尝试重连, 连接成功后为false
    private AtomicBoolean mTryConnect = new AtomicBoolean(true);
    // 为true时不进行自动重连
    private AtomicBoolean mStopConnect = new AtomicBoolean(false);
    // 蓝牙是否打开
    private AtomicBoolean mBleEnable = new AtomicBoolean(true);
    // 是否丢失过(防止多次执行丢失操作)
    private boolean mLostFlag = false;
    // 多久后进行重连(秒)
    private AtomicInteger mRealSleepTime = new AtomicInteger(SLEEP_INTERVAL);
    // The reconnect thread; onDestroy interrupts it.
    private Thread mKeepThread;
    /**
     * Bound to the main looper, so mStartRunnable runs on the main thread. The same handler must
     * be used for postDelayed and removeCallbacks, or a pending alert could not be cancelled on
     * reconnect.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    // 标记需要重连, 并触发防丢提醒
    private Runnable mStartRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Log.i(TAG, "mStartRunnable.run()");
            // Re-arms the keep thread: once its current sleep ends, its next pass attempts a
            // connection again.
            mTryConnect.getAndSet(true);
            // mLostFlag is set here and cleared only in onConnected, so a second disconnect before
            // any successful connect raises no second alert. Nothing is raised when no MAC is
            // saved or auto-reconnect was stopped.
            if (!mLostFlag && !TextUtils.isEmpty(AppConfig.getDeviceMacAddress())
                    && !mStopConnect.get())
            {
                receiveIntel(BleConnectService.this);
                mLostFlag = true;
            }
        }
    };
    // 监测蓝牙是否可用广播
    private final MyBleReceiver mMyBleReceiver = new MyBleReceiver(this);
    // 连接监听
    private final SimpleConnectionChangeListener mConnectListener = new SimpleConnectionChangeListener()
    {
        @Override
        public void onConnected()
        {
            Log.i(TAG, "BleConnectService 连接成功");
            // 连接成功, 移除待执行任务, 不需要尝试重连
            mHandler.removeCallbacks(mStartRunnable);
            // The keep thread keeps looping and lengthening its interval while connected; it only
            // skips the connect call.
            mTryConnect.getAndSet(false);
            mLostFlag = false;
            // Restores the 10 s wait so the next disconnection starts from the short interval.
            mRealSleepTime.getAndSet(SLEEP_INTERVAL);
            EventBus.getDefault().post(new ConnectStateChangedEvent(true));
        }

        @Override
        public void onDisconnected()
        {
            Log.i(TAG, "BleConnectService 连接断开,10s后尝试重新连接");
            mHandler.removeCallbacks(mStartRunnable);
            // mRealSleepTime <= 10, 立即执行, 否则10s后执行
            if (mRealSleepTime.get() <= SLEEP_INTERVAL)
            {
                mHandler.postDelayed(mStartRunnable, 0);
            } else
            {
                mHandler.postDelayed(mStartRunnable, SLEEP_INTERVAL * 1000);
                mRealSleepTime.getAndSet(SLEEP_INTERVAL);
            }

            EventBus.getDefault().post(new ConnectStateChangedEvent(false));
            // Device data is stale once the link is gone, so the cache is cleared and the stored
            // version and upgrade flags are reset, the same reset onOffBle does when Bluetooth
            // turns off.
            DeviceCache.getInstanse().clear();
            AppConfig.setLastVersion(AppConfig.getCurrentHVersion(), "");
            AppConfig.setLatestDescClicked(false);
            AppConfig.setUpgradeButtonClicked(false);
            // 恢复默认状态
            EventBus.getDefault().post(new DeviceSportEvent(false));
            EventBus.getDefault().post(new DevicePressureLevel(0));
            EventBus.getDefault().post(new DeviceHeartRatePlusEvent(false));
        }

        @Override
        public void onConnectedFailed(int errorCode)
        {
            // A failed attempt only logs; mTryConnect keeps its value, so while it is true the
            // keep thread retries on its next pass.
            Log.i(TAG, "BleConnectService 连接失败.. errCode: " + errorCode);
        }

        @Override
        public void onConnecting()
        {
            Log.i(TAG, "BleConnectService 连接中");
        }
    };

    /**
     * The listener and receiver are registered before the keep thread starts, so the result of its
     * first connection attempt reaches mConnectListener and an early Bluetooth-off broadcast can
     * clear mBleEnable.
     */
    public void onCreate()
    {
        super.onCreate();
        Log.i(TAG, "BleConnectService.onCreate()");
        EventBus.getDefault().register(this);
        BleOperateManager.getInstance(this).addOnConnectionChangeListener(mConnectListener);
        registerBle();
        setupKeepThread();
        trySetupRunningService();
    }

    /*
     * 读取数据库，查询是否有记录保存，有，重新启动跑步
     */
    private void trySetupRunningService()
    {
        Log.i(TAG, "trySetupRunningService");
        TrySetupTask task = new TrySetupTask(this);
        // Runs the database query on the shared thread pool rather than the serial AsyncTask
        // executor, so it is not queued behind other tasks; the result returns on the main thread
        // in onPostExecute.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setupRunning(RunDisplay runDisplay)
    {
        // Any saved state other than STOP means a run was left unfinished, so RunningService is
        // restarted with the stored type and state.
        if (runDisplay.getState() != RunDisplay.STOP)
        {
            RunningService.startRunningService(this, runDisplay.getType(), runDisplay.getState());
        }
    }

    /**
     * 注册蓝牙状态广播
     */
    private void registerBle()
    {
        Log.i(TAG, "registerBle...");
        // Only adapter state changes are received; MyBleReceiver acts on the turning-off and
        // turning-on phases.
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mMyBleReceiver, intentFilter);
    }

    /**
     * 注销蓝牙状态广播
     */
    private void unregisterBle()
    {
        Log.i(TAG, "unregisterBle...");
        // Pairs with registerBle in onCreate; unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        unregisterReceiver(mMyBleReceiver);
    }

    /**
     * 关闭蓝牙, 清空数据
     */
    private void onOffBle()
    {
        Log.i(TAG, "onOffBle");
        // Stops the keep thread from attempting connections while the adapter is off; the thread
        // still sleeps and counts up its interval.
        mBleEnable.getAndSet(false);
        DeviceCache.getInstanse().clear();
        AppConfig.setLastVersion(AppConfig.getCurrentHVersion(), "");
        AppConfig.setLatestDescClicked(false);
        AppConfig.setUpgradeButtonClicked(false);
    }

    /**
     * 打开蓝牙
     */
    private void onEnableBle()
    {
        Log.i(TAG, "onEnableBle");
        // Set on STATE_TURNING_ON, before the adapter is fully on, so the next keep-thread pass
        // may try to connect while the adapter is still starting.
        mBleEnable.getAndSet(true);
    }

    /**
     * 注销广播, 注销事件, 注销掉监听
     */
    @Override
    public void onDestroy()
    {
        Log.i(TAG, "onDestroy...");
        BleOperateManager.getInstance(this).removeOnConnectionChangeListener(mConnectListener);
        EventBus.getDefault().unregister(this);
        unregisterBle();
        // A thread blocked in Thread.sleep gets InterruptedException at once, and its catch
        // returns, ending the loop.
        mKeepThread.interrupt();
        super.onDestroy();
    }

    /*
     * 主动断开连接, 不进行自动重连, 例如主动断开连接
     */
    public void onEventMainThread(StopConnectEvent stopConnectEvent)
    {
        Log.i(TAG, "onEventMainThread... StopConnectEvent.. mEnable: " + stopConnectEvent.enable);
        // enable true blocks both the keep thread's connection attempts and the lost alert in
        // mStartRunnable; false lets them resume without touching the interval.
        mStopConnect.getAndSet(stopConnectEvent.enable);
    }

    public void onEventMainThread(StartConnectRightNow event)
    {
        Log.i(TAG, "onEventMainThread... StartConnectRightNow");
        // Only shortens the next wait. The sleep in progress is not interrupted, so after it ends
        // the value becomes 2, and the following pass connects and then sleeps 2 s.
        mRealSleepTime.set(0);
    }

    private void setupKeepThread()
    {
        Log.i(TAG, "setupKeepThread...");
        mKeepThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while (true)
                {
                    try
                    {
                        // All four conditions must hold. When any fails, the loop still sleeps, so
                        // the flags are read again at most one interval later.
                        if (!mStopConnect.get() && mTryConnect.get() && mBleEnable.get()
                                && !TextUtils.isEmpty(AppConfig.getDeviceMacAddress()))
                        {
                            Log.i(TAG, "BleConnectService ====> 发起自动重连机制");
                            Log.i(TAG, "BleConnectService ====> mac : "
                                    + AppConfig.getDeviceMacAddress()
                                    + ", name: " + AppConfig.getDeviceName());
                            // Any running scan is stopped before connectWithScan is called for the
                            // saved MAC.
                            BleScannerHelper.getScannerInstance().stopScan();
                            BleOperateManager.getInstance(BleConnectService.this).setConnModel(new MyConnModel(null, null, false));
                            BleOperateManager.getInstance(BleConnectService.this).connectWithScan(AppConfig.getDeviceMacAddress());
                        }
                        // The interval is read fresh each pass and converted from seconds to
                        // milliseconds, so changes from StartConnectRightNow or onConnected apply
                        // from the next sleep.
                        Thread.sleep(mRealSleepTime.get() * 1000);
                        // 逐步延长重连间隔
                        for (int i = 0; i < SLEEP_INTERVAL / 5; i++)
                        {
                            // SLEEP_INTERVAL / 5 is 2, so each pass adds 2 s: waits run 10, 12, 14
                            // and so on.
                            mRealSleepTime.incrementAndGet();
                        }
                        // When the value reaches 240 it returns to 10, so the longest wait is 238
                        // s and the cycle then restarts.
                        if (mRealSleepTime.get() >= 240)
                        {
                            mRealSleepTime.getAndSet(SLEEP_INTERVAL);
                        }
                    } catch (InterruptedException e)
                    {
                        // onDestroy interrupts the thread, which ends the loop.
                        return;
                    } catch (final Exception e)
                    {
                        // Any other Exception is logged and the loop carries on.
                        Log.i(TAG, "setupKeepThread.. e: " + e);
                        e.printStackTrace();
                    }
                }
            }
        });
        mKeepThread.start();
    }

    /**
     * Returns null, so the service cannot be bound and works only as a started service.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        Log.i(TAG, "onBind...");
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.i(TAG, "onStartCommand...");
        // START_STICKY asks the system to recreate the service after it is killed, and the new
        // onCreate starts a fresh keep thread.
        return START_STICKY;
    }

    /**
     * Plays the default notification sound once through the player shared in
     * IntelligentActivity.mMediaPlayer. The player is created on first use; an existing player is
     * stopped first if it is playing. With no default sound URI and no existing player, the method
     * returns silently.
     */
    public static void startAlarm(Context context)
    {
        Log.i(TAG, "startAlarm...");
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        if ((IntelligentActivity.mMediaPlayer == null) && (uri != null))
        {
            IntelligentActivity.mMediaPlayer = MediaPlayer.create(context, uri);
        } else
        {
            if ((IntelligentActivity.mMediaPlayer != null) && (IntelligentActivity.mMediaPlayer.isPlaying()))
            {
                IntelligentActivity.mMediaPlayer.stop();
            }
        }
        if (IntelligentActivity.mMediaPlayer == null)
        {
            return;
        }
        IntelligentActivity.mMediaPlayer.setLooping(false);
        try
        {
            // Exceptions from prepare are only printed, and start is still called afterwards.
            IntelligentActivity.mMediaPlayer.prepare();
        } catch (IllegalStateException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        IntelligentActivity.mMediaPlayer.start();
    }

    /**
     * Lost-device alert: nothing happens unless the master intelligent setting is on. Then the
     * bell, the notification and the vibration are each gated by their own setting.
     */
    public void receiveIntel(Context context)
    {
        Log.i(TAG, "receiveIntel...");
        if (AppConfig.isIntelligent())
        {
            if (AppConfig.isIntelligentBell())
            {
                startAlarm(context);
            }

            if (AppConfig.isIntelligentNotif())
            {
                Intent intent = new Intent(context, MainActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                Notification notification = new Notification.Builder(context)
                        .setSmallIcon(R.drawable.ic_app_small_logo)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(context.getString(R.string.out_of_distance))
                        .setContentIntent(pendingIntent)
                        .build();
                // FLAG_AUTO_CANCEL removes the notification when the user taps it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // A fixed id of 3, so repeated alerts replace one notification instead of
                // stacking.
                nm.notify(3, notification);
            }
            if (AppConfig.isIntelligentVibration())
            {
                // Vibrates for 2000 ms only if the band is still disconnected when the alert
                // fires.
                if (!BleOperateManager.getInstance(this).isConnected())
                {
                    ((Vibrator) context.getSystemService(VIBRATOR_SERVICE)).vibrate(2000);
                }
            }
        }
    }

    /**
     * Holds the service through a WeakReference, so a broadcast that arrives after the service has
     * been collected is ignored.
     */
    private static class MyBleReceiver extends BroadcastReceiver
    {
        private WeakReference<BleConnectService> mReference;

        public MyBleReceiver(BleConnectService service)
        {
            mReference = new WeakReference<BleConnectService>(service);
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            BleConnectService service = mReference.get();
            if (service != null && intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED))
            {
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                // Only the turning-off and turning-on phases act; STATE_ON, STATE_OFF and a
                // missing extra (defaulted to ERROR) change nothing.
                if (blueState == BluetoothAdapter.STATE_TURNING_OFF)
                {
                    service.onOffBle();
                } else if (blueState == BluetoothAdapter.STATE_TURNING_ON)
                {
                    service.onEnableBle();
                }

            }
        }
    }

    /**
     * Loads the latest RunDisplay off the main thread and passes it to setupRunning; the weak
     * reference keeps the task from holding the service alive.
     */
    private static class TrySetupTask extends AsyncTask<Void, Void, RunDisplay>
    {
        private final WeakReference<BleConnectService> mReference;

        public TrySetupTask(BleConnectService service)
        {
            mReference = new WeakReference<BleConnectService>(service);
        }

        @Override
        protected RunDisplay doInBackground(Void... voids)
        {
            RunDisplay runDisplay = null;
            // Skips the query and returns null when the service has already been collected.
            if (mReference.get() != null)
            {
                runDisplay = new RunDisplayDAL().queryLatest();
            }
            return runDisplay;
        }

        @Override
        protected void onPostExecute(RunDisplay display)
        {
            BleConnectService service = mReference.get();
            // A null result, from a collected service or from queryLatest, leaves running
            // untouched.
            if (service != null && display != null)
            {
                service.setupRunning(display);
            }
        }
    }

}
