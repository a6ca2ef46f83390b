/*
 * Declares an upload of heart-rate records plus a received-id value, answered by a listener with
 * success or failure.
 */
package com.lanriren.band.ui.api;

import com.lanriren.band.db.bean.HeartRate;

import java.util.List;

public interface HeartRateApi {

    void uploadHeartRates(List<HeartRate> list, long maxReceivedId, DataListener listener);

    interface DataListener {
        void onUploadSuccess(List<HeartRate> list);

        void onUploadFailed();
    }

}
