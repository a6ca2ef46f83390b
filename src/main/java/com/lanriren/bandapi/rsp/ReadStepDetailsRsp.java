/*
 * Parses the assembled body into BleStepDetails records that share the date header.
 */
package com.lanriren.bandapi.rsp;

import com.lanriren.bandapi.entity.BleStepDetails;
import com.lanriren.nble.base.DataTransferUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 一天的计步明细（多帧）：[年-2000, 月, 日, 条数, (时段序号, 步数 2, 距离 2, 卡路里 2) × 条数]，
 * 时段为 15 分钟
 */
public class ReadStepDetailsRsp extends MultiFrameRspCmd {

    private final List<BleStepDetails> stepDetails = new ArrayList<>();

    @Override
    protected void onBody(byte[] body) {
        // Each record is 7 bytes from offset 4: a slot byte, then steps, distance and calories,
        // two bytes each.
        for (int i = 0, p = 4; body.length > 0 && i < (body[3] & 0xFF); i++, p += 7) {
            // Each two-byte field is masked with 0xFFFF, so 0xFFFF reads as 65535 rather than -1.
            stepDetails.add(new BleStepDetails(2000 + (body[0] & 0xFF), body[1], body[2], body[p] & 0xFF,
                    DataTransferUtils.bytesToShort(body, p + 1) & 0xFFFF,
                    DataTransferUtils.bytesToShort(body, p + 3) & 0xFFFF,
                    DataTransferUtils.bytesToShort(body, p + 5) & 0xFFFF));
        }
    }

    public List<BleStepDetails> getStepDetails() {
        return stepDetails;
    }
}
