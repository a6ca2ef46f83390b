/*
 * Hosts a pager of health charts (heart rate, blood oxygen, blood pressure unless locked out, and
 * fatigue) and brings the local database up to date before refreshing the visible page. initData
 * shows a dialog and starts five server sync chains, each paging records into a DAL table by a
 * stored cursor. tryDismissDialog counts how many chains have ended; after the fifth it either
 * closes the dialog or, with a band connected, starts the band blood-pressure read. Band day
 * records arrive through bpDataRspIOdmOpResponse, are converted and saved by SaveBandTask, then
 * confirmed with readNextData, and a null day ends the run with a read of stored band readings.
 * Each band save task ends in onSaveComplete, which uploads unsynced pressure rows and, on
 * success, marks them synced through UpdateDBTask.
 */
package com.lanriren.band.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.lanriren.algo.pulse.PulseAnalyzer;
import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.common.thread.Executable;
import com.lanriren.band.common.thread.ThreadHelper;
import com.lanriren.band.db.bean.BloodOxygen;
import com.lanriren.band.db.bean.BloodPressure;
import com.lanriren.band.db.bean.Fatigue;
import com.lanriren.band.db.bean.HeartRate;
import com.lanriren.band.db.bean.RealRate;
import com.lanriren.band.db.sqlitedal.BloodOxygenDAL;
import com.lanriren.band.db.sqlitedal.BloodPressureDAL;
import com.lanriren.band.db.sqlitedal.FatigueDAL;
import com.lanriren.band.db.sqlitedal.HeartRateDAL;
import com.lanriren.band.db.sqlitedal.RealRateDAL;
import com.lanriren.band.third.ShareUtil;
import com.lanriren.band.ui.activity.base.HomeBaseActivity;
import com.lanriren.band.ui.activity.base.HomeBaseFragment;
import com.lanriren.band.ui.adapter.ODPagerAdapter;
import com.lanriren.band.ui.api.BloodPressApi;
import com.lanriren.band.ui.api.HeyHealthApi;
import com.lanriren.band.ui.api.impl.BloodPressureApiImpl;
import com.lanriren.band.ui.api.impl.HeyHealthApiImpl;
import com.lanriren.band.ui.fragment.HealthFatigueFragment;
import com.lanriren.band.ui.fragment.HealthOxygenFragment;
import com.lanriren.band.ui.fragment.HealthPressureFragment;
import com.lanriren.band.ui.fragment.HealthRateFragment;
import com.lanriren.band.ui.view.MyViewPager;
import com.lanriren.band.ui.view.TitleBar;
import com.lanriren.band.utils.CommonUtils;
import com.lanriren.band.utils.DateUtils;
import com.lanriren.band.utils.ImageUtil;
import com.lanriren.band.utils.NetworkUtil;
import com.lanriren.bandapi.Constants;
import com.lanriren.bandapi.IOdmOpResponse;
import com.lanriren.bandapi.OdmHandle;
import com.lanriren.bandapi.entity.BlePressure;
import com.lanriren.bandapi.entity.BpDataEntity;
import com.lanriren.bandapi.req.BpReadConformReq;
import com.lanriren.bandapi.req.ReadPressureReq;
import com.lanriren.bandapi.req.SimpleKeyReq;
import com.lanriren.bandapi.rsp.BpDataRsp;
import com.lanriren.bandapi.rsp.ReadBlePressureRsp;
import com.lanriren.bandapi.rsp.SimpleStatusRsp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The page order is set by initFragments and shared by notifyFragments, updateActionbar and the
 * share switch: 0 heart rate, 1 blood oxygen, 2 blood pressure, 3 fatigue. With mPressureLock the
 * pressure page is left out and fatigue moves to index 2.
 */
public class HealthHomeActivity extends HomeBaseActivity {
    private static final String TAG = "jxr";
    private static final String PAGE_INDEX = "page_index";
    /**
     * Intent extra read into mPressureLock; getHealthActivityIntent never sets it, so an intent
     * built there opens with the pressure page present.
     */
    private static final String LOCK_PRESSURE = "lock_pressure";

    private TitleBar mTitleBar;
    private MyViewPager mViewPager;
    private ODPagerAdapter mPagerAdapter;
    /**
     * Pages in pager order, filled by initFragments and indexed by mCurrentIndex; it holds 3
     * fragments when mPressureLock is set and 4 otherwise.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();

    private UpdateDBTask mUpdateDBTask;
    /**
     * Selected page, taken first from the intent and then from page changes; notifyFragments,
     * isMeasuring, updateActionbar and the share button all switch on it.
     */
    private int mCurrentIndex = 0;
    /**
     * When true the blood-pressure page is never created and mHealthBloodPressureFragment stays
     * null, so every switch on mCurrentIndex checks this flag before reaching that fragment at
     * index 2.
     */
    private boolean mPressureLock = false;
    private ShareUtil mShareUtil;
    private HeyHealthApi mHeyHealthApi;

