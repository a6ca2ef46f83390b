/*
 * Casts each argument to a byte, so a low of -5 is sent as 0xFB.
 */
package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;

/**
 * 天气预报：[第几天 (0 为今天), 天气类型, 最低温度, 最高温度]，温度为有符号字节 (°C)
 */
public class WeatherReq extends BaseReqCmd {

    public WeatherReq(int day, int type, int low, int high) {
        super(Constants.CMD_WEATHER, (byte) day, (byte) type, (byte) low, (byte) high);
    }
}
