/*
 * Builds a new AlarmEntity on every call from the stored frame, turning byte 4 into seven weekday
 * flags, so changes to the result do not touch the response.
 */
package com.lanriren.bandapi.rsp;

import com.lanriren.bandapi.entity.AlarmEntity;

/**
 * 闹钟或喝水提醒：[序号, 开关, 时, 分, 星期位图]
 */
public class ReadAlarmRsp extends DataRspCmd {

    public AlarmEntity getAlarmEntity() {
        AlarmEntity entity = new AlarmEntity();
        entity.id = get(0);
        entity.enable = get(1) == 1;
        entity.hour = get(2);
        entity.minutes = get(3);
        entity.cycle = weekCycle(mData[4]);
        return entity;
    }
}
