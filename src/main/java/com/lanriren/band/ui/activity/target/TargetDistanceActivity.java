/*
 * Lets the user pick a daily distance target and save it. The picker offers whole kilometres or
 * whole miles depending on AppConfig's unit setting, and mile choices are converted before they
 * are kept. initData builds the picker after initUI has bound the views, and each selection
 * updates mCurrentDistance. The setting button stores the value in AppConfig and then, when a
 * network is present, shows a dialog and has the presenter update goals and write all three
 * targets. The first update result from the TargetSettingView callbacks closes the dialog and the
 * screen.
 */
package com.lanriren.band.ui.activity.target;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
import java.util.concurrent.atomic.AtomicInteger;

public class TargetDistanceActivity extends HomeBaseActivity implements TargetSettingPresenter.TargetSettingView {

    @BindView(R.id.title_bar)
    TitleBar mTitleBar;
    @BindView(R.id.pick_view)
    PickerView mPickView;
    @BindView(R.id.unit)
    TextView mUnit;

    /**
     * Read once when the activity is created. Only the distance changes here, so step and calorie
     * go back to the presenter as they were.
     */
    private int mCurrentStep = AppConfig.getSportTarget();
    private int mCurrentCalorie = AppConfig.getCalorieTarget();
    private int mCurrentDistance = AppConfig.getDistanceTarget();
    // Number of pending requests before the dialog is dismissed
    private AtomicInteger mInteger = new AtomicInteger(0);

    private TargetSettingPresenter mPresenter;

    @Override
    public void initUI() {
        mPageName = this.getClass().getSimpleName();
        setContentView(R.layout.activity_target_distance);
        ButterKnife.bind(this);
    }

    @Override
    public void initData() {
        mPresenter = new TargetSettingPresenter(this);
        initPickView();
    }

    private void initPickView() {
        List<String> data = new ArrayList<>();
        // Unit setting 0 offers 5 to 50. Any other value offers 3 to 31, which is about the same
        // span in miles, since 50 km is about 31 miles.
        if (AppConfig.getSystemUnit() == 0) {
            for (int i = 5; i <= 50; i++) {
                data.add(String.valueOf(i));
            }
        } else {
            for (int i = 3; i <= 31; i++) {
                data.add(String.valueOf(i));
            }
        }
        mPickView.setData(data);
        // The stored target is converted for display and rounded to a whole number so it can match
        // a picker entry; a display value of 9.6 selects "10".
        mPickView.setSelected(String.valueOf(
                Math.round(MetricChangeUtil.getDistanceValue(AppConfig.getDistanceTarget()))
        ));
        mPickView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                if (AppConfig.getSystemUnit() == 0) {
                    mCurrentDistance = Integer.parseInt(text);
                } else {
                    // Imperial selection is in miles; the target is stored in km
                    mCurrentDistance = (int) Math.round(
                            MetricChangeUtil.mile2Km(Integer.parseInt(text))
                    );
                }
                Log.i("TargetSetting", "onSelect.. mCurrentDistance: " + mCurrentDistance);
            }
        });
        // Shows the unit name from MetricChangeUtil after a space. The home screen uses the same
        // call to label its distance.
        mUnit.setText(new StringBuilder().append(" ").append(
                MetricChangeUtil.getCurrentUnit(this, 2)
        ));
    }

    @Override
    public void initListener() {
        mTitleBar.setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                finish();
            }
        });
    }

    @Override
    protected void processClick(View v) {

    }

    @OnClick({R.id.reset, R.id.setting})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.reset:
                // Relaunching with the same intent rebuilds the picker from AppConfig and discards
                // an unsaved selection.
                Intent intent = getIntent();
                finish();
                startActivity(intent);
                break;
            case R.id.setting:
                // Stored before the network check, so an offline tap still keeps the new target
                // locally; the screen then stays open after the toast.
                AppConfig.setDistanceTarget(mCurrentDistance);
                if (NetworkUtil.isNetworkConnected(this)) {
                    showMyDialog();
                    // One result is awaited, so the first update callback brings the count to
                    // zero.
                    mInteger.set(1);
                    mPresenter.updateGoals();
                    mPresenter.writeTargetSetting(mCurrentStep, mCurrentCalorie, mCurrentDistance);
                } else {
                    showToast(getString(R.string.net_timeout_toast));
                }
                break;
        }
    }

    private void tryDismissDialog() {
        // Dismisses the dialog and finishes once the count is zero or below, whether the update
        // succeeded or failed.
        mInteger.decrementAndGet();
        if (mInteger.get() <= 0) {
            dismissMyDialog();
            finish();
        }
    }

    @Override
    public void updateSuccess() {
        tryDismissDialog();
    }

    @Override
    public void updateFailure(String msg) {
        tryDismissDialog();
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
        // Only logs. Closing the screen is driven by the update callbacks.
        Log.i("TargetSetting", "=====写入目标信息成功");
    }

    @Override
    public void onExecuteCmdFailure(int serialNumber) {
        Log.i("TargetSetting", "=====写入目标信息失败");
    }

    @Override
    public Context getContext() {
        return this;
    }
}
