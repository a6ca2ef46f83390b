/*
 * Holds only the band's automatic blood pressure switch, copied from a BpSettingRsp; it builds no
 * write command.
 */
package com.lanriren.band.cache;

import com.lanriren.bandapi.rsp.BpSettingRsp;

import java.io.Serializable;

/**
 * 血压自动监测开关
 */
public class PressureEntity implements Serializable {

    public boolean enable;

    public PressureEntity(BpSettingRsp rsp) {
        enable = rsp.isEnable();
    }
}
