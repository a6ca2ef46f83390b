/*
 * Copies the sedentary reminder from the band's response: switch, start and end time, gap in
 * minutes and weekdays. cloneMySelf gives an editable copy, and getSedentaryInput builds the write
 * command from the fields.
 */
package com.lanriren.band.cache;

import com.lanriren.bandapi.req.SetSitLongReq;
import com.lanriren.bandapi.rsp.ReadSitLongRsp;

import java.io.Serializable;

/**
 * 久坐提醒: 开关, 时段, 间隔 (分钟), 重复的星期
 */
public class SedentaryEntity implements Serializable {

    public boolean enable;
    public int startH;
    public int startM;
    public int endH;
    public int endM;
    public int gap;
    public boolean[] cycle = new boolean[7];

    public SedentaryEntity(ReadSitLongRsp rsp) {
        enable = rsp.isEnable();
        startH = rsp.getStartHour();
        startM = rsp.getStartMinute();
        endH = rsp.getEndHour();
        endM = rsp.getEndMinute();
        gap = rsp.getGap();
        // Cloned so the entity does not share the response's array.
        cycle = rsp.getCycle().clone();
    }

    private SedentaryEntity() {
    }

    public static SedentaryEntity cloneMySelf(SedentaryEntity entity) {
        SedentaryEntity clone = new SedentaryEntity();
        clone.enable = entity.enable;
        clone.startH = entity.startH;
        clone.startM = entity.startM;
        clone.endH = entity.endH;
        clone.endM = entity.endM;
        clone.gap = entity.gap;
        clone.cycle = entity.cycle.clone();
        return clone;
    }

    public SetSitLongReq getSedentaryInput() {
        // Passes cycle without cloning it, unlike the other copies here.
        return new SetSitLongReq(enable, startH, startM, endH, endM, gap, cycle);
    }
}
