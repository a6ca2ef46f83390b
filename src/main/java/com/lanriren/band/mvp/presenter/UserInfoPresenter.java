package com.lanriren.band.mvp.presenter;

import android.content.Context;

import com.lanriren.band.http.OkHttpUtils;
import com.lanriren.band.mvp.base.BasePresenter;
import com.lanriren.band.utils.LogUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * The profile screen's presenter: the profile is kept in AppConfig (the value screens write it
 * there), and writeUserInfo sends it to the server.
 */
public class UserInfoPresenter implements BasePresenter {

    private final UserInfoView mView;

    public UserInfoPresenter(UserInfoView view) {
        mView = view;
    }

    @Override
    public void start() {
    }

    /**
     * Sends the profile kept in AppConfig (OkHttpUtils.updateInfo); a refusal is only logged, the
     * values stay kept and go again on the next call.
     */
    public void writeUserInfo() {
        OkHttpUtils.updateInfo(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LogUtil.log("writeUserInfo failed: " + e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                LogUtil.log("writeUserInfo: " + response.code() + " " + response.body().string());
            }
        });
    }

    public interface UserInfoView {
        Context getContext();
    }
}
