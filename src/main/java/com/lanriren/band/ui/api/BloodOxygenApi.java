/*
 * Declares an upload of blood-oxygen records along with a received-id value, reporting success
 * with the records, or failure, to a listener.
 */
package com.lanriren.band.ui.api;

import com.lanriren.band.db.bean.BloodOxygen;

import java.util.List;

public interface BloodOxygenApi {

    void uploadBloodOxygen(List<BloodOxygen> list, long maxReceivedId, DataListener listener);

    interface DataListener {
        void onUploadSuccess(List<BloodOxygen> list);

        void onUploadFailed();
    }

}
