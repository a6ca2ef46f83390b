/*
 * Splits each int into little-endian bytes by shifting; 10000 steps is 0x2710 and goes out as
 * 0x10, 0x27, 0x00. Bits beyond each field's width are lost.
 */
package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;

/**
 * 写运动目标：[步数（3 字节，低位在前）, 卡路里（2 字节）, 距离公里（2 字节）]，应答为 SimpleStatusRsp
 */
public class TargetSettingReq extends BaseReqCmd {

    public TargetSettingReq(int step, int calorie, int distance) {
        super(Constants.CMD_TARGET, (byte) step, (byte) (step >> 8), (byte) (step >> 16),
                (byte) calorie, (byte) (calorie >> 8), (byte) distance, (byte) (distance >> 8));
    }
}
