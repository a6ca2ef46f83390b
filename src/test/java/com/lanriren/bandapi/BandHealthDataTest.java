/*
 * Checks that health readings reach the app through OdmHandle with the values the connected band
 * holds: blood pressure records, heart-rate streams, step and sleep histories, and workouts with
 * GPS points. Each request goes through the base class's call, which runs the main looper until
 * idle and returns the recorder. The recorder's rsp holds the latest answer and all holds every
 * answer. A recorder also registered with addNotifyListener collects the band's pushed frames in
 * the same lists, so its counts include both kinds. The heart-rate test advances looper time with
 * idleFor so that values streamed over seconds can arrive.
 */
package com.lanriren.bandapi;

import com.lanriren.bandapi.entity.BlePressure;
import com.lanriren.bandapi.entity.BpDataEntity;
import com.lanriren.bandapi.req.BpReadConformReq;
import com.lanriren.bandapi.req.ReadPressureReq;
import com.lanriren.bandapi.req.ReadSleepDetailsReq;
import com.lanriren.bandapi.req.ReadSportPlusReq;
import com.lanriren.bandapi.req.ReadStepDetailsReq;
import com.lanriren.bandapi.req.SimpleKeyReq;
import com.lanriren.bandapi.req.StartHeartRateReq;
import com.lanriren.bandapi.req.StopHeartRateReq;
import com.lanriren.bandapi.rsp.BpDataRsp;
import com.lanriren.bandapi.rsp.ReadBlePressureRsp;
import com.lanriren.bandapi.rsp.ReadSleepDetailsRsp;
import com.lanriren.bandapi.rsp.ReadSportPlusRsp;
import com.lanriren.bandapi.rsp.ReadStepDetailsRsp;
import com.lanriren.bandapi.rsp.SimpleStatusRsp;
import com.lanriren.bandapi.rsp.StartHeartRateRsp;
import com.lanriren.bandapi.sport.SportPlusEntity;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Health data from the band through OdmHandle, as HealthHomeActivity, RealTimeRateActivity,
 * HeyHealthPresenter and the home-page sync ask for it.
 */
public class BandHealthDataTest extends ConnectedBandTest {

    /**
     * One recorder per response type read in this class, each naming its type in its own
     * IOdmOpResponse declaration; a single instance can receive both request answers and notifies.
     */
    static class BpGot extends Got<BpDataRsp> implements IOdmOpResponse<BpDataRsp> {}
    static class PressureGot extends Got<ReadBlePressureRsp> implements IOdmOpResponse<ReadBlePressureRsp> {}
    static class StatusGot extends Got<SimpleStatusRsp> implements IOdmOpResponse<SimpleStatusRsp> {}
    static class RateGot extends Got<StartHeartRateRsp> implements IOdmOpResponse<StartHeartRateRsp> {}
    static class StepsGot extends Got<ReadStepDetailsRsp> implements IOdmOpResponse<ReadStepDetailsRsp> {}
    static class SleepGot extends Got<ReadSleepDetailsRsp> implements IOdmOpResponse<ReadSleepDetailsRsp> {}
    static class SportsGot extends Got<ReadSportPlusRsp> implements IOdmOpResponse<ReadSportPlusRsp> {}

    @Test
    public void bloodPressureRecordsComeDayByDayThenTheMeasurements() {
        // HealthHomeActivity.syncBandData: one callback for the answer and for the band's notifies on CMD_BP_DATA
        BpGot records = new BpGot();
        // The listener is registered before the request, so records pushed as soon as the band
        // answers are not missed.
        odm.addNotifyListener(Constants.CMD_BP_DATA, records);
        call(new SimpleKeyReq(Constants.CMD_BP_DATA), records);
        // Each confirmation makes the band send its next record as a CMD_BP_DATA notify into the
        // same recorder; a fresh StatusGot takes the confirmation's own status.
        call(new BpReadConformReq(true), new StatusGot());
        call(new BpReadConformReq(true), new StatusGot());
        // Two confirmations give three entries in all: index 1 is today's record and index 2 has
        // no entity.
        assertEquals(3, records.all.size());
        Calendar today = Calendar.getInstance();
        // getMouth is 1-based, so it is compared with Calendar.MONTH plus one.
        BpDataEntity last = records.all.get(1).getBpDataEntity();
        assertEquals(today.get(Calendar.DAY_OF_MONTH), last.getDay());
        assertEquals(today.get(Calendar.MONTH) + 1, last.getMouth());
        assertEquals(4, last.getBpValues().size());
        // The first measurement of the day sits at minute 480, that is 8 × 60.
        assertEquals(8 * 60, last.getBpValues().get(0).getTimeMinute());
        // no entity: all records are read
        assertNull(records.all.get(2).getBpDataEntity());

        // ReadPressureReq takes seconds, not milliseconds: now divided by 1000, minus 5 × 3600 =
        // 18000 seconds.
        long since = System.currentTimeMillis() / 1000 - 5 * 3600;
        List<BlePressure> values = call(new ReadPressureReq(since), new PressureGot()).rsp.getValueList();
        // Four or five values are accepted in the five-hour window. Each value must come after
        // since, have sbp above dbp, and have a positive dbp.
        assertTrue(values.size() >= 4 && values.size() <= 5);
        for (BlePressure pressure : values) {
            assertTrue(pressure.time > since && pressure.sbp > pressure.dbp && pressure.dbp > 0);
        }
    }

