/*
 * Lets the user view and edit the band's sedentary reminder: a start and end time, a gap of 30, 60
 * or 90 minutes, and the days of the week it repeats on. On resume it needs a BLE connection, then
 * takes the entity from DeviceCache key 9 or, when there is none, reads it from the band and
 * caches the result. Edits change mEntity in place, and when mEntity came from the cache they
 * change the cached object too, so a snapshot kept in mHistory is put back into the cache on Back.
 * Confirm needs at least one selected day, sends the entity to the band, and on success caches it
 * and finishes with RESULT_OK.
 */
package com.lanriren.band.ui.activity;

import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanriren.band.R;
import com.lanriren.band.cache.DeviceCache;
import com.lanriren.band.cache.SedentaryEntity;
import com.lanriren.band.ui.activity.base.DeviceBaseActivity;
import com.lanriren.band.ui.view.TitleBar;
import com.lanriren.band.ui.view.WeekView;
import com.lanriren.band.utils.TimeUtils;
import com.lanriren.bandapi.IOdmOpResponse;
import com.lanriren.bandapi.OdmHandle;
import com.lanriren.bandapi.req.SimpleKeyReq;
import com.lanriren.bandapi.rsp.ReadSitLongRsp;
import com.lanriren.bandapi.rsp.SimpleStatusRsp;
import com.lanriren.nble.base.BleOperateManager;

/**
 * Implements OnCheckedChangeListener so the three gap buttons report their changes to
 * onCheckedChanged.
 */
public class DeviceSedentaryActivity extends DeviceBaseActivity implements CompoundButton.OnCheckedChangeListener{

    @BindView(R.id.title_bar)
    TitleBar mTitleBar;
    @BindView(R.id.tv_sit_long_start_time)
    TextView mTvStartTime;
    @BindView(R.id.tv_sit_long_end_time)
    TextView mTvEndTime;
    @BindView(R.id.rbtn_sit_long_30min)
    RadioButton mBtn30min;
    @BindView(R.id.rbtn_sit_long_60min)
    RadioButton mBtn60min;
    @BindView(R.id.rbtn_sit_long_90min)
    RadioButton mBtn90min;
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
     * Day indicator images, shown for selected days and hidden for the rest, indexed the same way
     * as mEntity.cycle.
     */
    private ImageView[] mWeeks;

    /**
     * Gap buttons for 30, 60 and 90 minutes; button i is the one chosen when gap/30 equals i+1.
     */
    private RadioButton[] mGapRadio;

    /**
     * Entity being edited; it stays null until the cache or the band supplies one, which is why
     * the click paths check it.
     */
    private SedentaryEntity mEntity;

    /**
     * Snapshot taken when an entity is first loaded or read. It is restored into the cache on
     * Back, and it is never edited.
     */
    private SedentaryEntity mHistory;

    /**
     * Which end of the range the next picked time is written to: 0 for start, 1 for end. It is set
     * just before showDatePick so that processDatePickClick can route the result.
     */
    private int mPickDataIndex = 0;

    private OdmHandle odmHandle;

    /**
     * Writes a day toggle reported by a WeekView straight into mEntity.cycle at the same position.
     */
    private final WeekView.OnWeekListener mItemClickListener = new WeekView.OnWeekListener() {
        @Override
        public void onWeekCheckedChanged(int position, boolean checked) {
            mEntity.cycle[position] = checked;
        }
    };


    @Override
    protected void processClick(View v) {

    }

    @Override
    public void initUI() {
        mPageName = DeviceSedentaryActivity.class.getSimpleName();
        setContentView(R.layout.activity_sit_long_setting);
        ButterKnife.bind(this);

        // Sunday comes first so that an array position equals the cycle index that onViewClicked
        // passes to onWeekClick.
        mWeeks = new ImageView[]{mSunday, mMonday, mTuesday, mWednesday, mThursday, mFriday, mSaturday};

        mGapRadio = new RadioButton[]{mBtn30min, mBtn60min, mBtn90min};
    }

    @Override
    public void initData() {
        odmHandle = OdmHandle.getInstance(this);
    }

