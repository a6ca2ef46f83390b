/*
 * Reads the first byte as unsigned; only 1 counts as a reject.
 */
package com.lanriren.bandapi.rsp;

/**
 * 手环的来电通知（命令 17）：[挂断]
 */
public class PhoneNotifyRsp extends DataRspCmd {

    public boolean isReject() {
        return get(0) == 1;
    }
}
