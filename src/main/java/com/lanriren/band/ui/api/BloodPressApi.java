/*
 * Declares an upload of blood-pressure records along with a received-id value, with a listener
 * told of success, given the records, or of failure.
 */
package com.lanriren.band.ui.api;

import com.lanriren.band.db.bean.BloodPressure;

import java.util.List;

public interface BloodPressApi {

    void uploadBloodPressure(List<BloodPressure> list, long maxReceivedId, DataListener listener);

    interface DataListener {
        void onUploadSuccess(List<BloodPressure> list);

        void onUploadFailed();
    }
}
