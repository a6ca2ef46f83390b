/*
 * Holds one alarm copied from the band's AlarmEntity and turns it back into a SetAlarmReq. Every
 * copy, in or out, clones the cycle array, so an edited copy never shares its weekdays with the
 * cached alarm or the library object.
 */
package com.lanriren.band.cache;

import com.lanriren.bandapi.entity.AlarmEntity;
import com.lanriren.bandapi.req.SetAlarmReq;

import java.io.Serializable;

/**
 * 手环闹钟: 序号, 开关, 时间, 重复的星期 (cycle 下标 0 为周日)
 */
public class MyAlarmEntity implements Serializable {

    public int id;
    public boolean enable;
    public int hour;
    public int minutes;
    public boolean[] cycle = new boolean[7];

    public MyAlarmEntity(AlarmEntity entity) {
        id = entity.id;
        enable = entity.enable;
        hour = entity.hour;
        minutes = entity.minutes;
        cycle = entity.cycle.clone();
    }

    private MyAlarmEntity() {
    }

    /**
     * Gives a copy to edit without touching the instance DeviceCache holds until the copy is put
     * back.
     */
    public static MyAlarmEntity cloneMyself(MyAlarmEntity entity) {
        MyAlarmEntity clone = new MyAlarmEntity();
        clone.id = entity.id;
        clone.enable = entity.enable;
        clone.hour = entity.hour;
        clone.minutes = entity.minutes;
        clone.cycle = entity.cycle.clone();
        return clone;
    }

    /**
     * Package-private; getAlarmInput wraps its result.
     */
    AlarmEntity toAlarmEntity() {
        AlarmEntity entity = new AlarmEntity();
        entity.id = id;
        entity.enable = enable;
        entity.hour = hour;
        entity.minutes = minutes;
        entity.cycle = cycle.clone();
        return entity;
    }

    /** The command that writes this alarm to the band. */
    public SetAlarmReq getAlarmInput() {
        return new SetAlarmReq(toAlarmEntity());
    }
}
