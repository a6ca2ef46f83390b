/*
 * Copies the band's display orientation (vertical, or worn on the left when horizontal) from its
 * response; getOrientationInput builds the write command from the two flags as they stand.
 */
package com.lanriren.band.cache;

import com.lanriren.bandapi.req.DisplayOrientationReq;
import com.lanriren.bandapi.rsp.DisplayOrientationRsp;

import java.io.Serializable;

/**
 * 屏幕方向: 竖屏, 或横屏时戴在左手
 */
public class OrientationEntity implements Serializable {

    public boolean vertical;
    public boolean left;

    public OrientationEntity(DisplayOrientationRsp rsp) {
        vertical = rsp.isVertical();
        left = rsp.isLeft();
    }

    public DisplayOrientationReq getOrientationInput() {
        return DisplayOrientationReq.getWriteInstance(vertical, left);
    }
}
