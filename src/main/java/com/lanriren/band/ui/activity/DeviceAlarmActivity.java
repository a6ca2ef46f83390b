/*
 * Edits one of the band's alarm slots, chosen by the index in the starting intent. Each resume
 * requires a live BLE connection, then takes the alarm from DeviceCache or, if absent, reads it
 * from the band through OdmHandle and caches it. The screen edits that cached object in place: the
 * time through the date picker, weekdays through the day buttons, the name through the text field.
 * Confirm checks for a name and at least one weekday, enables the alarm and writes it to the band;
 * only a success status saves the name, re-caches the entity and returns RESULT_OK. Back restores
 * the snapshot taken at first load and returns RESULT_CANCELED.
 */
package com.lanriren.band.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanriren.band.R;
import com.lanriren.band.cache.DeviceCache;
import com.lanriren.band.cache.MyAlarmEntity;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.ui.activity.base.DeviceBaseActivity;
import com.lanriren.band.ui.view.TitleBar;
import com.lanriren.band.ui.view.WeekView;
import com.lanriren.band.utils.TimeUtils;
import com.lanriren.bandapi.IOdmOpResponse;
import com.lanriren.bandapi.OdmHandle;
import com.lanriren.bandapi.entity.AlarmEntity;
import com.lanriren.bandapi.req.ReadAlarmReq;
import com.lanriren.bandapi.rsp.ReadAlarmRsp;
import com.lanriren.bandapi.rsp.SimpleStatusRsp;
import com.lanriren.nble.base.BleOperateManager;

import java.text.DecimalFormat;

/**
 * @aboutContent:   闹钟设置
 */
public class DeviceAlarmActivity extends DeviceBaseActivity {

    @BindView(R.id.title_bar)
    TitleBar mTitleBar;
    @BindView(R.id.tv_time)
    TextView mTvAlarmTime;
    @BindView(R.id.et_alarm_name)
    EditText mEtAlarmName;
    @BindView(R.id.monday_image)
    ImageView mMonday;
    @BindView(R.id.tuesday_image)
    ImageView mTuesday;
    @BindView(R.id.wednesday_image)
    ImageView mWednesday;
    @BindView(R.id.thursday_image)
    ImageView mThursday;
    @BindView(R.id.friday_image)
    ImageView mFriday;
    @BindView(R.id.saturday_image)
    ImageView mSaturday;
    @BindView(R.id.sunday_image)
    ImageView mSunday;

    /**
     * Intent extra holding the alarm slot; the same index picks the key from
     * DeviceCache.sAlarmArray and the saved name in AppConfig.
     */
    private static final String CLOCK_INDEX = "clock_index";


    private OdmHandle mCmdHandle;
    /**
     * Defaults to slot 0 when the intent carries no index.
     */
    private int mAlarmIndex = 0;
    /**
     * The same object as the cache entry, so edits show in the cache at once; null until the alarm
     * is loaded.
     */
    private MyAlarmEntity mEntity;
    private ImageView[] mWeeks;
    /**
     * Copy of the alarm as first loaded, written back to the cache on back press.
     */
    private MyAlarmEntity mHistoryEntity;

    /**
     * Writes a weekday check change into cycle, ignoring changes that arrive before the alarm has
     * loaded.
     */
    private final WeekView.OnWeekListener mWeekListener = new WeekView.OnWeekListener() {
        @Override
        public void onWeekCheckedChanged(int index, boolean isChecked) {
            Log.i("Jxr35", "onWeekCheckedChanged.. index: " + index + ", isChecked: " + isChecked);
            if (mEntity != null) {
                mEntity.cycle[index] = isChecked;
            }
        }
    };
    
    /**
     * The caller receives RESULT_OK after a successful write or RESULT_CANCELED on back, under the
     * given request code.
     */
    public static void showAlarmActivity(Activity activity, int request, int clockIndex) {
        Intent i = new Intent(activity, DeviceAlarmActivity.class);
        i.putExtra(CLOCK_INDEX, clockIndex);
        activity.startActivityForResult(i, request);
    }

