package com.lanriren.bandapi.rsp;

/**
 * 个性化设置：[动作, 表盘, 开机, 关机]，各为 0 默认、1 图片、2 文字
 */
public class ReadPersonalizationSettingRsp extends DataRspCmd {

    public int getClockSetting() {
        return get(1);
    }

    public int getPowerOnSetting() {
        return get(2);
    }

    public int getPowerOffSetting() {
        return get(3);
    }
}
