/*
 * Lets the user set up the band's watch face: a default or custom photo background, an overlay
 * alpha of none or 10 to 90 percent, and which of four values (distance, calorie, weather, rate)
 * it shows. All settings sit in one TimeViewCache. It is filled on resume from DeviceCache key 30
 * or by a BLE read, edited by the option views, and sent whole through CommonTimeViewPresenter. A
 * custom background is cropped to the device's page size, converted to RGB565 bytes and written to
 * the band as a file. Most commands show a loading dialog that the presenter's success or failure
 * callbacks close.
 */
package com.lanriren.band.ui.activity.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.jxr202.image_crop.ImageCropActivity;
import com.lanriren.band.R;
import com.lanriren.band.cache.DeviceCache;
import com.lanriren.band.cache.TimeViewCache;
import com.lanriren.band.models.DeviceFeatures;
import com.lanriren.band.mvp.presenter.CommonTimeViewPresenter;
import com.lanriren.band.ui.activity.base.DeviceBaseActivity;
import com.lanriren.band.ui.view.TitleBar;
import com.lanriren.band.utils.ImageUtils;
import com.lanriren.nble.base.BleOperateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 功 能：表盘
 */

public class CommonTimeViewActivity extends DeviceBaseActivity implements CommonTimeViewPresenter.CommonTimeView {
    @BindView(R.id.layout)
    ViewGroup mLayout;
    @BindView(R.id.title_bar)
    TitleBar mTitleBar;
    @BindView(R.id.normal)
    ImageView mNormal;
    @BindView(R.id.picture)
    ImageView mPicture;
    @BindView(R.id.masking_none)
    ImageView mMaskingNone;
    @BindView(R.id.masking_yes)
    ImageView mMaskingYes;
    @BindView(R.id.distance)
    ImageView mDistance;
    @BindView(R.id.calorie)
    ImageView mCalorie;
    @BindView(R.id.weather)
    ImageView mWeather;
    @BindView(R.id.rate)
    ImageView mRate;
    /**
     * Current face settings. This screen sets mAlpha to 0 or a multiple of 10, and mDisplayType to
     * 1 to 4 for distance, calorie, weather and rate.
     */
    private TimeViewCache mTimeViewCache = new TimeViewCache();
    private CommonTimeViewPresenter mTimePresenter;

    /**
     * Nine picker labels, "10 %" to "90 %"; position i stands for alpha (i + 1) * 10.
     */
    private List<String> mPickViewItems = new ArrayList<>();

    /**
     * Option indices passed to the three update*View methods; each call highlights the matching
     * view and clears the others in its group.
     */
    private static final int INDEX_0 = 0;
    private static final int INDEX_1 = 1;
    private static final int INDEX_2 = 2;
    private static final int INDEX_3 = 3;

    /**
     * Pixel size of the band's custom page, used as the crop output size and aspect ratio and as
     * the RGB565 conversion size.
     */
    private int mDeviceWidth;
    private int mDeviceHeight;
    private OptionsPickerView<String> mAlphaPickView;
    /**
     * Set when the cropper is launched, so the resume that follows its return skips reloading the
     * settings.
     */
    private boolean mGetPhoto = false;

    private Dialog mLoadingDialog;
    private ImageView mLoadingImage;

    @Override
    public void initUI() {
        setContentView(R.layout.activity_common_time_view);
        ButterKnife.bind(this);
        initDialog();
    }

