package com.lanriren.bandvt.ui.api;

import com.lanriren.bandvt.db.bean.HeartRate;

import java.util.List;

public interface HeartRateApi {

    /**
     * Sends the list with maxReceivedId; on success the listener gets the same list back.
     */
    void uploadHeartRates(List<HeartRate> list, int maxReceivedId, DataListener listener);

    interface DataListener {
        void onUploadSuccess(List<HeartRate> list);

        void onUploadFailed();
    }

}
