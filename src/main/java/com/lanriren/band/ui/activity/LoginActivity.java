/*
 * On the login button it builds a JSON body from the two fields, shows a waiting dialog and posts
 * it. mLoginHandler then closes the dialog and chooses between a toast and the main screen. A
 * refusal needs a JSON body for the server's message to show; any answer that fails to parse gives
 * the generic failure toast. Only a 200 answer with a JSON body stores the profile and leaves the
 * screen.
 */
package com.lanriren.band.ui.activity;

import android.view.View;
import android.widget.EditText;

import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.db.bean.UserInfo;
import com.lanriren.band.http.OkHttpUtils;
import com.lanriren.band.http.URLs;
import com.lanriren.band.ui.activity.base.HomeBaseActivity;
import com.lanriren.band.ui.view.TitleBar;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Sign-in: what the user types goes to the server's sign-in (POST login). On success the server's
 * session cookie is kept by PersistentCookieStore (OkHttpUtils' cookie handler), the profile it
 * answers with is kept in AppConfig, and the main screen opens; a refusal shows the server's
 * message and the screen stays.
 */
public class LoginActivity extends HomeBaseActivity {

    private EditText mAccount;
    private EditText mPassword;

    @Override
    public void initUI() {
        mPageName = getClass().getSimpleName();
        setContentView(R.layout.activity_login);
        mAccount = (EditText) findViewById(R.id.et_account);
        mPassword = (EditText) findViewById(R.id.et_password);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
        findViewById(R.id.btn_login).setOnClickListener(this);
        ((TitleBar) findViewById(R.id.title_bar)).setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                finish();
            }
        });
    }

    @Override
    protected void processClick(View v) {
        if (v.getId() == R.id.btn_login) {
            JSONObject json = new JSONObject();
            try {
                // The account is trimmed, but the password goes exactly as typed, so its leading
                // or trailing spaces count. put throws JSONException only for a null key or a
                // non-finite number, so with these string values the catch is not reached.
                json.put("account", mAccount.getText().toString().trim()).put("password", mPassword.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The dialog stays up until one of the callback's two paths dismisses it.
            showMyDialog();
            OkHttpUtils.post(URLs.ROOT_URL + "login", json.toString(), mLoginHandler);
        }
    }

    private final Callback mLoginHandler = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            // This path means no HTTP answer arrived at all, for example no connection or a
            // timeout.
            dismissMyDialog();
            showToast(R.string.login_failed);
        }

        @Override
        public void onResponse(Response response) throws IOException {
            dismissMyDialog();
            // The body can be read only once, so it is kept in msg for both the refusal and the
            // success path.
            String msg = response.body().string();
            try {
                JSONObject json = new JSONObject(msg);
                // The status is checked after parsing. So an error page that is not JSON lands in
                // the catch and shows the generic message, not the server's.
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    showToast(json.optString("message"));
                    return;
                }
                // optInt and optString fill missing keys instead of throwing, so a 200 answer with
                // missing fields still counts as a successful sign-in.
                AppConfig.setUserInfo(toUserInfo(json));
            } catch (JSONException e) {
                showToast(R.string.login_failed);
                return;
            }
            // Opening the next screen and finishing are posted to the UI thread, because this
            // callback may run on a worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.showMainActivity(LoginActivity.this, MainActivity.INDEX_HEY);
                    // Finishing removes the sign-in screen, so Back from the main screen does not
                    // return to it.
                    finish();
                }
            });
        }
    };

    /**
     * The profile in the keys the server keeps it under (those OkHttpUtils.updateInfo sends).
     */
    private static UserInfo toUserInfo(JSONObject json) {
        // A missing key gives 0 or an empty string: an absent step target reads as 0 and an absent
        // avatar as "". Blood-pressure bounds of 0 are what SetInfoActivity treats as not yet set.
        UserInfo user = new UserInfo();
        user.setUserId(json.optInt("user-id"));
        user.setNickname(json.optString("nickname"));
        user.setGender(json.optInt("gender"));
        user.setBirthday(json.optString("birthday"));
        user.setHeight(json.optString("height"));
        user.setWeight(json.optString("weight"));
        user.setMobile(json.optString("mobile"));
        user.setEmail(json.optString("email"));
        user.setAvatar(json.optString("head-pic-url"));
        user.setStepTarget(json.optInt("step-target"));
        user.setSbpFrom(json.optInt("sbp-from"));
        user.setSbpTo(json.optInt("sbp-to"));
        user.setDbpFrom(json.optInt("dbp-from"));
        user.setDbpTo(json.optInt("dbp-to"));
        return user;
    }
}
