/*
 * Sends a list of blood-oxygen records through OkHttpUtils and turns the HTTP outcome into one
 * listener call. A transport error reports failure. A response counts as success only when the
 * status is 200 and the body is non-empty. On success the listener gets back the same list it was
 * handed, so the caller can act on exactly those records. maxReceivedId is only forwarded to the
 * upload helper.
 */
package com.lanriren.band.ui.api.impl;

import android.util.Log;

import com.lanriren.band.db.bean.BloodOxygen;
import com.lanriren.band.http.OkHttpUtils;
import com.lanriren.band.ui.api.BloodOxygenApi;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

public class BloodOxygenApiImpl implements BloodOxygenApi {

    private final String TAG = "jxr";

    @Override
    public void uploadBloodOxygen(final List<BloodOxygen> list, final long maxReceivedId, final DataListener listener) {

        OkHttpUtils.uploadBloodOxygenList(list, maxReceivedId, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if(listener != null)
                    listener.onUploadFailed();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                int responseCode = response.code();
                // The body is read once into a string so it can be both logged and tested. A 200
                // reply with an empty body is still reported as failure.
                String body = response.body().string();

                Log.i(TAG, "uploadBloodOxygen -> body: " + body + ", responseCode: " + responseCode);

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
