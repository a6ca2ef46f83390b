/*
 * Drives a one-tap health measurement screen and shows the latest heart rate, oxygen and fatigue
 * values. A tap on the circle, once Bluetooth is on and the band is connected, opens a
 * confirmation dialog. Confirming starts the presenter's measurement, swaps the idle views for a
 * timer and animation, and runs a 30-second countdown on the main thread. Heart-rate readings that
 * arrive meanwhile are collected in a list, which goes to the presenter for saving when the
 * countdown ends; the save callback then starts the upload. Interruption, disconnection and view
 * destruction each reset the countdown to 30, restore the idle views and clear the readings.
 */
package com.lanriren.band.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.common.UIHelper;
import com.lanriren.band.mvp.presenter.HeyHealthPresenter;
import com.lanriren.band.mvp.presenter.HeyHealthUploadPresenter;
import com.lanriren.band.ui.activity.HealthHomeActivity;
import com.lanriren.band.ui.activity.MainActivity;
import com.lanriren.band.ui.activity.base.HomeBaseFragment;
import com.lanriren.band.ui.view.Fsgifview;
import com.lanriren.band.ui.view.InnerDonutsView;
import com.lanriren.band.utils.AlertDialogUtils;
import com.lanriren.band.utils.WeakUtils;
import com.lanriren.bandapi.Constants;

import java.util.ArrayList;
import java.util.List;

public class HeyHealth2Fragment extends HomeBaseFragment {

    @BindView(R.id.one_key_circle)
    InnerDonutsView mCircle;
    @BindView(R.id.health_measure_gif)
    Fsgifview mMeasureGif;
    @BindView(R.id.health_logo)
    ImageView mHealthLogo;
    @BindView(R.id.measure_time)
    TextView mMeasureTime;

    @BindView(R.id.rate_value)
    TextView mRateValue;
    @BindView(R.id.oxygen_value)
    TextView mOxygenValue;
    @BindView(R.id.fatigue_value)
    TextView mFatigueValue;

    /**
     * Set by ButterKnife.bind in initView and released in onDestroyView; after unbind the bound
     * view fields are null.
     */
    Unbinder unbinder;

    private HeyHealthPresenter mPresenter;
    private HeyHealthUploadPresenter mUploadPresenter;
    private Dialog mTestDialog;
    private MainActivity.RequestListener mMeasureListener;

    /**
     * Seconds left: 30 means idle, 1 to 29 mean a countdown is running, and 0 means the last tick
     * has been shown and the finishing run is still pending.
     */
    private int mCountDown = 30;
    private boolean onMeasure;

