/*
 * Scales sizes from a 750-wide design to pixels. Multiplying before the integer divide keeps
 * precision: 100 at width 1080 gives 144.
 */
package com.lanriren.bandvt.ui.layoutMargin;

import com.lanriren.band.common.Constants;

public class UnitConversionUtil
{
    public static final int IPhone_750 = 750;//手机标尺宽度

    /**
     * 将以750宽度为标尺的尺寸换算为当前手机屏幕上的像素
     */
    public static int getSizeWithpx(int sizeWith750)
    {
        return sizeWith750 * Constants.PHONE_SCREEN_WIDTH / IPhone_750;
    }
}
