/*
 * A file the band needs, with its name and download URL; Gson fills the fields from the JSON keys
 * "file-name" and "url".
 */
package com.lanriren.band.cache;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 手环需要的文件: 文件名与服务器上的下载地址
 */
public class DeviceFile implements Serializable {

    @SerializedName("file-name")
    public String mFileName;

    @SerializedName("url")
    public String mUrl;

    @Override
    public String toString() {
        return "DeviceFile{mFileName='" + mFileName + "', mUrl='" + mUrl + "'}";
    }
}
