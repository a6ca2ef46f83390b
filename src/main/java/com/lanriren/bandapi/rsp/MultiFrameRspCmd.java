/*
 * Gathers frames into one buffer and hands the result to the subclass once the last frame arrives.
 * Because the buffer is reused, one instance can only assemble one body at a time.
 */
package com.lanriren.bandapi.rsp;

import java.io.ByteArrayOutputStream;

/**
 * 多帧响应：每帧数据为 [帧序号, 总帧数, 12 字节内容]。收齐后把拼好的内容交给 onBody；
 * 总帧数为 0 表示没有数据，内容为空。
 */
public abstract class MultiFrameRspCmd extends BaseRspCmd {

    private final ByteArrayOutputStream mBody = new ByteArrayOutputStream();

    @Override
    public boolean acceptData(byte[] data) {
        int index = data[0] & 0xFF;
        int count = data[1] & 0xFF;
        // A frame with index 0 starts a new body and drops anything left from earlier frames.
        if (index == 0) {
            mBody.reset();
        }
        mBody.write(data, 2, data.length - 2);
        // With a count of 3, frames 0 and 1 return true and frame 2 triggers onBody. A single
        // frame with a count of 0 or 1 finishes at once.
        if (index + 1 < count) {
            return true;
        }
        onBody(count == 0 ? new byte[0] : mBody.toByteArray());
        return false;
    }

    /**
     * @param body 拼好的内容，末帧补的 0 也在其中
     */
    protected abstract void onBody(byte[] body);
}
