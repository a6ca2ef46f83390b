/*
 * Declares an upload of fatigue records plus a received-id value, answered by a success-or-failure
 * listener.
 */
package com.lanriren.band.ui.api;

import com.lanriren.band.db.bean.Fatigue;

import java.util.List;

public interface FatigueApi {

    void uploadFatigues(List<Fatigue> list, long maxReceivedId, DataListener listener);

    interface DataListener {
        void onUploadSuccess(List<Fatigue> list);

        void onUploadFailed();
    }
}
