/*
 * Request that carries only the ANCS binding command byte and an empty payload.
 */
package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;

/**
 * 请求手环绑定手机的通知中心（ANCS）
 */
public class BindAncsReq extends BaseReqCmd {

    public BindAncsReq() {
        super(Constants.CMD_BIND_ANCS);
    }
}
