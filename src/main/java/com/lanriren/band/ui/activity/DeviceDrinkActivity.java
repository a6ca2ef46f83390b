/*
 * Edits the band's drink-water reminders, one per row of eight, which are cached in DeviceCache
 * under the slot keys in DeviceCache.sWaterArray. onResume takes the cached entries and sends a
 * read for each missing slot, counting replies in mGetWaterCount until the list and its clones in
 * mHistoryEntityList are rebuilt. Row taps, picked times, toggles and weekday taps change the
 * cached WaterEntity objects in place through mEntityList, with one weekday cycle shared by all.
 * Confirm sends each entry and closes with RESULT_OK once mSetWaterCount confirmations arrive;
 * back puts the clones back and closes with RESULT_CANCELED.
 */
package com.lanriren.band.ui.activity;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanriren.band.R;
import com.lanriren.band.cache.DeviceCache;
import com.lanriren.band.cache.WaterEntity;
import com.lanriren.band.ui.activity.base.DeviceBaseActivity;
import com.lanriren.band.ui.view.SettingItemView;
import com.lanriren.band.ui.view.TitleBar;
import com.lanriren.band.ui.view.WeekView;
import com.lanriren.band.utils.TimeUtils;
import com.lanriren.bandapi.IOdmOpResponse;
import com.lanriren.bandapi.OdmHandle;
import com.lanriren.bandapi.entity.AlarmEntity;
import com.lanriren.bandapi.req.ReadDrinkAlarmReq;
import com.lanriren.bandapi.rsp.ReadAlarmRsp;
import com.lanriren.bandapi.rsp.SimpleStatusRsp;
import com.lanriren.nble.base.BleOperateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 喝水提醒设置
 */
