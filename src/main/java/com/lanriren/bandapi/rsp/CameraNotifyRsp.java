package com.lanriren.bandapi.rsp;

/**
 * 手环的相机通知（命令 2）：动作 1 打开相机
 */
public class CameraNotifyRsp extends DataRspCmd {
}