    @Override
    public void initListener() {
        for (RadioButton item : mGapRadio) {
            item.setOnCheckedChangeListener(this);
        }

        mTitleBar.setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without a connection the page can neither read nor write the band, so it closes before
        // touching the cache.
        if (!BleOperateManager.getInstance(this).isConnected()) {
            showToast(R.string.request_connect);
            finish();
            return;
        }

        // On a cache hit, mEntity is the cached object itself, so later edits change the cached
        // value until Back restores it. A snapshot taken before the page was left stays.
        Object o = DeviceCache.getInstanse().get(9);

        // Anything stored under key 9 that is not a SedentaryEntity is treated like a miss and
        // read again from the band.
        if (o != null && o instanceof SedentaryEntity){
            mEntity = (SedentaryEntity) o;
            if (mHistory == null) {
                mHistory = SedentaryEntity.cloneMySelf(mEntity);
            }
            updateTimeView();
            updateGapView();
            updateWeekView();
        }else{
            // read the sedentary reminder settings from the band
            odmHandle.executeReqCmd(new SimpleKeyReq((byte)0x26), new IOdmOpResponse<ReadSitLongRsp>() {
                @Override
                public void onDataResponse(ReadSitLongRsp resp) {
                    // Status 0 means success. A send that fails is reported through onActionResult
                    // instead, so every outcome reaches a handler that dismisses the progress
                    // dialog.
                    if (resp.getStatus() == 0) {
                        onGetSitLongRemindTimeSuccess(resp);
                    } else {
                        onGetSitLongRemindTimeFailed();
                    }
                }

                @Override
                public void onActionResult(int result) {
                    if (result != 0) {
                        onGetSitLongRemindTimeFailed();
                    }
                }
            });

            showMyDialog();
        }
    }

    private void updateTimeView(){
        mTvStartTime.setText(TimeUtils.getTimeFormat(mEntity.startH, mEntity.startM));
        mTvEndTime.setText(TimeUtils.getTimeFormat(mEntity.endH, mEntity.endM));
    }

    /**
     * Requires mEntity.cycle to hold at least seven entries, one for each image in mWeeks.
     */
    private void updateWeekView(){
        for (int i =0 ; i < mWeeks.length; i++){
            Log.i("Jxr35", "index: " + i + ", visibility: " + mEntity.cycle[i]);
            mWeeks[i].setVisibility(mEntity.cycle[i] ? View.VISIBLE : View.GONE);
        }
    }

    private void updateGapView(){
        // gap/30 picks the button: 30 gives 1, 60 gives 2 and 90 gives 3. A value below 30, such
        // as 0, is raised to 1 and selects 30 minutes. A value of 120 or more gives 4 or higher,
        // which leaves all three buttons unchecked and grey.
        int index = Math.max(mEntity.gap/30, 1);
        for (int i = 0 ; i < mGapRadio.length; i++){
            if (index == (i+1)){
                mGapRadio[i].setChecked(true);
                mGapRadio[i].setTextColor(getResources().getColor(R.color.white));
            }else{
                mGapRadio[i].setChecked(false);
                mGapRadio[i].setTextColor(getResources().getColor(R.color.font_grey));
            }
        }
    }

    /**
     * Flips one day and updates only that day's image. A tap made before an entity is loaded does
     * nothing.
     */
    private void onWeekClick(int index){
        if (mEntity != null){
            mEntity.cycle[index] = !mEntity.cycle[index];
            mWeeks[index].setVisibility(mEntity.cycle[index] ? View.VISIBLE : View.GONE);
        }
    }

