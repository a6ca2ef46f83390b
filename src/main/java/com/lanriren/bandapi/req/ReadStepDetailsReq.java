/*
 * One-byte day offset under the step-detail command; the rest of the payload is zeros.
 */
package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;

/**
 * 读取某天的计步明细，dayOffset 0 为今天、1 为昨天……
 */
public class ReadStepDetailsReq extends BaseReqCmd {

    public ReadStepDetailsReq(int dayOffset) {
        super(Constants.CMD_READ_STEP_DETAILS, (byte) dayOffset);
    }
}
