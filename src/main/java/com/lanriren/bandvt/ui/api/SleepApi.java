/*
 * Declares an upload of sleep-detail records, whose generic listener the method takes as a raw
 * type.
 */
package com.lanriren.bandvt.ui.api;

import com.lanriren.band.db.bean.SleepDetails;

import java.util.List;

public interface SleepApi {

    void uploadSleeps(List<SleepDetails> list, DataListener listener);

    interface DataListener<T>{
        void onUploadSuccess(T t);
        void onUploadFailed();
    }

}
