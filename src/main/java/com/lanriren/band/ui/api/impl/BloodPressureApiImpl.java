/*
 * Sends a list of blood-pressure records through OkHttpUtils and maps the outcome to the listener.
 * A transport error, a non-200 status or an empty body each report failure. A 200 status with any
 * non-empty body reports success with the very list that was sent. The received-id value is logged
 * and then only forwarded to the helper.
 */
package com.lanriren.band.ui.api.impl;

import android.util.Log;

import com.lanriren.band.db.bean.BloodPressure;
import com.lanriren.band.http.OkHttpUtils;
import com.lanriren.band.ui.api.BloodPressApi;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

public class BloodPressureApiImpl implements BloodPressApi {

    private final String TAG = "jxr";

    @Override
    public void uploadBloodPressure(final List<BloodPressure> list, final long maxReceivedId, final DataListener listener) {

        Log.i(TAG, "uploadBloodPressure -> lastSyncId: " + maxReceivedId);
        OkHttpUtils.uploadBloodPressureList(list, maxReceivedId, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if(listener != null)
                    listener.onUploadFailed();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                int responseCode = response.code();
                // The body is consumed here, once, so the same string serves both the log line and
                // the emptiness test. An empty 200 reply counts as a failure.
                String body = response.body().string();

                Log.i(TAG, "uploadBloodPressure -> body: " + body + ", responseCode: " + responseCode);

                //200: success
                if(responseCode == HttpURLConnection.HTTP_OK && !body.equals("")){
                    if(listener != null)
                        listener.onUploadSuccess(list);
                }else{
                    if(listener != null)
                        listener.onUploadFailed();
                }
            }
        });

    }
}
