/*
 * Lets the user choose, for the band's clock face, power-on screen and power-off screen, one of
 * three options: the default, a line of text or a cropped picture. The choice is then sent to the
 * connected band. Each screen has three ImageViews whose selected background mirrors the current
 * choice. onResume fills them from DeviceCache entries or, when all three are empty, by a read
 * request whose answer comes back through mOdmOpResponse. A text or picture choice first records
 * the target screen in mPowerStatus; the word dialog or the crop activity then supplies the
 * content, which is packed into a byte array with a small header and handed to psHandle, and
 * psOpResult steps that handle through the transfer while the loading dialog stays up.
 */
package com.lanriren.band.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jxr202.image_crop.ImageCropActivity;
import com.lanriren.band.R;
import com.lanriren.band.cache.DeviceCache;
import com.lanriren.band.cache.VersionEntity;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.models.DeviceFeatures;
import com.lanriren.band.ui.activity.base.DeviceBaseActivity;
import com.lanriren.band.ui.view.TitleBar;
import com.lanriren.bandapi.IOdmOpResponse;
import com.lanriren.bandapi.OdmHandle;
import com.lanriren.bandapi.PersonalizationSettingHandle;
import com.lanriren.bandapi.req.ReadPersonalizationSettingReq;
import com.lanriren.bandapi.rsp.ReadPersonalizationSettingRsp;
import com.lanriren.nble.base.BleOperateManager;
import com.lanriren.nble.base.DataTransferUtils;

import java.nio.ByteBuffer;

public class PersonalizationSettingActivity extends DeviceBaseActivity {

    private static final String TAG = "PersonalizationSetting";

    /**
     * Set true just before the crop activity is launched, so the onResume that follows the return
     * skips reloading settings and keeps the highlight the user just chose; onResume and the
     * cancel branch of onActivityResult clear it.
     */
    private boolean mGetPhoto = false;

    /**
     * Created in initUI from the shared BleOperateManager and reused for every upload and delete
     * this screen starts.
     */
    private PersonalizationSettingHandle psHandle;
    private int mResourceStatus = 1; // 资源：1 - 图片 , 2 - 文本
    /**
     * Passed as the type argument of psHandle.init, so it must be set before the word dialog or
     * the picker delivers content.
     */
    private int mPowerStatus = 1; // 类型：1 - 表盘，2 - 开机，3 - 关机

    /**
     * Default size, replaced in initData by the band's page size; both the crop request and the
     * picture packet header use these two fields.
     */
    private int mDeviceWidth = 80; // 屏幕宽
    private int mDeviceHeight = 160; // 屏幕高

    /**
     * Read from DeviceFeatures in initData and handed to psHandle.init with every upload.
     */
    private boolean mNeedCompress = false;// true means need compression for file when transmit

    @BindView(R.id.title_bar)
    TitleBar titleBar;

    @BindView(R.id.clock_default)
    ImageView clockDefault;
    @BindView(R.id.clock_word)
    ImageView clockWord;
    @BindView(R.id.clock_picture)
    ImageView clockPicture;

    @BindView(R.id.power_on_default)
    ImageView powerOnDefault;
    @BindView(R.id.power_on_word)
    ImageView powerOnWord;
    @BindView(R.id.power_on_picture)
    ImageView powerOnPicture;

    @BindView(R.id.power_off_default)
    ImageView powerOffDefault;
    @BindView(R.id.power_off_word)
    ImageView powerOffWord;
    @BindView(R.id.power_off_picture)
    ImageView powerOffPicture;

    /**
     * Loading dialog shown while an upload or delete runs; mLoadingView is its image, animated
     * only while the dialog is showing.
     */
    private Dialog mLoadingDialog;
    private ImageView mLoadingView;
    /**
     * Shown when the crop screen returns no data without being cancelled.
     */
    private Dialog mFailureDialog;

    private Dialog wordSettingDialog; // 文字设置Dialog
    /**
     * Read when the OK button of the word dialog is clicked.
     */
    private EditText wordSettingEditText;

