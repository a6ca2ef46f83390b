/*
 * Holds the band's version strings, each starting as "" and reset to "" by clear rather than null.
 * Storing one through DeviceCache.put also copies hwVersion and fwVersion into AppConfig.
 */
package com.lanriren.band.cache;

import java.io.Serializable;

/**
 * 手环版本: 硬件版本, 固件版本, 服务器上的最新版本, 运行模式 ("APP" 或 "DFU")
 */
public class VersionEntity implements Serializable {

    public String hwVersion = "";
    public String fwVersion = "";
    public String latestVersion = "";
    public String softInfo = "";

    public void clear() {
        hwVersion = "";
        fwVersion = "";
        latestVersion = "";
        softInfo = "";
    }

    @Override
    public String toString() {
        return "VersionEntity{hwVersion='" + hwVersion + "', fwVersion='" + fwVersion + "', latestVersion='"
                + latestVersion + "', softInfo='" + softInfo + "'}";
    }
}
