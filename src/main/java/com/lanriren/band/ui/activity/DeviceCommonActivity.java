/*
 * Lays out the settings list, binds its views with ButterKnife, and in onResume sets every row's
 * state text and visibility again. Values changed on a settings screen therefore show when the
 * user comes back. Clicks reach onViewClicked through @OnClick. It opens an activity for most
 * rows, and for the raise-to-wake and heart-rate rows it goes through UIHelper instead.
 */
package com.lanriren.band.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jxr202.colorful_ui.ItemView;
import com.lanriren.band.R;
import com.lanriren.band.cache.DeviceCache;
import com.lanriren.band.cache.DisplayEntity;
import com.lanriren.band.common.UIHelper;
import com.lanriren.band.models.DeviceFeatures;
import com.lanriren.band.ui.activity.base.DeviceBaseActivity;
import com.lanriren.band.ui.activity.common.CommonAGPSActivity;
import com.lanriren.band.ui.activity.common.CommonTimeViewActivity;
import com.lanriren.band.ui.view.TitleBar;

/**
 * The band's common settings: a row for each settings screen (raise-to-wake display, time format,
 * find the band, heart rate, reset, watch face, AGPS), with the state the app holds for it. The
 * rows of features the band may lack show only when the server lists the feature for it.
 */
public class DeviceCommonActivity extends DeviceBaseActivity {

    @BindView(R.id.title_bar)
    TitleBar mTitleBar;
    @BindView(R.id.flip_state)
    TextView mFlipState;
    @BindView(R.id.time_format)
    TextView mTimeFormat;
    @BindView(R.id.weather_forecast)
    ItemView mWeatherForecast;
    @BindView(R.id.forecast_state)
    TextView mWeatherState;
    @BindView(R.id.music_command)
    ItemView mMusicCommand;
    @BindView(R.id.music_command_state)
    TextView mMusicState;
    @BindView(R.id.display_time)
    ItemView mDisplayTime;
    @BindView(R.id.display_time_state)
    TextView mDisplayState;
    @BindView(R.id.time_view)
    ItemView mTimeView;
    @BindView(R.id.agps)
    ItemView mAGPS;
    @BindView(R.id.agps_state)
    TextView mAGPSState;

    @Override
    public void initUI() {
        setContentView(R.layout.activity_device_common);
        mPageName = getClass().getSimpleName();
        // Must follow setContentView, because ButterKnife looks the @BindView ids up in the
        // inflated layout. Until it runs, those fields are null.
        ButterKnife.bind(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
        // Only the back image is handled, and it closes the screen.
        mTitleBar.setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                finish();
            }
        });
    }

    /**
     * The states come from DeviceCache (20 raise-to-wake, 5 the 12-hour flag, 31 AGPS), as the
     * settings screens leave them; the weather and music rows work by themselves once supported.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Object display = DeviceCache.getInstanse().get(20);
        // An empty slot 20, or one holding something other than a DisplayEntity, leaves the text
        // blank rather than showing "off".
        mFlipState.setText(display instanceof DisplayEntity ? onOff(((DisplayEntity) display).enable) : "");
        Object is12 = DeviceCache.getInstanse().get(5);
        // Slot 5 true shows the 12-hour text and false shows the 24-hour text. An absent or
        // non-Boolean value shows nothing.
        mTimeFormat.setText(is12 instanceof Boolean ? getString((Boolean) is12 ? R.string.time_12 : R.string.time_24) : "");
        Object agps = DeviceCache.getInstanse().get(31);
        // AGPS behaves differently: an absent or non-Boolean slot 31 shows "off", not a blank.
        mAGPSState.setText(onOff(agps instanceof Boolean && (Boolean) agps));
        // These rows take no cached value. Weather and music always read "on", and display time is
        // always blank.
        mWeatherState.setText(onOff(true));
        mMusicState.setText(onOff(true));
        mDisplayState.setText("");
        // Visibility is worked out on every resume, so each row follows what DeviceFeatures
        // answers at that moment.
        mWeatherForecast.setVisibility(DeviceFeatures.isSupportWeatherForecast() ? View.VISIBLE : View.GONE);
        mMusicCommand.setVisibility(DeviceFeatures.isSupportMusicCommand() ? View.VISIBLE : View.GONE);
        mDisplayTime.setVisibility(DeviceFeatures.isSupportDisplayTime() ? View.VISIBLE : View.GONE);
        mTimeView.setVisibility(DeviceFeatures.isSupportTimeUI() ? View.VISIBLE : View.GONE);
        mAGPS.setVisibility(DeviceFeatures.isSupportAGPS() ? View.VISIBLE : View.GONE);
    }

    /**
     * Every on/off state on this screen uses the find_on and find_off strings.
     */
    private String onOff(boolean on) {
        return getString(on ? R.string.find_on : R.string.find_off);
    }

    /**
     * Each id listed here is bound to onViewClicked, and any id without a case reaches the default
     * branch.
     */
    @OnClick({R.id.flip_settings, R.id.lost_settings, R.id.time_settings, R.id.rate_settings, R.id.reset_settings,
            R.id.restore_settings, R.id.we_chat_sport, R.id.brightness_settings, R.id.weather_forecast,
            R.id.music_command, R.id.display_time, R.id.time_view, R.id.agps})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.flip_settings:
                UIHelper.showOrientation(this);
                break;
            case R.id.lost_settings:
                startActivity(new Intent(this, DeviceLocationActivity.class));
                break;
            case R.id.time_settings:
                startActivity(new Intent(this, DeviceTimeActivity.class));
                break;
            case R.id.rate_settings:
                UIHelper.showHrTimingMonitor(this);
                break;
            case R.id.reset_settings:
                startActivity(new Intent(this, DeviceResetActivity.class));
                break;
            case R.id.time_view:
                startActivity(new Intent(this, CommonTimeViewActivity.class));
                break;
            case R.id.agps:
                startActivity(new Intent(this, CommonAGPSActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void processClick(View v) {
    }
}
