/*
 * Serializable holder of five strings: date, desc, limit, downloadUrl and version. Each has a
 * plain getter and setter with no checks or conversions. The fields are declared after the
 * accessors, and each starts as null until set.
 */
package com.lanriren.band.db.bean;

import java.io.Serializable;

public class DfuInfo implements Serializable{
    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        this.mDesc = desc;
    }

    public String getLimit() {
        return mLimit;
    }

    public void setLimit(String limit) {
        this.mLimit = limit;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.mDownloadUrl = downloadUrl;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    private String mDate;
    private String mDesc;
    private String mLimit;
    private String mDownloadUrl;
    private String mVersion;
}
