/*
 * Pulls five kinds of health readings from the server page by page, stores them locally, and tells
 * the fragment once every kind has ended. start() launches one background thread that sends the
 * first request for each kind in turn. Each success callback then does one of two things: it saves
 * the page, moves that kind's cursor in AppConfig and asks for the next page, or, when the cursor
 * did not move, it counts that kind as done. A failed request reports to the fragment and also
 * counts as done, so the finished notice comes after five endings whatever their outcome. The
 * AtomicInteger counter is the state the five kinds share.
 */
package com.lanriren.band.mvp.presenter;

import android.util.Log;

import com.lanriren.band.common.AppConfig;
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
import com.lanriren.band.mvp.base.BasePresenter;
import com.lanriren.band.ui.api.HeyHealthApi;
import com.lanriren.band.ui.api.impl.HeyHealthApiImpl;
import com.lanriren.band.ui.fragment.HeyHealthFragment;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据同步类
 *
 */
public class HeyHealthSyncPresenter implements BasePresenter {
    // Logcat
    private static final String TAG = "jxr";

    // UI Interface
    private HeyHealthFragment mHealthView;

    // 测量数据同步的数量
    private static final int SYNC_SIZE = 100;
    // 数据同步结束计数
    private AtomicInteger mFinishedCount;

    // 数据同步API
    private HeyHealthApiImpl mHeyHealthApi;

    // 数据存储类
    private HeartRateDAL mHeartRateDAL;
    private BloodOxygenDAL mBloodOxygenDAL;
    private BloodPressureDAL mBloodPressureDAL;
    private FatigueDAL mFatigueDAL;
    private RealRateDAL mRealRateDAL;

    /**
     * Builds the API client and one DAL per kind, then registers itself with the fragment, so
     * healthView must be non-null; nothing is fetched until start() runs.
     */
    public HeyHealthSyncPresenter(HeyHealthFragment healthView) {
        // Starts at zero and counts kinds that have ended; with five kinds, the notice fires at
        // five.
        mFinishedCount = new AtomicInteger(0);
        this.mHeyHealthApi = new HeyHealthApiImpl();

        this.mHeartRateDAL = new HeartRateDAL();
        this.mBloodOxygenDAL = new BloodOxygenDAL();
        this.mBloodPressureDAL = new BloodPressureDAL();
        this.mFatigueDAL = new FatigueDAL();
        this.mRealRateDAL = new RealRateDAL();

        this.mHealthView = healthView;
        this.mHealthView.setPresenter(this);
    }

    @Override
    public void start() {
        // 进行数据同步
        syncHealthData();
    }

    /**
     * 同步运动健康数据
     */
    private void syncHealthData() {
        Log.i(TAG, "----> 开始同步[心率、血压、血氧、疲劳度、实时心率]五项数据...");

        // The five calls run one after another here, but each only sends a request and returns;
        // which thread runs the callbacks and the follow-up pages is up to HeyHealthApiImpl.
        Thread syncThread = new Thread() {
            @Override
            public void run() {
                // 同步心率
                syncHeartRate();
                // 同步血压
                syncBloodPressure();
                // 同步血氧
                syncBloodOxygen();
                // 同步疲劳度
                syncFatigue();
                // 同步实时心率
                syncRealRate();
            }
        };
        syncThread.start();
    }

    /**
     * 同步心率数据
     */
    private void syncHeartRate() {
        // The stored cursor is where this request starts; it advances only after a page has been
        // saved.
        long syncId = AppConfig.getSyncRateId();
        mHeyHealthApi.syncHeartRate(syncId, SYNC_SIZE, new HeyHealthApi.HeartRateListener() {
            @Override
            public void onLoadHeartRateSuccess(List<HeartRate> list, long lastSyncId) {
                Log.i(TAG, "syncHeartRate -> lastSyncId:" + lastSyncId + ", config: " + AppConfig.getSyncRateId());
                Log.i(TAG, "onLoadHeartRateSuccess.. list: " + (list == null ? 0 : list.size()));
                // 判断是否还需要继续同步
                if (AppConfig.getSyncRateId() == lastSyncId) {
                    // An unchanged cursor means nothing came past it. For example, stored 500 with
                    // a response lastSyncId of 500 ends heart-rate sync and counts it once, while
                    // a response of 600 saves the page, stores 600 and requests again from 600.
                    tryLoadHealthDataFinished();
                } else {
                    // Any other lastSyncId becomes the new cursor and the next page is requested.
                    // The page is saved before the cursor moves, as in the other kinds.
                    // 保存数据
                    mHeartRateDAL.insertOrUpdateAll(list);
                    AppConfig.setSyncRateId(lastSyncId);
                    // Each further page is a fresh request made from inside the callback, so a
                    // long backlog becomes a chain of requests ending in one that returns the
                    // unchanged cursor.
                    syncHeartRate();
                }
            }

            @Override
            public void onLoadHeartRateFailed() {
                Log.i(TAG, "syncHeartRate failed...");
                // The fragment hears of the failure first, and the kind still counts as ended so
                // the final notice is not blocked; the cursor stays where it was, so the next run
                // starts from the same point.
                mHealthView.onLoadHeartRateFailed();
                tryLoadHealthDataFinished();
            }
        });
    }

