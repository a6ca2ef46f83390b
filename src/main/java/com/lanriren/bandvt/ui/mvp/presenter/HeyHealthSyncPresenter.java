/*
 * Pulls five kinds of health records from HeyHealthApiImpl in pages, saves each page through its
 * DAL, and tells the fragment once all five streams have ended. start() launches one background
 * thread that issues the first request of each stream in turn. After that, each stream drives
 * itself from its success callback: it saves the page, stores the returned cursor in AppConfig and
 * requests again from that cursor, until the cursor stops advancing. Every stream bumps a shared
 * atomic counter once it catches up or fails, and the fragment refresh fires when that counter
 * reaches five.
 */
package com.lanriren.bandvt.ui.mvp.presenter;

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
import com.lanriren.band.ui.api.HeyHealthApi;
import com.lanriren.band.ui.api.impl.HeyHealthApiImpl;
import com.lanriren.band.ui.fragment.HeyHealthFragment;
import com.lanriren.band.mvp.base.BasePresenter;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class HeyHealthSyncPresenter implements BasePresenter {

    private static final String TAG = "jxr";
    /**
     * Page size passed with every request of all five streams.
     */
    private static final int SYNC_SIZE = 100;
    /**
     * Number of stream ends seen. It starts at 0 and nothing here resets it, so it keeps counting
     * across repeated start() calls.
     */
    private AtomicInteger mFinishedCount;
    private HeyHealthApiImpl mHeyHealthApi;
    /**
     * Receives the per-stream failure calls and the final refresh call.
     */
    private HeyHealthFragment mHealthView;

    private HeartRateDAL mHeartRateDAL;
    private BloodOxygenDAL mBloodOxygenDAL;
    private BloodPressureDAL mBloodPressureDAL;
    private FatigueDAL mFatigueDAL;
    private RealRateDAL mRealRateDAL;

    /**
     * Builds its own API client and DALs, then registers itself with the fragment through
     * setPresenter. The fragment must be non-null.
     */
    public HeyHealthSyncPresenter(HeyHealthFragment fragment) {
        mFinishedCount = new AtomicInteger(0);
        mHeyHealthApi = new HeyHealthApiImpl();
        mHeartRateDAL = new HeartRateDAL();
        mBloodOxygenDAL = new BloodOxygenDAL();
        mBloodPressureDAL = new BloodPressureDAL();
        mFatigueDAL = new FatigueDAL();
        mRealRateDAL = new RealRateDAL();
        mHealthView = fragment;
        mHealthView.setPresenter(this);
    }

    @Override
    public void start() {
        syncHealthData();
    }

    private void syncHealthData() {
        Log.i(TAG, "----> 开始同步[心率、血压、血氧、疲劳度、实时心率]五项数据...");
        // The first request of each stream is issued on a new plain Thread, in this order, so the
        // caller returns at once. Every later request is issued from inside that stream's callback
        // rather than from this loop.
        new Thread(){
            @Override
            public void run() {
                syncHeartRate();
                syncBloodPressure();
                syncBloodOxygen();
                syncFatigue();
                syncRealRate();
            }
        }.start();

    }


    /**
     * 同步heart 数据
     */
    private void syncHeartRate() {
        // The cursor is read from AppConfig on every call, so each request starts after the last
        // stored page. Example: stored id 0, reply lastId 100, so the page is saved, 100 is stored
        // and the next request starts from 100. If that reply also returns 100, it matches the
        // stored id and the stream ends.
        final int syncHeartRateId = AppConfig.getSyncRateId();
        mHeyHealthApi.syncHeartRate(syncHeartRateId, SYNC_SIZE, new HeyHealthApi.HeartRateListener() {
            @Override
            public void onLoadHeartRateSuccess(List<HeartRate> datas, int lastId) {
                Log.i(TAG, "syncHeartRate -> lastSyncId:" + lastId + ", config: " + AppConfig.getSyncRateId());
                Log.i(TAG, "onLoadHeartRateSuccess.. list: " + (datas==null? 0 : datas.size()));
                // A match means the cursor did not advance, so the stream ends. Any list passed
                // with this reply is not saved.
                if (AppConfig.getSyncRateId() == lastId) {
                    tryLoadHealthDataFinished(); // 更新页面数据
                } else {
                    // Rows are saved before the cursor moves, as in the other streams, so if saving
                    // throws, the stored id still points at this page.
                    mHeartRateDAL.insertOrUpdateAll(datas); // 保存到DB
                    AppConfig.setSyncRateId(lastId); // 更新同步Id
                    syncHeartRate(); // 继续同步心率
                }
            }

            @Override
            public void onLoadHeartRateFailed() {
                Log.i(TAG, "syncHeartRate failed...");
                // A failure ends the stream without moving the cursor, so the next sync requests
                // this page again. The failure still advances the counter, so the final refresh
                // can fire.
                mHealthView.onLoadHeartRateFailed();
                tryLoadHealthDataFinished(); // 更新页面数据，防止出现问题无法刷新（sdk）
            }
        });
    }

    /**
     * 同步 BloodPressure 数据
     */
    private void syncBloodPressure() {
        final int syncBloodPressureId = AppConfig.getSyncBloodPressId();
        // Runs the same cursor loop as the heart-rate stream, driven by the blood-pressure id in
        // AppConfig.
        mHeyHealthApi.syncBloodPressure(syncBloodPressureId, SYNC_SIZE, new HeyHealthApi.BloodPressureListener() {
            @Override
            public void onLoadBloodPressureSuccess(List<BloodPressure> datas, int lastId) {
                Log.i(TAG, "syncBloodPressure -> lastSyncId:" + lastId + ", config: " + AppConfig.getSyncBloodPressId());
                if (AppConfig.getSyncBloodPressId() == lastId) {
                    tryLoadHealthDataFinished();
                } else {
                    mBloodPressureDAL.insertOrUpdateAll(datas);
                    AppConfig.setSyncBloodPressId(lastId);
                    syncBloodPressure(); // 继续同步血压
                }
            }

            @Override
            public void onLoadBloodPressureFailed() {
                Log.i(TAG, "syncBloodPressure failed...");
                mHealthView.onLoadBloodPressureFailed();
                tryLoadHealthDataFinished(); // 更新页面数据，防止出现问题无法刷新（sdk）
            }
        });
    }

    /**
     * 同步BloodOxygen
     */
    private void syncBloodOxygen() {
        final int syncBloodOxygenId = AppConfig.getSyncBloodOxygenId();
        // Runs the same cursor loop, driven by the blood-oxygen id in AppConfig.
        mHeyHealthApi.syncBloodOxygen(syncBloodOxygenId, SYNC_SIZE, new HeyHealthApi.BloodOxygenListener() {
            @Override
            public void onLoadBloodOxygenSuccess(List<BloodOxygen> datas, int lastId) {
                Log.i(TAG, "syncBloodPressure -> lastSyncId:" + lastId + ", config: " + AppConfig.getSyncBloodPressId());
                if (AppConfig.getSyncBloodOxygenId() == lastId) {
                    tryLoadHealthDataFinished();
                } else {
                    mBloodOxygenDAL.insertOrUpdateAll(datas);
                    AppConfig.setSyncBloodOxygenId(lastId);
                    syncBloodOxygen(); // 继续同步血氧
                }
            }

            @Override
            public void onLoadBloodOxygenFailed() {
                Log.i(TAG, "syncBloodPressure failed...");
                mHealthView.onLoadBloodOxygenFailed();
                tryLoadHealthDataFinished(); // 更新页面数据，防止出现问题无法刷新（sdk）
            }
        });
    }

    /**
     * 同步Fatigue 数据
     */
    private void syncFatigue() {
        final int syncFatigueId = AppConfig.getSyncFatigueId();
        // Runs the same cursor loop, driven by the fatigue id in AppConfig.
        mHeyHealthApi.syncFatigue(syncFatigueId, SYNC_SIZE, new HeyHealthApi.FatigueListener() {
            @Override
            public void onLoadFatigueSuccess(List<Fatigue> datas, int lastId) {
                Log.i(TAG, "syncBloodPressure -> lastSyncId:" + lastId + ", config: " + AppConfig.getSyncFatigueId());
                if (AppConfig.getSyncFatigueId() == lastId) {
                    tryLoadHealthDataFinished();
                } else {
                    mFatigueDAL.insertOrUpdateAll(datas);
                    AppConfig.setSyncFatigueId(lastId);
                    syncFatigue();// 继续同步
                }
            }

            @Override
            public void onLoadFatigueFailed() {
                Log.i(TAG, "syncBloodPressure failed...");
                mHealthView.onLoadFatigueFailed();
                tryLoadHealthDataFinished(); // 更新页面数据，防止出现问题无法刷新（sdk）
            }
        });
    }

    /**
     * 同步RealRate
     */
    private void syncRealRate() {
        final long syncRealRateTime = AppConfig.getSyncRealRateTime();
        // This stream pages by a long timestamp instead of an int id.
        mHeyHealthApi.syncRealRate(syncRealRateTime, SYNC_SIZE, new HeyHealthApi.RealRateListener() {
            @Override
            public void onLoadRealRateSuccess(List<RealRate> datas, long lastTime) {
                Log.i(TAG, "syncBloodPressure -> lastSyncTime:" + lastTime + ", config: " + AppConfig.getSyncRealRateTime());
                // The test is >= rather than ==, so a returned time that is not newer than the
                // stored one also ends the stream. The stored time therefore only ever moves
                // forward.
                if (AppConfig.getSyncRealRateTime() >= lastTime) {
                    tryLoadHealthDataFinished();
                } else {
                    mRealRateDAL.insertOrUpdateAll(datas);
                    AppConfig.setSyncRealRateTime(lastTime);
                    syncRealRate();// 继续同步
                }
            }

            @Override
            public void onLoadRealRateFailed() {
                Log.i(TAG, "syncBloodPressure failed...");
                mHealthView.onLoadRealRateFailed();
                tryLoadHealthDataFinished(); // 更新页面数据，防止出现问题无法刷新（sdk）
            }
        });
    }

    /**
     * 在界面刷新前，判断心率, 血压, 血氧, 疲劳度, 实时心率数据是否同步完成
     */
    private void tryLoadHealthDataFinished() {
        // Called once per stream on success or failure. The view is refreshed when the fifth call
        // arrives. Each call tests the count its own increment gave, so two streams ending
        // together cannot both see five.
        int count = mFinishedCount.incrementAndGet();
        Log.i(TAG, "tryLoadHealthDataFinished... count: " + count);
        // The test is >= rather than ==, so every call after the fifth also triggers a refresh.
        // With no reset, that includes calls made during a second start().
        if (count >= 5){
            mHealthView.onLoadHealthDataFinished();
        }
    }

}