    private BloodPressureDAL mBloodPressureDAL;
    /**
     * Bound to the main looper, so the delayed confirm in SaveBandTask.onPostExecute runs on the
     * UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts finished server sync chains. Each of the five chains calls tryDismissDialog once when
     * it stops, on success or on failure, so the fifth call is the one that reaches 5; the counter
     * is never reset.
     */
    private AtomicInteger mInteger = new AtomicInteger(0);
    private BloodPressApi mBloodPressApi;
    /**
     * Page size asked of the server on every sync call.
     */
    private static final int SYNC_SIZE = 100;

    /**
     * Band command channel used by syncBandData, the stored-reading read and the confirm in
     * readNextData.
     */
    private OdmHandle odmHandle;

    private HeartRateDAL mHeartRateDAL = null;
    private BloodOxygenDAL mBloodOxygenDAL = null;
    private FatigueDAL mFatigueDAL = null;
    private RealRateDAL mRealRateDAL = new RealRateDAL();

    private static final String HEART_RATE_TAG = "heart_rate_fragment_tag";
    private static final String BLOOD_OXYGEN_TAG = "blood_oxygen_fragment_tag";
    private static final String BLOOD_PRESSURE_TAG = "blood_pressure_fragment_tag";
    private static final String FATIGUE_TAG = "fatigue_fragment_tag";

    private HealthRateFragment mHealthRateFragment;
    private HealthOxygenFragment mHealthOxygenFragment;
    private HealthFatigueFragment mHealthFatigueFragment;
    private HealthPressureFragment mHealthBloodPressureFragment;

    /**
     * isBloodPressure becomes mPressureLock, so passing true drops the pressure page and shifts
     * fatigue to index 2.
     */
    public static void showHealthActivity(Context context, int index, boolean isBloodPressure) {
        Intent intent = new Intent(context, HealthHomeActivity.class);
        intent.putExtra(PAGE_INDEX, index);
        intent.putExtra(LOCK_PRESSURE, isBloodPressure);
        context.startActivity(intent);
    }

    /**
     * Leaves LOCK_PRESSURE out, so parseIntent falls back to false and all four pages are built.
     */
    public static Intent getHealthActivityIntent(Context context, int index) {
        Intent intent = new Intent(context, HealthHomeActivity.class);
        intent.putExtra(PAGE_INDEX, index);
        return intent;
    }


    @Override
    public void initUI() {
        mPageName = getClass().getSimpleName();
        setContentView(R.layout.activity_health_home);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mViewPager = (MyViewPager) findViewById(R.id.viewpager);
    }

    @Override
    public void initData() {
        // Order matters: parseIntent sets mCurrentIndex and mPressureLock, which initFragments
        // needs to choose the page set and initViewPager needs to pick the first page. The DALs
        // and odmHandle are created before syncNetData starts the threads that use them.
        parseIntent();
        initFragments();
        initViewPager();
        mShareUtil = new ShareUtil(this);
        mHeyHealthApi = new HeyHealthApiImpl();
        mBloodPressureDAL = new BloodPressureDAL();

        mHeartRateDAL = new HeartRateDAL();
        mBloodOxygenDAL = new BloodOxygenDAL();
        mFatigueDAL = new FatigueDAL();

        mBloodPressApi = new BloodPressureApiImpl();
        odmHandle = OdmHandle.getInstance(this);
        // The dialog stays up until tryDismissDialog has seen all five chains end and, with a band
        // connected, until the band read has ended too.
        showMyDialog();
        syncNetData();
    }


