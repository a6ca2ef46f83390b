/*
 * Fetches from the server the set of feature keys a device supports for a product name and app
 * version, saves it in AppConfig, and answers feature questions from that saved set. On a 200
 * reply whose body is a JSON array, updateDeviceFeatures collects each element's "key", saves the
 * options of two special keys, saves the key set and then calls the listener. Every query method
 * reads only what AppConfig holds, so its answer reflects the last successful fetch.
 */
package com.lanriren.band.models;

import android.util.Log;

import com.lanriren.band.common.AppConfig;
import com.lanriren.band.http.OkHttpUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceFeatures {

    private static String TAG = DeviceFeatures.class.getSimpleName();


    /**
     * The request is sent only when both productName and appVer are non-null; otherwise nothing
     * happens and the listener is never called. The listener is also not called on a non-200 code,
     * a JSON error or a transport failure.
     */
    public static void updateDeviceFeatures(String productName,String appVer, final DeviceFeaturesFechedListener listener){

        Callback callback = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                int code = response.code();
                String body = response.body().string();
                // A non-200 reply is only logged, with a RuntimeException attached for a stack
                // trace; the saved features stay as they were.
                if (code != 200) {
                    Log.e(TAG, "OkHttpUtils.getDeviceFeatures failed onResponse: " + body, new RuntimeException("OkHttpUtils.getDeviceFeatures failed onResponse: " + body));
                }else {
                    // Keys are collected in a set, so a key listed twice is stored once.
                    Set<String> deviceSet = new HashSet<>();
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray(body);
                        Log.i(TAG, "device-features onResponse: "+body);
                        // An empty array skips the loop, so an empty set replaces the saved
                        // features and the listener is still called.
                        if(jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++){
                                // A JSONException here, from an element that is not an object or
                                // has no "key", jumps to the catch. That skips saving the set and
                                // calling the listener, but options already saved for earlier
                                // elements stay saved.
                                JSONObject object = jsonArray.getJSONObject(i);
                                deviceSet.add(object.getString("key"));

                                if("home-style-switch".equals(object.getString("key"))){
                                    // optJSONArray yields null when "options" is missing or not an
                                    // array, and that null is what gets saved.
                                    JSONArray optionsArray = object.optJSONArray("options");
                                    AppConfig.setHomeStyleSwitchOptions(optionsArray);
                                }

                                if("diy-personalized-page".equals(object.getString("key"))){
                                    // Here "options" is expected to be an object; if it is missing
                                    // or of another type, null is saved.
                                    JSONObject optionsObj = object.optJSONObject("options");
                                    AppConfig.setDiyPersonalizedPageOptions(optionsObj);
                                }
                            }
                        }
                        // The set is saved only after every element has parsed, so a failing reply
                        // never leaves a partial key set.
                        AppConfig.setDeviceFeatures(deviceSet);
                        listener.onDeviceFeaturesFeched();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        if(productName != null && appVer != null) {
            OkHttpUtils.getDeviceFeatures(productName, appVer, callback);
        }
    }


    /**
     * Each check is an exact, case-sensitive lookup of one key in the saved set.
     */
    public static boolean isSupportSport(){
        return AppConfig.getDeviceFeatures().contains("sport-plus");
    }

    public static boolean isSupportSportV2(){
        return AppConfig.getDeviceFeatures().contains("sport-plus-v2");
    }

    public static boolean isSupportHeartRatePlus(){
        return AppConfig.getDeviceFeatures().contains("heart-rate-plus");
    }


    public static boolean isSupportSinglePageOta(){
        return AppConfig.getDeviceFeatures().contains("single-page-ota");
    }

    public static boolean isSupportHorizontalVerticalScreenSwitch(){
        return AppConfig.getDeviceFeatures().contains("horizontal-vertical-screen-switch");
    }

    public static boolean isSupportDiyPersonalizedPage(){
        return AppConfig.getDeviceFeatures().contains("diy-personalized-page");
    }


    public static boolean isSupportHomeStyleSwitch(){
        return AppConfig.getDeviceFeatures().contains("home-style-switch");
    }

    /**
     * Builds a new list on each call. A null saved array gives an empty list. An element that is
     * not an object is skipped. A missing "type" becomes 0 and a missing "image" becomes an empty
     * string, because optInt and optString fall back to those values.
     */
    public static List<HomeStyleSwitchOption> getHomeStyleSwitchOptions(){
        JSONArray array = AppConfig.getHomeStyleSwitchOptions();
        List<HomeStyleSwitchOption> list = new ArrayList<>();
        if(array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject object = array.getJSONObject(i);
                    HomeStyleSwitchOption option = new HomeStyleSwitchOption(object.optInt("type"), object.optString("image"));
                    list.add(option);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    public static int getDiyPersonalizedPageWidth(){
        JSONObject object = AppConfig.getPersonalizedPageOptions();
        // Returns -1 when the saved options have no "width" or it cannot be read as a number.
        return object.optInt("width", -1);
    }


    public static int getDiyPersonalizedPageHeight(){
        JSONObject object = AppConfig.getPersonalizedPageOptions();
        // Same rule as the width: -1 when "height" is missing or not numeric.
        return object.optInt("height", -1);
    }


    public static boolean isSupportRegularlyBloodPressure(){
        return AppConfig.getDeviceFeatures().contains("regularly-blood-pressure");
    }

    public static boolean isSupportBloodPressure(){
        return AppConfig.getDeviceFeatures().contains("blood-pressure");
    }

    public static boolean isSupportWeatherForecast(){
        return AppConfig.getDeviceFeatures().contains("weather-forecast");
    }


    public static boolean isSupportMusicCommand(){
        return AppConfig.getDeviceFeatures().contains("music-ctrl");
    }

    public static boolean isSupportDisplayTime(){
        return AppConfig.getDeviceFeatures().contains("screen-lighting-time");
    }

    public static boolean isSupportTimeUI(){
        return AppConfig.getDeviceFeatures().contains("time-ui");
    }

    public static boolean isSupportAGPS(){
        return AppConfig.getDeviceFeatures().contains("AGPS-file-update");
    }

    public static boolean isSupportDeviceUpdate(){
        return AppConfig.getDeviceFeatures().contains("device-file-update");
    }

    public static boolean isFileNeedCompression(){
        return AppConfig.getDeviceFeatures().contains("device-file-compression");
    }


    //return 0 if features are unknown or blood pressure is supported, -1 if only spo2 is supported, -2 if neither.
    public static int getBloodLevel(){
        // Example: a saved set of {"spo2", "sport-plus"} has no "blood-pressure" but has "spo2",
        // so the result is -1. {"sport-plus"} alone gives -2.
        Set<String> deviceSet = AppConfig.getDeviceFeatures();
        Log.i(TAG, "getBloodLevel.. deviceSet: "+deviceSet);
        if(deviceSet.size() == 0){
            return 0;
        }

        if(deviceSet.contains("blood-pressure")){
            return 0;
        }else {
            if(deviceSet.contains("spo2")){
                return -1;
            }else {
                return -2;
            }
        }
    }


    /**
     * Called from inside the HTTP response callback after new features are saved; this code does
     * not switch threads before calling it.
     */
    public interface DeviceFeaturesFechedListener{
        void onDeviceFeaturesFeched();
    }

}
