/*
 * Pulls five kinds of health records from the server through OkHttpUtils, parses each JSON reply
 * into record beans, and hands them to a listener for that kind along with the cursor for the next
 * pull. Every method follows one path. A transport error or a non-200 status reports failure. A
 * 200 body is parsed as a JSON array, and each element becomes a bean marked as synced. A parse
 * error reports failure instead of success. Four pulls return an id cursor taken from element ids,
 * and the real-rate pull returns a time cursor taken from update times.
 */
package com.lanriren.band.ui.api.impl;

import android.util.Log;

import com.lanriren.band.db.bean.BloodOxygen;
import com.lanriren.band.db.bean.BloodPressure;
import com.lanriren.band.db.bean.Fatigue;
import com.lanriren.band.db.bean.HeartRate;
import com.lanriren.band.db.bean.RealRate;
import com.lanriren.band.http.OkHttpUtils;
import com.lanriren.band.ui.api.HeyHealthApi;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeyHealthApiImpl implements HeyHealthApi {

    private static final String TAG = "jxr";

    @Override
    public void syncHeartRate(final long lastSyncId, int size, final HeartRateListener listener) {

        // The size argument is only forwarded to the request helper. Nothing here limits how many
        // reply elements are parsed.
        OkHttpUtils.syncHeartRateData(lastSyncId, size, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                Log.i(TAG, "syncHeartRate -> onFailure -> e: " + e);
                // Here a null listener is tolerated, but the response branches below call it
                // without a check, so callers must pass a non-null listener.
                if(listener != null)listener.onLoadHeartRateFailed();
            }

            @Override
            public void onResponse(Response response) throws IOException {

                int responseCode = response.code();
                // The whole body is read before the status check, so it is consumed even on a
                // non-200 reply, where it is then ignored.
                String body = response.body().string();

                if(responseCode != HttpURLConnection.HTTP_OK){
                    listener.onLoadHeartRateFailed();
                    Log.i(TAG, "syncHeartRate -> onFailure -> responseCode: " + responseCode);
                }else{
                    // The cursor starts at the caller's value, so an empty array gives the same
                    // cursor back. For example, with lastSyncId 120 and a body of [], success is
                    // reported with a null list and 120.
                    long maxUuid = lastSyncId;
                    // This stays null unless the array has at least one element, so the success
                    // callback can receive null rather than an empty list.
                    List<HeartRate> list = null;
                    try {
                        // The body must be a JSON array. Anything else throws, and failure is
                        // reported.
                        JSONArray jsonArray = new JSONArray(body);

                        if(jsonArray.length() > 0){
                            list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // getJSONObject throws if an element is not an object, which ends
                                // in the failure callback.
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                HeartRate data = new HeartRate();
                                // Missing keys do not fail. optString gives an empty string, and
                                // optInt and optLong give 0.
                                data.setDeiveType(jsonObject.optString("device-type"));
                                data.setDeviceId(jsonObject.optString("device-id"));
                                data.setValue(jsonObject.optInt("value"));
                                data.setTime(jsonObject.optLong("time"));
                                // This is overwritten on every element with no comparison, so the
                                // cursor is the id of the last element in reply order. Ids 121,
                                // 122, 125 yield 125, and an element without an id yields 0.
                                maxUuid = jsonObject.optInt("id");
                                // Records built from server data are flagged as already synced.
                                data.setIsSync(true);
                                list.add(data);
                            }
                        }

                    } catch (JSONException e) {
                        // A parse error partway through drops the records already added, and
                        // failure is reported, so the cursor stays.
                        e.printStackTrace();
                        listener.onLoadHeartRateFailed();
                        return;
                    }

                    // This is reached for any well-formed array, including an empty one.
                    listener.onLoadHeartRateSuccess(list, maxUuid);
                }
            }
        });

    }

    @Override
    public void syncBloodPressure(final long lastSyncId, int size, final BloodPressureListener listener) {

        // This follows the heart-rate pull step for step, and only the fields read from each
        // element differ.
        OkHttpUtils.syncBloodPressureData(lastSyncId, size, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.i(TAG, "syncBloodPressure -> onFailure -> e: " + e);

                if(listener != null)
                    listener.onLoadBloodPressureFailed();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                int responseCode = response.code();
                String body = response.body().string();

                if(responseCode != HttpURLConnection.HTTP_OK){
                    listener.onLoadBloodPressureFailed();
                    Log.i(TAG, "syncBloodPressure -> onFailure -> responseCode: " + responseCode);
                }else{
                    long maxUuid = lastSyncId;
                    List<BloodPressure> list = null;
                    try {
                        // A body that is not an array reaches the failure callback.
                        JSONArray jsonArray = new JSONArray(body);

                        if(jsonArray.length() > 0){
                            list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                BloodPressure data = new BloodPressure();
                                data.setDeiveType(jsonObject.optString("device-type"));
                                data.setDeviceId(jsonObject.optString("device-id"));
                                // optDouble yields NaN rather than 0 when a key is missing, so an
                                // absent dbp or sbp reaches the bean as NaN.
                                data.setDbp(jsonObject.optDouble("dbp"));
                                data.setSbp(jsonObject.optDouble("sbp"));
                                data.setTime(jsonObject.optLong("time"));
                                // As with heart rate, the cursor ends as the last element's id
                                // read through optInt, or stays lastSyncId when the array is
                                // empty.
                                maxUuid = jsonObject.optInt("id");
                                data.setIsSync(true);
                                list.add(data);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onLoadBloodPressureFailed();
                        return;
                    }

                    // list is null here when the array held no elements.
                    listener.onLoadBloodPressureSuccess(list, maxUuid);
                }
            }
        });

    }

    @Override
    public void syncBloodOxygen(final long lastSyncId, int size, final BloodOxygenListener listener) {

        // This follows the heart-rate pull step for step, differing only in how value is read.
        OkHttpUtils.syncBloodOxygenData(lastSyncId, size, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.i(TAG, "syncBloodOxygen -> onFailure -> e: " + e);

                if(listener != null)
                    listener.onLoadBloodOxygenFailed();
            }

            @Override
            public void onResponse(Response response) throws IOException {

                int responseCode = response.code();
                String body = response.body().string();

                if(responseCode != HttpURLConnection.HTTP_OK){
                    listener.onLoadBloodOxygenFailed();
                    Log.i(TAG, "syncBloodOxygen -> onFailure -> responseCode: " + responseCode);
                }else{
                    long maxUuid = lastSyncId;
                    List<BloodOxygen> list = null;
                    try {
                        JSONArray jsonArray = new JSONArray(body);
                        if(jsonArray.length() > 0){
                            list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                BloodOxygen data = new BloodOxygen();
                                data.setDeiveType(jsonObject.optString("device-type"));
                                data.setDeviceId(jsonObject.optString("device-id"));
                                // The double is narrowed to float. A missing value arrives as NaN,
                                // which survives the cast.
                                data.setValue((float) jsonObject.optDouble("value"));
                                data.setTime(jsonObject.optLong("time"));
                                // This takes the last element's id, as in the other id-cursor
                                // pulls.
                                maxUuid = jsonObject.optInt("id");
                                data.setIsSync(true);
                                list.add(data);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onLoadBloodOxygenFailed();
                        return;
                    }

                    // An empty array leads here with a null list and the unchanged lastSyncId.
                    listener.onLoadBloodOxygenSuccess(list, maxUuid);
                }
            }
        });

    }

    @Override
    public void syncFatigue(final long lastSyncId, int size, final FatigueListener listener) {

        // This follows the heart-rate pull step for step, but the reading comes from a different
        // key.
        OkHttpUtils.syncFatigueData(lastSyncId, size, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.i(TAG, "syncFatigue -> onFailure -> e: " + e);

                if(listener != null)
                    listener.onLoadFatigueFailed();
            }

            @Override
            public void onResponse(Response response) throws IOException {

                int responseCode = response.code();
                String body = response.body().string();

                if(responseCode != HttpURLConnection.HTTP_OK){
                    listener.onLoadFatigueFailed();
                    Log.i(TAG, "syncFatigue -> onFailure -> responseCode: " + responseCode);
                }else{
                    long maxUuid = lastSyncId;
                    List<Fatigue> list = null;
                    try {
                        JSONArray jsonArray = new JSONArray(body);
                        if(jsonArray.length() > 0){
                            list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Fatigue data = new Fatigue();
                                data.setDeiveType(jsonObject.optString("device-type"));
                                data.setDeviceId(jsonObject.optString("device-id"));
                                // The reply's score key feeds the bean's value, and a missing
                                // score gives 0.
                                data.setValue(jsonObject.optInt("score"));
                                data.setTime(jsonObject.optLong("time"));
                                // This takes the last element's id, and an empty array leaves
                                // lastSyncId.
                                maxUuid = jsonObject.optInt("id");
                                data.setIsSync(true);
                                list.add(data);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onLoadFatigueFailed();
                        return;
                    }

                    listener.onLoadFatigueSuccess(list, maxUuid);
                }
            }
        });

    }

    @Override
    public void syncRealRate(final long lastSyncTime, int size, final RealRateListener listener) {

        // Unlike the other pulls, the cursor passed in and returned is a time. Each element also
        // carries a series of samples that is flattened into two strings.
        OkHttpUtils.syncRealRateData(lastSyncTime, size, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // The failure is logged only when a listener exists, because the log call sits
                // inside the null check.
                if(listener != null){
                    listener.onLoadRealRateFailed();
                    Log.i(TAG, "syncRealRate -> onFailure -> e: " + e);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                int responseCode = response.code();
                String body = response.body().string();

                if(responseCode != HttpURLConnection.HTTP_OK){
                    listener.onLoadRealRateFailed();
                    Log.i(TAG, "syncRealRate -> onFailure -> responseCode: " + responseCode);
                }else{
                    // This is named like the other cursors but holds a time. It starts as
                    // lastSyncTime and becomes each element's update-time.
                    long maxUuid = lastSyncTime;
                    List<RealRate> list = null;
                    try {
                        JSONArray jsonArray = new JSONArray(body);
                        if(jsonArray.length() > 0){
                            list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                RealRate data = new RealRate();
                                data.setDeiveType(jsonObject.optString("device-type"));
                                data.setDeviceId(jsonObject.optString("device-id"));
                                data.setStartTime(jsonObject.optLong("start-time"));
                                data.setEndTime(jsonObject.optLong("end-time"));
                                // Each element's samples are joined into two parallel
                                // comma-separated strings, one of values and one of times, in
                                // sample order. Position k in one string matches position k in the
                                // other.
                                String valueString = "", timeString = "";
                                StringBuilder builderValue = new StringBuilder();
                                StringBuilder builderTime = new StringBuilder();
                                JSONArray obj = jsonObject.optJSONArray("data");
                                // The null check in the loop condition lets an element without a
                                // data array pass with zero samples.
                                for (int j = 0; obj != null && j < obj.length(); j++) {
                                    // A sample that is not an object throws and fails the whole
                                    // pull, dropping every element parsed so far.
                                    JSONObject data1 = obj.getJSONObject(j);
                                    // optDouble appends in double form. Samples {value 72, time
                                    // 1000} and {value 75, time 2000} build "72.0,75.0," and
                                    // "1000,2000," before the trailing commas are cut.
                                    builderValue.append(data1.optDouble("value"));
                                    builderValue.append(",");
                                    builderTime.append(data1.optLong("time"));
                                    builderTime.append(",");
                                }
                                // drop the trailing separator
                                if(builderValue.length() > 0)
                                    valueString = builderValue.substring(0, builderValue.length()-1);
                                if(builderTime.length() > 0)
                                    timeString = builderTime.substring(0, builderTime.length()-1);
                                // An empty or missing data array leaves both strings empty.
                                data.setValueString(valueString);
                                data.setTimeString(timeString);
                                // This is read as a long, unlike the id cursors. The last
                                // element's update-time becomes both the bean's update time and
                                // the returned cursor, and a missing one gives 0.
                                maxUuid = jsonObject.optLong("update-time");
                                data.setUpdateTime(maxUuid);
                                // Elements flagged as deleted are still added to the list, and the
                                // flag is carried on the bean.
                                data.setIsDeleted(jsonObject.optBoolean("is-deleted"));
                                data.setIsSync(true);
                                list.add(data);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onLoadRealRateFailed();
                        return;
                    }

                    listener.onLoadRealRateSuccess(list, maxUuid);
                }
            }
        });

    }

}
