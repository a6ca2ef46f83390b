/*
 * Feeds each byte in from the top bit, with eight shift steps per byte, and masks to 16 bits after
 * each byte so the value never grows past 0xFFFF.
 */
package com.lanriren.bandapi.utils;

/**
 * CRC-16/CCITT（多项式 0x1021，初值 0xFFFF）。空数据的结果为 0xFFFF。
 */
public class CRC16 {

    public static int calcCrc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }
}
