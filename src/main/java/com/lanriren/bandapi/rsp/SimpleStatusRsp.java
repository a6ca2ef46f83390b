package com.lanriren.bandapi.rsp;

/**
 * 只有状态的应答
 */
public class SimpleStatusRsp extends DataRspCmd {
}
