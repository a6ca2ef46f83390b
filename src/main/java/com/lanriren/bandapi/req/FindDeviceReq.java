/*
 * Request that carries only the find-device command byte, with no payload.
 */
package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;

/**
 * 查找手环：手环振动提示
 */
public class FindDeviceReq extends BaseReqCmd {

    public FindDeviceReq() {
        super(Constants.CMD_FIND_DEVICE);
    }
}
