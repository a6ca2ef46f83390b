package com.lanriren.band.event;

/**
 * enable 为 true 时停止自动重连 (例如绑定页显示期间)
 */
public class StopConnectEvent {

    public boolean enable;

    public StopConnectEvent(boolean enable) {
        this.enable = enable;
    }
}