    private void initDialog() {
        // Inflated against mLayout without being attached, so its layout params resolve. The tip
        // is hidden so only the animated image shows.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_reset_loading, mLayout, false);
        mLoadingImage = view.findViewById(R.id.img);
        View tip = view.findViewById(R.id.tip);
        tip.setVisibility(View.GONE);
        mLoadingDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        mLoadingDialog.setContentView(view);//将布局设置给Dialog
        Window dialogWindow = mLoadingDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
        }
    }

    private void showDialog() {
        if (mLoadingDialog != null) {
            if (mLoadingImage != null) {
                // The animation is restarted on every show because hideDialog clears it.
                mLoadingImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_animation));
            }
            mLoadingDialog.show();
        }
    }

    private void hideDialog() {
        if (mLoadingDialog != null) {
            if (mLoadingImage != null) {
                mLoadingImage.clearAnimation();
            }
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void initData() {
        mTimePresenter = new CommonTimeViewPresenter(this);
        for (int i = 1; i <= 9; i++) {
            // String.valueOf receives a string that is already built; for example i = 3 gives "30
            // %".
            mPickViewItems.add(String.valueOf(i * 10 + " %"));
        }
        mDeviceWidth = DeviceFeatures.getDiyPersonalizedPageWidth();
        mDeviceHeight = DeviceFeatures.getDiyPersonalizedPageHeight();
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
    protected void processClick(View view) {

    }

    @OnClick({R.id.normal, R.id.picture, R.id.masking_none, R.id.masking_yes,
            R.id.distance, R.id.calorie, R.id.weather, R.id.rate})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.normal:
                // Choosing the default background deletes the custom one on the band instead of
                // writing a setting.
                showDialog();
                updateBackgroundView(INDEX_0);
                mTimePresenter.deleteTimeView();
                break;
            case R.id.picture:
                // No dialog is shown yet; it opens after the crop returns and the bytes are sent.
                updateBackgroundView(INDEX_1);
                startToImagePicker();
                break;
            case R.id.masking_none:
                showDialog();
                updateMaskingView(INDEX_0);
                // Alpha 0 means no overlay; updateView maps any other value to the "yes" option.
                mTimeViewCache.mAlpha = 0;
                mTimePresenter.writeTimeView(mTimeViewCache);
                break;
            case R.id.masking_yes:
                // The "yes" option is highlighted at once, but alpha is written only when a picker
                // value is confirmed in onPickViewSelect.
                showPickView();
                updateMaskingView(INDEX_1);
                break;
            case R.id.distance:
                showDialog();
                updateSelectView(INDEX_0);
                // Each display option stores its type, 1 to 4, and writes the whole cache.
                mTimeViewCache.mDisplayType = 1;
                mTimePresenter.writeTimeView(mTimeViewCache);
                break;
            case R.id.calorie:
                showDialog();
                updateSelectView(INDEX_1);
                mTimeViewCache.mDisplayType = 2;
                mTimePresenter.writeTimeView(mTimeViewCache);
                break;
            case R.id.weather:
                showDialog();
                updateSelectView(INDEX_2);
                mTimeViewCache.mDisplayType = 3;
                mTimePresenter.writeTimeView(mTimeViewCache);
                break;
            case R.id.rate:
                showDialog();
                updateSelectView(INDEX_3);
                mTimeViewCache.mDisplayType = 4;
                mTimePresenter.writeTimeView(mTimeViewCache);
                break;
            default:
                break;
        }
    }

    private void startToImagePicker() {
        mGetPhoto = true;
        Bundle bundle = new Bundle();
        // Output size and aspect ratio both equal the page size, so a 240 by 240 page gives a 240
        // by 240 crop with ratio 240:240.
        bundle.putInt("outputX", mDeviceWidth);
        bundle.putInt("outputY", mDeviceHeight);
        bundle.putInt("aspectX", mDeviceWidth);
        bundle.putInt("aspectY", mDeviceHeight);
        Intent intent = new Intent(this, ImageCropActivity.class);
        intent.putExtra("bundle", bundle);
        startActivityForResult(intent, 111);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result with extras and a non-empty crop_image_path that decodes to a bitmap is
        // sent. Otherwise nothing is written and no dialog opens.
        if (data != null && data.getExtras() != null) {
            Log.i("Jxr35", "");
            String imagePath = data.getStringExtra("crop_image_path");
            Log.i("Jxr35", "选取图片成功.. imagePath: " + imagePath);
            if (!TextUtils.isEmpty(imagePath)) {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap != null) {
                    // The bitmap is reduced to an RGB565 byte array at the page size before it is
                    // written as the background file.
                    byte[] bytes = ImageUtils.getRgb565ByteArray(bitmap, mDeviceWidth, mDeviceHeight);
                    showDialog();
                    mTimePresenter.writeBackgroundFile(bytes);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showPickView() {
        // The picker is built anew on each call, and its wheel starts at the current alpha; for
        // example alpha 30 gives 30 / 10 - 1 = 2, the "30 %" item.
        mAlphaPickView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                Log.i("Jxr35", "====onOptionsSelect.. options1: " + options1
                        + ", options2: " + option2 + ", options3: " + options3);
                onPickViewSelect(options1);
            }
        }).setContentTextSize(30)
                .setSelectOptions(mTimeViewCache.mAlpha / 10 - 1)
                .setLayoutRes(R.layout.dialog_options_picker_view, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        ImageView finish = v.findViewById(R.id.iv_finish);
                        ImageView cancel = v.findViewById(R.id.iv_cancel);
                        TextView title = v.findViewById(R.id.title);
                        title.setText(R.string.time_view_alpha);
                        finish.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData fires onOptionsSelect with the current wheel position
                                // before the picker closes. Cancel only dismisses it, so alpha
                                // stays unchanged.
                                mAlphaPickView.returnData();
                                mAlphaPickView.dismiss();
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAlphaPickView.dismiss();
                            }
                        });
                    }
                })
                .build();

        mAlphaPickView.setPicker(mPickViewItems);
        mAlphaPickView.show();
    }

    private void onPickViewSelect(int options1) {
        // items start at "10 %", so index 0 maps to alpha 10
        mTimeViewCache.mAlpha = (options1 + 1) * 10;
        mTimePresenter.writeTimeView(mTimeViewCache);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (BleOperateManager.getInstance(this).isConnected()) {
            // Returning from the cropper uses up the flag once, which keeps the options as the
            // user left them instead of reading them again.
            if (mGetPhoto) {
                mGetPhoto = false;
            } else {
                // A cached TimeViewCache replaces the local one and skips the BLE read. Otherwise
                // the band is read, with the dialog up until readTimeViewSuccess or a failure.
                Object cached = DeviceCache.getInstanse().get(30);
                Log.i("Jxr35", "CommonTimeViewActivity.. cached: " + cached);
                if (cached != null && cached instanceof TimeViewCache) {
                    mTimeViewCache = (TimeViewCache) cached;
                    updateView();
                } else {
                    mTimePresenter.readTimeView();
                    showDialog();
                }
            }
        } else {
            showToast(R.string.ble_connect_timeout);
            finish();
        }
    }

    private void updateView() {
        if (mTimeViewCache != null) {
            // Stored values map to option indices: the custom flag to 0 or 1, alpha 0 to "none"
            // and any other value to "yes", display type 1 to 4 to index 0 to 3.
            updateBackgroundView(mTimeViewCache.mIsCustom ? 1 : 0);
            updateMaskingView(mTimeViewCache.mAlpha == 0 ? 0 : 1);
            updateSelectView(mTimeViewCache.mDisplayType - 1);
        }
    }

    private void updateBackgroundView(int index) {
        if (index == INDEX_0) {
            mNormal.setBackgroundResource(R.drawable.dr_style_select_on);
            mPicture.setBackgroundResource(R.drawable.dr_style_select_off);
        } else if (index == INDEX_1) {
            mNormal.setBackgroundResource(R.drawable.dr_style_select_off);
            mPicture.setBackgroundResource(R.drawable.dr_style_select_on);
        }
    }

    private void updateMaskingView(int index) {
        if (index == INDEX_0) {
            mMaskingNone.setBackgroundResource(R.drawable.dr_style_select_on);
            mMaskingYes.setBackgroundResource(R.drawable.dr_style_select_off);
        } else if (index == INDEX_1) {
            mMaskingNone.setBackgroundResource(R.drawable.dr_style_select_off);
            mMaskingYes.setBackgroundResource(R.drawable.dr_style_select_on);
        }
    }

    /**
     * An index outside 0 to 3 matches no branch and leaves all four views as they were; the same
     * holds for 0 and 1 in the two methods above.
     */
    private void updateSelectView(int index) {
        if (index == INDEX_0) {
            mDistance.setBackgroundResource(R.drawable.dr_style_select_on);
            mCalorie.setBackgroundResource(R.drawable.dr_style_select_off);
            mWeather.setBackgroundResource(R.drawable.dr_style_select_off);
            mRate.setBackgroundResource(R.drawable.dr_style_select_off);
        } else if (index == INDEX_1) {
            mDistance.setBackgroundResource(R.drawable.dr_style_select_off);
            mCalorie.setBackgroundResource(R.drawable.dr_style_select_on);
            mWeather.setBackgroundResource(R.drawable.dr_style_select_off);
            mRate.setBackgroundResource(R.drawable.dr_style_select_off);
        } else if (index == INDEX_2) {
            mDistance.setBackgroundResource(R.drawable.dr_style_select_off);
            mCalorie.setBackgroundResource(R.drawable.dr_style_select_off);
            mWeather.setBackgroundResource(R.drawable.dr_style_select_on);
            mRate.setBackgroundResource(R.drawable.dr_style_select_off);
        } else if (index == INDEX_3) {
            mDistance.setBackgroundResource(R.drawable.dr_style_select_off);
            mCalorie.setBackgroundResource(R.drawable.dr_style_select_off);
            mWeather.setBackgroundResource(R.drawable.dr_style_select_off);
            mRate.setBackgroundResource(R.drawable.dr_style_select_on);
        }
    }

    @Override
    public void onDisconnectBle() {
        showToast(R.string.ble_connect_timeout);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes away so it is not left on a finished
        // window; the presenter is cleared afterwards.
        hideDialog();
        super.onDestroy();
        if (mTimePresenter != null) {
            mTimePresenter.clear();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void readTimeViewSuccess(boolean isCustom, int alpha, int type) {
        Log.i("Jxr35", "readTimeViewSuccess.. isCustom: " + isCustom + ", alpha: " + alpha + ", type: " + type);
        // Read results go only into the local cache, not back into DeviceCache.
        mTimeViewCache.mIsCustom = isCustom;
        mTimeViewCache.mAlpha = alpha;
        mTimeViewCache.mDisplayType = type;
        updateView();
        hideDialog();
    }

    @Override
    public void writeTimeViewSuccess() {
        Log.i("Jxr35", "writeTimeViewSuccess..");
        hideDialog();
    }

    @Override
    public void deleteTimeViewSuccess() {
        Log.i("Jxr35", "deleteTimeViewSuccess..");
        hideDialog();
    }

    @Override
    public void writeBackgroundSuccess() {
        Log.i("Jxr35", "writeBackgroundSuccess..");
        hideDialog();
    }

    @Override
    public void onExecuteCmdFailure(int cmd) {
        Log.i("Jxr35", "onExecuteCmdFailure.. code: " + cmd);
        hideDialog();
    }
}
