/*
 * Decodes the body into BlePressure items added to one list. The getter returns that list itself
 * rather than a copy, so each onBody call appends to the same list.
 */
package com.lanriren.bandapi.rsp;

import com.lanriren.bandapi.entity.BlePressure;
import com.lanriren.nble.base.DataTransferUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 血压测量值（多帧）：[条数, (时间秒 4 字节, 收缩压, 舒张压) × 条数]，按时间先后
 */
public class ReadBlePressureRsp extends MultiFrameRspCmd {

    private final List<BlePressure> valueList = new ArrayList<>();

    @Override
    protected void onBody(byte[] body) {
        // The length check skips the empty body. Each 6-byte record starts at offset 1 + 6i, so
        // the second record starts at offset 7.
        for (int i = 0, p = 1; body.length > 0 && i < (body[0] & 0xFF); i++, p += 6) {
            BlePressure pressure = new BlePressure();
            // The mask keeps the 4-byte time unsigned inside a long.
            pressure.time = DataTransferUtils.bytesToInt(body, p) & 0xFFFFFFFFL;
            pressure.sbp = body[p + 4] & 0xFF;
            pressure.dbp = body[p + 5] & 0xFF;
            valueList.add(pressure);
        }
    }

    public List<BlePressure> getValueList() {
        return valueList;
    }
}
