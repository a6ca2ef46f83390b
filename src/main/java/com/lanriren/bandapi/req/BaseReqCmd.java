/*
 * Base of every band request. Subclasses pass a command byte and a payload to the constructor, and
 * getData packs them into one fixed-length frame that ends in an additive checksum.
 */
package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;

/**
 * 请求命令：命令字节 + 数据，getData 组成 CMD_DATA_LENGTH 字节的帧并加上校验和
 */
public abstract class BaseReqCmd {

    private final byte mCmd;

    protected byte[] mSubData;

    protected BaseReqCmd(byte cmd, byte... subData) {
        mCmd = cmd;
        mSubData = subData;
    }

    public byte[] getData() {
        byte[] data = new byte[Constants.CMD_DATA_LENGTH];
        data[0] = mCmd;
        // A longer payload is cut so it never overwrites the checksum slot. Bytes past a shorter
        // payload stay 0.
        System.arraycopy(mSubData, 0, data, 1, Math.min(mSubData.length, data.length - 2));
        int sum = 0;
        for (int i = 0; i < data.length - 1; i++) {
            sum += data[i];
        }
        // Only the low 8 bits of the sum are kept. For example, command 0x01 with payload {0x02,
        // (byte) 0xFF} sums to 1 + 2 - 1 = 2, which equals (1 + 2 + 255) mod 256.
        data[data.length - 1] = (byte) sum;
        return data;
    }

    protected static byte bool(boolean value) {
        return (byte) (value ? 1 : 0);
    }

    /**
     * 星期数组（下标 0 为周日）转为位图，bit i 对应 cycle[i]
     */
    protected static byte weekMask(boolean[] cycle) {
        int mask = 0;
        // Entries past index 6 are ignored, so {true, false, true} gives 0b101 = 5. A null array
        // throws NullPointerException at cycle.length.
        for (int i = 0; i < cycle.length && i < 7; i++) {
            if (cycle[i]) {
                mask |= 1 << i;
            }
        }
        return (byte) mask;
    }
}
