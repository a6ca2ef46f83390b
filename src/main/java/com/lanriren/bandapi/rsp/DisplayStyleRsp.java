/*
 * Returns byte 1 as unsigned, the position where DisplayStyleReq writes the index.
 */
package com.lanriren.bandapi.rsp;

/**
 * 主界面样式：[动作, 样式序号]
 */
public class DisplayStyleRsp extends DataRspCmd {

    public int getStyleIndex() {
        return get(1);
    }
}
