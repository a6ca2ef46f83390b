/*
 * Turns the assembled body into BleSleepDetails records that share the day's date from the
 * four-byte header.
 */
package com.lanriren.bandapi.rsp;

import com.lanriren.bandapi.entity.BleSleepDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * 一天的睡眠明细（多帧）：[年-2000, 月, 日, 条数, (时段序号, 4 个睡眠质量值) × 条数]，时段为 15 分钟
 */
public class ReadSleepDetailsRsp extends MultiFrameRspCmd {

    private final List<BleSleepDetails> sleepDetails = new ArrayList<>();

    @Override
    protected void onBody(byte[] body) {
        // Each record is 5 bytes from offset 4: a slot index followed by four quality bytes. The
        // second record starts at offset 9.
        for (int i = 0, p = 4; body.length > 0 && i < (body[3] & 0xFF); i++, p += 5) {
            int[] qualities = new int[4];
            for (int j = 0; j < 4; j++) {
                qualities[j] = body[p + 1 + j] & 0xFF;
            }
            // The year, month and day header is copied into every record; the month and day bytes
            // are passed as signed values.
            sleepDetails.add(new BleSleepDetails(2000 + (body[0] & 0xFF), body[1], body[2], body[p] & 0xFF, qualities));
        }
    }

    public List<BleSleepDetails> getSleepDetails() {
        return sleepDetails;
    }
}
