/*
 * Declares four pulls of step, sleep, sport and timing heart-rate records, each keyed by a
 * last-UUID cursor and answered through its own listener. Unlike pulls that return a next cursor,
 * these success callbacks hand over only the record list, with no cursor value.
 */
package com.lanriren.bandvt.ui.api;

import com.lanriren.band.db.bean.BandSport;
import com.lanriren.band.db.bean.SleepDetails;
import com.lanriren.band.db.bean.StepDetails;
import com.lanriren.band.db.bean.TimingHeartRate;

import java.util.List;

public interface MainApi {

    void syncStep(long lastUUID, StepDataListener listener);
    void syncSleep(long lastUUID, SleepDataListener listener);
    void syncSport(long lastUUID, SportDataListener listener);
    void syncTimingHeartRate(long lastUUID, TimingHeartRateDataListener listener);

    interface StepDataListener{
        void onLoadStepSuccess(List<StepDetails> list);
        void onLoadStepFailed();
    }

    interface SleepDataListener{
        void onLoadSleepSuccess(List<SleepDetails> list);
        void onLoadSleepFailed();
    }

    interface SportDataListener{
        void onLoadSportSuccess(List<BandSport> list);
        void onLoadSportFailed();
    }

    interface TimingHeartRateDataListener{
        void onLoadHeartRateSuccess(List<TimingHeartRate> list);
        void onLoadHeartRateFailed();
    }

}
