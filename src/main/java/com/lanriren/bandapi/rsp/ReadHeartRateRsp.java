/*
 * The end flag starts true and is cleared only when a body of at least six bytes is parsed, so an
 * empty final reply reports the end.
 */
package com.lanriren.bandapi.rsp;

import com.lanriren.nble.base.DataTransferUtils;

import java.util.Arrays;

/**
 * 一天的定时心率（多帧）：[当天零点秒 4 字节, 个数 2 字节, 心率 × 个数]，每 5 分钟一个。
 * 没有数据时为结束标志。
 */
public class ReadHeartRateRsp extends MultiFrameRspCmd {

    private boolean mEndFlag = true;
    private long mUtcTime;
    private byte[] mHeartRateArray;

    @Override
    protected void onBody(byte[] body) {
        if (body.length < 6) {
            return;
        }
        mEndFlag = false;
        mUtcTime = DataTransferUtils.bytesToInt(body, 0) & 0xFFFFFFFFL;
        // The count comes from bytes 4 and 5; with a count of 3, bytes 6 to 8 are copied into the
        // array.
        mHeartRateArray = Arrays.copyOfRange(body, 6, 6 + (DataTransferUtils.bytesToShort(body, 4) & 0xFFFF));
    }

    public boolean isEndFlag() {
        return mEndFlag;
    }

    public long getmUtcTime() {
        return mUtcTime;
    }

    public byte[] getmHeartRateArray() {
        return mHeartRateArray;
    }
}
