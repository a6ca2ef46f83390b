/*
 * Sets up the app process. In attachBaseContext the Application subclass records itself as a
 * process-wide singleton and installs multidex and Tinker. onCreate then runs init, which starts
 * the background services and a periodic job, creates the BLE managers, and sets up the database,
 * image loading, map, HTTP, logging, hot-patch and crash-reporting libraries in a fixed sequence.
 * Static helpers check whether the notification listener service is running and toggle its
 * component when it is not. Other members expose shared image display options and the app's
 * package info.
 */
package com.lanriren.band;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.facebook.stetho.Stetho;
import com.mob.MobSDK;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.orm.SugarContext;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.db.BaseSQLiteDAL;
import com.lanriren.band.http.OkHttpUtils;
import com.lanriren.band.service.BandMainService;
import com.lanriren.band.service.BleConnectService;
import com.lanriren.band.service.HandlerNotifyService;
import com.lanriren.band.service.HeroBandNotificationService;
import com.lanriren.band.service.MyJobService;
import com.lanriren.band.service.PushMessageService;
import com.lanriren.band.service.WatchMmsService;
import com.lanriren.band.utils.CrashHandler;
import com.lanriren.bandapi.OdmHandle;
import com.lanriren.nble.base.BleOperateManager;
import com.socks.library.KLog;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.interfaces.BetaPatchListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhy.autolayout.config.AutoLayoutConifg;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class MyApplication extends MultiDexApplication {

    /**
     * Assigned in attachBaseContext, which runs before onCreate, so any code reached from init can
     * already call getInstance.
     */
    private static MyApplication sInstance;
    private static final String TAG = "Jxr35";

    /**
     * Throws rather than returning null when called before attachBaseContext has stored the
     * instance.
     */
    public static MyApplication getInstance() {
        Log.i(TAG, "MyApplication -> getInstance.. sInstance: " + sInstance);
        if (null == sInstance)
            throw new RuntimeException("Not support calling this, before create app or after terminate app.");
        return sInstance;
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sInstance = this;
        Log.i(TAG, "MyApplication -> attachBaseContext.. sInstance: " + sInstance);
        // Multidex is installed before Tinker so classes in secondary dex files can be loaded
        // while the patch framework starts.
        MultiDex.install(base);
        Beta.installTinker();
    }

    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "MyApplication -> onCreate..");
        init();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i(TAG, "MyApplication -> onLowMemory..");
        System.gc();
    }
    
    public void onTerminate() {
        super.onTerminate();
        Log.i(TAG, "Application -> onTerminate..");

        SugarContext.terminate();
    }
    
    /**
     * Configures the shared ImageLoader singleton and fills mImageOptions, which stays null until
     * this runs.
     */
    public void initImageLoader(Context context) {
        Log.i(TAG, "MyApplication -> initImageLoader..");
        // Decoded images kept in memory are capped at 480x800. Three loader threads run at
        // priority NORM_PRIORITY - 2 = 3. Memory cache is 2 * 1024 * 1024 = 2097152 bytes and disk
        // cache is 50 MB. LIFO serves the newest request first. Downloads use a 5 s connect
        // timeout and a 30 s read timeout.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(
                        new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
        
        // The same default person image covers loading, an empty URI and a failed load, and
        // results are cached both in memory and on disk.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_default_person)
                .showImageForEmptyUri(R.mipmap.ic_default_person)
                .showImageOnFail(R.mipmap.ic_default_person) 
                .cacheInMemory(true) 
                .cacheOnDisk(true) 
                .build(); 
    }
    
    /**
     * Called once from onCreate; the services and BLE managers are started before the database and
     * config libraries are initialized.
     */
    public void init() {
        Log.i(TAG, "MyApplication -> init..");
        startMyService();
        initBleManager();
        SugarContext.init(this);
        // Replaces the VM policy with one built from an empty builder, so no VM-wide detections or
        // penalties are active.
        StrictMode.setVmPolicy(
                new StrictMode.VmPolicy.Builder().build());

        CrashHandler.getInstance();

        //初始化图片加载器
        initImageLoader(this);
        //初始化全局自动适应屏幕
        AutoLayoutConifg.getInstance().useDeviceSize();

        /**初始化MobSDK*/
        MobSDK.init(this);
        
        Stetho.initializeWithDefaults(this);

        BaseSQLiteDAL.initDatabase(this);

        AppConfig.initConfig(this);
        
        KLog.init(true);
        
        //初始化 okHttp
        OkHttpUtils.initHttp(this);
        
        //百度地图
        initBaiduSDK();

        //hotfix
        initHotfix();

        //bugly
        initBugly();
    }

    /**
     * Turns on hot patching with automatic download and automatic merge of patches, without
     * prompting the user to restart; the listener below only logs each patch stage.
     */
    private void initHotfix(){
        /***** Beta高级设置 *****/
        Beta.enableHotfix = true;// 设置热更新开关
        Beta.canAutoDownloadPatch = true;//设置是否自动下载补丁
        Beta.canAutoPatch = true; //设置是否自动合成补丁
        Beta.canNotifyUserRestart = false; //是否提示用户重启

        /**
         * 设置补丁下载监听器
         */
        Beta.betaPatchListener = new BetaPatchListener() {
            @Override
            public void onPatchReceived(String patchFileUrl) {
                Log.i(TAG, "==========补丁下载地址: " + patchFileUrl);
            }

            @Override
            public void onDownloadReceived(long savedLength, long totalLength) {
                // Progress is a whole percent, e.g. 512 of 2048 bytes gives 512 * 100 / 2048 = 25;
                // a total of 0 yields 0 instead of dividing by zero.
                Log.i(TAG, "==========" + String.format(Locale.getDefault(), "%s %d%%",
                        Beta.strNotificationDownloading,
                        (int) (totalLength == 0 ? 0 : savedLength * 100 / totalLength)));
            }

            @Override
            public void onDownloadSuccess(String msg) {
                Log.i(TAG, "==========补丁下载成功：" + msg );
            }

            @Override
            public void onDownloadFailure(String msg) {
                Log.i(TAG, "==========补丁下载失败：" + msg);
            }

            @Override
            public void onApplySuccess(String msg) {
                Log.i(TAG, "==========补丁应用成功：" + msg );
            }

            @Override
            public void onApplyFailure(String msg) {
                Log.i(TAG, "==========补丁应用失败，原因为" + msg);
            }

            @Override
            public void onPatchRollback() {
                Log.i(TAG, "==========onPatchRollback");
            }
        };

    }

    private void initBugly() {
        Bugly.init(this, "YOUR_BUGLY_APP_ID", true);
    }

    /**
     * Restricts crash upload to the main process: uploading is enabled when the current process
     * name equals the package name, or when the name could not be read.
     */
    private void initCrashReport(String appId, boolean debug) {
        //获取当前包名
        String packageName = this.getPackageName();
        //获取当前进程名
        String processName = getProcessName(android.os.Process.myPid());
        //设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        //初始化Bugly
        CrashReport.initCrashReport(getApplicationContext(), appId, debug, strategy);
    }

    /**
     * 获取进程号对应的进程名
     *
     * @param pid 进程号
     * @return 进程名
     */
    private static String getProcessName(int pid) {
        // The reader is closed in the finally block on every path, including after the early
        // return.
        BufferedReader reader = null;
        try {
            // cmdline holds the process name followed by NUL bytes; readLine reads up to a
            // newline, so the NULs stay in the string.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // trim strips characters up to U+0020, which includes the trailing NUL padding. An
                // empty file makes readLine return null, which is passed through unchanged.
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Reached only when opening or reading the file threw.
        return null;
    }

    private void initBaiduSDK() {
        Log.i(TAG, "MyApplication -> initBaiduSDK..");
        SDKInitializer.initialize(this);
        //设置使用的坐标类型为BD09LL
        SDKInitializer.setCoordType(CoordType.BD09LL);
    }


    public DisplayImageOptions mImageOptions;

    /**
     * Toggles the listener component only when the running-services query does not list it,
     * including when that query throws.
     */
    public static void trySetupNotifyService(Context context) {
        Log.i(TAG, "MyApplication -> trySetupNotifyService..");
        if (!isNotificationServiceRunning(context)) {
            toggleNotificationService(context);
        }
    }

    private static void toggleNotificationService(Context context) {
        Log.i(TAG, "MyApplication -> toggleNotificationService..");
        PackageManager pm = context.getPackageManager();
        // Disables and then re-enables the component so its enabled state changes twice.
        // DONT_KILL_APP keeps the app process alive through both changes.
        pm.setComponentEnabledSetting(
                new ComponentName(context, HeroBandNotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(
                new ComponentName(context, HeroBandNotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static boolean isNotificationServiceRunning(Context context) {
        Log.i(TAG, "MyApplication -> isNotificationServiceRunning..");
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            //noinspection ConstantConditions
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices( Integer.MAX_VALUE)) {
                // Matches on the fully qualified class name, so a service of the same name from
                // another package would also count.
                if (HeroBandNotificationService.class.getName().equals(service.service.getClassName()))
                    return true;
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure is reported as not running, which leads trySetupNotifyService to toggle
            // the component.
            return false;
        }
    }

    /**
     * Creates the BLE operation and ODM singletons with the application context early, before the
     * rest of init runs.
     */
    private void initBleManager() {
        Log.i(TAG, "MyApplication -> initBleManager..");
        BleOperateManager.getInstance(this);
        OdmHandle.getInstance(this);
    }

    /**
     * Starts five long-running services on every app launch; on API 21 and above it also schedules
     * a periodic job.
     */
    private void startMyService() {
        Log.i(TAG, "MyApplication -> startMyService..");
        startService(new Intent(this, BleConnectService.class));
        startService(new Intent(this, WatchMmsService.class));
        startService(new Intent(this, HandlerNotifyService.class));
        startService(new Intent(this, PushMessageService.class));
        startService(new Intent(this, BandMainService.class));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            JobScheduler jobScheduler =
                    (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);

            // Uses fixed job id 1, so scheduling again on the next launch replaces the existing
            // job rather than adding another.
            JobInfo.Builder builder = new JobInfo.Builder(1,
                    new ComponentName(getPackageName(),
                            MyJobService.class.getName()));

            //每30秒执行一次
            builder.setPeriodic(30*1000);
            //设置需要有网络连接时才执行
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            // NETWORK_TYPE_ANY above means the job waits for some network connection, of any type.
            jobScheduler.schedule(builder.build());
        }
    }

    public void initX5WebView() {
        Log.i(TAG, "MyApplication -> initX5WebView..");
    }

    /**
     * Never returns null: if the app's own package cannot be found, an empty PackageInfo is
     * returned instead.
     */
    public PackageInfo getPackageInfo() {
        Log.i(TAG, "MyApplication -> getPackageInfo..");
        PackageInfo pi = null;

        try {
            PackageManager pm = getPackageManager();
            // Flags 0 request only the basic package fields, such as the version name and code.
            pi = pm.getPackageInfo(getPackageName(), 0);

            return pi;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        if (pi == null) {
            pi = new PackageInfo();
        }

        return pi;
    }
}
