/*
 * A band found by a scan; equality and hash use only the address, so sets and lists match the same
 * band across scans whatever its name or signal strength. A null address matches nothing.
 */
package com.lanriren.band.cache;

/**
 * 扫描到的手环; 同一地址算同一个
 */
public class DeviceEntity {

    public String name;
    public String address;
    public int rssi;

    public DeviceEntity(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceEntity && address != null && address.equals(((DeviceEntity) o).address);
    }

    @Override
    public int hashCode() {
        return address == null ? 0 : address.hashCode();
    }
}