    private List<Integer> mRealTimeValues = new ArrayList<>(); // 收集实时的心率数据
    /**
     * Bound to the main looper so the countdown runnable can change views directly.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run shows the current value, decrements it and reschedules itself one second
            // later. Starting from 30 it shows "30s" down to "1s", and the run after "1s" (at 0)
            // ends the measurement, about 30 seconds after the start.
            if (mCountDown > 0) {
                mHandler.postDelayed(mCountDownRunnable, 1000);
                mMeasureTime.setText(mCountDown+"s");
                mCountDown--;
            } else {
                // Resetting to 30 before anything else makes isMeasuring false, and it stops
                // onDestroyView and onDisconnectBle from treating the finished test as still
                // running.
                mCountDown = 30;
                updateTestView(false);
                mPresenter.startSaveOne(mRealTimeValues);
            }
        }
    };

    private String mFatigueGood;
    private String mFatigueLow;
    private String mFatigueBad;

    @Override
    protected void initListener() {

    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_hey_health_2, container, false);
        unbinder = ButterKnife.bind(this, mView);
        initUIView();

        return mView;
    }

    private void initUIView(){

        mCircle.setProgress(360);

    }

    public void updateTestView(boolean isStarting){

        // onMeasure also blocks onViewClicked, so no item reacts to taps while a test runs.
        onMeasure = isStarting;

        // During a measurement the circle and logo are hidden with INVISIBLE, which keeps their
        // space, while the timer and animation are GONE when idle.
        mCircle.setVisibility(onMeasure?View.INVISIBLE:View.VISIBLE);
        mHealthLogo.setVisibility(onMeasure?View.INVISIBLE:View.VISIBLE);
        mMeasureTime.setVisibility(onMeasure?View.VISIBLE:View.GONE);
        mMeasureGif.setVisibility(onMeasure?View.VISIBLE:View.GONE);

        if (onMeasure){
            // Picks the animation by locale: one drawable for Taiwan Chinese, one for other
            // Chinese, and an English one for every other language.
            if (AppConfig.isChinese(getContext())){
                if (AppConfig.isChineseTw(getContext())){
                    mMeasureGif.setImageResource(R.drawable.ic_one_key_measure_fan);
                }else {
                    mMeasureGif.setImageResource(R.drawable.ic_one_key_measure_ch);
                }
            }else {
                mMeasureGif.setImageResource(R.drawable.ic_one_key_measure_en);
            }

            // The listener may be null until setInitListener is called; it is told to disable when
            // a test starts and to re-enable when it stops.
            if (mMeasureListener != null){
                mMeasureListener.onUnEnable();
            }
        }else {
            if (mMeasureListener != null){
                mMeasureListener.onEnable();
            }
        }
    }

    @Override
    protected void processClick(View v) {

    }

    @Override
    protected void initData() {
        mPresenter = new HeyHealthPresenter(this);
        mUploadPresenter = new HeyHealthUploadPresenter();
        mFatigueGood = getContext().getResources().getString(R.string.history_fatigue_level1);
        mFatigueLow = getContext().getResources().getString(R.string.history_fatigue_level2);
        mFatigueBad = getContext().getResources().getString(R.string.history_fatigue_level3);
    }

    @Override
    public void onDestroyView() {
        mPresenter.removeNotifyListener(Constants.CMD_HEART_RATE);
        // A countdown still counting, including the pending final run at 0, is stopped on the
        // device before the views go away.
        if(mCountDown < 30 && mCountDown >= 0){
            mPresenter.executeStopCmd();
            updateTestView(false);
            WeakUtils.sleepPower(getContext());
        }
        // Removing pending runs before unbinding keeps the runnable from writing to view fields
        // that unbind sets to null.
        mHandler.removeCallbacks(mCountDownRunnable);
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick({R.id.one_key_circle, R.id.rate_layout, R.id.oxygen_layout, R.id.fatigue_layout})
    public void onViewClicked(View view) {
        if (onMeasure) return;
        switch (view.getId()) {
            case R.id.one_key_circle:
                if (!isBluetoothEnable()){
                    UIHelper.enableByTip(getActivity());
                }else {
                    if (checkBleConnected()){
                        showTestDialog();
                    }
                }
                break;
            case R.id.rate_layout:
                // Each value layout opens HealthHomeActivity with its own index: 0 for rate, 1 for
                // oxygen, 2 for fatigue.
                HealthHomeActivity.showHealthActivity(getContext(), 0, true);
                break;
            case R.id.oxygen_layout:
                HealthHomeActivity.showHealthActivity(getContext(), 1, true);
                break;
            case R.id.fatigue_layout:
                HealthHomeActivity.showHealthActivity(getContext(), 2, true);
                break;
        }
    }

    private void showTestDialog(){
        // The dialog is built once and reused; if it is already on screen it is dismissed and
        // shown again rather than stacked.
        if (mTestDialog == null){
            mTestDialog = AlertDialogUtils.createAlertDialog(getContext(),
                    getString(R.string.confirm_check_bloodpressure),
                    getString(R.string.setting_confirm),
                    getString(R.string.setting_cancel),
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            startMeasureHealth();
                            mTestDialog.dismiss();
                        }
                    },
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            mTestDialog.dismiss();
                        }
                    });
        }else if (mTestDialog.isShowing()){
            mTestDialog.dismiss();
        }
        mTestDialog.show();
    }

    private void startMeasureHealth(){
        mPresenter.startMeasureHealth();
        updateTestView(true);

        WeakUtils.weakPower(getContext());
        mCountDown = 30;
        // Removing any pending run before posting keeps a single countdown chain, since two chains
        // would each decrement once per second.
        mHandler.removeCallbacks(mCountDownRunnable);
        // post runs the first tick right away, so "30s" appears immediately.
        mHandler.post(mCountDownRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }

    private void updateUI(){
        int rate = AppConfig.getOneRate();
        // Zero means no stored value and shows a placeholder: rate 72 shows "72 bpm", and 0 shows
        // "--bpm".
        mRateValue.setText(rate == 0 ? "--bpm" : rate +" bpm");
        int oxygen = AppConfig.getOneOxygen();
        mOxygenValue.setText(oxygen == 0 ? "--%" : oxygen+"%");
        int fatigue = AppConfig.getOneFatigue();
        // Only three bands map to a label: 1 to 20 bad, 40 to 60 low, 80 to 100 good. Zero, the
        // gaps 21 to 39 and 61 to 79, and anything outside 0 to 100 show "--". For example, 50
        // shows mFatigueLow and 70 shows "--".
        if (fatigue > 0 && fatigue <= 20){
            mFatigueValue.setText(mFatigueBad);
        } else if (fatigue >= 40 && fatigue <= 60){
            mFatigueValue.setText(mFatigueLow);
        } else if (fatigue >= 80 && fatigue <= 100){
            mFatigueValue.setText(mFatigueGood);
        } else {
            mFatigueValue.setText("--");
        }
    }

    /**
     * 刷新界面
     */
    public void updateUI(int rate, int oxygen, int fatigue){

        // Unlike the stored-value version, a zero rate or oxygen is printed as it is, e.g. "0
        // bpm"; fatigue uses the same bands.
        mRateValue.setText(rate+" bpm");
        mOxygenValue.setText(oxygen + "%");
        if (fatigue > 0 && fatigue <= 20){
            mFatigueValue.setText(mFatigueBad);
        } else if (fatigue >= 40 && fatigue <= 60){
            mFatigueValue.setText(mFatigueLow);
        } else if (fatigue >= 80 && fatigue <= 100){
            mFatigueValue.setText(mFatigueGood);
        } else {
            mFatigueValue.setText("--");
        }
    }

