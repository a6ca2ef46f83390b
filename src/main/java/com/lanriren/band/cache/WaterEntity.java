/*
 * Holds one drink reminder copied from the band's AlarmEntity; it has the same fields as an alarm
 * and goes back to the band as a SetDrinkAlarmReq. The cycle array is cloned on every copy, in or
 * out.
 */
package com.lanriren.band.cache;

import com.lanriren.bandapi.entity.AlarmEntity;
import com.lanriren.bandapi.req.SetDrinkAlarmReq;

import java.io.Serializable;

/**
 * 喝水提醒: 序号, 开关, 时间, 重复的星期 (cycle 下标 0 为周日)
 */
public class WaterEntity implements Serializable {

    public int id;
    public boolean enable;
    public int hour;
    public int minutes;
    public boolean[] cycle = new boolean[7];

    public WaterEntity(AlarmEntity entity) {
        id = entity.id;
        enable = entity.enable;
        hour = entity.hour;
        minutes = entity.minutes;
        cycle = entity.cycle.clone();
    }

    private WaterEntity() {
    }

    /**
     * Gives an editable copy, separate from the instance DeviceCache holds until it is put back.
     */
    public static WaterEntity cloneMyself(WaterEntity entity) {
        WaterEntity clone = new WaterEntity();
        clone.id = entity.id;
        clone.enable = entity.enable;
        clone.hour = entity.hour;
        clone.minutes = entity.minutes;
        clone.cycle = entity.cycle.clone();
        return clone;
    }

    /** The command that writes this reminder to the band. */
    public SetDrinkAlarmReq getWaterInput() {
        AlarmEntity entity = new AlarmEntity();
        entity.id = id;
        entity.enable = enable;
        entity.hour = hour;
        entity.minutes = minutes;
        entity.cycle = cycle.clone();
        return new SetDrinkAlarmReq(entity);
    }
}
