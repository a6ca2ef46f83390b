/*
 * Declares how timed heart-rate records are uploaded, singly or as a list, with each upload
 * reporting success or failure through a callback interface of its own.
 */
package com.lanriren.band.ui.api;

import com.lanriren.band.db.bean.TimingHeartRate;

import java.util.List;

public interface TimingHeartRateApi {

    /**
     * Single-record upload; lists go through uploadHeartRateList, which has its own listener type.
     */
    void uploadHeartRate(TimingHeartRate rate, UploadListener listener);

    void uploadHeartRateList(List<TimingHeartRate> list, UploadListListener listener);

    interface UploadListener{
        void onUploadSuccess(TimingHeartRate rate);
        void onUploadFailed();
    }

    /**
     * Mirrors UploadListener, except that its success callback receives the whole list rather than
     * one record.
     */
    interface UploadListListener{
        void onUploadSuccess(List<TimingHeartRate> list);
        void onUploadFailed();
    }
}
