/*
 * Lets the user pick a daily calorie target in hundreds of kcal and save it. initData builds the
 * picker after initUI has bound the views, and each selection updates mCurrentCalorie. The setting
 * button stores the value in AppConfig and then, when a network is present, shows a dialog and
 * asks the presenter to update goals and write all three targets. The presenter answers through
 * the TargetSettingView callbacks, and the first update result closes both the dialog and the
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
import com.lanriren.band.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TargetCalorieActivity extends HomeBaseActivity implements TargetSettingPresenter.TargetSettingView {

    @BindView(R.id.title_bar)
    TitleBar mTitleBar;
    @BindView(R.id.pick_view)
    PickerView mPickView;
    @BindView(R.id.unit)
    TextView mUnit;

    /**
     * The three targets are read from AppConfig when the activity is created. Only the calorie
     * value changes here, so step and distance go back to the presenter unchanged.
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
        setContentView(R.layout.activity_target_calorie);
        ButterKnife.bind(this);
    }

    @Override
    public void initData() {
        mPresenter = new TargetSettingPresenter(this);
        initPickView();
    }

    private void initPickView() {
        List<String> data = new ArrayList<>();
        // Entries 5 to 50 stand for hundreds, so the saved target ranges from 500 to 5000 kcal.
        for (int i = 5; i <= 50; i++) {
            data.add(i + "");
        }
        mPickView.setData(data);
        // Integer division drops the last two digits, so a stored 1250 selects "12".
        mPickView.setSelected(String.valueOf(AppConfig.getCalorieTarget() / 100));
        mPickView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Picking "12" gives 12 * 100 = 1200.
                mCurrentCalorie = Integer.parseInt(text) * 100;
            }
        });
        // The "00" suffix makes the picked number read as hundreds, so "12" appears beside "00
        // kcal".
        mUnit.setText(new StringBuilder().append("00").append(" kcal"));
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
                // Relaunches this screen with its own intent, so the fields and the picker are
                // read from AppConfig again and any unsaved choice is dropped.
                Intent intent = getIntent();
                finish();
                startActivity(intent);
                break;
            case R.id.setting:
                // Saved before the network check, so an offline tap still keeps the new target
                // locally; in that case only the toast is shown and the screen stays open.
                AppConfig.setCalorieTarget(mCurrentCalorie);
                if (NetworkUtil.isNetworkConnected(this)) {
                    showMyDialog();
                    // One result is awaited, so the first updateSuccess or updateFailure brings
                    // the count to zero.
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
        // Closes the dialog and the screen once the count is zero or below, on success and on
        // failure alike.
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
        // Only logs. The dialog and the screen are closed by the update callbacks, not by this
        // write result.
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
