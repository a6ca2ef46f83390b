/*
 * Saves the user's targets in two places: the server and the band. updateGoals sends the stored
 * profile through OkHttpUtils.updateInfo and hands the result to the view on the main thread.
 * writeTargetSetting stores the step, calorie and distance targets in AppConfig first, then writes
 * them to the band through OdmHandle. A band answer with status 0 counts as success; any other
 * status, or a failed send, goes to onExecuteCmdFailure.
 */
package com.lanriren.band.mvp.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanriren.band.common.AppConfig;
import com.lanriren.band.http.OkHttpUtils;
import com.lanriren.bandapi.IOdmOpResponse;
import com.lanriren.bandapi.OdmHandle;
import com.lanriren.bandapi.req.TargetSettingReq;
import com.lanriren.bandapi.rsp.SimpleStatusRsp;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The target screens' presenter: updateGoals sends the targets kept in AppConfig to the server with
 * the profile (OkHttpUtils.updateInfo), writeTargetSetting keeps the step, calorie and distance
 * targets where the app reads them and writes them to the band.
 */
public class TargetSettingPresenter {

    private final TargetSettingView mView;
    /**
     * OkHttp answers on its own thread, so every view call from the HTTP path goes through this
     * main-thread handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public TargetSettingPresenter(TargetSettingView view) {
        mView = view;
    }

    public void updateGoals() {
        OkHttpUtils.updateInfo(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                // String.valueOf turns a missing message into "null", so the view always gets
                // text.
                failure(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body can be read only once, so it is read before the status check and kept
                // for the error path.
                String msg = response.body().string();
                // Only 200 counts as success; any other code, 201 included, goes to the error
                // path.
                if (response.code() == 200) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mView.updateSuccess();
                        }
                    });
                    return;
                }
                try {
                    // Takes the server's "message" field, or an empty string when the field is
                    // missing. If the body isn't JSON, the exception is logged and the raw body is
                    // shown.
                    msg = new JSONObject(msg).optString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                failure(msg);
            }
        });
    }

    /**
     * Posts to the main thread and calls showMessage before updateFailure, with the same text.
     */
    private void failure(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mView.showMessage(msg);
                mView.updateFailure(msg);
            }
        });
    }

    /**
     * Keeps the step, calorie and distance targets where the app reads them and writes them to the
     * band; the view hears of the band's answer.
     */
    public void writeTargetSetting(int step, int calorie, int distance) {
        // The targets are stored before the band is written, so they stay in AppConfig even if the
        // band rejects them.
        AppConfig.setSportTarget(step);
        AppConfig.setCalorieTarget(calorie);
        AppConfig.setDistanceTarget(distance);
        OdmHandle.getInstance(mView.getContext()).executeReqCmd(new TargetSettingReq(step, calorie, distance),
                new IOdmOpResponse<SimpleStatusRsp>() {
                    @Override
                    public void onActionResult(int resultCode) {
                        // Zero does nothing here; success waits for the band's status in
                        // onDataResponse.
                        if (resultCode != 0) {
                            mView.onExecuteCmdFailure(resultCode);
                        }
                    }

                    @Override
                    public void onDataResponse(SimpleStatusRsp rsp) {
                        if (rsp.getStatus() == 0) {
                            mView.writeTargetSuccess();
                        } else {
                            mView.onExecuteCmdFailure(rsp.getStatus());
                        }
                    }
                });
    }

    public interface TargetSettingView {
        void updateSuccess();

        void updateFailure(String msg);

        void showMessage(String msg);

        void readTargetSuccess(int step, int calorie, int distance);

        void writeTargetSuccess();

        /**
         * Receives a nonzero result code or band status.
         */
        void onExecuteCmdFailure(int serialNumber);

        Context getContext();
    }
}
