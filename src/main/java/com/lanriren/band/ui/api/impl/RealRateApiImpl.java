/*
 * Uploads one real-time heart-rate measurement through OkHttpUtils and reports the outcome to a
 * listener, which may be null. Success needs both an HTTP 200 and a non-empty body; a network
 * failure, any other code or an empty body all count as failed.
 */
package com.lanriren.band.ui.api.impl;

import android.util.Log;

import com.lanriren.band.db.bean.RealRate;
import com.lanriren.band.http.OkHttpUtils;
import com.lanriren.band.ui.api.RealRateApi;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;

public class RealRateApiImpl implements RealRateApi {

    private final String TAG = "jxr";

    @Override
    public void uploadRealRate(final RealRate rate, final DataListener listener) {
        // OkHttp calls this callback on its own worker thread, so the listener is not called on
        // the main thread.
        OkHttpUtils.uploadRealRate(rate, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.i(TAG, "uploadRealRate -> onFailure: " + e);
                if (listener != null)
                    listener.onUploadFailed();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                int responseCode = response.code();
                String body = response.body().string();
                Log.i(TAG, "uploadRealRate -> body: " + body + ", responseCode: " + responseCode);
                // A 200 whose body is empty is still reported as a failure.
                if (responseCode == HttpURLConnection.HTTP_OK && !body.equals("")) {
                    if (listener != null)
                        listener.onUploadSuccess(rate);
                } else {
                    if (listener != null)
                        listener.onUploadFailed();
                }
            }
        });
    }
}