    @Test
    public void heartRateMeasurementStreamsValuesUntilFinished() {
        // values takes the streamed heart-rate notifies. Each start request's direct answer goes
        // to its own throwaway recorder, so the stream count in values is not mixed with answers.
        RateGot values = new RateGot();
        odm.addNotifyListener(Constants.CMD_HEART_RATE, values);
        // Mode 1 starts the stream; its answer carries status 0.
        RateGot start = call(StartHeartRateReq.getRealtimeHeartRate((byte) 1), new RateGot());
        assertEquals(0, start.rsp.getStatus());
        // After 3000 ms of looper time, three values of type 6 have arrived, each between 60 and
        // 80.
        idleFor(3000);
        assertEquals(3, values.all.size());
        for (StartHeartRateRsp value : values.all) {
            assertEquals(6, value.getType());
            assertTrue(value.getValue() >= 60 && value.getValue() <= 80);
        }
        // Mode 2 halts the stream: three more seconds add nothing, so the count stays at 3.
        call(StartHeartRateReq.getRealtimeHeartRate((byte) 2), new RateGot());
        idleFor(3000);
        assertEquals(3, values.all.size());
        // Mode 3 resumes it: 2000 ms add two values, so the count goes from 3 to 5.
        call(StartHeartRateReq.getRealtimeHeartRate((byte) 3), new RateGot());
        idleFor(2000);
        assertEquals(5, values.all.size());
        // Mode 4 halts it again, and the count holds at 5.
        call(StartHeartRateReq.getRealtimeHeartRate((byte) 4), new RateGot());
        idleFor(3000);
        assertEquals(5, values.all.size());

        // HeyHealthPresenter's health test, stopped with StopHeartRateReq
        call(StartHeartRateReq.getSimpleReq((byte) 5), new RateGot());
        // The health test's first notify arrives within a second and carries type 5, not 6.
        idleFor(1000);
        assertEquals(5, values.rsp.getType());
        // The stop is sent with a null callback, so only the notify stream shows its effect: one
        // more value, for 6 in all.
        odm.executeReqCmd(StopHeartRateReq.stopHealthCheck(), null);
        idleFor(3000);
        assertEquals(6, values.all.size());
    }

    @Test
    public void stepAndSleepHistoriesSpanSeveralFrames() {
        // The step history for offset 1 ends on yesterday's date.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The answer spans several frames, yet one response object carries all 57 entries. Its
        // time indexes run from 28 through 84, and 84 - 28 + 1 = 57, so none is missing.
        ReadStepDetailsRsp steps = call(new ReadStepDetailsReq(1), new StepsGot()).rsp;
        assertEquals(57, steps.getStepDetails().size());
        assertEquals(28, steps.getStepDetails().get(0).getTimeIndex());
        assertEquals(84, steps.getStepDetails().get(56).getTimeIndex());
        assertEquals(yesterday.get(Calendar.DAY_OF_MONTH), steps.getStepDetails().get(56).getDay());
        assertTrue(steps.getStepDetails().get(56).getWalkSteps() >= 100);
        // Sleep entries run from time index 0 through 27, which makes 28, and each entry has four
        // quality values.
        ReadSleepDetailsRsp sleep = call(new ReadSleepDetailsReq(1), new SleepGot()).rsp;
        assertEquals(28, sleep.getSleepDetails().size());
        assertEquals(27, sleep.getSleepDetails().get(27).getTimeIndex());
        assertEquals(4, sleep.getSleepDetails().get(27).getSleepQualities().length);
        // beyond the week the band keeps, nothing
        assertEquals(0, call(new ReadStepDetailsReq(9), new StepsGot()).rsp.getStepDetails().size());
    }

    @Test
    public void workoutsCarryTheirGpsPointsAcrossFrames() {
        // The first workout of day offset 1 is read; its GPS points come in frames after the
        // summary fields and are collected into mLocations.
        SportPlusEntity walk = call(new ReadSportPlusReq(1), new SportsGot()).rsp.getSportPlusEntities().get(0);
        assertEquals(14, walk.mSportType);
        assertEquals(1920, walk.mDuration);
        assertEquals(4200f, walk.mDistance, 0);
        assertEquals(2100, walk.mElevation);
        // a point every 3 minutes, northwards from 22.5, 114
        assertEquals(11, walk.mLocations.size());
        // 1920 seconds is 32 minutes. A point at minutes 0, 3, …, 30 gives 11 points, and the last
        // sits 0.0354 north of the first while the longitude stays at 114.
        assertEquals(22.5, walk.mLocations.get(0).mLatitude, 1e-9);
        assertEquals(22.5354, walk.mLocations.get(10).mLatitude, 1e-4);
        assertEquals(114.0, walk.mLocations.get(10).mLongitude, 1e-9);
        assertEquals(130, walk.mLocations.get(10).mRateReal);
        // an indoor sport has none; beyond the week there are no workouts
        assertEquals(0, call(new ReadSportPlusReq(3), new SportsGot()).rsp.getSportPlusEntities().get(0).mLocations.size());
        // Only the list size is checked, since get(0) on an empty list would throw.
        assertEquals(0, call(new ReadSportPlusReq(9), new SportsGot()).rsp.getSportPlusEntities().size());
    }
}
