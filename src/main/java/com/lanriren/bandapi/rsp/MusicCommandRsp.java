package com.lanriren.bandapi.rsp;

/**
 * 手环的音乐控制通知（命令 29）：动作为音乐控制命令
 */
public class MusicCommandRsp extends DataRspCmd {
}
