package com.lanriren.band.http;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.lanriren.band.common.AppConfig;
import com.lanriren.band.db.bean.BloodOxygen;
import com.lanriren.band.db.bean.BloodPressure;
import com.lanriren.band.db.bean.Fatigue;
import com.lanriren.band.db.bean.HeartRate;
import com.lanriren.band.db.bean.RealRate;
import com.lanriren.band.db.bean.TimingHeartRate;
import com.lanriren.band.db.bean.UserInfo;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 服务器接口: 每个方法发出一个异步请求, 结果交给 OkHttp 的 Callback (在 OkHttp 的线程上).
 * 登录 Cookie 由 PersistentCookieStore 保存并随请求发送.
 */
public class OkHttpUtils {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpClient sClient;
    private static Context sContext;

    public static void initHttp(Context context) {
        sContext = context.getApplicationContext();
        sClient = new OkHttpClient();
        sClient.setConnectTimeout(15, TimeUnit.SECONDS);
        sClient.setReadTimeout(30, TimeUnit.SECONDS);
        sClient.setWriteTimeout(30, TimeUnit.SECONDS);
        sClient.setCookieHandler(new CookieManager(new PersistentCookieStore(sContext), CookiePolicy.ACCEPT_ALL));
    }

    private static void enqueue(Request request, Callback callback) {
        sClient.newCall(request).enqueue(callback);
    }

