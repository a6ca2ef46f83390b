/*
 * Builds one fixed 14-byte payload for each message chunk.
 */
package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;

/**
 * 推送消息的一个分包：[消息类型, 总包数, 包序号(从 1 开始), 11 字节内容]
 */
public class PushMsgUintReq extends BaseReqCmd {

    public PushMsgUintReq(byte msgType, int totalPackage, int packageIndex, byte[] content) {
        super(Constants.CMD_PUSH_MSG, new byte[14]);
        mSubData[0] = msgType;
        mSubData[1] = (byte) totalPackage;
        mSubData[2] = (byte) packageIndex;
        // Content beyond 11 bytes is dropped and shorter content leaves trailing zeros, so longer
        // messages have to be split into 11-byte pieces before they reach here.
        System.arraycopy(content, 0, mSubData, 3, Math.min(content.length, 11));
    }
}
