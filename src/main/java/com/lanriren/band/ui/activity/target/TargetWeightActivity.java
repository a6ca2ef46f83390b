/*
 * Shows a whole-number weight picker, 30 to 150 kg or 66 to 330 lb, preselected from the weight
 * target or, while none is set, from the user's weight; both are held as gram strings. A pick is
 * converted back to grams. Confirm stores it with AppConfig.setWeightTarget and, when online, asks
 * the presenter to update the goals, and the dialog closes and the screen finishes on either
 * answer. Reset reopens the screen with its intent, dropping unsaved picks.
 */
package com.lanriren.band.ui.activity.target;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.mvp.presenter.TargetSettingPresenter;
import com.lanriren.band.ui.activity.base.HomeBaseActivity;
import com.lanriren.band.ui.view.PickerView;
import com.lanriren.band.ui.view.TitleBar;
import com.lanriren.band.utils.MetricChangeUtil;
import com.lanriren.band.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the weight target, kept in grams, with a picker in kg or lb depending on
 * AppConfig.getSystemUnit(), and sends it to the server with the other targets.
 */
public class TargetWeightActivity extends HomeBaseActivity implements TargetSettingPresenter.TargetSettingView {

    private PickerView mPickView;
    /**
     * A system unit of 0 means kilograms; any other value shows pounds.
     */
    private boolean mMetric = AppConfig.getSystemUnit() == 0;
    /** The weight in grams, e.g. "65000"; the current weight while no target is set. */
    private String mCurrentWeight = TextUtils.isEmpty(AppConfig.getWeightTarget()) ? AppConfig.getWeight() : AppConfig.getWeightTarget();
    private TargetSettingPresenter mPresenter;

    @Override
    public void initUI() {
        mPageName = getClass().getSimpleName();
        setContentView(R.layout.activity_target_weight);
        mPickView = (PickerView) findViewById(R.id.pick_view);
    }

    @Override
    public void initData() {
        mPresenter = new TargetSettingPresenter(this);
        List<String> data = new ArrayList<>();
        for (int i = mMetric ? 30 : 66; i <= (mMetric ? 150 : 330); i++) {
            data.add(String.valueOf(i));
        }
        mPickView.setData(data);
        // mCurrentWeight must parse as a number, or Double.parseDouble throws
        // NumberFormatException. For example, 65000 g gives 65 kg and selects "65".
        double kg = Double.parseDouble(mCurrentWeight) / 1000d;
        // For pounds, the kilograms are divided by the kilograms in one pound from
        // MetricChangeUtil and rounded to the nearest whole number.
        mPickView.setSelected(String.valueOf(Math.round(mMetric ? kg : kg / MetricChangeUtil.lb2Kg(1))));
        mPickView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                double kg = mMetric ? Integer.parseInt(text) : MetricChangeUtil.lb2Kg(Integer.parseInt(text));
                // Stored back in grams and rounded: "70" in kg gives "70000".
                mCurrentWeight = String.valueOf(Math.round(kg * 1000));
            }
        });
        ((TextView) findViewById(R.id.unit)).setText(" " + MetricChangeUtil.getCurrentUnit(this, 0));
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
            finish();
            startActivity(intent);
        } else if (v.getId() == R.id.setting) {
            // Saved before the network check, so the target is kept locally even when offline.
            AppConfig.setWeightTarget(mCurrentWeight);
            if (NetworkUtil.isNetworkConnected(this)) {
                showMyDialog();
                // Only updateGoals is called here; unlike the step target screen, no
                // writeTargetSetting call follows.
                mPresenter.updateGoals();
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
        // A failure ends the same way as a success; msg is not shown.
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
