/*
 * Holds the band's home style index copied from its response, or 0 from the empty constructor;
 * getDisplayInput builds the write command with that index unchanged.
 */
package com.lanriren.band.cache;

import com.lanriren.bandapi.req.DisplayStyleReq;
import com.lanriren.bandapi.rsp.DisplayStyleRsp;

import java.io.Serializable;

/**
 * 手环主界面风格序号
 */
public class StyleEntity implements Serializable {

    public int styleIndex;

    public StyleEntity() {
    }

    public StyleEntity(DisplayStyleRsp rsp) {
        styleIndex = rsp.getStyleIndex();
    }

    public DisplayStyleReq getDisplayInput() {
        return DisplayStyleReq.getWriteInstance(styleIndex);
    }
}
