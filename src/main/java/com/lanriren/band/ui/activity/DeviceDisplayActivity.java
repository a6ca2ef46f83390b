/*
 * Lets the user view and change a band's display settings: screen orientation with a left or right
 * flip, a home style chosen from up to three images, and a switch for the display clock. On each
 * resume it requires a live BLE connection. For each supported setting it then takes the value
 * from DeviceCache under keys 19, 20 or 21, or sends a read request to the band. Answers arrive in
 * three IOdmOpResponse callbacks, which cache successful reads, refresh the views and count down
 * mReadBackCount so the progress dialog closes once every pending read has answered. Taps update
 * the held entity and its view first, then send it as a write, and a successful write stores that
 * entity back into the cache.
 */
package com.lanriren.band.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.lanriren.band.R;
import com.lanriren.band.cache.DeviceCache;
import com.lanriren.band.cache.DisplayEntity;
import com.lanriren.band.cache.OrientationEntity;
import com.lanriren.band.cache.StyleEntity;
import com.lanriren.band.common.DeviceConfig;
import com.lanriren.band.models.DeviceFeatures;
import com.lanriren.band.models.HomeStyleSwitchOption;
import com.lanriren.band.ui.activity.base.DeviceBaseActivity;
import com.lanriren.band.ui.view.SettingItemView;
import com.lanriren.band.ui.view.TitleBar;
import com.lanriren.band.utils.BandUtils;
import com.lanriren.bandapi.Constants;
import com.lanriren.bandapi.IOdmOpResponse;
import com.lanriren.bandapi.OdmHandle;
import com.lanriren.bandapi.req.DisplayClockReq;
import com.lanriren.bandapi.req.DisplayOrientationReq;
import com.lanriren.bandapi.req.DisplayStyleReq;
import com.lanriren.bandapi.rsp.DisplayClockRsp;
import com.lanriren.bandapi.rsp.DisplayOrientationRsp;
import com.lanriren.bandapi.rsp.DisplayStyleRsp;
import com.lanriren.nble.base.BleOperateManager;

import java.util.HashMap;
import java.util.Map;

public class DeviceDisplayActivity extends DeviceBaseActivity implements SettingItemView.CheckChangeListener{

    /**
     * 是否垂直
     */
    private ImageView mVerticalSelect;
    /**
     * 是否水平
     */
    private ImageView mHorizonTalSelect;

    /**
     * Markers for the chosen flip side; in horizontal mode exactly one of them is visible.
     */
    private ImageView mLeftSelect, mRightSelect;

    /**
     * Tappable rows; initListener routes their clicks to processClick.
     */
    private ViewGroup mVertical, mHorizontal, mLeft, mRight;

    private ViewGroup mFlipGroup;

    private SettingItemView mDisplaySetting;

    private ViewGroup mOrientationGroup;

    //总共调用了3组读取命令，都返回后dialog消失。
    private int mReadBackCount = 3;

    private ViewGroup mStyleGroup;
    private ImageView mStyleOne, mStyleTwo, mStyleThree;

    /**
     * Set either by a cache hit in obtainDisplayClock or by onGetClockSuccess;
     * onToggleCheckedChanged edits this object in place and sends it.
     */
    private DisplayEntity mDisplayEntity;
    /**
     * Set by a cache hit in obtainOrientation or by onGetOrientationSuccess; the orientation taps
     * in processClick edit it in place.
     */
    private OrientationEntity mOrientationEntity;
    /**
     * Starts as a fresh entity and is replaced by the cached or read one; style taps change its
     * styleIndex in place.
     */
    private StyleEntity mStyleEntity = new StyleEntity();

