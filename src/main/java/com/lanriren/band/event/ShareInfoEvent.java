package com.lanriren.band.event;

/**
 * 分享回来后, reload 为 false 时设备页跳过一次刷新
 */
public class ShareInfoEvent {

    public boolean reload;

    public ShareInfoEvent(boolean reload) {
        this.reload = reload;
    }
}
