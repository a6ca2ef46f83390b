/*
 * Declares an upload of sport records, whose generic listener the method takes as a raw type.
 */
package com.lanriren.bandvt.ui.api;

import com.lanriren.band.db.bean.BandSport;

import java.util.List;

public interface SportApi {

    void uploadSport(List<BandSport> list, DataListener listener);

    interface DataListener<T>{
        void onUploadSuccess(T t);
        void onUploadFailed();
    }
}
