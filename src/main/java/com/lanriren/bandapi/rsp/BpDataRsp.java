/*
 * Parses the body reassembled by MultiFrameRspCmd into one BpDataEntity for one day.
 */
package com.lanriren.bandapi.rsp;

import com.lanriren.bandapi.entity.BpDataEntity;
import com.lanriren.nble.base.DataTransferUtils;

/**
 * 一天的血压监测记录（命令 13，多帧）：[年-2000, 月, 日, 条数, (分钟 2 字节, 数值) × 条数]。
 * 没有数据时 getBpDataEntity 为 null，表示记录已全部读完。
 */
public class BpDataRsp extends MultiFrameRspCmd {

    private BpDataEntity bpDataEntity;

    @Override
    protected void onBody(byte[] body) {
        // A body shorter than the four header bytes, including the empty body sent for zero
        // frames, leaves the entity null.
        if (body.length < 4) {
            return;
        }
        bpDataEntity = new BpDataEntity(2000 + (body[0] & 0xFF), body[1], body[2]);
        // Each record takes 3 bytes starting at offset 4, so with 2 records they sit at offsets 4
        // and 7.
        for (int i = 0, p = 4; i < (body[3] & 0xFF); i++, p += 3) {
            bpDataEntity.getBpValues().add(new BpDataEntity.BpValue(
                    DataTransferUtils.bytesToShort(body, p) & 0xFFFF, body[p + 2] & 0xFF));
        }
    }

    public BpDataEntity getBpDataEntity() {
        return bpDataEntity;
    }
}
