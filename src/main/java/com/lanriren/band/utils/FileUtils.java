/*
 * Saves a bitmap as a JPEG file and reports success as a boolean.
 */
package com.lanriren.band.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtils {

    /** Writes the bitmap as JPEG to the path, creating its folder. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        // A null bitmap gives false without touching the disk.
        if (bitmap == null) return false;
        File file = new File(path);
        // The result of mkdirs is ignored; a folder that could not be made shows up as an
        // IOException when the stream is opened.
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality is 90 of 100, and try-with-resources closes the stream on both paths.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
