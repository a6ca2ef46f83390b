/*
 * The getters read bytes 2 to 4 as unsigned values; byte 1, the dial index, has no getter here.
 */
package com.lanriren.bandapi.rsp;

/**
 * 时间表盘：[动作, 表盘序号, 显示内容, 背景遮罩透明度, 是否有自定义背景]
 */
public class DisplayTimeRsp extends DataRspCmd {

    public int getDisplayType() {
        return get(2);
    }

    public int getAlpha() {
        return get(3);
    }

    public boolean isCustom() {
        return get(4) == 1;
    }
}