    private void parseIntent() {
        if (this.getIntent() != null) {
            // Without extras the screen opens on page 0 with all four pages.
            mCurrentIndex = this.getIntent().getIntExtra(PAGE_INDEX, 0);
            mPressureLock = this.getIntent().getBooleanExtra(LOCK_PRESSURE, false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only moves the pager: the fragment list from initFragments is kept and no sync starts,
        // so a different lock flag here adds or removes no page, though the switches on
        // mCurrentIndex read the new flag.
        setIntent(intent);
        mCurrentIndex = getIntent().getIntExtra(PAGE_INDEX, 0);
        mPressureLock = getIntent().getBooleanExtra(LOCK_PRESSURE, false);
        mViewPager.setCurrentItem(mCurrentIndex);
    }

    private void syncBandData() {
        // The listener is registered for CMD_BP_DATA before the request goes out, so day records
        // the band pushes after the first reply also reach bpDataRspIOdmOpResponse;
        // endSyncMonitorPressure removes it again.
        odmHandle.addNotifyListener(Constants.CMD_BP_DATA, bpDataRspIOdmOpResponse);
        odmHandle.executeReqCmd(new SimpleKeyReq(Constants.CMD_BP_DATA), bpDataRspIOdmOpResponse);
    }


    private void endSyncMonitorPressure() {
        // Runs when the band answers with no day record left. The listener is removed first so no
        // more day records are handled, then stored readings are requested from the sync time kept
        // in AppConfig. The dialog, refresh and toast here happen at once, before that read
        // answers.
        odmHandle.removeNotifyListener(Constants.CMD_BP_DATA, bpDataRspIOdmOpResponse);
        obtainBlePressure(AppConfig.getSyncPressureTime());
        dismissMyDialog();
        notifyFragments();
        showToast(R.string.band_success_toast);
    }


    private void obtainBlePressure(long firstSyncTime) {
        odmHandle.executeReqCmd(new ReadPressureReq(firstSyncTime), readPressureResponse);
    }

    /**
     * Answer to obtainBlePressure. Status 0 stores the readings and ends with the success toast;
     * any other status, or a non-zero action result, goes to onGetPressureFailed, which closes the
     * dialog and refreshes without a toast.
     */
    private IOdmOpResponse<ReadBlePressureRsp> readPressureResponse = new IOdmOpResponse<ReadBlePressureRsp>() {
        @Override
        public void onDataResponse(ReadBlePressureRsp rsp) {
            Log.i(TAG, "HealthHomeActivity -> onDataResponse state = " + rsp.getStatus());
            if (rsp.getStatus() == 0) {
                onGetPressureSuccess(rsp.getValueList());
                Log.i(TAG, "手环血压 + 同步结束");
                dismissMyDialog();
                notifyFragments();
                showToast(R.string.band_success_toast);

            } else {
                onGetPressureFailed();
            }
        }

        @Override
        public void onActionResult(int actionState) {
            Log.i(TAG, "HealthHomeActivity -> onActionResult actionCode = " + actionState);
            if (actionState != 0) {
                onGetPressureFailed();
            }
        }
    };

    private void onGetPressureFailed() {
        Log.i(TAG, "手环血压 + 同步失败");
        dismissMyDialog();
        notifyFragments();
    }


    /**
     * Band times are in seconds and stored times in milliseconds, so time 120 becomes 120000. The
     * sync time is written once per reading, so after the loop it holds the last reading's time,
     * in seconds as ReadPressureReq later receives it. An empty list leaves it as it was and still
     * runs the save task.
     */
    private void onGetPressureSuccess(List<BlePressure> blePressureList) {
        List<BloodPressure> list = new ArrayList<>();
        for (BlePressure pressure : blePressureList) {
            BloodPressure bloodPressure = new BloodPressure();
            bloodPressure.setDeiveType("Hey_BAND");
            bloodPressure.setDeviceId(AppConfig.getDeviceMacAddress());
            AppConfig.setSyncPressureTime(pressure.time);
            bloodPressure.setTime(pressure.time * 1000L);
            bloodPressure.setDbp(pressure.dbp);
            bloodPressure.setSbp(pressure.sbp);
            // Stored as not synced, the same flag upLoadData passes to query, so these rows are
            // picked up by the next upload.
            bloodPressure.setIsSync(false);
            list.add(bloodPressure);
            Log.i(TAG, "pressure time = " + pressure.time);
        }
        // The insert runs on a pool thread; its onPostExecute then uploads and refreshes.
        new SavePressureTask(this, mBloodPressureDAL, list).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Inserts the converted band readings on a pool thread, then calls onSaveComplete on the main
     * thread. The activity is held weakly, so if it has been collected the insert still happens
     * but no upload or refresh follows.
     */
    private static class SavePressureTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<HealthHomeActivity> mReference;
        private final BloodPressureDAL mBloodPressureDAL;
        private List<BloodPressure> mBlePressureList;

        public SavePressureTask(HealthHomeActivity activity, BloodPressureDAL pressureDAL, List<BloodPressure> list) {
            mReference = new WeakReference<>(activity);
            mBloodPressureDAL = pressureDAL;
            mBlePressureList = list;
        }

        @Override
        protected Void doInBackground(Void... params) {
            mBloodPressureDAL.insertOrUpdateAll(mBlePressureList);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            HealthHomeActivity activity = mReference.get();
            if (activity != null) {
                activity.onSaveComplete();
            }
        }
    }


    /**
     * Handles both the reply to syncBandData's request and each day record pushed later. Status 0
     * with a null entity means no day is left, which ends the band run; a non-null entity goes to
     * SaveBandTask, whose confirm is sent once the day is saved. A non-zero status or action
     * result goes to onGetBpRecordFailed, so nothing is closed or refreshed from here.
     */
    private IOdmOpResponse<BpDataRsp> bpDataRspIOdmOpResponse = new IOdmOpResponse<BpDataRsp>() {
        @Override
        public void onDataResponse(BpDataRsp rsp) {
            Log.i(TAG, "onDataResponse.. status: " + rsp.getStatus() + ", entry: " + rsp.getBpDataEntity());
            if (rsp.getStatus() == 0) {
                if (rsp.getBpDataEntity() == null) {
                    endSyncMonitorPressure();
                } else {
                    onGetBpRecordSuccess(rsp.getBpDataEntity());
                }
            } else {
                onGetBpRecordFailed();
            }

        }

        @Override
        public void onActionResult(int actionState) {
            if (actionState != 0) {
                onGetBpRecordFailed();
            }
        }
    };



    /**
     * Pages heart rates from the server, one new thread per page. Each page's lastSyncId is
     * compared to the stored cursor: a different id means new data, so the cursor is moved, the
     * page saved and the next page fetched; an equal id ends the chain. Example: from cursor 0 a
     * page ending at 250 is saved and the fetch repeats from 250; a reply of 250 then ends it.
     * Here the cursor is written before the page is saved.
     */
    private void syncHeartRate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long syncId = AppConfig.getSyncRateId();
                mHeyHealthApi.syncHeartRate(syncId, SYNC_SIZE, new HeyHealthApi.HeartRateListener() {
                    @Override
                    public void onLoadHeartRateSuccess(List<HeartRate> list, long lastSyncId) {
                        Log.i(TAG, "syncHeartRate -> lastSyncId:" + lastSyncId
                                + ", config: " + AppConfig.getSyncRateId());
                        if (AppConfig.getSyncRateId() == lastSyncId) {
                            tryDismissDialog();
                        } else {
                            AppConfig.setSyncRateId(lastSyncId);
                            saveHeartRate(list);
                            syncHeartRate();
                        }
                    }

                    @Override
                    public void onLoadHeartRateFailed() {
                        Log.i(TAG, "syncHeartRate failed...");
                        tryDismissDialog();
                    }
                });
            }
        }).start();
    }

    /**
     * Same paging as syncHeartRate with the blood-pressure cursor, but each page is saved before
     * the cursor is moved to curId.
     */
    private void syncBloodPressure() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long syncBloodPressId = AppConfig.getSyncBloodPressId();
                mHeyHealthApi.syncBloodPressure(syncBloodPressId, SYNC_SIZE, new HeyHealthApi.BloodPressureListener() {
                    @Override
                    public void onLoadBloodPressureSuccess(List<BloodPressure> list, long curId) {
                        Log.i(TAG, "syncBloodPressure -> lastSyncId:" + curId
                                + ", config: " + AppConfig.getSyncBloodPressId());
                        if (AppConfig.getSyncBloodPressId() == curId) {
                            tryDismissDialog();
                        } else {
                            saveBloodPressure(list);
                            AppConfig.setSyncBloodPressId(curId);
                            syncBloodPressure();
                        }
                    }

                    @Override
                    public void onLoadBloodPressureFailed() {
                        Log.i(TAG, "syncBloodPressure failed...");
                        tryDismissDialog();
                    }
                });

            }
        }).start();

    }

    /**
     * Same paging for blood oxygen with its own cursor, saving each page before moving the cursor.
     */
    private void syncBloodOxygen() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long syncBloodOxygenId = AppConfig.getSyncBloodOxygenId();
                mHeyHealthApi.syncBloodOxygen(syncBloodOxygenId, SYNC_SIZE, new HeyHealthApi.BloodOxygenListener() {
                    @Override
                    public void onLoadBloodOxygenSuccess(List<BloodOxygen> list, long curId) {
                        Log.i(TAG, "syncBloodPressure -> lastSyncId:" + curId
                                + ", config: " + AppConfig.getSyncBloodPressId());
                        if (AppConfig.getSyncBloodOxygenId() == curId) {
                            tryDismissDialog();
                        } else {
                            saveBloodOxygen(list);
                            AppConfig.setSyncBloodOxygenId(curId);
                            syncBloodOxygen();
                        }
                    }

                    @Override
                    public void onLoadBloodOxygenFailed() {
                        Log.i(TAG, "syncBloodPressure failed...");
                        tryDismissDialog();
                    }
                });

            }
        }).start();
    }

    /**
     * Same paging for fatigue with its own cursor, saving each page before moving the cursor.
     */
    private void syncFatigue() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long syncFatigueId = AppConfig.getSyncFatigueId();
                mHeyHealthApi.syncFatigue(syncFatigueId, SYNC_SIZE, new HeyHealthApi.FatigueListener() {
                    @Override
                    public void onLoadFatigueSuccess(List<Fatigue> list, long curId) {
                        Log.i(TAG, "syncBloodPressure -> lastSyncId:" + curId
                                + ", config: " + AppConfig.getSyncFatigueId());
                        if (AppConfig.getSyncFatigueId() == curId) {
                            tryDismissDialog();
                        } else {
                            saveFatigue(list);
                            AppConfig.setSyncFatigueId(curId);
                            syncFatigue();
                        }
                    }

                    @Override
                    public void onLoadFatigueFailed() {
                        Log.i(TAG, "syncBloodPressure failed...");
                        tryDismissDialog();
                    }
                });

            }
        }).start();
    }

    /**
     * Pages real-time rates by a time cursor instead of an id. The chain ends once the stored time
     * is equal to or later than the returned millis, so an older reply also stops it rather than
     * moving the cursor back. Example: stored 5000 and reply 4000 ends it; reply 6000 saves,
     * stores 6000 and fetches again.
     */
    private void syncRealRate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long syncRealRateTime = AppConfig.getSyncRealRateTime();
                mHeyHealthApi.syncRealRate(syncRealRateTime, SYNC_SIZE, new HeyHealthApi.RealRateListener() {
                    @Override
                    public void onLoadRealRateSuccess(List<RealRate> list, long millis) {
                        Log.i(TAG, "syncBloodPressure -> lastSyncTime:" + millis
                                + ", config: " + AppConfig.getSyncRealRateTime());
                        if (AppConfig.getSyncRealRateTime() >= millis) {
                            tryDismissDialog();
                        } else {
                            saveRealRate(list);
                            AppConfig.setSyncRealRateTime(millis);
                            syncRealRate();
                        }
                    }

                    @Override
                    public void onLoadRealRateFailed() {
                        Log.i(TAG, "syncBloodPressure failed...");
                        tryDismissDialog();
                    }
                });
            }
        }).start();
    }

    /**
     * Called once as each sync chain ends. Only calls that lift the counter to 5 or more act: with
     * the band connected they start the band read, which keeps the dialog up until that read
     * finishes; otherwise the dialog closes and the visible page refreshes at once.
     */
    private void tryDismissDialog() {
        if (mInteger.incrementAndGet() >= 5) {
            if (checkBleConnected()) {
                syncBandData();
            } else {
                dismissMyDialog();
                notifyFragments();
            }
        }
    }

    /**
     * Refreshes only the visible page. With mPressureLock, index 2 is the fatigue page, because
     * initFragments leaves the pressure page out; any index outside 0 to 3 does nothing.
     */
    private void notifyFragments() {
        switch (mCurrentIndex) {
            case 0:
                mHealthRateFragment.refresh();
                break;
            case 1:
                mHealthOxygenFragment.refresh();
                break;
            case 2:
                if (mPressureLock) {
                    mHealthFatigueFragment.refresh();
                } else {
                    mHealthBloodPressureFragment.refresh();
                }
                break;
            case 3:
                mHealthFatigueFragment.refresh();
                break;
        }
    }

    /**
     * Starts all five chains together. The threshold of 5 in tryDismissDialog equals their number,
     * so the two must change together.
     */
    private void syncNetData() {
        syncHeartRate();
        syncBloodPressure();
        syncBloodOxygen();
        syncFatigue();
        syncRealRate();
    }


    private void saveHeartRate(List<HeartRate> list) {
        mHeartRateDAL.insertOrUpdateAll(list);
    }

    private void saveBloodPressure(List<BloodPressure> list) {
        mBloodPressureDAL.insertOrUpdateAll(list);
    }

    private void saveBloodOxygen(List<BloodOxygen> list) {
        mBloodOxygenDAL.insertOrUpdateAll(list);
    }

    private void saveFatigue(List<Fatigue> list) {
        mFatigueDAL.insertOrUpdateAll(list);
    }

    private void saveRealRate(List<RealRate> list) {
        mRealRateDAL.insertOrUpdateAll(list);
    }


    /**
     * Each fragment is looked up by tag before one is created, so after the activity is recreated
     * the restored fragments are reused instead of added twice. Each one is added to the pager
     * container, given the scroll listener and hidden, and the order they join mFragmentList sets
     * the page indexes.
     */
    private void initFragments() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();

        mFragmentList.clear();

        mHealthRateFragment = (HealthRateFragment) manager.findFragmentByTag(HEART_RATE_TAG);
        if (mHealthRateFragment == null) {
            mHealthRateFragment = new HealthRateFragment();
            ft.add(R.id.viewpager, mHealthRateFragment, HEART_RATE_TAG);
        }
        mHealthRateFragment.setInitListener(mScrollerListener);
        mFragmentList.add(mHealthRateFragment);
        ft.hide(mHealthRateFragment);

        mHealthOxygenFragment = (HealthOxygenFragment) manager.findFragmentByTag(BLOOD_OXYGEN_TAG);
        if (mHealthOxygenFragment == null) {
            mHealthOxygenFragment = new HealthOxygenFragment();
            ft.add(R.id.viewpager, mHealthOxygenFragment, BLOOD_OXYGEN_TAG);
        }
        mHealthOxygenFragment.setInitListener(mScrollerListener);
        mFragmentList.add(mHealthOxygenFragment);
        ft.hide(mHealthOxygenFragment);

        if (!mPressureLock) {
            mHealthBloodPressureFragment = (HealthPressureFragment) manager.findFragmentByTag(BLOOD_PRESSURE_TAG);
            if (mHealthBloodPressureFragment == null) {
                mHealthBloodPressureFragment = new HealthPressureFragment();
                ft.add(R.id.viewpager, mHealthBloodPressureFragment, BLOOD_PRESSURE_TAG);
            }
            // Only the pressure page gets mPressureRefresh, which lets it restart the band read.
            mHealthBloodPressureFragment.setInitListener(mScrollerListener, mPressureRefresh);
            mFragmentList.add(mHealthBloodPressureFragment);
            ft.hide(mHealthBloodPressureFragment);
        }

        mHealthFatigueFragment = (HealthFatigueFragment) manager.findFragmentByTag(FATIGUE_TAG);
        if (mHealthFatigueFragment == null) {
            mHealthFatigueFragment = new HealthFatigueFragment();
            ft.add(R.id.viewpager, mHealthFatigueFragment, FATIGUE_TAG);
        }
        mHealthFatigueFragment.setInitListener(mScrollerListener);
        mFragmentList.add(mHealthFatigueFragment);
        ft.hide(mHealthFatigueFragment);

        ft.commitAllowingStateLoss();
        // Runs the transaction at once, so the fragments are attached before initViewPager hands
        // mFragmentList to the adapter.
        manager.executePendingTransactions();
    }


    /**
     * Casts the page at mCurrentIndex, so every fragment in mFragmentList must extend
     * HomeBaseFragment, and an index past the list size throws.
     */
    private boolean isMeasuring() {
        HomeBaseFragment target = (HomeBaseFragment) mFragmentList.get(mCurrentIndex);
        return target.isMeasuring();
    }


    /**
     * While the current page reports a measurement in progress, back only shows a toast; otherwise
     * it calls MainActivity.showHeyFragment with 2 and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        if (isMeasuring()) {
            showToast(R.string.measuring_toast);
        } else {
            MainActivity.showHeyFragment(this, 2);
            finish();
        }

    }

    @Override
    public void initListener() {

        mTitleBar.setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                onBackPressed();
            }

            @Override
            public void onRightImageClick() {
                // Sharing needs a network, and a fast repeated tap or a running measurement drops
                // the tap. Each case snapshots the screen without its status bar before sharing
                // the last value AppConfig holds; with mPressureLock, index 2 shares fatigue to
                // match the page order.
                if (!NetworkUtil.isNetworkConnected(HealthHomeActivity.this)) {
                    showToast(R.string.net_timeout_toast);
                    return;
                }
                if (CommonUtils.isFastDoubleClick() || isMeasuring()) {
                    return;
                }
                switch (mCurrentIndex) {
                    case 0://Heart rate
                        ImageUtil.snapShotWithoutStatusBar(HealthHomeActivity.this);
                        mShareUtil.shareHR(AppConfig.getLanguage(HealthHomeActivity.this), AppConfig.getHeartRate());
                        break;

                    case 1://Blood oxygen
                        ImageUtil.snapShotWithoutStatusBar(HealthHomeActivity.this);
                        mShareUtil.shareOxygen(AppConfig.getLanguage(HealthHomeActivity.this), AppConfig.getBloodOxygen());
                        break;

                    case 2://Blood pressure
                        ImageUtil.snapShotWithoutStatusBar(HealthHomeActivity.this);
                        if (mPressureLock) {
                            mShareUtil.shareFatigue(AppConfig.getLanguage(HealthHomeActivity.this), AppConfig.getFatigue());
                        } else {
                            mShareUtil.shareBloodPressure(AppConfig.getLanguage(HealthHomeActivity.this)
                                    , AppConfig.getSBP(), AppConfig.getDBP());
                        }
                        break;

                    case 3://fatigue
                        ImageUtil.snapShotWithoutStatusBar(HealthHomeActivity.this);
                        mShareUtil.shareFatigue(AppConfig.getLanguage(HealthHomeActivity.this), AppConfig.getFatigue());
                        break;
                }
            }
        });

    }

    @Override
    protected void processClick(View v) {

    }

    /**
     * The adapter receives fragments that are already attached. updateActionbar is called directly
     * because setCurrentItem fires no onPageSelected when the page does not change, as with index
     * 0, and the title would then stay unset.
     */
    private void initViewPager() {
        mPagerAdapter = new ODPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mPagerAdapter.updateData(mFragmentList);
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        mViewPager.setCurrentItem(mCurrentIndex);
        updateActionbar(mCurrentIndex);

    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Keeps mCurrentIndex in step with swipes and sets the title; the newly shown page is not
         * refreshed here.
         */
        @Override
        public void onPageSelected(int position) {
            mCurrentIndex = position;
            updateActionbar(mCurrentIndex);

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Turns one band day record into pressure rows and inserts them on a pool thread.
     */
    private static class SaveBandTask extends AsyncTask<Void, Void, Boolean> {
        private final WeakReference<HealthHomeActivity> mReference;
        private final BloodPressureDAL mBloodPressureDAL;
        private BpDataEntity bpDataEntity;
        private PulseAnalyzer mPulseAnalyzer;

        public SaveBandTask(HealthHomeActivity activity, BloodPressureDAL mBloodPressureDAL, BpDataEntity bpDataEntity) {
            mReference = new WeakReference<>(activity);
            this.mBloodPressureDAL = mBloodPressureDAL;
            mPulseAnalyzer = new PulseAnalyzer();
            this.bpDataEntity = bpDataEntity;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Any exception leaves status false and drops the whole day's list. onSaveComplete runs
            // either way; onPostExecute confirms the day to the band only when it was saved.
            boolean status = false;

            try {
                List<BloodPressure> bloodPressureList = new ArrayList<>();

                // Start of the record's day, parsed from a year-month-day string; each value's
                // minute offset is added to it below.
                long timeStamp = DateUtils.getLongFromTimeString(bpDataEntity.getYear() + "-"
                        + bpDataEntity.getMouth() + "-"
                        + bpDataEntity.getDay());

                Log.i(TAG, "从设备同步血压");

                for (BpDataEntity.BpValue value : bpDataEntity.getBpValues()) {
                    BloodPressure data = new BloodPressure();
                    // Example: a getTimeMinute of 90 puts the row 90 × 60 × 1000 = 5,400,000 ms
                    // after that day's start.
                    data.setTime(timeStamp + value.getTimeMinute() * 60 * 1000);

                    // The analyzer returned by pulseBpAlgo replaces the field and supplies this
                    // value's dbp and sbp, computed from the raw value and the user's age.
                    mPulseAnalyzer = mPulseAnalyzer.pulseBpAlgo(value.getValue(), CommonUtils.getUserAge());

                    data.setDeiveType("Hey_BAND");
                    data.setDeviceId(AppConfig.getDeviceMacAddress());
                    data.setDbp(mPulseAnalyzer.getDbp());
                    data.setSbp(mPulseAnalyzer.getSbp());
                    data.setIsSync(false);

                    bloodPressureList.add(data);
                }

                mBloodPressureDAL.insertOrUpdateAll(bloodPressureList);
                status = true;
            } catch (Exception e) {

            }

            return status;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            final HealthHomeActivity activity = mReference.get();
            if (activity != null) {
                activity.onSaveComplete();
                // Only a saved day is confirmed; a day that was not saved stays on the band, which
                // sends it again at the next read.
                if (aBoolean) {
                    activity.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.readNextData();
                        }
                    }, 800);
                }
            }
        }
    }

    /**
     * Called on the main thread after either band save task; the upload starts on a pool thread
     * and the refresh runs at once, without waiting for the upload.
     */
    private void onSaveComplete() {
        upLoadData();
        notifyFragments();
    }


    /**
     * Uploads every row that query(false) returns, together with the blood-pressure cursor; a null
     * or empty result sends nothing. On success UpdateDBTask marks the uploaded list synced; on
     * failure the rows keep their flag and go up again at the next upload. Exceptions are printed
     * and swallowed.
     */
    private void upLoadData() {
        ThreadHelper.executeInQThreadPool(new Executable<Object>() {
            @Override
            public Object execute() throws Exception {
                try {
                    List<BloodPressure> list = mBloodPressureDAL.query(false);
                    if (list != null && list.size() > 0) {
                        mBloodPressApi.uploadBloodPressure(list, AppConfig.getSyncBloodPressId(), new BloodPressApi.DataListener() {
                            @Override
                            public void onUploadSuccess(List<BloodPressure> list) {
                                startUpdateDBTask(list);
                            }

                            @Override
                            public void onUploadFailed() {

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, null);
    }

    /**
     * The new task replaces mUpdateDBTask; an earlier task keeps running.
     */
    private void startUpdateDBTask(List<BloodPressure> list) {
        mUpdateDBTask = new UpdateDBTask(this, mBloodPressureDAL, list);
        mUpdateDBTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sets isSync on every uploaded row and writes the rows back, so they no longer carry the flag
     * upLoadData queries with, then refreshes the visible page if the activity is still reachable.
     */
    private static class UpdateDBTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<HealthHomeActivity> mReference;
        private final BloodPressureDAL mBloodPressureDAL;
        private final List<BloodPressure> mData;


        public UpdateDBTask(HealthHomeActivity activity, BloodPressureDAL pressureDAL, List<BloodPressure> list) {
            mReference = new WeakReference<>(activity);
            mBloodPressureDAL = pressureDAL;
            mData = list;
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (BloodPressure pressure : mData) {
                pressure.setIsSync(true);
            }
            mBloodPressureDAL.insertOrUpdateAll(mData);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            HealthHomeActivity activity = mReference.get();
            if (activity != null) {
                activity.onUpdateComplete();
            }
        }
    }


    private void onUpdateComplete() {
        notifyFragments();
    }


    @Override
    protected int getTimeOutCount() {
        // Value handed to HomeBaseActivity: 40 * 1000 = 40000.
        return 40 * 1000;
    }

    /**
     * Uses the same page mapping as notifyFragments, so with mPressureLock index 2 is titled as
     * fatigue.
     */
    private void updateActionbar(int currentIndex) {
        switch (currentIndex) {
            case 0://Heart rate
                mTitleBar.setTitleText(getString(R.string.health_rate_title));
                break;

            case 1://Blood oxygen
                mTitleBar.setTitleText(getString(R.string.health_oxygen_title));
                break;

            case 2://Blood pressure
                if (mPressureLock) {
                    mTitleBar.setTitleText(getString(R.string.health_fatigue_title));
                } else {
                    mTitleBar.setTitleText(getString(R.string.health_pressure_title));
                }
                break;

            case 3://fatigue
                mTitleBar.setTitleText(getString(R.string.health_fatigue_title));
                break;
        }
    }

    /**
     * The save task is not awaited. The confirm goes to the band 800 ms after the day is saved
     * (SaveBandTask.onPostExecute), on the main thread.
     */
    public void onGetBpRecordSuccess(BpDataEntity bpDataEntity) {
        SaveBandTask task = new SaveBandTask(this, mBloodPressureDAL, bpDataEntity);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Confirms the day just saved. Both callbacks ignore the result, so a confirm that fails is
     * not resent here; any further day record reaches bpDataRspIOdmOpResponse through the notify
     * listener registered in syncBandData.
     */
    private void readNextData() {
        odmHandle.executeReqCmd(new BpReadConformReq(true), new IOdmOpResponse<SimpleStatusRsp>() {
            @Override
            public void onDataResponse(SimpleStatusRsp rsp) {

            }

            @Override
            public void onActionResult(int actionState) {

            }
        });
    }


    /**
     * Does nothing: the dialog stays up and the CMD_BP_DATA listener stays registered.
     */
    private void onGetBpRecordFailed() {

    }

    /**
     * Lets the pressure page start a fresh band read through syncBandData.
     */
    private final HealthPressureFragment.ActivityRefreshListener mPressureRefresh = new HealthPressureFragment.ActivityRefreshListener() {
        @Override
        public void refreshBand() {
            syncBandData();
        }
    };


    /**
     * Given to every page so a fragment can turn pager swiping on or off through
     * MyViewPager.setCanScroll.
     */
    private final ScrollerListener mScrollerListener = new ScrollerListener() {
        @Override
        public void setScroll(boolean canScroll) {
            mViewPager.setCanScroll(canScroll);
        }
    };

    /**
     * Callback type the pages take in setInitListener.
     */
    public interface ScrollerListener{
        void setScroll(boolean canScroll);
    }

}
