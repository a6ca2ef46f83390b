/*
 * Passes the given UUIDs to DefaultConnModel, using the band's defaults for any that are null.
 */
package com.lanriren.band.service;

import com.lanriren.bandapi.Constants;
import com.lanriren.nble.base.DefaultConnModel;

import java.util.UUID;

/**
 * 手环的连接模式：未指定服务或特征时，要求设备提供手环服务及其写特征（bandapi.Constants），
 * 不是手环的设备连接失败。
 */
public class MyConnModel extends DefaultConnModel {

    public MyConnModel(UUID serviceUuid, UUID characterUuid, boolean autoConnect) {
        // Each null is replaced on its own, and autoConnect passes through unchanged.
        super(serviceUuid != null ? serviceUuid : Constants.UUID_SERVICE,
                characterUuid != null ? characterUuid : Constants.UUID_WRITE, autoConnect);
    }
}