    @Override
    public void initUI() {
        mPageName = this.getClass().getSimpleName();
        setContentView(R.layout.activity_alarm_detail);
        ButterKnife.bind(this);

        // Sunday comes first so position i matches cycle[i]: 0 is Sunday, 6 is Saturday, as used
        // by the day buttons in onViewClicked.
        mWeeks = new ImageView[]{
                mSunday, mMonday, mTuesday, mWednesday, mThursday, mFriday, mSaturday
        };
    }

    @Override
    public void initListener() {
        mTitleBar.setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener(){
            @Override
            public void onLeftImageClick() {
                onBackPressed();
            }
        });

    }

    @Override
    public void initData() {
        mCmdHandle = OdmHandle.getInstance(this);
        mAlarmIndex = getIntent().getIntExtra(CLOCK_INDEX, 0);
    }

    /**
     * Requires mEntity to be set. DecimalFormat "00" pads both parts, so hour 7 and minute 5 show
     * as 07:05. With no saved name for the slot, the alarm string followed by the entity id is
     * shown.
     */
    private void updateView() {
        DecimalFormat format = new DecimalFormat("00");
        mTvAlarmTime.setText(format.format(mEntity.hour) + ":" + format.format(mEntity.minutes));
        if (TextUtils.isEmpty(AppConfig.getAlarmName(mAlarmIndex))) {
            mEtAlarmName.setText(getString(R.string.alarm) + mEntity.id);
        } else {
            mEtAlarmName.setText(AppConfig.getAlarmName(mAlarmIndex));
        }

        for (int i = 0; i < mWeeks.length; i++) {
            mWeeks[i].setVisibility(mEntity.cycle[i] ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a connection the alarm can be neither read nor written, so the page closes at
        // once.
        if (!BleOperateManager.getInstance(this).isConnected()) {
            showToast(R.string.request_connect);
            finish();
            return;
        }

        Object obj = DeviceCache.getInstanse().get(DeviceCache.sAlarmArray[mAlarmIndex]);
        if (obj != null && obj instanceof MyAlarmEntity) {
            mEntity = (MyAlarmEntity) obj;
            // mEntity is the same object held in the cache and is edited in place. This copy is
            // taken before any edit so onBackPressed can put it back, and kept when the page
            // resumes.
            if (mHistoryEntity == null) {
                mHistoryEntity = MyAlarmEntity.cloneMyself(mEntity);
            }
            updateView();
        } else {
            // The reply arrives asynchronously: status 0 loads the alarm, any other status or a
            // nonzero action result just dismisses the dialog. The dialog is shown after the
            // request is queued and closed on either outcome.
            mCmdHandle.executeReqCmd(new ReadAlarmReq(mAlarmIndex), new IOdmOpResponse<ReadAlarmRsp>() {
                @Override
                public void onDataResponse(ReadAlarmRsp rsp) {
                    if (rsp.getStatus() == 0) {
                        onGetAlarmSuccess(rsp.getAlarmEntity());
                    } else {
                        onGetAlarmFailed();
                    }
                }

                @Override
                public void onActionResult(int resultCode) {
                    if (resultCode != 0) {
                        onGetAlarmFailed();
                    }
                }
            });
            showMyDialog();
        }
    }

    /**
     * Flips one day and shows or hides its check image to match; does nothing before the alarm
     * loads.
     */
    private void onWeekClick(int index) {
        if (mEntity != null) {
            mEntity.cycle[index] = !mEntity.cycle[index];
            mWeeks[index].setVisibility(mEntity.cycle[index] ? View.VISIBLE : View.GONE);
        }
    }

    @OnClick({R.id.rel_alarm, R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday,
            R.id.saturday, R.id.sunday,R.id.btn_alarm_clock_confirm})
    public void onViewClicked(View view) {
        // Monday to Saturday map to indexes 1 to 6 and Sunday to 0, the same order as mWeeks.
        switch (view.getId()) {
            case R.id.monday:
                onWeekClick(1);
                break;
            case R.id.tuesday:
                onWeekClick(2);
                break;
            case R.id.wednesday:
                onWeekClick(3);
                break;
            case R.id.thursday:
                onWeekClick(4);
                break;
            case R.id.friday:
                onWeekClick(5);
                break;
            case R.id.saturday:
                onWeekClick(6);
                break;
            case R.id.sunday:
                onWeekClick(0);
                break;
            case R.id.rel_alarm:
                if (mEntity != null) {
                    // The picker starts at the current time and returns its choice through
                    // processDatePickClick.
                    showDatePick(mEntity.hour+"", mEntity.minutes+"",0,0,0,0);
                }
                break;
            case R.id.btn_alarm_clock_confirm:
                if (TextUtils.isEmpty(mEtAlarmName.getText().toString())){
                    showToast(getString(R.string.no_empty));
                    return;
                }
                // 至少选择一天作为重复周期
                boolean isOk = false;
                if (mEntity != null) {
                    // If mEntity is null, isOk stays false and the toast below returns before
                    // mEntity is used.
                    for (boolean flag : mEntity.cycle) {
                        if (flag == true) {
                            isOk = true;
                        }
                    }
                }
                if (isOk == false) {
                    showToast(R.string.set_repeat_cycle);
                    return;
                }
                // Every confirm forces the alarm on, whatever its previous state.
                mEntity.enable = true;
                // Only status 0 finishes the page. A failure only dismisses the dialog and leaves
                // the page open for another try, while the cached entity keeps the edits.
                mCmdHandle.executeReqCmd(mEntity.getAlarmInput(), new IOdmOpResponse<SimpleStatusRsp>() {
                    @Override
                    public void onDataResponse(SimpleStatusRsp baseRsp) {
                        if (baseRsp.getStatus() == 0) {
                            onSetAlarmClockSuccess();
                        } else {
                            dismissMyDialog();
                        }
                    }

                    @Override
                    public void onActionResult(int resultCode) {
                        if (resultCode != 0) {
                            dismissMyDialog();
                        }
                    }
                });
                showMyDialog();
                break;

            default:
                break;
        }
    }

    @Override
    protected void processClick(View v) {
    }


    /**
     * Only reachable after the picker was opened, which requires mEntity, so the entity is set
     * here. The time string is split into hour and minutes by TimeUtils.
     */
    @Override
    protected void processDatePickClick(String time) {
        mEntity.hour = TimeUtils.getHour(time);
        mEntity.minutes = TimeUtils.getMin(time);

        DecimalFormat format = new DecimalFormat("00");
        mTvAlarmTime.setText(format.format(mEntity.hour)+":"+format.format(mEntity.minutes));
    }
    
    /**
     * Runs only after the band accepted the write: the name is stored under the slot and the
     * entity re-cached before the result is set and the page closes.
     */
    public void onSetAlarmClockSuccess() {
        String alarmName = mEtAlarmName.getText().toString();
        AppConfig.setAlarmName(mAlarmIndex, alarmName);
        Log.i("Jxr35", "onSetAlarmClockSuccess.. mAlarmIndex: " + mAlarmIndex +", name: " + alarmName);
        DeviceCache.getInstanse().put(DeviceCache.sAlarmArray[mAlarmIndex], mEntity);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Restores the snapshot so unsaved edits made in place on the cached object are dropped; the
     * title bar's back icon also lands here.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        DeviceCache.getInstanse().put(DeviceCache.sAlarmArray[mAlarmIndex], mHistoryEntity);
        finish();
    }

    /**
     * Wraps the band's alarm, caches it for the slot and takes the snapshot used by onBackPressed
     * before showing it.
     */
    public void onGetAlarmSuccess(AlarmEntity entity) {
        dismissMyDialog();
        MyAlarmEntity myAlarmEntity = new MyAlarmEntity(entity);
        DeviceCache.getInstanse().put(DeviceCache.sAlarmArray[mAlarmIndex], myAlarmEntity);
        mEntity = myAlarmEntity;
        mHistoryEntity = MyAlarmEntity.cloneMyself(mEntity);
        updateView();
    }

    /**
     * Leaves mEntity null, so day, time and confirm taps do nothing beyond the confirm toast.
     */
    public void onGetAlarmFailed() {
        dismissMyDialog();
    }

    /**
     * Closes the page when the band disconnects, since the alarm can no longer be written.
     */
    @Override
    public void onDisconnectBle() {
        finish();
    }
}
