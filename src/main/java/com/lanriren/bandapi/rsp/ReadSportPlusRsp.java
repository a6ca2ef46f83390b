/*
 * Decodes the assembled body with a ByteBuffer cursor that moves forward field by field, so the
 * reads must follow the wire order exactly.
 */
package com.lanriren.bandapi.rsp;

import com.lanriren.bandapi.sport.SportLocation;
import com.lanriren.bandapi.sport.SportPlusEntity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * 一天的运动记录（多帧，低位在前）：[条数, (运动类型, 开始时间秒 4, 时长秒 4, 距离米 4, 卡路里 2,
 * 平均速度 2, 最大速度 2, 平均心率, 最小心率, 最大心率, 海拔 4, 上坡 4, 下坡 4, 步频, 次数 2, 点数 2,
 * (经度 4, 纬度 4, 心率, 速度 2) × 点数) × 条数]。速度、海拔、上坡、下坡为实际值×100（海拔有符号），
 * 经纬度为度×1000000（有符号）
 */
public class ReadSportPlusRsp extends MultiFrameRspCmd {

    private final List<SportPlusEntity> sportPlusEntities = new ArrayList<>();

    @Override
    protected void onBody(byte[] body) {
        // Little-endian order makes 0x10 0x27 read as 10000 for the two-byte fields.
        ByteBuffer in = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        // An empty body gives a count of 0 without reading anything.
        for (int i = 0, count = body.length > 0 ? in.get() & 0xFF : 0; i < count; i++) {
            SportPlusEntity sport = new SportPlusEntity();
            // Each record is 39 fixed bytes plus 11 bytes per point, so a record with 2 points
            // spans 61 bytes. A body that ends early makes ByteBuffer throw
            // BufferUnderflowException.
            sport.mSportType = in.get() & 0xFF;
            // Time and duration are masked to unsigned longs; distance, elevation, uphill and
            // downhill keep the signed int value.
            sport.mStartTime = in.getInt() & 0xFFFFFFFFL;
            sport.mDuration = in.getInt() & 0xFFFFFFFFL;
            sport.mDistance = in.getInt();
            sport.mCalories = in.getShort() & 0xFFFF;
            sport.mSpeedAvg = in.getShort() & 0xFFFF;
            sport.mSpeedMax = in.getShort() & 0xFFFF;
            sport.mRateAvg = in.get() & 0xFF;
            sport.mRateMin = in.get() & 0xFF;
            sport.mRateMax = in.get() & 0xFF;
            sport.mElevation = in.getInt();
            sport.mUphill = in.getInt();
            sport.mDownhill = in.getInt();
            sport.mStepRate = in.get() & 0xFF;
            sport.mSportCount = in.getShort() & 0xFFFF;
            sport.mLocations = new ArrayList<>();
            // The point count is read right after the sport count and controls how many 11-byte
            // point entries follow.
            for (int j = 0, points = in.getShort() & 0xFFFF; j < points; j++) {
                SportLocation location = new SportLocation();
                // Dividing by 1000000.0 turns 12345678 into 12.345678 degrees; negative values
                // keep their sign.
                location.mLongitude = in.getInt() / 1000000.0;
                location.mLatitude = in.getInt() / 1000000.0;
                location.mRateReal = in.get() & 0xFF;
                location.mSpeedReal = in.getShort() & 0xFFFF;
                sport.mLocations.add(location);
            }
            sportPlusEntities.add(sport);
        }
    }

    public List<SportPlusEntity> getSportPlusEntities() {
        return sportPlusEntities;
    }
}
