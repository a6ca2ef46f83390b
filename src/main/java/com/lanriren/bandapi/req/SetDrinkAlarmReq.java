/*
 * Reuses SetAlarmReq's encoding of the entity and changes only the command byte to the
 * drink-reminder command.
 */
package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;
import com.lanriren.bandapi.entity.AlarmEntity;

/**
 * 写喝水提醒，布局同 SetAlarmReq
 */
public class SetDrinkAlarmReq extends SetAlarmReq {

    public SetDrinkAlarmReq(AlarmEntity entity) {
        super(Constants.CMD_SET_DRINK_ALARM, entity);
    }
}
