/*
 * Declares five pulls that each fetch one kind of record after a cursor, pass along a size value,
 * and answer through a listener for that kind. Four pulls take an id cursor, and the real-rate
 * pull takes a time cursor. Each success callback hands over the parsed records and the cursor
 * value to use on the next call. Each failure callback carries no detail.
 */
package com.lanriren.band.ui.api;

import com.lanriren.band.db.bean.BloodOxygen;
import com.lanriren.band.db.bean.BloodPressure;
import com.lanriren.band.db.bean.Fatigue;
import com.lanriren.band.db.bean.HeartRate;
import com.lanriren.band.db.bean.RealRate;

import java.util.List;

public interface HeyHealthApi {

    void syncHeartRate(long lastSyncId, int size, HeartRateListener listener);
    void syncBloodPressure(long lastSyncId, int size, BloodPressureListener listener);
    void syncBloodOxygen(long lastSyncId, int size, BloodOxygenListener listener);
    void syncFatigue(long lastSyncId, int size, FatigueListener listener);
    void syncRealRate(long lastSyncTime, int size, RealRateListener listener);

    interface HeartRateListener{
        void onLoadHeartRateSuccess(List<HeartRate> list, long maxUuid);
        void onLoadHeartRateFailed();
    }

    interface BloodPressureListener{
        void onLoadBloodPressureSuccess(List<BloodPressure> list, long maxUuid);
        void onLoadBloodPressureFailed();
    }

    interface BloodOxygenListener{
        void onLoadBloodOxygenSuccess(List<BloodOxygen> list, long maxUuid);
        void onLoadBloodOxygenFailed();
    }

    interface FatigueListener{
        void onLoadFatigueSuccess(List<Fatigue> list, long maxUuid);
        void onLoadFatigueFailed();
    }

    interface RealRateListener{
        void onLoadRealRateSuccess(List<RealRate> list, long maxUuid);
        void onLoadRealRateFailed();
    }
}