    @Override
    public void initUI() {
        setContentView(R.layout.activity_device_display);
        mPageName = this.getClass().getSimpleName();
        mVerticalSelect = (ImageView) findViewById(R.id.vertical_select);
        mHorizonTalSelect = (ImageView) findViewById(R.id.horizontal_select);
        mLeftSelect = (ImageView) findViewById(R.id.left_select);
        mRightSelect = (ImageView) findViewById(R.id.right_select);

        mVertical = (ViewGroup) findViewById(R.id.vertical_layout);
        mHorizontal = (ViewGroup) findViewById(R.id.horizontal_layout);
        mLeft = (ViewGroup) findViewById(R.id.left_layout);
        mRight = (ViewGroup) findViewById(R.id.right_layout);

        mFlipGroup = (ViewGroup) findViewById(R.id.flip_layout);
        mDisplaySetting = (SettingItemView) findViewById(R.id.display_switch);
        mOrientationGroup = (ViewGroup) findViewById(R.id.orientation_layout);

        mStyleGroup = (ViewGroup)findViewById(R.id.style_layout);
        mStyleOne = (ImageView)findViewById(R.id.style_one);
        mStyleTwo = (ImageView)findViewById(R.id.style_two);
        mStyleThree = (ImageView)findViewById(R.id.style_three);
    }

    /**
     * Loading happens in onResume instead, which runs each time the page comes back to the front.
     */
    @Override
    public void initData() {

    }

    /**
     * Detaching and reattaching the listener lets updateDisplayByCache set the toggle from cached
     * data, so that a change setToggleChecked might report to the listener is not handled as a
     * user tap that sends a write.
     */
    private void setCheckListener(boolean set){
        if(set){
            mDisplaySetting.setOnCheckChangeListener(this);
        }else {
            mDisplaySetting.setOnCheckChangeListener(null);
        }
    }

