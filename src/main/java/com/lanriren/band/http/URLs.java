/*
 * Holds the server's base address and the endpoint URLs that OkHttpUtils sends its requests to,
 * each built by appending a path to the base.
 */
package com.lanriren.band.http;

/**
 * 服务器地址与接口路径
 */
public class URLs {

    /**
     * Every path below is appended to this directly, so it must end with "/".
     */
    public static final String ROOT_URL = "http://api.vendor.example/";

    public static final String DEVICES = ROOT_URL + "devices";
    public static final String DEVICE_FEATURES = ROOT_URL + "device-features";
    public static final String DEVICE_FILES = ROOT_URL + "device-files";
    public static final String WEATHER_FORECAST = ROOT_URL + "weather-forecast";
    public static final String FIRMWARE_LATEST = ROOT_URL + "firmware/latest";
    public static final String PUSH_TOKENS = ROOT_URL + "push-tokens";
    public static final String PUSH_MESSAGES = ROOT_URL + "push-messages";
    public static final String USER = ROOT_URL + "user";
    public static final String USER_HEAD_PIC = ROOT_URL + "user/head-pic";
    /**
     * The health-record endpoints serve both the paged sync reads (GET) and the uploads (POST).
     */
    public static final String HEART_RATES = ROOT_URL + "heart-rates";
    public static final String BLOOD_PRESSURES = ROOT_URL + "blood-pressures";
    public static final String BLOOD_OXYGENS = ROOT_URL + "blood-oxygens";
    public static final String FATIGUES = ROOT_URL + "fatigues";
    public static final String REAL_RATES = ROOT_URL + "real-rates";
    public static final String TIMING_HEART_RATES = ROOT_URL + "timing-heart-rates";
}
