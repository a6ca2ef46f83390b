/*
 * Checks that band settings sent through OdmHandle behave as the band keeps them. One test reads
 * every setting before anything is written and expects the band's defaults. The other writes each
 * setting and reads it back, then sends the reset key and sees a written value return to its
 * default. Every exchange goes through the base class's call, so each answer is in place before
 * the next request goes out. Read answers report action 1 and write answers action 2.
 */
package com.lanriren.bandapi;

import com.lanriren.bandapi.entity.AlarmEntity;
import com.lanriren.bandapi.req.BpSettingReq;
import com.lanriren.bandapi.req.DisplayClockReq;
import com.lanriren.bandapi.req.DisplayOrientationReq;
import com.lanriren.bandapi.req.DisplayStyleReq;
import com.lanriren.bandapi.req.DisplayTimeReq;
import com.lanriren.bandapi.req.DndReq;
import com.lanriren.bandapi.req.HeartRateSettingReq;
import com.lanriren.bandapi.req.ReadAlarmReq;
import com.lanriren.bandapi.req.ReadDrinkAlarmReq;
import com.lanriren.bandapi.req.ReadPersonalizationSettingReq;
import com.lanriren.bandapi.req.SetAlarmReq;
import com.lanriren.bandapi.req.SetDrinkAlarmReq;
import com.lanriren.bandapi.req.SetSitLongReq;
import com.lanriren.bandapi.req.SimpleKeyReq;
import com.lanriren.bandapi.req.TimeFormatReq;
import com.lanriren.bandapi.rsp.BpSettingRsp;
import com.lanriren.bandapi.rsp.DisplayClockRsp;
import com.lanriren.bandapi.rsp.DisplayOrientationRsp;
import com.lanriren.bandapi.rsp.DisplayStyleRsp;
import com.lanriren.bandapi.rsp.DisplayTimeRsp;
import com.lanriren.bandapi.rsp.DndRsp;
import com.lanriren.bandapi.rsp.HeartRateSettingRsp;
import com.lanriren.bandapi.rsp.ReadAlarmRsp;
import com.lanriren.bandapi.rsp.ReadPersonalizationSettingRsp;
import com.lanriren.bandapi.rsp.ReadSitLongRsp;
import com.lanriren.bandapi.rsp.SimpleStatusRsp;
import com.lanriren.bandapi.rsp.TimeFormatRsp;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Band settings through OdmHandle, as the Device* screens send them.
 */
public class BandSettingsTest extends ConnectedBandTest {

    /**
     * Response recorders, one per response type this class reads.
     */
    static class DndGot extends Got<DndRsp> implements IOdmOpResponse<DndRsp> {}
    static class TimeFormatGot extends Got<TimeFormatRsp> implements IOdmOpResponse<TimeFormatRsp> {}
    static class ClockGot extends Got<DisplayClockRsp> implements IOdmOpResponse<DisplayClockRsp> {}
    static class StyleGot extends Got<DisplayStyleRsp> implements IOdmOpResponse<DisplayStyleRsp> {}
    static class OrientationGot extends Got<DisplayOrientationRsp> implements IOdmOpResponse<DisplayOrientationRsp> {}
    static class TimeViewGot extends Got<DisplayTimeRsp> implements IOdmOpResponse<DisplayTimeRsp> {}
    static class BpSettingGot extends Got<BpSettingRsp> implements IOdmOpResponse<BpSettingRsp> {}
    static class HrSettingGot extends Got<HeartRateSettingRsp> implements IOdmOpResponse<HeartRateSettingRsp> {}
    static class PersonalGot extends Got<ReadPersonalizationSettingRsp> implements IOdmOpResponse<ReadPersonalizationSettingRsp> {}
    static class AlarmGot extends Got<ReadAlarmRsp> implements IOdmOpResponse<ReadAlarmRsp> {}
    static class SitGot extends Got<ReadSitLongRsp> implements IOdmOpResponse<ReadSitLongRsp> {}
    static class StatusGot extends Got<SimpleStatusRsp> implements IOdmOpResponse<SimpleStatusRsp> {}

