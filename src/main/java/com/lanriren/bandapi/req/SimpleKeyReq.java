package com.lanriren.bandapi.req;

/**
 * 只有命令字节的请求（如 3 读电量、13 读血压记录、0x26 读久坐提醒、0x08 恢复设置）
 */
public class SimpleKeyReq extends BaseReqCmd {

    public SimpleKeyReq(byte key) {
        super(key);
    }
}
