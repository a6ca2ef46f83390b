/*
 * Shared constants of the band protocol: the frame length and error flag, the GATT UUIDs, the
 * action bytes for setting commands, the command codes and the music actions. Every command code
 * here is below 0x80, which keeps the top bit free for FLAG_MASK_ERROR.
 */
package com.lanriren.bandapi;

import java.util.UUID;

/**
 * 手环协议常量。
 * 每帧 CMD_DATA_LENGTH 字节：命令字节、数据（不足补 0）、校验和（前面所有字节之和的低 8 位）。
 * 手环应答的命令字节与请求相同，出错时置 FLAG_MASK_ERROR 位。
 * 代码中直接写出的命令码：2 相机通知、3 电量、0x08 恢复设置、0x10 绑定提示、
 * 17 来电通知、29 音乐控制、0x26 久坐读取；其余命令码统一在这里定义。
 */
public class Constants {

    /**
     * Every frame has this length whatever its data, which leaves 14 data bytes between the
     * command byte and the checksum.
     */
    public static final int CMD_DATA_LENGTH = 16;

    /**
     * 命令字节的最高位（byte 0x80，扩展为 int 时为 0xFFFFFF80，取反后正好屏蔽出命令码）
     */
    public static final byte FLAG_MASK_ERROR = (byte) 0x80;

    /**
     * The service UUID and its two characteristics; the three differ only in the last digit of the
     * first group.
     */
    public static final UUID UUID_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UUID_WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UUID_READ = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    /**
     * 设置类命令数据的第一个字节：读、写、删除。应答带回同一个值。
     */
    public static final byte ACTION_READ = 1;
    public static final byte ACTION_WRITE = 2;
    public static final byte ACTION_DELETE = 3;

    /**
     * A new code must differ from those below and from the codes written directly in the calling
     * code.
     */
    public static final byte CMD_SET_TIME = 0x01;
    public static final byte CMD_BIND_ANCS = 0x04;
    public static final byte CMD_FIND_DEVICE = 0x05;
    public static final byte CMD_TIME_FORMAT = 0x06;
    public static final byte CMD_DND = 0x07;
    public static final byte CMD_PUSH_MSG = 0x09;
    public static final byte CMD_DISPLAY_CLOCK = 0x0A;
    public static final byte CMD_DISPLAY_STYLE = 0x0B;
    public static final byte CMD_DISPLAY_ORIENTATION = 0x0C;
    /**
     * Written in decimal: 13 is 0x0D, between the display orientation and read-confirm codes.
     */
    public static final byte CMD_BP_DATA = 13;
    public static final byte CMD_BP_READ_CONFORM = 0x0E;
    public static final byte CMD_READ_PRESSURE = 0x0F;
    public static final byte CMD_BP_SETTING = 0x12;
    public static final byte CMD_HEART_RATE_SETTING = 0x13;
    public static final byte CMD_PERSONALIZATION = 0x14;
    public static final byte CMD_DISPLAY_TIME = 0x15;
    public static final byte CMD_AGPS = 0x16;
    public static final byte CMD_WEATHER = 0x17;
    public static final byte CMD_TARGET = 0x18;
    public static final byte CMD_READ_ALARM = 0x20;
    public static final byte CMD_SET_ALARM = 0x21;
    public static final byte CMD_READ_DRINK_ALARM = 0x22;
    public static final byte CMD_SET_DRINK_ALARM = 0x23;
    public static final byte CMD_SET_SIT_LONG = 0x25;
    public static final byte CMD_READ_STEP_DETAILS = 0x30;
    public static final byte CMD_READ_SLEEP_DETAILS = 0x31;
    public static final byte CMD_READ_HEART_RATE = 0x32;
    public static final byte CMD_READ_SPORT_PLUS = 0x33;
    /**
     * Also decimal: 105 and 106 are 0x69 and 0x6A, still under 0x80.
     */
    public static final byte CMD_HEART_RATE = 105;
    public static final byte CMD_STOP_HEART_RATE = 106;

    /**
     * 音乐控制通知（命令 29）的动作：播放/暂停、上一首、下一首
     */
    public static final int MUSIC_PLAY_PAUSE = 1;
    public static final int MUSIC_PREVIOUS = 2;
    public static final int MUSIC_NEXT = 3;
}