    private void updateDisplayByCache(){
        setCheckListener(false);
        // A missing entry, or one of another type, leaves the toggle as it is.
        Object object = DeviceCache.getInstanse().get(20);
        if(object != null && object instanceof DisplayEntity){
            DisplayEntity entity = (DisplayEntity)object;
            mDisplaySetting.setToggleChecked(entity.enable);
        }
        setCheckListener(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a connection no request could be answered, so the page closes before any read
        // starts.
        if(!BleOperateManager.getInstance(this).isConnected()) {
            showToast(R.string.request_connect);
            finish();
            return;
        }

        // Reset on every resume so that decrements from an earlier visit or from writes do not
        // carry over.
        mReadBackCount = 3;
        if(DeviceFeatures.isSupportHomeStyleSwitch()){
            mStyleGroup.setVisibility(View.VISIBLE);
            obtainStyle();
        }else {
            // A feature the band lacks is never read, so it counts as already answered.
            mReadBackCount-=1;
            mStyleGroup.setVisibility(View.GONE);
        }

        if(DeviceFeatures.isSupportHorizontalVerticalScreenSwitch()){
            mOrientationGroup.setVisibility(View.VISIBLE);
            obtainOrientation();
        }else {
            mReadBackCount-=1;
            mOrientationGroup.setVisibility(View.GONE);
        }

        // The clock setting is read on every band, with no feature check.
        obtainDisplayClock();

        // If every read was served from the cache the count is already 0 and no dialog is shown.
        if(mReadBackCount > 0){
            showMyDialog();
        }

    }

    private void obtainDisplayClock(){
        // A cache hit counts as an answered read; otherwise the read request goes out and
        // mClockRspIOdmOpResponse lowers the count when it answers.
        Object object = DeviceCache.getInstanse().get(20);
        if(object != null && object instanceof DisplayEntity){
            mReadBackCount -=1;
            mDisplayEntity = (DisplayEntity)object;
            updateDisplayByCache();
        }else {
            OdmHandle.getInstance(this).executeReqCmd(DisplayClockReq.getReadInstance(), mClockRspIOdmOpResponse);
        }
    }

    private void obtainStyle(){
        // Same pattern as obtainDisplayClock, with cache key 21 and the style callback.
        Object object = DeviceCache.getInstanse().get(21);
        if(object != null && object instanceof StyleEntity){
            mReadBackCount -=1;
            mStyleEntity = (StyleEntity)object;
            updateStyleView();
        }else {
            OdmHandle.getInstance(this).executeReqCmd(DisplayStyleReq.getReadInstance(),mStyleIOdmOpResponse);
        }
    }

    private void obtainOrientation(){
        // Same pattern as obtainDisplayClock, with cache key 19 and the orientation callback.
        Object object = DeviceCache.getInstanse().get(19);
        if(object != null && object instanceof OrientationEntity){
            mReadBackCount -=1;
            mOrientationEntity = (OrientationEntity)object;
            updateOrientationView();
        }else {
            OdmHandle.getInstance(this).executeReqCmd(DisplayOrientationReq.getReadInstance(),mOrientationRspIOdmOpResponse);
        }
    }

    private void updateStyleView(){
        // Maps the image names returned by HomeStyleSwitchOption.getImage to drawable ids; an
        // option's name must be one of these keys for its image to be set.
        Map<String,Integer> iconMap = new HashMap<>();

        iconMap.put("ic_style_small",R.mipmap.ic_style_small);
        iconMap.put("ic_style_big",R.mipmap.ic_style_big);

        iconMap.put("ic_display_green",R.mipmap.ic_display_green);
        iconMap.put("ic_display_red",R.mipmap.ic_display_red);
        iconMap.put("ic_display_orange",R.mipmap.ic_display_orange);
        iconMap.put("ic_display_blue",R.mipmap.ic_display_blue);
        iconMap.put("ic_display_yellow",R.mipmap.ic_display_yellow);

        iconMap.put("ic_display_syte1",R.mipmap.ic_display_syte1);
        iconMap.put("ic_display_syte2",R.mipmap.ic_display_syte2);
        iconMap.put("ic_display_syte3",R.mipmap.ic_display_syte3);

        iconMap.put("ic_display_c80_styte1",R.mipmap.ic_display_c80_styte1);
        iconMap.put("ic_display_c80_styte2",R.mipmap.ic_display_c80_styte2);
        iconMap.put("ic_display_c80_styte3",R.mipmap.ic_display_c80_styte3);

        ImageView [] imageViews = new ImageView[]{mStyleOne,mStyleTwo,mStyleThree};
        // At most three options are shown, one per image view; with two options, for example,
        // mStyleThree is hidden.
        for(int i =0; i< imageViews.length; i++){
            if(i>= DeviceFeatures.getHomeStyleSwitchOptions().size()){
                imageViews[i].setVisibility(View.GONE);
                continue;
            }
            HomeStyleSwitchOption one = DeviceFeatures.getHomeStyleSwitchOptions().get(i);
            imageViews[i].setImageResource(iconMap.get(one.getImage()));
            imageViews[i].setVisibility(View.VISIBLE);
        }

        //设置选中状态
        int styleIndex = mStyleEntity.styleIndex;
        // Bands that number styles from 1 are shifted to the 0-based view index, so a stored 2
        // highlights mStyleTwo. An index that matches no view leaves all three unhighlighted.
        if(BandUtils.support(DeviceConfig.STYLE_INDEX_FROM_1)){
            styleIndex--;
        }
        for(int i = 0; i<imageViews.length; i++){
            if(styleIndex == i){
                imageViews[i].setBackgroundResource(R.drawable.dr_style_select_on);
            }else {
                imageViews[i].setBackgroundResource(R.drawable.dr_style_select_off);
            }
        }
    }

    private void updateOrientationView(){
        // Vertical shows the style group, where the band supports styles, and hides the flip
        // choices. Horizontal does the reverse.
        if(mOrientationEntity.vertical){
            mStyleGroup.setVisibility(DeviceFeatures.isSupportHomeStyleSwitch() ? View.VISIBLE : View.GONE);
            mVerticalSelect.setVisibility(View.VISIBLE);
            mHorizonTalSelect.setVisibility(View.GONE);
            mFlipGroup.setVisibility(View.GONE);

        }else {
            mStyleGroup.setVisibility(View.GONE);
            mFlipGroup.setVisibility(View.VISIBLE);
            mVerticalSelect.setVisibility(View.GONE);
            mHorizonTalSelect.setVisibility(View.VISIBLE);

            // The left or right marker matters only in horizontal mode, where the flip choices are
            // visible.
            if(mOrientationEntity.left){
                mLeftSelect.setVisibility(View.VISIBLE);
                mRightSelect.setVisibility(View.GONE);
            }else {
                mLeftSelect.setVisibility(View.GONE);
                mRightSelect.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void initListener() {
        // The rows and style images all go to processClick, which tells them apart by id.
        mVertical.setOnClickListener(this);
        mHorizontal.setOnClickListener(this);
        mLeft.setOnClickListener(this);
        mRight.setOnClickListener(this);
        mStyleOne.setOnClickListener(this);
        mStyleTwo.setOnClickListener(this);
        mStyleThree.setOnClickListener(this);
        ((TitleBar)findViewById(R.id.title_bar)).setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                finish();
            }
        });

    }


    @Override
    protected void processClick(View v) {
        try {
            int nId = v.getId();
            // Each orientation tap updates the entity and the view at once, before the band
            // answers, and then writes the whole entity.
            if (nId == R.id.vertical_layout) {
                //垂直
                mOrientationEntity.vertical = true;
                updateOrientationView();
                OdmHandle.getInstance(this).executeReqCmd(mOrientationEntity.getOrientationInput(),mOrientationRspIOdmOpResponse);
            } else if (nId == R.id.horizontal_layout) {
                //是水平
                mOrientationEntity.vertical = false;
                // Switching to horizontal always starts on the left flip side.
                mOrientationEntity.left = true;
                updateOrientationView();
                OdmHandle.getInstance(this).executeReqCmd(mOrientationEntity.getOrientationInput(),mOrientationRspIOdmOpResponse);
            } else if (nId == R.id.left_layout) {
                mOrientationEntity.left = true;
                updateOrientationView();
                OdmHandle.getInstance(this).executeReqCmd(mOrientationEntity.getOrientationInput(),mOrientationRspIOdmOpResponse);
            } else if (nId == R.id.right_layout) {
                mOrientationEntity.left = false;
                updateOrientationView();
                OdmHandle.getInstance(this).executeReqCmd(mOrientationEntity.getOrientationInput(),mOrientationRspIOdmOpResponse);
            }else if(nId == R.id.style_one){
                //点击了显示风格1
                if(BandUtils.support(DeviceConfig.sDISPLAY_STYLE_FOUR)){
                    mStyleEntity.styleIndex = 1;
                }else {
                    mStyleEntity.styleIndex = 0;
                }
                updateStyleView();
                OdmHandle.getInstance(this).executeReqCmd(mStyleEntity.getDisplayInput(), mStyleIOdmOpResponse);
            }else if(nId == R.id.style_two){
                //点击了显示风格2
                if(BandUtils.support(DeviceConfig.sDISPLAY_STYLE_FOUR)){
                    mStyleEntity.styleIndex = 2;
                }else {
                    mStyleEntity.styleIndex = 1;
                }
                updateStyleView();
                OdmHandle.getInstance(this).executeReqCmd(mStyleEntity.getDisplayInput(), mStyleIOdmOpResponse);
            }else if(nId == R.id.style_three){
                if(BandUtils.support(DeviceConfig.sDISPLAY_STYLE_FOUR)){
                    mStyleEntity.styleIndex = 3;
                }else {
                    mStyleEntity.styleIndex = 2;
                }
                //点击了显示风格 3
                updateStyleView();
                OdmHandle.getInstance(this).executeReqCmd(mStyleEntity.getDisplayInput(), mStyleIOdmOpResponse);
            }
            // Shown after any of the handled writes; the matching callback closes it through
            // tryDismissDialog.
            showMyDialog();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Called for answers to both reads and writes. Because the test is <= 0, the count can drop
     * below zero after writes, and each later answer still closes the dialog.
     */
    private void tryDismissDialog(){
        mReadBackCount -=1;
        if(mReadBackCount <=0){
            dismissMyDialog();
        }
    }

    private IOdmOpResponse<DisplayStyleRsp> mStyleIOdmOpResponse = new IOdmOpResponse<DisplayStyleRsp>() {
        @Override
        public void onDataResponse(DisplayStyleRsp data) {
            // Status 0 is success: a read answer is cached and shown, and any other action is
            // taken as a write, which caches the local entity. A non-zero status changes nothing
            // but still counts as an answer.
            if(data.getStatus() == 0){
                if(data.getAction() == Constants.ACTION_READ){
                    DeviceDisplayActivity.this.onGetStyleSuccess(data);
                }else {
                    DeviceDisplayActivity.this.onSetStyleSuccess();
                }
            }
            tryDismissDialog();
        }

        @Override
        public void onActionResult(int result) {
            // A non-zero result is counted as an answer here, so the dialog does not wait for a
            // data response; a zero result leaves the counting to onDataResponse.
            if (result != 0){
                tryDismissDialog();
            }
        }
    };

    /**
     * Same handling as the style callback, routed to the orientation success methods.
     */
    private IOdmOpResponse<DisplayOrientationRsp> mOrientationRspIOdmOpResponse = new IOdmOpResponse<DisplayOrientationRsp>() {
        @Override
        public void onDataResponse(DisplayOrientationRsp data) {
            if(data.getStatus() == 0){
                if(data.getAction() == Constants.ACTION_READ){
                    DeviceDisplayActivity.this.onGetOrientationSuccess(data);
                }else {
                    DeviceDisplayActivity.this.onSetOrientationSuccess();
                }
            }
            tryDismissDialog();
        }

        @Override
        public void onActionResult(int result) {
            if (result != 0){
                tryDismissDialog();
            }
        }
    };

    /**
     * Same handling as the style callback, routed to the clock success methods; it also answers
     * the toggle writes.
     */
    private IOdmOpResponse<DisplayClockRsp> mClockRspIOdmOpResponse = new IOdmOpResponse<DisplayClockRsp>() {
        @Override
        public void onDataResponse(DisplayClockRsp data) {
            if(data.getStatus() == 0){
                if(data.getAction() == Constants.ACTION_READ){
                    DeviceDisplayActivity.this.onGetClockSuccess(data);
                }else {
                    DeviceDisplayActivity.this.onSetDisplaySuccess();
                }
            }
            tryDismissDialog();
        }

        @Override
        public void onActionResult(int result) {
            if (result != 0){
                tryDismissDialog();
            }
        }
    };

    /**
     * Caches the value just written, so the next visit reads it from the cache instead of asking
     * the band.
     */
    public void onSetStyleSuccess(){
        DeviceCache.getInstanse().put(21,mStyleEntity);
    }

    public void onGetStyleSuccess(DisplayStyleRsp rsp){
        // The new entity is put into the cache and then read back, so the activity holds whatever
        // the cache returns under key 21.
        DeviceCache.getInstanse().put(21,new StyleEntity(rsp));
        Object object = DeviceCache.getInstanse().get(21);
        if(object != null && object instanceof StyleEntity){
            mStyleEntity= (StyleEntity)object;
            updateStyleView();
        }
    }

    public void onSetOrientationSuccess(){
        // Caches the orientation just written under key 19, so the next visit skips the read.
        DeviceCache.getInstanse().put(19,mOrientationEntity);
    }

    public void onGetOrientationSuccess(DisplayOrientationRsp rsp){
        // Same store-then-read-back as onGetStyleSuccess, under key 19.
        DeviceCache.getInstanse().put(19,new OrientationEntity(rsp));
        Object object = DeviceCache.getInstanse().get(19);

        if(object != null && object instanceof OrientationEntity){
            mOrientationEntity= (OrientationEntity)object;
            updateOrientationView();
        }
    }

    public void onSetDisplaySuccess(){
        // Caches the clock entity just written under key 20.
        DeviceCache.getInstanse().put(20,mDisplayEntity);
    }

    public void onGetClockSuccess(DisplayClockRsp rsp){
        // Same store-then-read-back as onGetStyleSuccess, under key 20; the toggle is then
        // refreshed with its listener detached.
        DeviceCache.getInstanse().put(20,new DisplayEntity(rsp));

        Object object = DeviceCache.getInstanse().get(20);
        if(object != null && object instanceof DisplayEntity){
            mDisplayEntity = (DisplayEntity)object;
            updateDisplayByCache();
        }
    }

    @Override
    public void onDisconnectBle() {
        finish();
    }

    @Override
    public void onToggleCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the toggle inside display_switch is acted on. The tap writes mDisplayEntity with
        // the new enable flag, and the clock callback closes the dialog and, on success, caches
        // the entity.
        if(buttonView.getId() == R.id.display_switch_toggle){
            mDisplayEntity.enable = isChecked;
            OdmHandle.getInstance(this).executeReqCmd(mDisplayEntity.getDisplayInput(),mClockRspIOdmOpResponse);
            showMyDialog();
        }
    }
}
