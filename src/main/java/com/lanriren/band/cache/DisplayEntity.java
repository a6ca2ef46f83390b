/*
 * Copies the clock display switch from the band's response; getDisplayInput builds the write
 * command carrying the same flag.
 */
package com.lanriren.band.cache;

import com.lanriren.bandapi.req.DisplayClockReq;
import com.lanriren.bandapi.rsp.DisplayClockRsp;

import java.io.Serializable;

/**
 * 抬腕亮屏显示时钟开关
 */
public class DisplayEntity implements Serializable {

    public boolean enable;

    public DisplayEntity(DisplayClockRsp rsp) {
        enable = rsp.isEnable();
    }

    public DisplayClockReq getDisplayInput() {
        return DisplayClockReq.getWriteInstance(enable);
    }
}
