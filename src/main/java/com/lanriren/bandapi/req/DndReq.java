/*
 * Reads or writes the do-not-disturb window. Times go out as raw hour and minute bytes with no
 * range check, so 22:30 to 07:00 becomes 22, 30, 7, 0 after the enable byte.
 */
package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;

/**
 * 勿扰模式：[动作, 开关, 开始时, 开始分, 结束时, 结束分]，与 DndRsp 布局相同
 */
public class DndReq extends BaseReqCmd {

    private DndReq(byte... subData) {
        super(Constants.CMD_DND, subData);
    }

    public static DndReq getReadInstance() {
        return new DndReq(Constants.ACTION_READ);
    }

    public static DndReq getWriteInstance(boolean enable, int startHour, int startMinute, int endHour, int endMinute) {
        return new DndReq(Constants.ACTION_WRITE, bool(enable), (byte) startHour, (byte) startMinute,
                (byte) endHour, (byte) endMinute);
    }
}
