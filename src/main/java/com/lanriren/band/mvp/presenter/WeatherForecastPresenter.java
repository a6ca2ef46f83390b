/*
 * Fetches the forecast over HTTP, parses it into mDays, and reports the outcome to the view by
 * posting to the main looper. sendWeatherForecast walks the same array and queues one WeatherReq
 * per day on the band's handle. Both use the presenter's monitor, so a send always reads a single
 * array from start to end. A send before the first successful load finds the empty array and sends
 * nothing.
 */
package com.lanriren.band.mvp.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanriren.band.http.OkHttpUtils;
import com.lanriren.bandapi.OdmHandle;
import com.lanriren.bandapi.req.WeatherReq;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The weather forecast pushed to the band: loadWeatherForecastLite fetches the days from the server
 * and tells the view on the main thread; sendWeatherForecast sends the last forecast fetched, a day a
 * frame, today first.
 */
public class WeatherForecastPresenter {

    public interface WeatherForecastLite {
        Context getContext();

        void syncWeatherForecastSuccessful();

        void syncWeatherForecastFailure();
    }

    private final WeatherForecastLite mView;
    /**
     * Starts empty, and only a successful load replaces it, so a failed load keeps the days
     * fetched before.
     */
    private JSONArray mDays = new JSONArray();

    public WeatherForecastPresenter(WeatherForecastLite view) {
        mView = view;
    }

    public void loadWeatherForecastLite() {
        OkHttpUtils.getWeatherForecast(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                answer(false);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String body = response.body().string();
                try {
                    // Only a 200 whose body parses as a JSON array replaces the days. Any other
                    // code, or a JSONException, falls through to answer(false).
                    if (response.code() == 200) {
                        JSONArray days = new JSONArray(body);
                        // The loop in sendWeatherForecast reads mDays on every pass, so the swap
                        // takes the same lock to keep a send from switching arrays midway.
                        synchronized (WeatherForecastPresenter.this) {
                            mDays = days;
                        }
                        answer(true);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                answer(false);
            }
        });
    }

    private void answer(final boolean success) {
        // The OkHttp callback runs off the main thread, so the result is posted to the main looper
        // where the view may touch its widgets.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    mView.syncWeatherForecastSuccessful();
                } else {
                    mView.syncWeatherForecastFailure();
                }
            }
        });
    }

    public synchronized void sendWeatherForecast() {
        OdmHandle handle = OdmHandle.getInstance(mView.getContext());
        // The index i is the day offset. A non-object entry is skipped but still uses up its
        // index, and a missing key is sent as 0 by optInt.
        for (int i = 0; i < mDays.length(); i++) {
            JSONObject day = mDays.optJSONObject(i);
            if (day != null) {
                handle.executeReqCmd(new WeatherReq(i, day.optInt("type"), day.optInt("low"), day.optInt("high")), null);
            }
        }
    }
}
