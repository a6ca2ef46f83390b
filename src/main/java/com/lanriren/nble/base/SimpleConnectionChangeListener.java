/*
 * Abstract only so that it must be subclassed; all four callbacks are empty by default.
 */
package com.lanriren.nble.base;

/**
 * 连接状态监听，按需覆写
 */
public abstract class SimpleConnectionChangeListener {

    public void onConnecting() {
    }

    /**
     * 连接建立且服务发现完成，设备符合连接模式
     */
    public void onConnected() {
    }

    /**
     * 已建立的连接断开（主动或被动）
     */
    public void onDisconnected() {
    }

    /**
     * 连接未能建立，errorCode 为 GATT 状态码或 BleOperateManager.ERR_*
     */
    public void onConnectedFailed(int errorCode) {
    }
}
