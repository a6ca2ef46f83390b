/*
 * Each flag reads its byte as unsigned and is true only when the byte equals 1.
 */
package com.lanriren.bandapi.rsp;

/**
 * 屏幕方向：[动作, 竖屏, 左手]
 */
public class DisplayOrientationRsp extends DataRspCmd {

    public boolean isVertical() {
        return get(1) == 1;
    }

    public boolean isLeft() {
        return get(2) == 1;
    }
}
