/*
 * Captures the phone's local time once, in the constructor, so the request is best built right
 * before it is sent. The language byte stays 0 unless setLanguage is called.
 */
package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;

import java.util.Calendar;

/**
 * 同步手机当前时间与语言：[年-2000, 月, 日, 时, 分, 秒, 语言]，语言 0 中文、1 其他
 */
public class SetTimeReq extends BaseReqCmd {

    public SetTimeReq() {
        super(Constants.CMD_SET_TIME, new byte[7]);
        Calendar calendar = Calendar.getInstance();
        // The year is sent as an offset from 2000; 2024 becomes 24.
        mSubData[0] = (byte) (calendar.get(Calendar.YEAR) - 2000);
        // Calendar months start at 0, so adding 1 sends January as 1.
        mSubData[1] = (byte) (calendar.get(Calendar.MONTH) + 1);
        mSubData[2] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        mSubData[3] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        mSubData[4] = (byte) calendar.get(Calendar.MINUTE);
        mSubData[5] = (byte) calendar.get(Calendar.SECOND);
    }

    public void setLanguage(byte language) {
        mSubData[6] = language;
    }
}
