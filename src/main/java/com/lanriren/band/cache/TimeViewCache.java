package com.lanriren.band.cache;

import java.io.Serializable;

/**
 * 手环时间界面: 是否自定义背景, 遮罩透明度 (0 无遮罩), 时间显示位置
 */
public class TimeViewCache implements Serializable {

    public boolean mIsCustom;
    public int mAlpha;
    public int mDisplayType;
}