public class DeviceDrinkActivity extends DeviceBaseActivity implements SettingItemView.CheckChangeListener,
        SettingItemView.ItemClickListener {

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
    @BindView(R.id.custom_drink_setting_item1)
    SettingItemView mSettingItem1;
    @BindView(R.id.custom_drink_setting_item2)
    SettingItemView mSettingItem2;
    @BindView(R.id.custom_drink_setting_item3)
    SettingItemView mSettingItem3;
    @BindView(R.id.custom_drink_setting_item4)
    SettingItemView mSettingItem4;
    @BindView(R.id.custom_drink_setting_item5)
    SettingItemView mSettingItem5;
    @BindView(R.id.custom_drink_setting_item6)
    SettingItemView mSettingItem6;
    @BindView(R.id.custom_drink_setting_item7)
    SettingItemView mSettingItem7;
    @BindView(R.id.custom_drink_setting_item8)
    SettingItemView mSettingItem8;
    @BindView(R.id.title_bar)
    TitleBar mTitleBar;

    /**
     * Both arrays are filled in initUI. mWeeks runs Sunday to Saturday, so position i matches
     * cycle[i] of each entity.
     */
    private SettingItemView[] mCustomClocks;
    private ImageView[] mWeeks;

    private OdmHandle odmHandle;
    /**
     * Holds the cached WaterEntity objects themselves, so edits change DeviceCache directly.
     * mHistoryEntityList holds clones made at load time, which back writes into the cache again.
     */
    private List<WaterEntity> mEntityList = new ArrayList<>();
    private List<WaterEntity> mHistoryEntityList = new ArrayList<>();

    private int mClickedItemIndex = 0; // 当前设置的是哪个Item 对应数组的下标
    /**
     * Writes still waiting for confirmation; it is reset to the list size each time confirm is
     * pressed.
     */
    private int mSetWaterCount = 8;
    /**
     * Read replies still awaited. It starts at 8 and drops once for each slot found in the cache
     * and once for each reply.
     */
    private int mGetWaterCount = 8;

    /**
     * A non-zero status and a failed send both count as a finished read through onGetDrinkFailed,
     * so the countdown always moves on.
     */
    private IOdmOpResponse<ReadAlarmRsp> readAlarmRspIOdmOpResponse = new IOdmOpResponse<ReadAlarmRsp>() {
        @Override
        public void onDataResponse(ReadAlarmRsp readAlarmRsp) {
            if (readAlarmRsp.getStatus() == 0) {
                onGetDrinkSuccess(readAlarmRsp.getAlarmEntity());
            } else {
                onGetDrinkFailed();
            }
        }

        @Override
        public void onActionResult(int resultCode) {
            if (resultCode != 0) {
                onGetDrinkFailed();
            }
        }
    };

    /**
     * A failure closes the dialog and leaves the page open with its edits, and confirm can be
     * pressed again.
     */
    private IOdmOpResponse<SimpleStatusRsp> setDrinkOpResponse = new IOdmOpResponse<SimpleStatusRsp>() {
        @Override
        public void onDataResponse(SimpleStatusRsp statusRsp) {
            if (statusRsp.getStatus() == 0) {
                onSetDrinkSuccess();
            } else {
                dismissMyDialog();
                onSetDrinkFailed();
            }
        }

        @Override
        public void onActionResult(int resultCode) {
            if (resultCode != 0) {
                dismissMyDialog();
                onSetDrinkFailed();
            }
        }
    };

    /**
     * Sets, rather than flips, the given weekday on every loaded alarm.
     */
    private final WeekView.OnWeekListener mWeekListener = new WeekView.OnWeekListener() {
        @Override
        public void onWeekCheckedChanged(int index, boolean checked) {
            // All loaded alarms share one weekday cycle.
            for (int i = 0; i < mEntityList.size(); i++) {
                mEntityList.get(i).cycle[index] = checked;
            }
        }
    };

    @Override
    public void initData() {
        odmHandle = OdmHandle.getInstance(this);
    }

    @Override
    public void initUI() {
        super.mPageName = getClass().getSimpleName();
        setContentView(R.layout.activity_drink_water_setting);
        // ButterKnife.bind must follow setContentView so the annotated views exist, and the arrays
        // below are built from them.
        ButterKnife.bind(this);
        mWeeks = new ImageView[]{
                mSunday,
                mMonday,
                mTuesday,
                mWednesday,
                mThursday,
                mFriday,
                mSaturday
        };
        mCustomClocks = new SettingItemView[]{
                mSettingItem1,
                mSettingItem2,
                mSettingItem3,
                mSettingItem4,
                mSettingItem5,
                mSettingItem6,
                mSettingItem7,
                mSettingItem8
        };
    }

    /**
     * Row i shows list entry i, so rows follow the loaded list order, and with a slot absent the
     * later entries move up a row. The list may hold at most the eight rows.
     */
    private void updateView() {
        for (int i = 0; i < mEntityList.size(); i++) {
            mCustomClocks[i].setMiddleText(TimeUtils.getTimeFormat(mEntityList.get(i).hour, mEntityList.get(i).minutes));
            mCustomClocks[i].setToggleChecked(mEntityList.get(i).enable);
        }
        // The weekday row shows entry 0 only, which stands for them all because weekday edits are
        // always applied to every entry.
        if (mEntityList.size() > 0) {
            WaterEntity entity = mEntityList.get(0);
            for (int i = 0; i < mWeeks.length; i++) {
                Log.i("Jxr35", "index: " + i + ", visibility: " + entity.cycle[i]);
                mWeeks[i].setVisibility(entity.cycle[i] ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!BleOperateManager.getInstance(this).isConnected()) {
            showToast(R.string.request_connect);
            finish();
        } else {
            try {
                // Reset on every resume. With eight slots, five found in the cache lower it to 3,
                // and the three missing slots each send a read, leaving three replies to wait for.
                mGetWaterCount = 8;
                mEntityList.clear();
                // Clones taken before the page was left stay, so back still drops earlier edits.
                boolean backedUp = !mHistoryEntityList.isEmpty();
                for (int i = 0; i < DeviceCache.sWaterArray.length; i++) {
                    Object cacheData = DeviceCache.getInstanse().get(DeviceCache.sWaterArray[i]);
                    if (cacheData != null && cacheData instanceof WaterEntity) {
                        mGetWaterCount--;
                        // List order follows the slots' order in sWaterArray.
                        mEntityList.add((WaterEntity) cacheData);
                        if (!backedUp) {
                            mHistoryEntityList.add(WaterEntity.cloneMyself((WaterEntity) cacheData));
                        }
                    } else {
                        // The request gets the slot's position in sWaterArray; the id in the reply
                        // later picks the slot it is cached in.
                        odmHandle.executeReqCmd(new ReadDrinkAlarmReq(i), readAlarmRspIOdmOpResponse);
                    }
                }
                // Any outstanding read shows the dialog, and the view is then drawn once the last
                // reply is in, in onGetDrinkSuccess.
                if (mGetWaterCount > 0) {
                    showMyDialog();
                } else {
                    updateView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initListener() {
        for (SettingItemView customClock : mCustomClocks) {
            customClock.setOnItemClickListener(this);
        }
        setCheckChangeListener(true);

        mTitleBar.setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                onBackPressed();
            }
        });
    }

    private void setCheckChangeListener(boolean bRegister) {
        if (bRegister) {
            for (SettingItemView customClock : mCustomClocks) {
                customClock.setOnCheckChangeListener(this);
            }
        } else {
            for (SettingItemView customClock : mCustomClocks) {
                customClock.setOnCheckChangeListener(null);
            }
        }
    }

    /**
     * Flips one weekday on all loaded alarms so they keep a single shared cycle. The icon is
     * visible when the day is selected. Taps are ignored until an alarm has loaded.
     */
    private void onWeekClick(int index) {
        if (mEntityList.isEmpty()) {
            return;
        }
        for (int i = 0; i < mEntityList.size(); i++) {
            mEntityList.get(i).cycle[index] = !mEntityList.get(i).cycle[index];
        }
        mWeeks[index].setVisibility(mEntityList.get(0).cycle[index] ? View.VISIBLE : View.GONE);
    }

    @OnClick({R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday, R.id.saturday, R.id.sunday, R.id.btn_drink_water_setting_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Monday to Saturday map to 1 to 6, the mWeeks positions after Sunday.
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
                // 周日在 mWeeks 中的下标为 0
                onWeekClick(0);
                break;
            case R.id.btn_drink_water_setting_confirm:
                // At least one weekday must be selected before anything is sent to the band. With
                // no alarm loaded there is no weekday, so nothing is sent.
                boolean bRepeat = false;
                boolean[] cycles = mEntityList.isEmpty() ? new boolean[7] : mEntityList.get(0).cycle;
                // One selected day is enough: with only Monday set in entry 0, bRepeat becomes
                // true and the write goes ahead.
                for (boolean cycle : cycles) {
                    if (cycle) {
                        bRepeat = true;
                    }
                }
                if (bRepeat) {
                    showMyDialog();
                    // Reset before sending. Each confirmation decrements it, and a failed write
                    // does not, so the page stays open until every loaded alarm is confirmed.
                    mSetWaterCount = mEntityList.size();
                    for (int i = 0; i < mEntityList.size(); i++) {
                        // Each entry is sent as its own request, and all share setDrinkOpResponse,
                        // so confirmations are counted rather than matched to entries.
                        odmHandle.executeReqCmd(mEntityList.get(i).getWaterInput(), setDrinkOpResponse);
                    }
                } else {
                    Toast.makeText(this, R.string.set_repeat_cycle, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void processClick(View v) {

    }

    @Override
    protected void processDatePickClick(String data) {
        // Applies the picked time to the row set by the last onItemClick; the row text shows the
        // picker string as given.
        mEntityList.get(mClickedItemIndex).hour = TimeUtils.getHour(data);
        mEntityList.get(mClickedItemIndex).minutes = TimeUtils.getMin(data);
        mCustomClocks[mClickedItemIndex].setMiddleText(data);
    }

    @Override
    public void onItemClick(View view) {
        // Row ids map to 0 to 7 in the order of mCustomClocks, which is also the order of
        // mEntityList.
        switch (view.getId()) {
            case R.id.custom_drink_setting_item1:
                mClickedItemIndex = 0;
                break;
            case R.id.custom_drink_setting_item2:
                mClickedItemIndex = 1;
                break;
            case R.id.custom_drink_setting_item3:
                mClickedItemIndex = 2;
                break;
            case R.id.custom_drink_setting_item4:
                mClickedItemIndex = 3;
                break;
            case R.id.custom_drink_setting_item5:
                mClickedItemIndex = 4;
                break;
            case R.id.custom_drink_setting_item6:
                mClickedItemIndex = 5;
                break;
            case R.id.custom_drink_setting_item7:
                mClickedItemIndex = 6;
                break;
            case R.id.custom_drink_setting_item8:
                mClickedItemIndex = 7;
                break;
        }
        // A row beyond the loaded list throws here; the error is printed and no picker opens.
        try {
            showDatePick("" + mEntityList.get(mClickedItemIndex).hour, "" + mEntityList.get(mClickedItemIndex).minutes, 0, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onToggleCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Toggle ids map to list entries 0 to 7 by row. A row with no loaded entry throws and is
        // caught, and nothing changes.
        try {
            switch (buttonView.getId()) {
                case R.id.tgl_drink_setting_item1:
                    mEntityList.get(0).enable = isChecked;
                    break;
                case R.id.tgl_drink_setting_item2:
                    mEntityList.get(1).enable = isChecked;
                    break;
                case R.id.tgl_drink_setting_item3:
                    mEntityList.get(2).enable = isChecked;
                    break;
                case R.id.tgl_drink_setting_item4:
                    mEntityList.get(3).enable = isChecked;
                    break;
                case R.id.tgl_drink_setting_item5:
                    mEntityList.get(4).enable = isChecked;
                    break;
                case R.id.tgl_drink_setting_item6:
                    mEntityList.get(5).enable = isChecked;
                    break;
                case R.id.tgl_drink_setting_item7:
                    mEntityList.get(6).enable = isChecked;
                    break;
                case R.id.tgl_drink_setting_item8:
                    mEntityList.get(7).enable = isChecked;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Puts back the clones taken at load time, each in its own slot, since mEntityList holds
        // the cached objects already changed in place.
        try {
            // Each clone goes into the slot its id names, replacing the edited object in the
            // cache.
            for (int i = 0; i < mHistoryEntityList.size(); i++) {
                DeviceCache.getInstanse().put(DeviceCache.sWaterArray[mHistoryEntityList.get(i).id], mHistoryEntityList.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Back always ends with RESULT_CANCELED, whether or not any write was confirmed before.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void onSetDrinkSuccess() {
        // The cache is rewritten and RESULT_OK returned only after all writes are confirmed.
        mSetWaterCount--;
        if (mSetWaterCount <= 0) {
            for (int i = 0; i < mEntityList.size(); i++) {
                DeviceCache.getInstanse().put(DeviceCache.sWaterArray[mEntityList.get(i).id], mEntityList.get(i));
            }
            setResult(Activity.RESULT_OK);
            dismissMyDialog();
            finish();
        }
    }

    private void onSetDrinkFailed() {

    }

    public void onGetDrinkSuccess(AlarmEntity alarmEntity) {
        mGetWaterCount--;
        // Each reply is cached under the slot given by the entity's id, so replies may arrive in
        // any order. A failed read passes no entity.
        if (alarmEntity != null) {
            WaterEntity waterEntity = new WaterEntity(alarmEntity);
            DeviceCache.getInstanse().put(DeviceCache.sWaterArray[waterEntity.id], waterEntity);
        }
        // At zero the lists are rebuilt from the cache in sWaterArray order, and fresh clones
        // replace any earlier ones, so back then restores the values just read.
        if (mGetWaterCount <= 0) {
            dismissMyDialog();
            mEntityList.clear();
            mHistoryEntityList.clear();
            for (int i = 0; i < DeviceCache.sWaterArray.length; i++) {
                Object cacheData = DeviceCache.getInstanse().get(DeviceCache.sWaterArray[i]);
                if (cacheData != null && cacheData instanceof WaterEntity) {
                    mEntityList.add((WaterEntity) cacheData);
                    mHistoryEntityList.add(WaterEntity.cloneMyself((WaterEntity) cacheData));
                }
            }
            updateView();
        }
    }

    public void onGetDrinkFailed() {
        // A failed read still counts down like a reply, so the dialog can close and the list is
        // built. That slot is then missing from the list.
        onGetDrinkSuccess(null);
    }

    @Override
    public void onDisconnectBle() {
        finish();
    }
}
