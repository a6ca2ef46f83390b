/*
 * Converts between byte arrays and short or int values, low byte first, and formats bytes as hex
 * text for logs.
 */
package com.lanriren.nble.base;

/**
 * 字节转换工具，多字节数值一律小端（低字节在前）
 */
public class DataTransferUtils {

    public static String getHexString(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xFF keeps negative bytes to two digits: -1 prints as FF, not FFFFFFFF.
            builder.append(String.format("%02X ", b & 0xFF));
        }
        return builder.toString().trim();
    }

    public static byte[] shortToBytes(short value) {
        // For example 0x1234 gives {0x34, 0x12}; each cast keeps only the low 8 bits of the
        // shifted value.
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static short bytesToShort(byte[] data, int offset) {
        // Masking before the shift stops a negative low byte from sign-extending over the high
        // byte; {0xFF, 0xFF} gives -1.
        return (short) ((data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8);
    }

    /**
     * Needs four bytes from offset; {0x01, 0, 0, 0x80} gives 0x80000001, a negative int.
     */
    public static int bytesToInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8
                | (data[offset + 2] & 0xFF) << 16 | (data[offset + 3] & 0xFF) << 24;
    }
}
