/*
 * initData reads the index and the unit system once, then builds the controls for that index:
 * NumberPickers in one row, a DatePicker, or the text field. mPickers holds the number pickers in
 * the order they were added, and processClick reads them back by position through value, so both
 * switches must use the same order. Values go back to the stored units only on save; leaving by
 * the title bar discards the edit.
 */
package com.lanriren.band.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.db.bean.UserInfo;
import com.lanriren.band.ui.activity.base.HomeBaseActivity;
import com.lanriren.band.ui.view.TitleBar;
import com.lanriren.band.utils.MetricChangeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits one value of the profile, by the index its callers give: 0 gender, 1 height, 2 weight,
 * 3 birthday, and (for UIHelper's profile dialogs) 4 phone, 5 email, 6 the blood-pressure
 * reference. Height and weight are chosen in the current unit (cm/kg or inch/lb) and kept in cm and
 * grams. Save keeps the value in AppConfig and closes; the profile screen sends it when it shows
 * again.
 */
public class SetInfoActivity extends HomeBaseActivity {

    /**
     * These indexes are positions in TITLES, so an index outside 0 to 6 fails when the title is
     * looked up.
     */
    public static final int GENDER = 0, HEIGHT = 1, WEIGHT = 2, BIRTHDAY = 3, PHONE = 4, EMAIL = 5, PRESSURE = 6;
    private static final String EXTRA_INDEX = "set_info_index";
    private static final int[] TITLES = {R.string.profile_gender, R.string.profile_height, R.string.profile_weight,
            R.string.profile_birthday, R.string.profile_phone, R.string.profile_email, R.string.profile_pressure};

    private int mIndex;
    private boolean mMetric;
    private TitleBar mTitleBar;
    private LinearLayout mPickerLayout;
    private EditText mText;
    private DatePicker mDatePicker;
    private final List<NumberPicker> mPickers = new ArrayList<>();

    public static void showSetInfoActivity(Context context, int index) {
        context.startActivity(new Intent(context, SetInfoActivity.class).putExtra(EXTRA_INDEX, index));
    }

    @Override
    public void initUI() {
        mPageName = getClass().getSimpleName();
        setContentView(R.layout.activity_set_info);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mPickerLayout = (LinearLayout) findViewById(R.id.pickers);
        mText = (EditText) findViewById(R.id.et_value);
    }

    @Override
    public void initData() {
        mIndex = getIntent().getIntExtra(EXTRA_INDEX, GENDER);
        // Only unit 0 counts as metric; any other value uses inches and pounds.
        mMetric = AppConfig.getSystemUnit() == 0;
        mTitleBar.setTitleText(getString(TITLES[mIndex]));
        UserInfo user = AppConfig.getUserInfo();
        // With no stored profile there is nothing to edit, so the screen closes; the title has
        // already been set by then.
        if (user == null) {
            finish();
            return;
        }
        switch (mIndex) {
            case GENDER:
                // Gender 0 selects the first entry (man), and every other stored value selects the
                // second (woman).
                addPicker(0, 1, user.getGender() == 0 ? 0 : 1).setDisplayedValues(
                        new String[]{getString(R.string.man), getString(R.string.woman)});
                break;
            case HEIGHT:
                // An empty height starts at 170 cm. For imperial, the centimetres are divided by
                // inch2Cm(1) and rounded: if that is 2.54, 170 cm starts at 67 inches.
                double cm = TextUtils.isEmpty(user.getHeight()) ? 170 : Double.parseDouble(user.getHeight());
                addPicker(mMetric ? 100 : 39, mMetric ? 250 : 98, (int) Math.round(mMetric ? cm : cm / MetricChangeUtil.inch2Cm(1)));
                break;
            case WEIGHT:
                // Weight is read through AppConfig.getWeight, not the profile, and turned from
                // grams into kilograms: 65000 gives 65.
                double kg = Double.parseDouble(AppConfig.getWeight()) / 1000d;
                addPicker(mMetric ? 20 : 44, mMetric ? 200 : 440, (int) Math.round(mMetric ? kg : kg / MetricChangeUtil.lb2Kg(1)));
                break;
            case BIRTHDAY:
                // An empty birthday starts at 1990-1-1. The stored text is year-month-day with a
                // 1-based month, and DatePicker's month is 0-based, hence the -1.
                String[] birthday = (TextUtils.isEmpty(user.getBirthday()) ? "1990-1-1" : user.getBirthday()).split("-");
                mDatePicker = new DatePicker(this);
                mDatePicker.updateDate(Integer.parseInt(birthday[0]), Integer.parseInt(birthday[1]) - 1, Integer.parseInt(birthday[2]));
                // The maximum date stops a birthday in the future from being picked.
                mDatePicker.setMaxDate(System.currentTimeMillis());
                mPickerLayout.addView(mDatePicker);
                break;
            case PHONE:
            case EMAIL:
                mText.setVisibility(View.VISIBLE);
                mText.setText(mIndex == PHONE ? user.getMobile() : user.getEmail());
                break;
            case PRESSURE:
                // 0 means no reference yet: the pickers start on 90~140/60~90
                addPicker(60, 200, user.getSbpFrom() == 0 ? 90 : user.getSbpFrom());
                addPicker(60, 200, user.getSbpTo() == 0 ? 140 : user.getSbpTo());
                addPicker(30, 150, user.getDbpFrom() == 0 ? 60 : user.getDbpFrom());
                addPicker(30, 150, user.getDbpTo() == 0 ? 90 : user.getDbpTo());
                break;
        }
    }

    /**
     * Width 0 with weight 1 gives each picker an equal share of the row, so the four pressure
     * pickers split it evenly. A picker's position in mPickers is the order of the addPicker
     * calls.
     */
    private NumberPicker addPicker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(this);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        mPickerLayout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        mPickers.add(picker);
        return picker;
    }

    @Override
    public void initListener() {
        findViewById(R.id.btn_save).setOnClickListener(this);
        mTitleBar.setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                finish();
            }
        });
    }

    @Override
    protected void processClick(View v) {
        if (v.getId() != R.id.btn_save) {
            return;
        }
        switch (mIndex) {
            case GENDER:
                AppConfig.setGender(value(0));
                break;
            case HEIGHT:
                // Imperial inches go back to whole centimetres through inch2Cm and rounding: if
                // inch2Cm(1) is 2.54, 67 inches saves as 170.
                AppConfig.setHeight(String.valueOf(mMetric ? value(0) : Math.round(MetricChangeUtil.inch2Cm(value(0)))));
                break;
            case WEIGHT:
                // The weight is saved as whole grams. 65 kg saves as 65000; pounds first pass
                // through lb2Kg.
                AppConfig.setWeight(String.valueOf(Math.round((mMetric ? value(0) : MetricChangeUtil.lb2Kg(value(0))) * 1000)));
                break;
            case BIRTHDAY:
                // The month goes back to 1-based with no zero padding, so 5 March 1990 saves as
                // 1990-3-5, the form initData splits.
                AppConfig.setBirthday(mDatePicker.getYear() + "-" + (mDatePicker.getMonth() + 1) + "-" + mDatePicker.getDayOfMonth());
                break;
            case PHONE:
                AppConfig.setMobile(mText.getText().toString().trim());
                break;
            case EMAIL:
                AppConfig.setEmail(mText.getText().toString().trim());
                break;
            case PRESSURE:
                // The four values follow the order the pickers were added: systolic from, systolic
                // to, diastolic from, diastolic to.
                AppConfig.setBloodPressureRange(value(0), value(1), value(2), value(3));
                break;
        }
        // Every save closes the screen, including an index with no case above.
        finish();
    }

    private int value(int picker) {
        // Positions count from 0 in mPickers. Birthday, phone and email add no pickers, and their
        // save paths never call this.
        return mPickers.get(picker).getValue();
    }
}
