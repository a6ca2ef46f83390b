package com.lanriren.bandapi.rsp;

/**
 * 响应：由 OdmHandle 用无参构造创建，status 来自命令字节的错误位（0 表示成功），
 * 再把每帧的数据（去掉命令字节和校验和）交给 acceptData。
 */
public abstract class BaseRspCmd {

    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @param data 一帧的数据
     * @return true 表示还有后续帧
     */
    public abstract boolean acceptData(byte[] data);

    static boolean[] weekCycle(byte mask) {
        boolean[] cycle = new boolean[7];
        for (int i = 0; i < 7; i++) {
            cycle[i] = (mask >> i & 1) == 1;
        }
        return cycle;
    }
}
