package com.lanriren.band.ui.api;

import com.lanriren.band.db.bean.BloodOxygen;
import com.lanriren.band.db.bean.BloodPressure;
import com.lanriren.band.db.bean.Fatigue;
import com.lanriren.band.db.bean.HeartRate;
import com.lanriren.band.db.bean.RealRate;

import java.util.List;

public interface HeyHealthApi {

    /**
     * Each sync sends lastSyncId and size. On success the list is null when the response held no
     * records, and maxUuid then equals lastSyncId.
     */
    void syncHeartRate(int lastSyncId, int size, HeartRateListener listener);
    void syncBloodPressure(int lastSyncId, int size, BloodPressureListener listener);
    void syncBloodOxygen(int lastSyncId, int size, BloodOxygenListener listener);
    void syncFatigue(int lastSyncId, int size, FatigueListener listener);
    /**
     * Real-rate sync is keyed by a time, not an id, so its cursor is a long.
     */
    void syncRealRate(long lastSyncTime, int size, RealRateListener listener);

    interface HeartRateListener{
        void onLoadHeartRateSuccess(List<HeartRate> list, int maxUuid);
        void onLoadHeartRateFailed();
    }

    interface BloodPressureListener{
        void onLoadBloodPressureSuccess(List<BloodPressure> list, int maxUuid);
        void onLoadBloodPressureFailed();
    }

    interface BloodOxygenListener{
        void onLoadBloodOxygenSuccess(List<BloodOxygen> list, int maxUuid);
        void onLoadBloodOxygenFailed();
    }

    interface FatigueListener{
        void onLoadFatigueSuccess(List<Fatigue> list, int maxUuid);
        void onLoadFatigueFailed();
    }

    interface RealRateListener{
        void onLoadRealRateSuccess(List<RealRate> list, long maxUuid);
        void onLoadRealRateFailed();
    }
}
