/*
 * Shows the four current targets (step, weight, calorie and distance) and opens the editor for
 * whichever row is tapped. The labels are filled in onResume rather than in initData, so values
 * saved on an editor screen appear as soon as this screen is shown again.
 */
package com.lanriren.band.ui.activity.target;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.common.UIHelper;
import com.lanriren.band.ui.activity.base.HomeBaseActivity;
import com.lanriren.band.ui.view.TitleBar;
import com.lanriren.band.utils.MetricChangeUtil;

public class TargetHomeActivity extends HomeBaseActivity {

    @BindView(R.id.title_bar)
    TitleBar mTitleBar;
    @BindView(R.id.target_sport)
    TextView mTargetSport;
    @BindView(R.id.target_weight)
    TextView mTargetWeight;
    @BindView(R.id.target_calorie)
    TextView mTargetCalorie;
    @BindView(R.id.target_distance)
    TextView mTargetDistance;

    @Override
    public void initUI() {
        mPageName = this.getClass().getSimpleName();
        setContentView(R.layout.activity_target_home);
        ButterKnife.bind(this);
    }

    @Override
    public void initData() {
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

    @Override
    protected void onResume() {
        super.onResume();
        bindSportView();
        bindWeightView();
        bindCalorieView();
        bindDistanceView();
    }

    private void bindSportView() {
        // Shows the step target followed by the localized step unit.
        mTargetSport.setText(new StringBuilder().append(AppConfig.getSportTarget()).append(" ").append(getString(R.string.step_unit)));
    }

    private void bindWeightView() {
        // Falls back to the current weight when no weight target is set
        double value = TextUtils.isEmpty(AppConfig.getWeightTarget()) ?
                Double.parseDouble(AppConfig.getWeight()) / 1000d :
                Double.parseDouble(AppConfig.getWeightTarget()) / 1000d;
        // Both stored strings are divided by 1000 before MetricChangeUtil formats them, so "65000"
        // becomes 65.0.
        mTargetWeight.setText(
                MetricChangeUtil.getCurrentValueString(this, 0, value)
        );
    }

    private void bindCalorieView() {
        // Shows the calorie target as stored, with a fixed kcal suffix. Unlike the picker screen,
        // it is not split into hundreds.
        mTargetCalorie.setText(new StringBuilder().append(AppConfig.getCalorieTarget()).append(" kcal"));
    }

    private void bindDistanceView() {
        // Rounds the converted distance to a whole number, so 6.4 shows as 6. This matches the
        // value the distance picker preselects.
        mTargetDistance.setText(new StringBuilder().append(
                Math.round(MetricChangeUtil.getDistanceValue(AppConfig.getDistanceTarget()))).append(" ").append(
                MetricChangeUtil.getCurrentUnit(this, 2)
        ));
    }

    @OnClick({R.id.sport, R.id.weight, R.id.calorie, R.id.distance})
    public void onViewClicked(View view) {
        // Each row opens its own editor through UIHelper. The labels are refreshed by onResume
        // when this screen returns to the foreground.
        switch (view.getId()) {
            case R.id.sport:
                UIHelper.showSportTarget(this, 1);
                break;
            case R.id.weight:
                UIHelper.showWeightTarget(this);
                break;
            case R.id.calorie:
                UIHelper.showCalorieTarget(this);
                break;
            case R.id.distance:
                UIHelper.showDistanceTarget(this);
                break;
        }
    }
}
