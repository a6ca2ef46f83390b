package com.lanriren.common;

import android.os.Environment;

/**
 * 应用在外部存储上的目录
 */
public class Constant {

    public static final String APP_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lanriren/";

    /** Pictures taken for the head picture. */
    public static final String APP_PHOTO = APP_ROOT + "photo/";

    /** The screenshot that a share sends. */
    public static final String APP_SHARE = APP_ROOT + "share/";

    /** Band files and the AGPS file downloaded for the band. */
    public static final String APP_UPDATE = APP_ROOT + "update/";
}
