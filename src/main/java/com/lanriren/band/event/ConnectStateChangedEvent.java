/*
 * Carries the band's new connection state to its subscribers; true means connected.
 */
package com.lanriren.band.event;

/**
 * 手环连接状态变化 (BleConnectService 发出)
 */
public class ConnectStateChangedEvent {

    public boolean isConnected;

    public ConnectStateChangedEvent(boolean isConnected) {
        this.isConnected = isConnected;
    }
}
