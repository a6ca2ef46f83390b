package com.lanriren.band.utils;

import android.graphics.Bitmap;

/**
 * 图片编码
 */
public class ImageUtils {

    /**
     * The bitmap scaled to width x height as RGB565 pixels, two bytes each, low byte first, row by
     * row.
     */
    public static byte[] getRgb565ByteArray(Bitmap bitmap, int width, int height) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] bytes = new byte[pixels.length * 2];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int rgb565 = ((p >> 8) & 0xF800) | ((p >> 5) & 0x07E0) | ((p >> 3) & 0x001F);
            bytes[2 * i] = (byte) rgb565;
            bytes[2 * i + 1] = (byte) (rgb565 >> 8);
        }
        return bytes;
    }
}