    /**
     * 同步血压数据
     */
    private void syncBloodPressure() {
        // Same cursor loop as heart rate, keyed on the blood-pressure id in AppConfig.
        long syncId = AppConfig.getSyncBloodPressId();
        mHeyHealthApi.syncBloodPressure(syncId, SYNC_SIZE, new HeyHealthApi.BloodPressureListener() {
            @Override
            public void onLoadBloodPressureSuccess(List<BloodPressure> list, long lastSyncId) {
                Log.i(TAG, "syncBloodPressure -> lastSyncId:" + lastSyncId + ", config: " + AppConfig.getSyncBloodPressId());
                // 判断是否还需要继续同步
                if (AppConfig.getSyncBloodPressId() == lastSyncId) {
                    tryLoadHealthDataFinished();
                } else {
                    // 保存数据
                    mBloodPressureDAL.insertOrUpdateAll(list);
                    AppConfig.setSyncBloodPressId(lastSyncId);
                    syncBloodPressure();
                }
            }

            @Override
            public void onLoadBloodPressureFailed() {
                Log.i(TAG, "syncBloodPressure failed...");
                mHealthView.onLoadBloodPressureFailed();
                tryLoadHealthDataFinished();
            }
        });
    }

    /**
     * 同步血氧数据
     */
    private void syncBloodOxygen() {
        // Same cursor loop as heart rate, keyed on the blood-oxygen id in AppConfig.
        long syncId = AppConfig.getSyncBloodOxygenId();
        mHeyHealthApi.syncBloodOxygen(syncId, SYNC_SIZE, new HeyHealthApi.BloodOxygenListener() {
            @Override
            public void onLoadBloodOxygenSuccess(List<BloodOxygen> list, long lastSyncId) {
                Log.i(TAG, "syncBloodPressure -> lastSyncId:" + lastSyncId + ", config: " + AppConfig.getSyncBloodPressId());
                // 判断是否还需要继续同步
                if (AppConfig.getSyncBloodOxygenId() == lastSyncId) {
                    tryLoadHealthDataFinished();
                } else {
                    // 保存数据
                    mBloodOxygenDAL.insertOrUpdateAll(list);
                    AppConfig.setSyncBloodOxygenId(lastSyncId);
                    syncBloodOxygen();
                }
            }

            @Override
            public void onLoadBloodOxygenFailed() {
                Log.i(TAG, "syncBloodPressure failed...");
                mHealthView.onLoadBloodOxygenFailed();
                tryLoadHealthDataFinished();
            }
        });
    }

    /**
     * 同步疲劳度数据
     */
    private void syncFatigue() {
        // Same cursor loop as heart rate, keyed on the fatigue id in AppConfig.
        long syncId = AppConfig.getSyncFatigueId();
        mHeyHealthApi.syncFatigue(syncId, SYNC_SIZE, new HeyHealthApi.FatigueListener() {
            @Override
            public void onLoadFatigueSuccess(List<Fatigue> list, long lastSyncId) {
                Log.i(TAG, "syncBloodPressure -> lastSyncId:" + lastSyncId + ", config: " + AppConfig.getSyncFatigueId());
                // 判断是否还需要继续同步
                if (AppConfig.getSyncFatigueId() == lastSyncId) {
                    tryLoadHealthDataFinished();
                } else {
                    // 保存数据
                    mFatigueDAL.insertOrUpdateAll(list);
                    AppConfig.setSyncFatigueId(lastSyncId);
                    syncFatigue();
                }
            }

            @Override
            public void onLoadFatigueFailed() {
                Log.i(TAG, "syncBloodPressure failed...");
                mHealthView.onLoadFatigueFailed();
                tryLoadHealthDataFinished();
            }
        });
    }

    /**
     * 同步实时心率
     */
    private void syncRealRate() {
        // Real-time heart rate pages by a time value rather than an id.
        long time = AppConfig.getSyncRealRateTime();
        mHeyHealthApi.syncRealRate(time, SYNC_SIZE, new HeyHealthApi.RealRateListener() {
            @Override
            public void onLoadRealRateSuccess(List<RealRate> list, long lastSyncTime) {
                Log.i(TAG, "syncBloodPressure -> lastSyncTime:" + lastSyncTime + ", config: " + AppConfig.getSyncRealRateTime());
                // 判断是否还需要继续同步
                if (AppConfig.getSyncRealRateTime() >= lastSyncTime) {
                    // The check is >= rather than ==. Stored 1000 with a returned 900 or 1000 both
                    // end this kind, while a returned 1200 saves the page and resumes from 1200.
                    tryLoadHealthDataFinished();
                } else {
                    // 保存数据
                    mRealRateDAL.insertOrUpdateAll(list);
                    AppConfig.setSyncRealRateTime(lastSyncTime);
                    syncRealRate();
                }
            }

            @Override
            public void onLoadRealRateFailed() {
                Log.i(TAG, "syncBloodPressure failed...");
                mHealthView.onLoadRealRateFailed();
                tryLoadHealthDataFinished();
            }
        });
    }

    /**
     * 数据同步完成
     */
    private void tryLoadHealthDataFinished() {
        // incrementAndGet gives each ending its own number, so with five endings exactly one
        // caller sees 5, even if two kinds end at once on different threads.
        int count = mFinishedCount.incrementAndGet();
        Log.i(TAG, "tryLoadHealthDataFinished... count: " + count);
        if (count >= 5) {
            // Runs on whichever thread delivered the last ending callback.
            mHealthView.onLoadHealthDataFinished();
        }
    }
}
