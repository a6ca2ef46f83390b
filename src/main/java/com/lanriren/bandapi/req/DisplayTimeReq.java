/*
 * The three factories choose the action. Read and delete send only their action byte, while write
 * appends index, display type and alpha.
 */
package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;

/**
 * 时间表盘：[动作, 表盘序号, 显示内容, 背景遮罩透明度]。删除即删除自定义背景并恢复默认。
 */
public class DisplayTimeReq extends BaseReqCmd {

    private DisplayTimeReq(byte... subData) {
        super(Constants.CMD_DISPLAY_TIME, subData);
    }

    public static DisplayTimeReq getReadInstance() {
        return new DisplayTimeReq(Constants.ACTION_READ);
    }

    /**
     * Each int is cast to a byte, so only its low 8 bits reach the band; an alpha of 300 arrives
     * as 44.
     */
    public static DisplayTimeReq getWriteInstance(int index, int displayType, int alpha) {
        return new DisplayTimeReq(Constants.ACTION_WRITE, (byte) index, (byte) displayType, (byte) alpha);
    }

    public static DisplayTimeReq getDeleteInstance() {
        return new DisplayTimeReq(Constants.ACTION_DELETE);
    }
}
