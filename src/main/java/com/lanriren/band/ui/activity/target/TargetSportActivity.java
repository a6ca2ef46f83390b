/*
 * Lets the user pick a step target in thousands, from 1000 to 30000. On confirm it saves the
 * target to AppConfig and, when online, asks the presenter to update the goals and write all three
 * targets. The calorie and distance targets are read from AppConfig when the screen is built and
 * sent back unchanged. A success or a failure from the presenter both close the waiting dialog and
 * finish the screen. Reset reopens the screen with its own intent, dropping unsaved picks.
 */
package com.lanriren.band.ui.activity.target;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.mvp.presenter.TargetSettingPresenter;
import com.lanriren.band.ui.activity.base.HomeBaseActivity;
import com.lanriren.band.ui.view.PickerView;
import com.lanriren.band.ui.view.TitleBar;
import com.lanriren.band.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the step target in steps of 1000, as the calorie page does its target, and sends the three
 * targets to the presenter together.
 */
public class TargetSportActivity extends HomeBaseActivity implements TargetSettingPresenter.TargetSettingView {

    private PickerView mPickView;
    /**
     * Read once at construction. A stored target that is not a multiple of 1000, such as 8500,
     * shows as 8 but is kept as 8500 until the user picks a value.
     */
    private int mCurrentStep = AppConfig.getSportTarget();
    private int mCurrentCalorie = AppConfig.getCalorieTarget();
    private int mCurrentDistance = AppConfig.getDistanceTarget();
    private TargetSettingPresenter mPresenter;

    @Override
    public void initUI() {
        mPageName = getClass().getSimpleName();
        setContentView(R.layout.activity_target_sport);
        mPickView = (PickerView) findViewById(R.id.pick_view);
    }

    @Override
    public void initData() {
        mPresenter = new TargetSettingPresenter(this);
        List<String> data = new ArrayList<>();
        for (int i = 1; i <= 30; i++) {
            data.add(String.valueOf(i));
        }
        mPickView.setData(data);
        // the picker shows thousands of steps: 8000 selects "8"
        mPickView.setSelected(String.valueOf(mCurrentStep / 1000));
        mPickView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Turns the picked thousands back into steps: "12" becomes 12000.
                mCurrentStep = Integer.parseInt(text) * 1000;
            }
        });
        ((TextView) findViewById(R.id.unit)).setText("000 " + getString(R.string.step_unit));
    }

    @Override
    public void initListener() {
        findViewById(R.id.reset).setOnClickListener(this);
        findViewById(R.id.setting).setOnClickListener(this);
        ((TitleBar) findViewById(R.id.title_bar)).setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                finish();
            }
        });
    }

    @Override
    protected void processClick(View v) {
        if (v.getId() == R.id.reset) {
            Intent intent = getIntent();
            // Nothing has been saved yet, so the new instance reloads the targets from AppConfig.
            finish();
            startActivity(intent);
        } else if (v.getId() == R.id.setting) {
            // Saved before the network check, so the new target is kept locally even when offline
            // and nothing is sent.
            AppConfig.setSportTarget(mCurrentStep);
            if (NetworkUtil.isNetworkConnected(this)) {
                showMyDialog();
                mPresenter.updateGoals();
                mPresenter.writeTargetSetting(mCurrentStep, mCurrentCalorie, mCurrentDistance);
            } else {
                showToast(getString(R.string.net_timeout_toast));
            }
        }
    }

    @Override
    public void updateSuccess() {
        dismissMyDialog();
        finish();
    }

    @Override
    public void updateFailure(String msg) {
        // A failure ends the same way as a success; msg is not shown here.
        updateSuccess();
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void readTargetSuccess(int step, int calorie, int distance) {
    }

    @Override
    public void writeTargetSuccess() {
    }

    @Override
    public void onExecuteCmdFailure(int serialNumber) {
    }

    @Override
    public Context getContext() {
        return this;
    }
}