    private static void get(String url, Callback callback, String... params) {
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            builder.addQueryParameter(params[i], params[i + 1]);
        }
        enqueue(new Request.Builder().url(builder.build()).build(), callback);
    }

    private static void send(String method, String url, RequestBody body, Callback callback) {
        enqueue(new Request.Builder().url(url).method(method, body).build(), callback);
    }

    private static RequestBody form(String... params) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            builder.add(params[i], params[i + 1] == null ? "" : params[i + 1]);
        }
        return builder.build();
    }

    /** Posts a text body (empty for a plain post) to the given url. */
    public static void post(String url, String json, Callback callback) {
        send("POST", url, RequestBody.create(JSON, json == null ? "" : json), callback);
    }

    // ---------------- 设备 ----------------

    /** The user's devices: [{"device-type", "device-id", "device-name", ...}]. */
    public static void listDevice(Callback callback) {
        get(URLs.DEVICES, callback);
    }

    public static void addDevice(String deviceType, String deviceName, String deviceId, String version, Callback callback) {
        send("POST", URLs.DEVICES, form("device-type", deviceType, "device-name", deviceName,
                "device-id", deviceId, "version", version), callback);
    }

    public static void deleteDevice(String deviceType, String deviceId, Callback callback) {
        HttpUrl url = HttpUrl.parse(URLs.DEVICES).newBuilder().addPathSegment(deviceId)
                .addQueryParameter("device-type", deviceType).build();
        enqueue(new Request.Builder().url(url).delete().build(), callback);
    }

    /** Reports the bound band's hardware and firmware versions. */
    public static void updateDevice(String hwVersion, String fwVersion, Callback callback) {
        String url = HttpUrl.parse(URLs.DEVICES).newBuilder().addPathSegment(AppConfig.getDeviceMacAddress()).build().toString();
        send("PUT", url, form("hardware-version", hwVersion, "firmware-version", fwVersion), callback);
    }

    /** [{"key": feature, "options": ...}] for a band's hardware version and firmware. */
    public static void getDeviceFeatures(String productName, String appVer, Callback callback) {
        get(URLs.DEVICE_FEATURES, callback, "product", productName, "version", appVer);
    }

    /** {"version", "limit", "download-url", "date", "desc"} of the latest firmware. */
    public static void getRecentVersion(Callback callback, String hwVersion, String fwVersion) {
        get(URLs.FIRMWARE_LATEST, callback, "hardware-version", hwVersion, "firmware-version", fwVersion);
    }

    /** [{"file-name", "url"}] for the named band files the server holds. */
    public static void loadDeviceFiles(List<String> fileNames, Callback callback) {
        get(URLs.DEVICE_FILES, callback, "names", TextUtils.join(",", fileNames));
    }

    // ---------------- 推送 ----------------

    public static void addPushToken(Context context, Callback callback) {
        String token = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        send("POST", URLs.PUSH_TOKENS, form("token", token, "platform", "android"), callback);
    }

    /** [{"title", "content", "path"}] not yet fetched. */
    public static void getPushMessage(Callback callback) {
        get(URLs.PUSH_MESSAGES, callback);
    }

    // ---------------- 用户 ----------------

    /** Sends the profile kept in AppConfig. */
    public static void updateInfo(Callback callback) {
        UserInfo user = AppConfig.getUserInfo();
        JSONObject json = new JSONObject();
        try {
            json.put("nickname", AppConfig.getNickName());
            if (user != null) {
                json.put("gender", user.getGender()).put("birthday", user.getBirthday()).put("height", user.getHeight())
                        .put("weight", user.getWeight()).put("step-target", user.getStepTarget())
                        .put("sbp-from", user.getSbpFrom()).put("sbp-to", user.getSbpTo())
                        .put("dbp-from", user.getDbpFrom()).put("dbp-to", user.getDbpTo())
                        .put("mobile", user.getMobile()).put("email", user.getEmail())
                        .put("calorie-target", AppConfig.getCalorieTarget()).put("distance-target", AppConfig.getDistanceTarget())
                        .put("weight-target", AppConfig.getWeightTarget());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send("PUT", URLs.USER, RequestBody.create(JSON, json.toString()), callback);
    }

    /** Uploads the head picture; the reply holds its "head-pic-url". */
    public static void uploadImage(File file, Callback callback) {
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM).addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), file)).build();
        send("POST", URLs.USER_HEAD_PIC, body, callback);
    }

    // ---------------- 健康数据: 同步 (按游标分页) ----------------

    public static void syncHeartRateData(long lastSyncId, int size, Callback callback) {
        get(URLs.HEART_RATES, callback, "last-id", String.valueOf(lastSyncId), "size", String.valueOf(size));
    }

    public static void syncBloodPressureData(long lastSyncId, int size, Callback callback) {
        get(URLs.BLOOD_PRESSURES, callback, "last-id", String.valueOf(lastSyncId), "size", String.valueOf(size));
    }

    public static void syncBloodOxygenData(long lastSyncId, int size, Callback callback) {
        get(URLs.BLOOD_OXYGENS, callback, "last-id", String.valueOf(lastSyncId), "size", String.valueOf(size));
    }

    public static void syncFatigueData(long lastSyncId, int size, Callback callback) {
        get(URLs.FATIGUES, callback, "last-id", String.valueOf(lastSyncId), "size", String.valueOf(size));
    }

    public static void syncRealRateData(long lastSyncTime, int size, Callback callback) {
        get(URLs.REAL_RATES, callback, "last-time", String.valueOf(lastSyncTime), "size", String.valueOf(size));
    }

    // ---------------- 健康数据: 上传 ----------------

    private static JSONObject record(String type, String id, long time) throws JSONException {
        return new JSONObject().put("device-type", type).put("device-id", id).put("time", time);
    }

    private static void upload(String url, long maxReceivedId, JSONArray data, Callback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("max-received-id", maxReceivedId).put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send("POST", url, RequestBody.create(JSON, json.toString()), callback);
    }

    public static void uploadHeartRateList(List<HeartRate> list, long maxReceivedId, Callback callback) {
        JSONArray data = new JSONArray();
        try {
            for (HeartRate r : list) data.put(record(r.getDeiveType(), r.getDeviceId(), r.getTime()).put("value", r.getValue()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        upload(URLs.HEART_RATES, maxReceivedId, data, callback);
    }

    public static void uploadBloodPressureList(List<BloodPressure> list, long maxReceivedId, Callback callback) {
        JSONArray data = new JSONArray();
        try {
            for (BloodPressure p : list) {
                data.put(record(p.getDeiveType(), p.getDeviceId(), p.getTime()).put("sbp", p.getSbp()).put("dbp", p.getDbp()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        upload(URLs.BLOOD_PRESSURES, maxReceivedId, data, callback);
    }

    public static void uploadBloodOxygenList(List<BloodOxygen> list, long maxReceivedId, Callback callback) {
        JSONArray data = new JSONArray();
        try {
            for (BloodOxygen o : list) data.put(record(o.getDeiveType(), o.getDeviceId(), o.getTime()).put("value", o.getValue()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        upload(URLs.BLOOD_OXYGENS, maxReceivedId, data, callback);
    }

    public static void uploadFatigueList(List<Fatigue> list, long maxReceivedId, Callback callback) {
        JSONArray data = new JSONArray();
        try {
            for (Fatigue f : list) data.put(record(f.getDeiveType(), f.getDeviceId(), f.getTime()).put("score", f.getValue()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        upload(URLs.FATIGUES, maxReceivedId, data, callback);
    }

    /** One measurement; its comma-separated times and values go as a "data" array. */
    public static void uploadRealRate(RealRate rate, Callback callback) {
        JSONObject json = new JSONObject();
        try {
            JSONArray data = new JSONArray();
            String[] times = TextUtils.isEmpty(rate.getTimeString()) ? new String[0] : rate.getTimeString().split(",");
            String[] values = TextUtils.isEmpty(rate.getValueString()) ? new String[0] : rate.getValueString().split(",");
            for (int i = 0; i < times.length && i < values.length; i++) {
                data.put(new JSONObject().put("time", Long.parseLong(times[i].trim())).put("value", Double.parseDouble(values[i].trim())));
            }
            json.put("device-type", rate.getDeiveType()).put("device-id", rate.getDeviceId()).put("start-time", rate.getStartTime())
                    .put("end-time", rate.getEndTime()).put("is-deleted", rate.getIsDeleted()).put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send("POST", URLs.REAL_RATES, RequestBody.create(JSON, json.toString()), callback);
    }

    public static void uploadTimingHeartRateList(List<TimingHeartRate> list, Callback callback) {
        JSONArray data = new JSONArray();
        try {
            for (TimingHeartRate t : list) {
                data.put(new JSONObject().put("device-type", t.getDeviceType()).put("device-id", t.getDeviceId())
                        .put("date", t.getDate()).put("interval", t.getInterval()).put("indexs", t.getIndexs()).put("values", t.getValues()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        upload(URLs.TIMING_HEART_RATES, 0, data, callback);
    }
}
