/*
 * Draws the activity's whole window into a bitmap, crops off the part above the visible display
 * frame, saves the crop under Constant.APP_SHARE and returns it.
 */
package com.lanriren.band.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.lanriren.common.Constant;

/**
 * 截屏: 分享前把当前页面 (不含状态栏) 存为 Constant.APP_SHARE 下的分享图片
 */
public class ImageUtil {

    public static Bitmap snapShotWithoutStatusBar(Activity activity) {
        return snapShotWithoutStatusBar(activity, "lanriren_share.jpg");
    }

    /**
     * The same picture under another name in Constant.APP_SHARE (the run's share).
     */
    public static Bitmap snapShotWithoutStatusBar(Activity activity, String name) {
        View view = activity.getWindow().getDecorView();
        // At least 1 pixel each way, since createBitmap rejects a zero size before the view is
        // laid out.
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        // Clamps the crop top to 0..height-1 so at least one row remains: a frame top of 75 on a
        // window 1920 high keeps rows 75 to 1919.
        int top = Math.max(0, Math.min(frame.top, height - 1));
        Bitmap shot = Bitmap.createBitmap(bitmap, 0, top, width, height - top);
        // The save result is ignored; the cropped bitmap is returned even if writing fails.
        FileUtils.saveBitmap(shot, Constant.APP_SHARE + name);
        return shot;
    }
}