    @OnClick({R.id.rlyt_sit_long_start_time, R.id.rlyt_sit_long_end_time,
              R.id.btn_sit_long_confirm, R.id.monday, R.id.tuesday, R.id.wednesday,
              R.id.thursday, R.id.friday, R.id.saturday, R.id.sunday})
    public void onViewClicked(View view) {
        int i = view.getId();
        // The time rows are ignored until an entity has been loaded.
        if (i == R.id.rlyt_sit_long_start_time && mEntity != null) {
            mPickDataIndex = 0;
            showDatePick(mEntity.startH + "", mEntity.startM + "", 0, 0, mEntity.endH, mEntity.endM);
        } else if (i == R.id.rlyt_sit_long_end_time && mEntity != null) {
            mPickDataIndex = 1;
            showDatePick(mEntity.endH + "", mEntity.endM + "", mEntity.startH, mEntity.startM, 0, 0);
        } else if (i == R.id.btn_sit_long_confirm) {
            // The reminder is sent only if at least one day is on. With no entity loaded, valid
            // stays false and the same toast is shown.
            boolean valid = false;
            if (mEntity != null){
                for (boolean item : mEntity.cycle){
                    if (item){
                        valid = true;
                    }
                }
            }

            if (valid){
                // Confirm always turns the reminder on, and the flag stays set on mEntity even if
                // the write then fails.
                mEntity.enable = true;
                showMyDialog();
                // On status 0 the success handler caches mEntity and closes the page with
                // RESULT_OK. Any other status, or a failed send, only dismisses the dialog, so the
                // user stays on the page and can try again.
                odmHandle.executeReqCmd(mEntity.getSedentaryInput(), new IOdmOpResponse<SimpleStatusRsp>() {
                    @Override
                    public void onDataResponse(SimpleStatusRsp resp) {
                        if (resp.getStatus() == 0) {
                            onSetSitLongRemindTimeSuccess();
                        } else {
                            onSetSitLongRemindTimeFailed();
                        }
                    }

                    @Override
                    public void onActionResult(int result) {
                        if (result != 0) {
                            onSetSitLongRemindTimeFailed();
                        }
                    }
                });
            }else{
                showToast(R.string.set_repeat_cycle);
            }
        } else if (i == R.id.monday) {
            // Day ids map to cycle indices with Sunday at 0 and Monday through Saturday at 1 to 6.
            onWeekClick(1);
        } else if (i == R.id.tuesday) {
            onWeekClick(2);
        } else if (i == R.id.wednesday) {
            onWeekClick(3);
        } else if (i == R.id.thursday) {
            onWeekClick(4);
        } else if (i == R.id.friday) {
            onWeekClick(5);
        } else if (i == R.id.saturday) {
            onWeekClick(6);
        } else if (i == R.id.sunday) {
            onWeekClick(0);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // updateGapView calls setChecked, which calls back into this method. Each re-entry sets
        // the gap the buttons already show, so the calls settle, and uncheck events change nothing
        // except a refresh. An exception, such as a null mEntity before loading, is printed
        // instead of thrown.
        try {
            int i = buttonView.getId();
            if (i == R.id.rbtn_sit_long_30min) {
                if (isChecked) {
                    mEntity.gap = 30;
                }
            } else if (i == R.id.rbtn_sit_long_60min) {
                if (isChecked) {
                    mEntity.gap = 60;
                }
            } else if (i == R.id.rbtn_sit_long_90min) {
                if (isChecked) {
                    mEntity.gap = 90;
                }
            }
            updateGapView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void processDatePickClick(String date) {
        // Writes the picked time into the end chosen by mPickDataIndex, using TimeUtils to parse
        // the hour and minute from the picker string.
        switch (mPickDataIndex) {
            case 0:
                mEntity.startH = TimeUtils.getHour(date);
                mEntity.startM = TimeUtils.getMin(date);
                break;
            case 1:
                mEntity.endH = TimeUtils.getHour(date);
                mEntity.endM = TimeUtils.getMin(date);
            default:
                break;
        }
        updateTimeView();
    }

    @Override
    public void onBackPressed() {
        try {
            // Tells the caller that nothing was saved on this visit.
            setResult(RESULT_CANCELED);
            // A copy is restored because mEntity may be the cached object and may have been
            // edited. The copy also stops later edits from reaching the cache. With nothing
            // loaded there is nothing to restore.
            if (mHistory != null) {
                DeviceCache.getInstanse().put(9, SedentaryEntity.cloneMySelf(mHistory));
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDisconnectBle() {
        // Closes without the Back restore, so edits already made to a cached entity remain in the
        // cache.
        finish();
    }

    public void onSetSitLongRemindTimeSuccess() {
        dismissMyDialog();
        // Caches mEntity itself rather than a copy; the page finishes straight after, so no later
        // edit reaches it.
        DeviceCache.getInstanse().put(9, mEntity);
        setResult(RESULT_OK);
        finish();
    }

    public void onSetSitLongRemindTimeFailed() {
        dismissMyDialog();
    }

    public void onGetSitLongRemindTimeSuccess(ReadSitLongRsp resp) {
        dismissMyDialog();
        // A fresh read replaces both the cached value and the snapshot, so Back restores what the
        // band reported. The cache and mEntity share this object, so edits reach the cache until
        // Back puts a copy of the snapshot back.
        SedentaryEntity entity = new SedentaryEntity(resp);
        DeviceCache.getInstanse().put(9, entity);
        mEntity = entity;
        mHistory = SedentaryEntity.cloneMySelf(mEntity);
        updateTimeView();
        updateGapView();
        updateWeekView();
    }

    public void onGetSitLongRemindTimeFailed() {
        dismissMyDialog();
    }

}