    /**
     * 在测试心率成功
     */
    public void onTestHeartRateSuccess(){
        mRealTimeValues.clear();
    }

    /**
     * 数据保存完毕，开始上传
     */
    public void onSaveComplete(){
        // Follows the save that the end of the countdown starts; the readings list is cleared
        // afterwards so the next test starts empty.
        mUploadPresenter.upload();
        WeakUtils.sleepPower(getContext());
        mRealTimeValues.clear();
    }

    @Override
    public boolean isMeasuring() {
        // True only for 1 to 29. Both the moment between start and the first tick (30) and the
        // pending final run (0) count as not measuring, unlike the checks in onDestroyView and
        // onDisconnectBle.
        return mCountDown < 30 && mCountDown > 0;
    }

    /**
     * 一键测试过程被中断
     */
    public void onMeasureHealthInterrupt() {
        // The early return covers a detached fragment, where getContext is null and sleepPower
        // would have no context.
        if (getContext() == null)return;
        mCountDown = 30;
        mHandler.removeCallbacks(mCountDownRunnable);
        updateTestView(false);

        WeakUtils.sleepPower(getContext());
        mRealTimeValues.clear();
    }

    @Override
    public void onDisconnectBle() {
        // Resets only if a countdown is in progress, its final second included, so a disconnect
        // while idle shows no toast.
        if (mCountDown < 30 && mCountDown >= 0){
            mCountDown = 30;
            showToast(getString(R.string.excption_testing));
            mHandler.removeCallbacks(mCountDownRunnable);
            updateTestView(false);

            WeakUtils.sleepPower(getContext());
            mRealTimeValues.clear();
        }
    }

    /**
     * 当获取到心率数据
     */
    public void onHealthValueAvailable(int rate) {
        // Zero readings are dropped, so the list saved at the end of the countdown holds only
        // nonzero rates.
        if (rate != 0){
            mRealTimeValues.add(rate);
        }
    }

    public void setInitListener(MainActivity.RequestListener listener){
        mMeasureListener = listener;
    }
}
