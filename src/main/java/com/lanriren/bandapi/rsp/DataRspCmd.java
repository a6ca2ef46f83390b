/*
 * Keeps the latest frame and returns false, so every subclass ends after one frame.
 */
package com.lanriren.bandapi.rsp;

/**
 * 单帧响应：保存这一帧的数据，子类按位置读取。设置类响应的第一个字节是动作（1 读、2 写、3 删除）。
 */
public abstract class DataRspCmd extends BaseRspCmd {

    /**
     * Preset to 14 zero bytes so the getters work before any data arrives.
     */
    protected byte[] mData = new byte[14];

    @Override
    public boolean acceptData(byte[] data) {
        mData = data;
        return false;
    }

    public int getAction() {
        return mData[0];
    }

    protected int get(int index) {
        return mData[index] & 0xFF;
    }
}
