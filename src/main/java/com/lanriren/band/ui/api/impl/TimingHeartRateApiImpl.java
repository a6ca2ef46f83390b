/*
 * Uploads timed heart-rate readings, one at a time or as a list, through OkHttpUtils. A single
 * reading goes out as a one-element list, and the list listener's answer is passed on to the
 * single-reading listener with the same object the caller gave. Success needs an HTTP 200 with a
 * non-empty body; the listener may be null.
 */
package com.lanriren.band.ui.api.impl;

import android.util.Log;

import com.lanriren.band.db.bean.TimingHeartRate;
import com.lanriren.band.http.OkHttpUtils;
import com.lanriren.band.ui.api.TimingHeartRateApi;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;

public class TimingHeartRateApiImpl implements TimingHeartRateApi {

    private final String TAG = "jxr";

    @Override
    public void uploadHeartRate(final TimingHeartRate rate, final UploadListener listener) {
        // The list handed to this inner listener is not used; the caller gets back the reading it
        // passed in.
        uploadHeartRateList(Collections.singletonList(rate), new UploadListListener() {
            @Override
            public void onUploadSuccess(List<TimingHeartRate> list) {
                if (listener != null) listener.onUploadSuccess(rate);
            }

            @Override
            public void onUploadFailed() {
                if (listener != null) listener.onUploadFailed();
            }
        });
    }

    @Override
    public void uploadHeartRateList(final List<TimingHeartRate> list, final UploadListListener listener) {
        // The callback runs on OkHttp's worker thread, so a listener that touches views must move
        // to the main thread itself.
        OkHttpUtils.uploadTimingHeartRateList(list, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.i(TAG, "uploadHeartRateList -> onFailure: " + e);
                if (listener != null)
                    listener.onUploadFailed();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                int responseCode = response.code();
                String body = response.body().string();
                Log.i(TAG, "uploadHeartRateList -> body: " + body + ", responseCode: " + responseCode);
                // On success the listener gets the very list it passed in, so it knows which
                // readings reached the server.
                if (responseCode == HttpURLConnection.HTTP_OK && !body.equals("")) {
                    if (listener != null)
                        listener.onUploadSuccess(list);
                } else {
                    if (listener != null)
                        listener.onUploadFailed();
                }
            }
        });
    }
}