    /**
     * Steps psHandle through an upload or delete: each successful action is answered with the next
     * call on the handle, so the whole sequence after start is held in this callback rather than
     * in the caller.
     */
    private PersonalizationSettingHandle.IOpResult psOpResult = new PersonalizationSettingHandle.IOpResult() {
        @Override
        public void onActionResult(int action, int result) {
            if (result == 0) {
                // Code 33 moves on to sendPacket and 34 to check; 35 and 36 both finish the
                // session the same way, releasing the handle before the loading dialog closes.
                switch (action) {
                    case 33:
                        psHandle.sendPacket();
                        break;

                    case 34:
                        psHandle.check();
                        break;

                    case 35:
                        psHandle.endAndRelease();
                        hideTransmissionDialog();
                        showToast(R.string.personalization_tip_completed);
                        break;

                    case 36:
                        psHandle.endAndRelease();
                        hideTransmissionDialog();
                        showToast(R.string.personalization_tip_completed);
                        break;
                }
            } else {
                // A non-zero result for any action ends the wait; the dialog and toast are posted
                // with runOnUiThread so they are touched on the UI thread whatever thread delivers
                // the result.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideTransmissionDialog();
                        showToast(R.string.personalization_tip_failure);
                    }
                });
            }
        }

        @Override
        public void onProgress(int progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    /**
     * Receives the answer to the read request sent from onResume. Status 0 sets all three
     * highlights from the response; any other status closes the screen. In both cases the progress
     * dialog opened by showMyDialog is dismissed.
     */
    private IOdmOpResponse<ReadPersonalizationSettingRsp> mOdmOpResponse = new IOdmOpResponse<ReadPersonalizationSettingRsp>() {
        @Override
        public void onDataResponse(ReadPersonalizationSettingRsp readRsp) {
            if (readRsp.getStatus() == 0) {  //读取成功
                Log.i(TAG, "resultEntity ---> " + readRsp);
                PersonalizationSettingActivity.this.updateClockView(readRsp.getClockSetting());
                PersonalizationSettingActivity.this.updatePowerOnView(readRsp.getPowerOnSetting());
                PersonalizationSettingActivity.this.updatePowerOffView(readRsp.getPowerOffSetting());
            } else {
                PersonalizationSettingActivity.this.finish();
            }
            PersonalizationSettingActivity.this.dismissMyDialog();
        }

        // Only a non-zero result dismisses the progress dialog here; on zero it is left for
        // onDataResponse to dismiss.
        @Override
        public void onActionResult(int result) {
            if (result != 0) { //读取失败
                PersonalizationSettingActivity.this.dismissMyDialog();
            }
        }
    };

    /**
     * Message 0, sent 2500 ms after the failure dialog is shown in onActivityResult, closes that
     * dialog; returning false lets the Handler's own handleMessage run as well.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    hideTransmissionFailureDialog();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initUI() {
        // The handle must exist before any click can start a transfer, so it is made first.
        psHandle = new PersonalizationSettingHandle(BleOperateManager.getInstance(this));

        // The layout must be set before the findViewById calls and ButterKnife.bind below, since
        // both look up views in it.
        setContentView(R.layout.activity_personalization_setting);

        // The activity itself is the listener; these nine ids are among those processClick tells
        // apart.
        findViewById(R.id.clock_default).setOnClickListener(this);
        findViewById(R.id.clock_word).setOnClickListener(this);
        findViewById(R.id.clock_picture).setOnClickListener(this);
        findViewById(R.id.power_on_default).setOnClickListener(this);
        findViewById(R.id.power_on_word).setOnClickListener(this);
        findViewById(R.id.power_on_picture).setOnClickListener(this);
        findViewById(R.id.power_off_default).setOnClickListener(this);
        findViewById(R.id.power_off_word).setOnClickListener(this);
        findViewById(R.id.power_off_picture).setOnClickListener(this);

        ButterKnife.bind(this);

        // The three dialogs are built once here and only shown or hidden later; their show and
        // hide helpers do nothing while a dialog is null.
        initWordSettingsDialog();
        initTransmissionDialog();
        initTransmissionFailureDialog();
    }

    // 0 - 默认，1 - 图片，2 - 文字
    private void updateClockView(int clockSetting) {
        // Each branch lights one of the three views and turns the other two off; a value outside 0
        // to 2 leaves all three as they were.
        if (clockSetting == 0) {
            clockDefault.setBackgroundResource(R.drawable.dr_style_select_on);
            clockPicture.setBackgroundResource(R.drawable.dr_style_select_off);
            clockWord.setBackgroundResource(R.drawable.dr_style_select_off);
        } else if (clockSetting == 1) {
            clockDefault.setBackgroundResource(R.drawable.dr_style_select_off);
            clockPicture.setBackgroundResource(R.drawable.dr_style_select_on);
            clockWord.setBackgroundResource(R.drawable.dr_style_select_off);
        } else if (clockSetting == 2) {
            clockDefault.setBackgroundResource(R.drawable.dr_style_select_off);
            clockPicture.setBackgroundResource(R.drawable.dr_style_select_off);
            clockWord.setBackgroundResource(R.drawable.dr_style_select_on);
        }
    }

    private void updatePowerOnView(int powerOnSetting) {
        // Same mapping as updateClockView, applied to the power-on views: 0 default, 1 picture, 2
        // text.
        if (powerOnSetting == 0) {
            powerOnDefault.setBackgroundResource(R.drawable.dr_style_select_on);
            powerOnPicture.setBackgroundResource(R.drawable.dr_style_select_off);
            powerOnWord.setBackgroundResource(R.drawable.dr_style_select_off);
        } else if (powerOnSetting == 1) {
            powerOnDefault.setBackgroundResource(R.drawable.dr_style_select_off);
            powerOnPicture.setBackgroundResource(R.drawable.dr_style_select_on);
            powerOnWord.setBackgroundResource(R.drawable.dr_style_select_off);
        } else if (powerOnSetting == 2) {
            powerOnDefault.setBackgroundResource(R.drawable.dr_style_select_off);
            powerOnPicture.setBackgroundResource(R.drawable.dr_style_select_off);
            powerOnWord.setBackgroundResource(R.drawable.dr_style_select_on);
        }

    }

    private void updatePowerOffView(int powerOffSetting) {
        // Same 0, 1, 2 mapping for the power-off views; any other value changes nothing.
        if (powerOffSetting == 0) {
            powerOffDefault.setBackgroundResource(R.drawable.dr_style_select_on);
            powerOffPicture.setBackgroundResource(R.drawable.dr_style_select_off);
            powerOffWord.setBackgroundResource(R.drawable.dr_style_select_off);
        } else if (powerOffSetting == 1) {
            powerOffDefault.setBackgroundResource(R.drawable.dr_style_select_off);
            powerOffPicture.setBackgroundResource(R.drawable.dr_style_select_on);
            powerOffWord.setBackgroundResource(R.drawable.dr_style_select_off);
        } else if (powerOffSetting == 2) {
            powerOffDefault.setBackgroundResource(R.drawable.dr_style_select_off);
            powerOffPicture.setBackgroundResource(R.drawable.dr_style_select_off);
            powerOffWord.setBackgroundResource(R.drawable.dr_style_select_on);
        }

    }

    private void initWordSettingsDialog() {
        // Builds the centred text-entry dialog; its cancel and OK buttons use the activity as
        // listener, so their clicks arrive in processClick.
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_personalization_word, null);

        View cancel = contentView.findViewById(R.id.word_cancel);
        cancel.setOnClickListener(this);

        View ok = contentView.findViewById(R.id.word_ok);
        ok.setOnClickListener(this);

        wordSettingEditText = contentView.findViewById(R.id.word);

        wordSettingDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        wordSettingDialog.setContentView(contentView);
        Window dialogWindow = wordSettingDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
        }
    }

    private void showWordSettingsDialog() {
        if (wordSettingDialog != null) {
            wordSettingDialog.show();
        }
    }

    private void hideWordSettingsDialog() {
        if (wordSettingDialog != null) {
            wordSettingDialog.dismiss();
        }
    }

    private void initTransmissionDialog() {
        // Reuses the reset loading layout with the personalization tip; the image view is kept so
        // showTransmissionDialog can animate it.
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_reset_loading, null);
        TextView textView = contentView.findViewById(R.id.tip);
        textView.setText(R.string.personalization_tip);
        mLoadingView = contentView.findViewById(R.id.img);

        mLoadingDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        mLoadingDialog.setContentView(contentView);
        Window dialogWindow = mLoadingDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
        }
    }

    private void showTransmissionDialog() {
        if (mLoadingDialog != null) {
            if (mLoadingView != null) {
                // The animation is started before the dialog is shown and cleared again in
                // hideTransmissionDialog, so the two should be called in pairs.
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
                mLoadingView.startAnimation(anim);
            }

            mLoadingDialog.show();
        }
    }

    private void hideTransmissionDialog() {
        if (mLoadingDialog != null) {
            if (mLoadingView != null) {
                mLoadingView.clearAnimation();
            }
            mLoadingDialog.dismiss();
        }
    }

    private void initTransmissionFailureDialog() {
        // Same layout as the loading dialog, but with the failure tip and a fixed failure image,
        // and no animation.
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_reset_loading, null);
        TextView textView = contentView.findViewById(R.id.tip);
        textView.setText(R.string.personalization_failure);
        ImageView failureImg = contentView.findViewById(R.id.img);
        failureImg.setImageResource(R.drawable.device_img_failure);

        mFailureDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        mFailureDialog.setContentView(contentView);
        Window dialogWindow = mFailureDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
        }
    }

    private void showTransmissionFailureDialog() {
        if (mFailureDialog != null) {
            mFailureDialog.show();
        }
    }

    private void hideTransmissionFailureDialog() {
        // The try keeps any exception from dismiss inside this method; it runs from mHandler's
        // delayed message, possibly after onDestroy has set the field to null, in which case
        // nothing is done.
        try {
            if (mFailureDialog != null) {
                mFailureDialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both dialogs are dismissed and dropped so they do not stay attached to the finished
        // activity's window.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }

        if (mFailureDialog != null) {
            mFailureDialog.dismiss();
            mFailureDialog = null;
        }
    }

    @Override
    public void initData() {
        // The page size replaces the 80 by 160 defaults and sets both the crop target and the size
        // written into picture packets.
        mDeviceWidth = DeviceFeatures.getDiyPersonalizedPageWidth();
        mDeviceHeight = DeviceFeatures.getDiyPersonalizedPageHeight();

        mNeedCompress = DeviceFeatures.isFileNeedCompression();

        String deviceName = AppConfig.getDeviceName();
        Log.i(TAG, "initData.. deviceName: " + deviceName + ", mDeviceWidth: " + mDeviceWidth + ", mDeviceHeight: " + mDeviceHeight
                + ", mNeedCompress: " + mNeedCompress);
        // An empty name falls back to the hardware version from DeviceCache entry 2, if one is
        // present, and the result is logged.
        if ("".equals(deviceName)) {
            VersionEntity versionEntity = (VersionEntity) DeviceCache.getInstanse().get(2);
            if (versionEntity != null) {
                deviceName = versionEntity.hwVersion;
            }

            Log.e(TAG, "奇怪了，Device名称为空.." + "但是，versionEntity: " + versionEntity + ", deviceName: " + deviceName);
        }
    }

    @Override
    public void initListener() {
        // Both the left image and the right text close the screen without sending anything.
        titleBar.setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                PersonalizationSettingActivity.this.finish();
            }

            @Override
            public void onRightTextClick() {
                PersonalizationSettingActivity.this.finish();
            }
        });
    }

    @Override
    protected void processClick(View v) {
        int id = v.getId();
        // Default choices delete the stored resource at once, with resType 1, 2 or 3 for clock,
        // power-on and power-off. Text and picture choices only record the target and open the
        // word dialog or crop screen, whose result starts the upload.
        if (id == R.id.clock_default) {
            updateClockView(0);
            startDeleteResource(255, 1);
        } else if (id == R.id.clock_word) {
            mPowerStatus = 1;
            mResourceStatus = 2; //WORD
            updateClockView(2);
            showWordSettingsDialog();

        } else if (id == R.id.clock_picture) {
            mPowerStatus = 1;
            mResourceStatus = 1; //PICTURE
            updateClockView(1);
            startToImagePicker();

        } else if (id == R.id.power_on_default) {
            startDeleteResource(255, 2);
            updatePowerOnView(0);

        } else if (id == R.id.power_on_word) {
            mPowerStatus = 2; //POWER ON
            mResourceStatus = 2; //WORD
            updatePowerOnView(2);
            showWordSettingsDialog();

        } else if (id == R.id.power_on_picture) {
            mPowerStatus = 2; //POWER ON
            mResourceStatus = 1; //PICTURE
            updatePowerOnView(1);
            startToImagePicker();

        } else if (id == R.id.power_off_default) {
            startDeleteResource(255, 3);
            updatePowerOffView(0);

        } else if (id == R.id.power_off_word) {
            mPowerStatus = 3; //POWER OFF
            mResourceStatus = 2; //WORD
            updatePowerOffView(2);
            showWordSettingsDialog();

        } else if (id == R.id.power_off_picture) {
            mPowerStatus = 3; //POWER OFF
            mResourceStatus = 1; //PICTURE
            updatePowerOffView(1);
            startToImagePicker();

        } else if (id == R.id.word_cancel) {
            // Cancel keeps the text highlight already set by the click and sends nothing.
            showToast(R.string.setting_cancel);
            hideWordSettingsDialog();

        } else if (id == R.id.word_ok) {
            // Blank or whitespace-only text is refused with a toast and the dialog stays open;
            // otherwise the text is packed and sent before the word dialog is swapped for the
            // loading dialog.
            if (wordSettingEditText != null) {
                String text = wordSettingEditText.getText().toString().trim();
                if (text.length() > 0) {
                    string2ByteArray(text);
                    hideWordSettingsDialog();
                    showTransmissionDialog();
                } else {
                    Toast.makeText(PersonalizationSettingActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void startToImagePicker() {
        // Asks the crop activity for an image of exactly the band's page size, with the same
        // numbers as the aspect ratio; for an 80 by 160 page both pairs are 80 and 160. Request
        // code 111 is not checked on return.
        mGetPhoto = true;
        Bundle bundle = new Bundle();
        bundle.putInt("outputX", mDeviceWidth);
        bundle.putInt("outputY", mDeviceHeight);
        bundle.putInt("aspectX", mDeviceWidth);
        bundle.putInt("aspectY", mDeviceHeight);
        Intent intent = new Intent(PersonalizationSettingActivity.this, ImageCropActivity.class);
        intent.putExtra("bundle", bundle);
        startActivityForResult(intent, 111);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result carrying extras is treated as a crop result: the image at crop_image_path is
        // decoded, converted and sent, and the loading dialog is shown. mGetPhoto stays true, so
        // the onResume that follows keeps the highlight. A missing path or an undecodable file
        // does nothing.
        if (data != null) {
            if (data.getExtras() != null) {
                Log.i(TAG, "头像选取成功");
                String imagePath = data.getStringExtra("crop_image_path");
                Log.i(TAG, "imagePath: " + imagePath);
                if (!TextUtils.isEmpty(imagePath)) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    if (bitmap != null) {
                        getRgb565ByteArray(bitmap);
                        showTransmissionDialog();
                    }
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            // Backing out of the crop screen sends nothing; onResume shows the band's settings
            // again in place of the highlight just selected.
            mGetPhoto = false;
        } else {
            // Other null data shows the failure dialog, which mHandler closes with message 0 after
            // 2500 ms.
            showTransmissionFailureDialog();
            mHandler.sendEmptyMessageDelayed(0, 2500);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns the cropped bitmap into the band's picture packet, a six-byte header followed by one
     * two-byte RGB565 value per pixel, then starts the upload.
     */
    private void getRgb565ByteArray(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Log.i(TAG, "图片大小 -> width: " + width + ", height: " + height);

        // The header below always carries mDeviceWidth and mDeviceHeight, so the pixels are first
        // scaled to exactly that size whenever they differ.
        if (width != mDeviceWidth || height != mDeviceHeight) {
            bitmap = scaleBitmap(bitmap, mDeviceWidth, mDeviceHeight);
        }

        if (bitmap == null) {
            Log.i(TAG, "图片为null...");
            return;
        }

        // The loop below reads four bytes per pixel, red, green and blue first, so it relies on a
        // four-byte pixel format; an 80 by 160 bitmap gives 51200 bytes here.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        byte[] byteArray = buffer.array();

        //4 字节像素 -> 2 字节像素，另加 6 字节头
        byte[] result = new byte[byteArray.length / 2 + 6];

        // Bytes 0 and 1 are 1 and 0; bytes 2 to 5 hold width and height as two-byte values from
        // shortToBytes. For 80 by 160 the packet is 51200 / 2 + 6 = 25606 bytes.
        result[0] = 1;
        result[1] = 0;
        byte[] widthBytes = DataTransferUtils.shortToBytes((short) mDeviceWidth);
        result[2] = widthBytes[0];
        result[3] = widthBytes[1];
        byte[] heightBytes = DataTransferUtils.shortToBytes((short) mDeviceHeight);
        result[4] = heightBytes[0];
        result[5] = heightBytes[1];

        int i = 6;
        // Each step of j covers one pixel and skips its fourth byte; every channel keeps only its
        // top 5, 6 or 5 bits. For red 255, green 128, blue 0: r = 31, g = 32, b = 0, so rgb =
        // 0xFC00.
        for (int j = 0, len = byteArray.length; j < len; j += 4) {
            // RRRR,RGGG,GGGB,BBBB <- RGB565
            int r = (byteArray[j + 0] & 0xff) >>> 3;
            int g = (byteArray[j + 1] & 0xff) >>> 2;
            int b = (byteArray[j + 2] & 0xff) >>> 3;
            int rgb = (r << 11 | (g << 5) | b);
            // Low byte first, so 0xFC00 is written as 0x00 then 0xFC.
            result[i++] = (byte) (rgb & 0xff);
            result[i++] = (byte) ((rgb >> 8) & 0xff);
        }

        // Resource type 1 marks a picture; mPowerStatus picks clock, power-on or power-off.
        startTransmission(result, 1, mPowerStatus);

    }

    /**
     * 放大缩小图片
     *
     * @param bitmap 原始bitmap
     * @param w      目标宽度
     * @param h      目标高度
     * @return 放大缩小后的bitmap
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        // Returns null only for a null input. Width and height are scaled independently: a 400 by
        // 800 source gives factors 0.2 and 0.2, while a source of another aspect is stretched.
        // Filtering is on for the resampling.
        Bitmap newBmp = null;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            float scaleWidth = ((float) w / width);
            float scaleHeight = ((float) h / height);
            matrix.postScale(scaleWidth, scaleHeight);
            newBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            Log.i(TAG, "放大后图片大小-> width: " + newBmp.getWidth() + ", height: " + newBmp.getHeight());
        }
        return newBmp;
    }

    private void startTransmission(byte[] dataSource, int deviceResType, int type) {
        // Null or empty data is dropped with a log. Otherwise the handle is used only if
        // checkInputData accepts the data. It is handed psOpResult before init, and from then on
        // psOpResult carries the transfer forward.
        if (dataSource == null || dataSource.length == 0) {
            Log.i(TAG, "data is null , return");
            return;
        }
        if (psHandle.checkInputData(dataSource)) {
            psHandle.start(psOpResult);
            psHandle.init(deviceResType, type, mNeedCompress);
        }

    }

    private void string2ByteArray(String content) {
        // Builds the text packet: two header bytes from intToBytes(2), two from intToBytes of the
        // byte length, then the text bytes. The length counts bytes, not characters. Android's
        // default charset is UTF-8, so "Hi" gives a 6-byte packet, while each Chinese character
        // adds 3 bytes.
        byte[] bytes = content.getBytes();

        //头部：类型(2 字节) + 文字字节长度(2 字节)
        byte[] result = new byte[bytes.length + 4];

        System.arraycopy(DataTransferUtils.intToBytes(2), 0, result, 0, 2);
        System.arraycopy(DataTransferUtils.intToBytes(bytes.length), 0, result, 2, 2);

        System.arraycopy(bytes, 0, result, 4, bytes.length);
        // Resource type 2 is passed for text, as 1 is for pictures.
        startTransmission(result, 2, mPowerStatus);
    }

    private void startDeleteResource(int id, int resType) {
        // Shows the loading dialog, starts the handle with psOpResult and sends a two-byte request
        // of id and resType; every caller here passes 255 as id. psOpResult closes the dialog on a
        // finishing action or on failure.
        showTransmissionDialog();
        byte[] params = {(byte) id, (byte) resType};
        psHandle.start(psOpResult);
        psHandle.delete(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume.. mGetPhoto: " + mGetPhoto + ", isConnect: " + BleOperateManager.getInstance(this).isConnected());
        // Without a BLE connection nothing can be read or sent, so the screen closes at once.
        if (!BleOperateManager.getInstance(this).isConnected()) {
            showToast(R.string.request_connect);
            finish();
        } else {
            if (mGetPhoto) { //从图片选择界面返回，不做处理
                mGetPhoto = false;
                return;
            }

            //优先使用缓存中的设置，缓存为空时才向设备读取
            Object clockAction = DeviceCache.getInstanse().get(23);
            Object powerOnAction = DeviceCache.getInstanse().get(24);
            Object powerOffAction = DeviceCache.getInstanse().get(25);
            // A read is sent only when all three cache entries are empty, and the progress dialog
            // then waits for mOdmOpResponse. Otherwise each present entry is unboxed, so entries
            // 23 to 25 must hold Integer values; a missing entry leaves its views untouched.
            if (clockAction == null && powerOnAction == null && powerOffAction == null) {
                OdmHandle.getInstance(this).executeReqCmd(ReadPersonalizationSettingReq.getReadInstance(), mOdmOpResponse);
                showMyDialog();
            } else {
                if (clockAction != null) {
                    updateClockView((int) clockAction);
                }
                if (powerOnAction != null) {
                    updatePowerOnView((int) powerOnAction);
                }
                if (powerOffAction != null) {
                    updatePowerOffView((int) powerOffAction);
                }
            }

        }
    }


    //按 4000 字符分段打印长日志
    private void printLog(String data) {
        // For example, 9000 characters are logged as 0 to 4000, 4000 to 8000 and 8000 to 9000; an
        // empty string logs nothing.
        final int length = data.length();
        int pos = 0;
        while (pos < length) {
            int end = pos + 4000;
            String str;
            if (length <= 4000) {
                str = data;
            } else {
                if (end > length) {
                    end = length;
                }
                str = data.substring(pos, end);
            }
            pos += 4000;
            Log.i(TAG, str);
        }
    }


    @Override
    public void onDisconnectBle() {
        // A dropped BLE link ends the screen with a timeout toast, whatever transfer is in
        // progress.
        showToast(R.string.ble_connect_timeout);
        finish();
    }

}
