/*
 * Copies the do-not-disturb switch and its start and end hour and minute from the band's response;
 * getDisturbInput builds the write command from the five fields as they stand, so edits to them
 * are what is sent.
 */
package com.lanriren.band.cache;

import com.lanriren.bandapi.req.DndReq;
import com.lanriren.bandapi.rsp.DndRsp;

import java.io.Serializable;

/**
 * 勿扰模式: 开关与时段
 */
public class DisturbEntity implements Serializable {

    public boolean enable;
    public int startH;
    public int startM;
    public int endH;
    public int endM;

    public DisturbEntity(DndRsp rsp) {
        enable = rsp.isEnable();
        startH = rsp.getStartHour();
        startM = rsp.getStartMinute();
        endH = rsp.getEndHour();
        endM = rsp.getEndMinute();
    }

    public DndReq getDisturbInput() {
        return DndReq.getWriteInstance(enable, startH, startM, endH, endM);
    }
}
