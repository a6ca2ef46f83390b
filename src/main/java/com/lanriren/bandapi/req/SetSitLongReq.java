package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;

/**
 * 写久坐提醒：[开关, 开始时, 开始分, 结束时, 结束分, 间隔分钟, 星期位图]，
 * 与 ReadSitLongRsp（读取命令 0x26）布局相同，应答为 SimpleStatusRsp
 */
public class SetSitLongReq extends BaseReqCmd {

    public SetSitLongReq(boolean enable, int startHour, int startMinute, int endHour, int endMinute, int gap, boolean[] cycle) {
        super(Constants.CMD_SET_SIT_LONG, bool(enable), (byte) startHour, (byte) startMinute,
                (byte) endHour, (byte) endMinute, (byte) gap, weekMask(cycle));
    }
}
