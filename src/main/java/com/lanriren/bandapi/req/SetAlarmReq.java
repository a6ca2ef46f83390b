/*
 * The package-private constructor takes the command byte, so SetDrinkAlarmReq can reuse the same
 * five-byte layout; the public constructor fixes the alarm command.
 */
package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;
import com.lanriren.bandapi.entity.AlarmEntity;

/**
 * 写闹钟：[序号, 开关, 时, 分, 星期位图]，与 ReadAlarmRsp 布局相同，应答为 SimpleStatusRsp
 */
public class SetAlarmReq extends BaseReqCmd {

    public SetAlarmReq(AlarmEntity entity) {
        this(Constants.CMD_SET_ALARM, entity);
    }

    SetAlarmReq(byte cmd, AlarmEntity entity) {
        // The cycle passes through weekMask, so day index 0 becomes bit 0 of the last byte.
        super(cmd, (byte) entity.id, bool(entity.enable), (byte) entity.hour, (byte) entity.minutes,
                weekMask(entity.cycle));
    }
}
