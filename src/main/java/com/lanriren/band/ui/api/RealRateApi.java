/*
 * Declares an upload of a single real-rate record, reporting success with that record or failure.
 */
package com.lanriren.band.ui.api;

import com.lanriren.band.db.bean.RealRate;

public interface RealRateApi {

    void uploadRealRate(RealRate rate, DataListener listener);

    interface DataListener{
        void onUploadSuccess(RealRate rate);
        void onUploadFailed();
    }

}