    @Test
    public void readsBeforeAnyWriteGiveTheBandsDefaults() {
        // Read before any write, so the values checked are the band's defaults.
        DndRsp dnd = call(DndReq.getReadInstance(), new DndGot()).rsp;
        assertEquals(1, dnd.getAction());
        assertFalse(dnd.isEnable());
        // The hours and minutes are joined without zero padding, so 22:00 to 07:00 appears as
        // "22:0-7:0".
        assertEquals("22:0-7:0", dnd.getStartHour() + ":" + dnd.getStartMinute() + "-" + dnd.getEndHour() + ":" + dnd.getEndMinute());
        assertTrue(call(TimeFormatReq.getReadInstance(), new TimeFormatGot()).rsp.is24());
        assertTrue(call(DisplayClockReq.getReadInstance(), new ClockGot()).rsp.isEnable());
        assertEquals(0, call(DisplayStyleReq.getReadInstance(), new StyleGot()).rsp.getStyleIndex());
        DisplayOrientationRsp orientation = call(DisplayOrientationReq.getReadInstance(), new OrientationGot()).rsp;
        assertTrue(orientation.isVertical() && !orientation.isLeft());
        DisplayTimeRsp timeView = call(DisplayTimeReq.getReadInstance(), new TimeViewGot()).rsp;
        // The display type, alpha and custom flag are joined into one string; the default reads
        // type 1, alpha 0, not custom.
        assertEquals("1 0 false", timeView.getDisplayType() + " " + timeView.getAlpha() + " " + timeView.isCustom());
        assertTrue(call(BpSettingReq.getReadInstance(), new BpSettingGot()).rsp.isEnable());
        assertTrue(call(HeartRateSettingReq.getReadInstance(), new HrSettingGot()).rsp.isEnable());
        ReadPersonalizationSettingRsp personal = call(ReadPersonalizationSettingReq.getReadInstance(), new PersonalGot()).rsp;
        // The clock, power-on and power-off settings are checked together as a sum that must be 0.
        assertEquals(0, personal.getClockSetting() + personal.getPowerOnSetting() + personal.getPowerOffSetting());
        // The sit-long settings are read with a bare key request, 0x26, and answered as
        // ReadSitLongRsp. By default they are off, with a gap of 60.
        ReadSitLongRsp sit = call(new SimpleKeyReq((byte) 0x26), new SitGot()).rsp;
        assertFalse(sit.isEnable());
        assertEquals(60, sit.getGap());
        // Alarm index 1 starts disabled at 7:00; id, enable flag and time are joined into one
        // string.
        AlarmEntity alarm = call(new ReadAlarmReq(1), new AlarmGot()).rsp.getAlarmEntity();
        assertEquals("1 false 7:0", alarm.id + " " + alarm.enable + " " + alarm.hour + ":" + alarm.minutes);
        // Drink reminder index 3 is read with its own request type and defaults to hour 14.
        assertEquals(14, call(new ReadDrinkAlarmReq(3), new AlarmGot()).rsp.getAlarmEntity().hour);
    }

