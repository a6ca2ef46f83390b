/*
 * Lets the user switch the band's do-not-disturb period on or off and pick its start and end
 * times. onResume takes the DisturbEntity cached in DeviceCache slot 0 or, when none is there,
 * reads it from the band, and updateCheckView and updateTimeView draw it. Picker results and
 * toggle changes edit mEntity in place, and back sends it to the band; only a confirmed write
 * caches it again and closes the page. The read and the write share one response handler, which
 * tells them apart by the reply's action.
 */
package com.lanriren.band.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanriren.band.R;
import com.lanriren.band.cache.DeviceCache;
import com.lanriren.band.cache.DisturbEntity;
import com.lanriren.band.ui.activity.base.DeviceBaseActivity;
import com.lanriren.band.ui.view.SettingItemView;
import com.lanriren.band.ui.view.TitleBar;
import com.lanriren.band.utils.TimeUtils;
import com.lanriren.bandapi.Constants;
import com.lanriren.bandapi.IOdmOpResponse;
import com.lanriren.bandapi.OdmHandle;
import com.lanriren.bandapi.req.DndReq;
import com.lanriren.bandapi.rsp.DndRsp;
import com.lanriren.nble.base.BleOperateManager;

/**
 * 免打扰时段设置
 */
public class DeviceDisturbActivity extends DeviceBaseActivity implements SettingItemView.CheckChangeListener {

    private TextView mStartTime, mEndTime; // 开始 结束 时间
    private ViewGroup mStartGroup, mEndGroup; // 开始 结束 时间组view

    private int mCurrentIndex = 0; // 当前选择的时间是开始还是结束  0：开始 1：结束
    private String mPreStart, mPreEnd; // 开始 结束 时间前缀 当天、 第二天

    private SettingItemView mDisturbCheck; // 是否开启 免打扰

    private DisturbEntity mEntity; // 免打扰 实体

    /**
     * Handles replies to both the read and the write request. A reply with a non-zero status only
     * closes the dialog, and mEntity stays as it was.
     */
    private IOdmOpResponse<DndRsp> dndRspIOdmOpResponse = new IOdmOpResponse<DndRsp>() {
        @Override
        public void onDataResponse(DndRsp dndRsp) {
            if (dndRsp.getStatus() == 0) {
                // The action tells the two requests apart: a read fills the page, and any other
                // action counts as the write confirmation, which caches mEntity and closes the
                // page.
                if (dndRsp.getAction() == Constants.ACTION_READ) {
                    onGetMuteSuccess(dndRsp);
                } else {
                    onSetMuteSuccess();
                }
            }
            dismissMyDialog();
        }

        @Override
        public void onActionResult(int resultCode) {
            // On a zero code the dialog is left open for onDataResponse to close when the reply
            // arrives.
            if (resultCode != 0) {
                dismissMyDialog();
            }
        }
    };

    @Override
    public void initData() {

    }

    @Override
    public void initUI() {
        setContentView(R.layout.activity_mute);
        super.mPageName = getClass().getSimpleName();
        mDisturbCheck = (SettingItemView) findViewById(R.id.flip_check);
        mStartTime = (TextView) findViewById(R.id.mute_tx_starttime);
        mEndTime = (TextView) findViewById(R.id.mute_tx_endtime);
        mStartGroup = (ViewGroup) findViewById(R.id.left_layout);
        mEndGroup = (ViewGroup) findViewById(R.id.right_layout);

        // Prefixes put in front of the formatted times; updateTimeView decides which one the end
        // time gets.
        mPreStart = getString(R.string.first_day);
        mPreEnd = getString(R.string.after_day);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading and writing both need a live link, so without one the page shows a hint and
        // closes, and the return skips the cache lookup below.
        if (!BleOperateManager.getInstance(this).isConnected()) {
            showToast(R.string.request_connect);
            finish();
            return;
        }
        Object cacheData = DeviceCache.getInstanse().get(0);
        if (cacheData != null && (cacheData instanceof DisturbEntity)) {
            // mEntity is the cached object itself, so later edits show in slot 0 at once.
            mEntity = (DisturbEntity) cacheData;
            updateCheckView();
            updateTimeView();
        } else {
            // The dialog stays up until the handler reports back.
            OdmHandle.getInstance(this).executeReqCmd(DndReq.getReadInstance(), dndRspIOdmOpResponse);
            showMyDialog();
        }
    }

