/*
 * Mirrors four AppConfig flags on four setting rows. initData copies the stored values onto the
 * toggles, and this activity, as the single listener for all four, writes each change back by
 * matching the toggle's id. After any change it checks the two flags that govern ringing and
 * silences the player when either is off. Because the player is static, this screen can stop a
 * ringtone it never started.
 */
package com.lanriren.band.ui.activity;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.CompoundButton;

import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.ui.activity.base.HomeBaseActivity;
import com.lanriren.band.ui.view.SettingItemView;
import com.lanriren.band.ui.view.TitleBar;

/**
 * The anti-lost reminder: whether the phone warns when the band is lost (BleConnectService), and
 * how: ringing, a notification, vibrating. Turning the reminder or its ringing off stops a ringing
 * warning.
 */
public class IntelligentActivity extends HomeBaseActivity implements SettingItemView.CheckChangeListener {

    /**
     * The warning's ringtone, shared with BleConnectService.startAlarm.
     */
    public static MediaPlayer mMediaPlayer;

    private SettingItemView mIntelligent, mBell, mNotif, mVibration;

    @Override
    public void initUI() {
        setContentView(R.layout.activity_intelligent);
        mPageName = getClass().getSimpleName();
        mIntelligent = (SettingItemView) findViewById(R.id.intelligent_item);
        mBell = (SettingItemView) findViewById(R.id.intelligent_bell_item);
        mNotif = (SettingItemView) findViewById(R.id.intelligent_notif_item);
        mVibration = (SettingItemView) findViewById(R.id.intelligent_vibration_item);
    }

    @Override
    public void initData() {
        mIntelligent.setToggleChecked(AppConfig.isIntelligent());
        mBell.setToggleChecked(AppConfig.isIntelligentBell());
        mNotif.setToggleChecked(AppConfig.isIntelligentNotif());
        mVibration.setToggleChecked(AppConfig.isIntelligentVibration());
    }

    @Override
    public void initListener() {
        mIntelligent.setOnCheckChangeListener(this);
        mBell.setOnCheckChangeListener(this);
        mNotif.setOnCheckChangeListener(this);
        mVibration.setOnCheckChangeListener(this);
        ((TitleBar) findViewById(R.id.title_bar)).setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                finish();
            }
        });
    }

    @Override
    public void onToggleCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // The ids compared are the toggles' ids inside each SettingItemView, not the item ids
        // found in initUI. A change from any other button writes nothing but still reaches the
        // alarm check below.
        if (id == R.id.intelligent_toggle) {
            AppConfig.setIsIntelligent(isChecked);
        } else if (id == R.id.intelligent_bell_toggle) {
            AppConfig.setIsIntelligentBell(isChecked);
        } else if (id == R.id.intelligent_notif_toggle) {
            AppConfig.setIsIntelligentNotif(isChecked);
        } else if (id == R.id.intelligent_vibration_toggle) {
            AppConfig.setIsIntelligentVibration(isChecked);
        }
        // This reads the stored flags, not just the changed one. So with the reminder on and
        // ringing already off, toggling notification or vibration still stops the player.
        if (!AppConfig.isIntelligent() || !AppConfig.isIntelligentBell()) {
            stopAlarm();
        }
    }

    private static void stopAlarm() {
        // Null until a player is assigned elsewhere. stop() runs only while it is playing, and the
        // player is not released or cleared here, so the field keeps it.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
    }

    @Override
    protected void processClick(View v) {
    }
}