    @Test
    public void writtenSettingsReadBack() {
        // DND is written as enabled from 23:30 to 6:45. The write answer has status 0 and action
        // 2, against action 1 on reads.
        DndGot written = call(DndReq.getWriteInstance(true, 23, 30, 6, 45), new DndGot());
        assertEquals(0, written.rsp.getStatus());
        assertEquals(2, written.rsp.getAction());
        // The read gives back both the enable flag and the exact minutes, so 6:45 is not rounded.
        DndRsp dnd = call(DndReq.getReadInstance(), new DndGot()).rsp;
        assertTrue(dnd.isEnable());
        assertEquals("23:30-6:45", dnd.getStartHour() + ":" + dnd.getStartMinute() + "-" + dnd.getEndHour() + ":" + dnd.getEndMinute());

        call(TimeFormatReq.getWriteInstance(false, (byte) 1), new TimeFormatGot());
        assertFalse(call(TimeFormatReq.getReadInstance(), new TimeFormatGot()).rsp.is24());
        // band.kept shows what the band stored for the write (false, 1): the flag as 0, then the
        // byte 1.
        assertArrayEquals(new int[]{0, 1}, band.kept("timeFormat"));
        call(DisplayClockReq.getWriteInstance(false), new ClockGot());
        assertFalse(call(DisplayClockReq.getReadInstance(), new ClockGot()).rsp.isEnable());
        call(DisplayStyleReq.getWriteInstance(2), new StyleGot());
        assertEquals(2, call(DisplayStyleReq.getReadInstance(), new StyleGot()).rsp.getStyleIndex());
        // With the arguments (false, true), the read-back gives not vertical and left.
        call(DisplayOrientationReq.getWriteInstance(false, true), new OrientationGot());
        DisplayOrientationRsp orientation = call(DisplayOrientationReq.getReadInstance(), new OrientationGot()).rsp;
        assertTrue(!orientation.isVertical() && orientation.isLeft());

        // The write (0, 3, 40) reads back as display type 3 with alpha 40.
        call(DisplayTimeReq.getWriteInstance(0, 3, 40), new TimeViewGot());
        DisplayTimeRsp timeView = call(DisplayTimeReq.getReadInstance(), new TimeViewGot()).rsp;
        assertEquals("3 40", timeView.getDisplayType() + " " + timeView.getAlpha());
        // The delete answer carries action 3 and the display type back at its default of 1.
        TimeViewGot deleted = call(DisplayTimeReq.getDeleteInstance(), new TimeViewGot());
        assertEquals(3, deleted.rsp.getAction());
        assertEquals(1, deleted.rsp.getDisplayType());

        // alarms and drink reminders by index, as MyAlarmEntity and WaterEntity send them
        AlarmEntity alarm = new AlarmEntity();
        // Alarm index 2 is set for 6:30 on the days at cycle indexes 1 and 5.
        alarm.id = 2;
        alarm.enable = true;
        alarm.hour = 6;
        alarm.minutes = 30;
        alarm.cycle[1] = alarm.cycle[5] = true;
        assertEquals(0, call(new SetAlarmReq(alarm), new StatusGot()).rsp.getStatus());
        // The whole cycle array must come back unchanged, not just the time.
        AlarmEntity read = call(new ReadAlarmReq(2), new AlarmGot()).rsp.getAlarmEntity();
        assertEquals("2 true 6:30", read.id + " " + read.enable + " " + read.hour + ":" + read.minutes);
        assertArrayEquals(alarm.cycle, read.cycle);
        // Writing index 2 leaves index 1 as it was, still disabled.
        assertFalse(call(new ReadAlarmReq(1), new AlarmGot()).rsp.getAlarmEntity().enable);
        // The same entity is reused with id 5 and hour 15 as a drink reminder.
        alarm.id = 5;
        alarm.hour = 15;
        call(new SetDrinkAlarmReq(alarm), new StatusGot());
        assertEquals(15, call(new ReadDrinkAlarmReq(5), new AlarmGot()).rsp.getAlarmEntity().hour);
        // Drink reminders and alarms are kept apart: alarm 2 still reads hour 6 after drink
        // reminder 5 was written.
        assertEquals(6, call(new ReadAlarmReq(2), new AlarmGot()).rsp.getAlarmEntity().hour);

        // A seven-entry day cycle with the first and last entries off.
        boolean[] weekdays = {false, true, true, true, true, true, false};
        // The arguments are enable, start 8:30, end 17:00, gap 90 and the day cycle, which matches
        // the order the read-back string checks.
        call(new SetSitLongReq(true, 8, 30, 17, 0, 90, weekdays), new StatusGot());
        ReadSitLongRsp sit = call(new SimpleKeyReq((byte) 0x26), new SitGot()).rsp;
        assertTrue(sit.isEnable());
        // Start, end and gap are joined without padding, as in the DND check.
        assertEquals("8:30-17:0 90", sit.getStartHour() + ":" + sit.getStartMinute() + "-" + sit.getEndHour() + ":" + sit.getEndMinute() + " " + sit.getGap());
        assertArrayEquals(weekdays, sit.getCycle());

        // DeviceResetActivity's key 0x08 puts the band's settings back
        odm.executeReqCmd(new SimpleKeyReq((byte) 0x08), null);
        // The reset goes out with no callback, outside call, so the looper is run here so the band
        // handles it before the read.
        idle();
        // DND, enabled by the write above, reads as disabled again.
        assertFalse(call(DndReq.getReadInstance(), new DndGot()).rsp.isEnable());
    }
}
