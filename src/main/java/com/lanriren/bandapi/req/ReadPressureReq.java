/*
 * Narrows firstSyncTime to int and sends its DataTransferUtils.intToBytes encoding as the whole
 * payload.
 */
package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;
import com.lanriren.nble.base.DataTransferUtils;

/**
 * 读取某时刻（秒）之后手环测得的血压
 */
public class ReadPressureReq extends BaseReqCmd {

    public ReadPressureReq(long firstSyncTime) {
        super(Constants.CMD_READ_PRESSURE, DataTransferUtils.intToBytes((int) firstSyncTime));
    }
}