    @Override
    public void initListener() {
        findViewById(R.id.left_layout).setOnClickListener(this);
        findViewById(R.id.right_layout).setOnClickListener(this);

        TitleBar bar = (TitleBar) findViewById(R.id.title_bar);
        bar.setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                onBackPressed();
            }
        });
    }

    /**
     * Detaches or reattaches this page as toggle listener. updateCheckView detaches it while it
     * sets the toggle from code, so that change does not come back through onToggleCheckedChanged,
     * which itself calls updateCheckView.
     */
    private void setCheckListener(boolean setListener) {
        if (setListener) {
            mDisturbCheck.setOnCheckChangeListener(this);
        } else {
            mDisturbCheck.setOnCheckChangeListener(null);
        }
    }

    private void updateTimeView() {
        // Start always gets the same-day prefix. End gets the next-day prefix when it falls at or
        // before the start, e.g. 22:00 to 07:00 gives 7 < 22 and so the next-day prefix.
        mStartTime.setText(mPreStart + TimeUtils.getTimeFormat(mEntity.startH, mEntity.startM));
        if (isNextDay()){
            mEndTime.setText(mPreEnd + TimeUtils.getTimeFormat(mEntity.endH, mEntity.endM));
        } else {
            mEndTime.setText(mPreStart + TimeUtils.getTimeFormat(mEntity.endH, mEntity.endM));
        }
    }

    private void updateCheckView() {
        setCheckListener(false);
        mDisturbCheck.setToggleChecked(mEntity.enable);
        // The time rows are hidden while do-not-disturb is off, so times can be picked only while
        // it is on.
        if (mEntity.enable) {
            mStartGroup.setVisibility(View.VISIBLE);
            mEndGroup.setVisibility(View.VISIBLE);
        } else {
            mStartGroup.setVisibility(View.GONE);
            mEndGroup.setVisibility(View.GONE);
        }
        setCheckListener(true);
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                // mCurrentIndex records which end is being picked; processDatePickClick reads it
                // when the picker returns.
                mCurrentIndex = 0;
                // The picker opens at the entity's current hour and minute, passed as strings.
                showDatePick(mEntity.startH + "", mEntity.startM + "", 0, 0, 0, 0);
                break;
            case R.id.right_layout:
                mCurrentIndex = 1;
                showDatePick(mEntity.endH + "", mEntity.endM + "", 0, 0, 0, 0);
                break;
        }
    }

    /**
     * 设置免打扰
     */
    @Override
    public void onBackPressed() {
        // Back does not close the page directly. It sends the settings to the band, and the page
        // closes only in onSetMuteSuccess. While mEntity is still null there is nothing to send,
        // so back just closes the page.
        if (mEntity == null) {
            finish();
        }
        setDisturbMode();
    }

    @Override
    protected void processDatePickClick(String data) {
        // Writes the picked time into the end chosen by the last row tap, then redraws both times,
        // since the end prefix depends on both values.
        switch (mCurrentIndex) {
            case 0:
                mEntity.startH = TimeUtils.getHour(data);
                mEntity.startM = TimeUtils.getMin(data);
                break;
            case 1:
                mEntity.endH = TimeUtils.getHour(data);
                mEntity.endM = TimeUtils.getMin(data);
                break;
            default:
                break;
        }
        updateTimeView();
    }

    @Override
    public void onToggleCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The change is kept in mEntity only and reaches the band when back is pressed.
        mEntity.enable = isChecked;
        updateCheckView();
    }

    private void setDisturbMode(){
        if (mEntity != null) {
            // getDisturbInput builds the write request from the entity; its reply comes to the
            // same handler as the read.
            OdmHandle.getInstance(this).executeReqCmd(mEntity.getDisturbInput(), dndRspIOdmOpResponse);
            showMyDialog();
        }
    }

    /**
     * Caching in slot 0 lets the next visit skip the read from the band.
     */
    public void onSetMuteSuccess(){
        dismissMyDialog();
        DeviceCache.getInstanse().put(0, mEntity);
        finish();
    }

    public void onGetMuteSuccess(DndRsp dndRsp){
        dismissMyDialog();
        // The reply goes into slot 0 as a DisturbEntity, which the page then reads back.
        DeviceCache.getInstanse().put(0, new DisturbEntity(dndRsp));
        Object cacheData = DeviceCache.getInstanse().get(0);
        if (cacheData != null && (cacheData instanceof DisturbEntity)) {
            mEntity = (DisturbEntity) cacheData;
            updateCheckView();
            updateTimeView();
        }
    }

    /**
     * True when the end is at or before the start, so the period runs past midnight. Equal times
     * count too: 08:00 to 08:00 gives true.
     */
    private boolean isNextDay(){
        return mEntity.endH < mEntity.startH || (mEntity.endH == mEntity.startH && mEntity.endM <= mEntity.startM);
    }

    @Override
    public void onDisconnectBle() {
        finish();
    }
}
