/*
 * Reads only the first four bytes as a little-endian int; a shorter array throws.
 */
package com.lanriren.nble.ble_base_srv;

import com.lanriren.nble.base.DataTransferUtils;

/**
 * 把 4 个小端字节解析为有符号整数
 */
public class SimpleIntegerDataParser {

    public Integer parse(byte[] data) {
        return DataTransferUtils.bytesToInt(data, 0);
    }
}
