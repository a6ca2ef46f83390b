/*
 * Sends the acknowledgement as one payload byte: 1 when received is true, otherwise 0.
 */
package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;

/**
 * 确认已收到一天的血压记录；确认后手环以通知（命令 13）发出下一天的记录，没有时发出空记录
 */
public class BpReadConformReq extends BaseReqCmd {

    public BpReadConformReq(boolean received) {
        super(Constants.CMD_BP_READ_CONFORM, bool(received));
    }
}
