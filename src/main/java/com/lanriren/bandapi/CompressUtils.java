/*
 * Run-length encodes a byte array as pairs of count and byte.
 */
package com.lanriren.bandapi;

import java.io.ByteArrayOutputStream;

/**
 * 传输前的游程压缩：每段连续相同的字节写成 [个数(1-255), 字节]。图片中大片同色时效果明显。
 */
public class CompressUtils {

    public static byte[] compress(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; ) {
            int count = 1;
            // Runs longer than 255 are split: 300 equal bytes give [255, b, 45, b]. Empty input
            // gives an empty array.
            while (i + count < data.length && count < 255 && data[i + count] == data[i]) {
                count++;
            }
            // write keeps the low 8 bits, so a count of 255 goes out as 0xFF.
            out.write(count);
            out.write(data[i]);
            i += count;
        }
        return out.toByteArray();
    }
}
