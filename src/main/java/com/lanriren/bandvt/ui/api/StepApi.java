/*
 * Declares an upload of step-detail records, whose generic listener the method takes as a raw
 * type.
 */
package com.lanriren.bandvt.ui.api;

import com.lanriren.band.db.bean.StepDetails;

import java.util.List;

public interface StepApi {

    void uploadSteps(List<StepDetails> list, DataListener listener);

    interface DataListener<T>{
        void onUploadSuccess(T t);
        void onUploadFailed();
    }

}
