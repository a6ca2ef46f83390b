/*
 * Shows and edits the current user's profile: onResume fills the rows from the UserInfo held by
 * AppConfig, and processClick routes each tap to SetInfoActivity, a UIHelper dialog, the in-page
 * nickname editor, the avatar flow or logout. The avatar flow is a chain of onActivityResult
 * request codes: a camera capture (REQUEST_CAMERA) or a gallery pick (REQUEST_CROP) feeds
 * startPhotoCrop, whose result (REQUEST_RESULT) is read back from mHeadCacheFile, shown and passed
 * to uploadImage. vFile and mHeadCacheFile carry the chosen file between these calls, so each step
 * relies on the earlier one having run in this same instance. Server replies arrive on OkHttp
 * callbacks, and some of their view updates are posted through runOnUiThread.
 */
package com.lanriren.band.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.common.AppManager;
import com.lanriren.band.common.UIHelper;
import com.lanriren.band.db.bean.UserInfo;
import com.lanriren.band.http.OkHttpUtils;
import com.lanriren.band.http.PersistentCookieStore;
import com.lanriren.band.http.URLs;
import com.lanriren.band.mvp.presenter.UserInfoPresenter;
import com.lanriren.band.service.MyConnModel;
import com.lanriren.band.ui.activity.base.HomeBaseActivity;
import com.lanriren.band.ui.view.ChildClickableLinearLayout;
import com.lanriren.band.ui.view.CircleImageView;
import com.lanriren.band.ui.view.ClearEditText;
import com.lanriren.band.ui.view.SelectPicPopupWindow;
import com.lanriren.band.ui.view.TitleBar;
import com.lanriren.band.utils.FileUtils;
import com.lanriren.band.utils.MetricChangeUtil;
import com.lanriren.common.Constant;
import com.lanriren.nble.base.BleOperateManager;
import com.socks.library.KLog;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * user info activity
 */
public class UserInfoActivity extends HomeBaseActivity implements UserInfoPresenter.UserInfoView {

    private TextView mUserId;

    private ClearEditText mUserName;

    private TextView mUserNameTV;
    private ImageView mUserNameEdit;
    private RelativeLayout mRlSetName;

    private RelativeLayout mRelGender;

    private RelativeLayout mRelBirthday;
    private LinearLayout mLogout;

    private RelativeLayout mRelHeight;

    private RelativeLayout mRelWeight;
    private RelativeLayout mRelPhone;

    private RelativeLayout mRelEmail;

    private RelativeLayout mSetPressure;

    private TextView mPressureValue;
    /**
     * Row container whose children are made unclickable while the nickname editor is open, so taps
     * cannot reach the rows behind it.
     */
    private ChildClickableLinearLayout mLlSetnamePage;

    /**
     * Overlay holding the nickname editor; the two edit taps show it and tv_dialog_negative or
     * tv_dialog_positive hides it.
     */
    private LinearLayout mLlChangePage;
    private TextView mTvDialogNegative;

    private TextView mTvDialogPositive;
    private TextView mGender;

    private TextView mBirthday;
    private TextView mHeight;

    private TextView mWeight;
    private TextView mPhone;
    private TextView mEmail;

    private CircleImageView mHeadImage;

    private UserInfoPresenter mPresenter;

    /**
     * Built in initData with this activity; the ids btn_take_photo and btn_pick_photo handled in
     * processClick are not registered in initListener.
     */
    private SelectPicPopupWindow mSelectPicPopupWindow;
    /**
     * Request codes are distinct, so onActivityResult and onRequestPermissionsResult can tell each
     * step of the avatar and permission flow apart.
     */
    private static final int REQUEST_SETTING = 12;//权限请求返回码
    private static final int REQUEST_PERMISSIONS = 13;//权限请求返回码
    private static final int REQUEST_CROP = 14;
    private static final int REQUEST_RESULT = 15;
    private static final String TAG = "Jxr35";
    private static final int REQUEST_CAMERA = 16;

    /**
     * Target of the latest camera capture, set by startCamera and read when REQUEST_CAMERA
     * returns.
     */
    private File vFile;
    /**
     * Crop output file, reassigned by createHeadCache on each startPhotoCrop and read when
     * REQUEST_RESULT returns.
     */
    private File mHeadCacheFile;

    /**
     * Checked as a group both before showing the picture popup and after returning from the
     * settings screen.
     */
    private String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Reused list of the permissions still missing; it is cleared before each fill so earlier
     * entries do not pile up.
     */
    private List<String> mPermissionArray = new ArrayList<>();
    /**
     * Logout dialog, rebuilt on each showLoginOutDialog call.
     */
    private Dialog dialog;
    /**
     * Camera rationale dialog, created on the first showCameraDialog call and reused after that.
     */
    private Dialog mDialog;


    @Override
    public void initUI() {
        this.mPageName = this.getClass().getSimpleName();
        // The layout must be set before the findViewById lookups below, otherwise they return
        // null.
        setContentView(R.layout.activity_userinfo);

        mHeadImage = (CircleImageView) findViewById(R.id.iv_user_image);
        mUserId = (TextView) findViewById(R.id.tv_user_id);
        mUserName = (ClearEditText) findViewById(R.id.tv_user_names);
        mUserNameTV = (TextView) findViewById(R.id.tv_user_name);
        mUserNameEdit = (ImageView) findViewById(R.id.iv_user_name_edit);
        mRlSetName = (RelativeLayout) findViewById(R.id.rl_setname);
        mRelGender = (RelativeLayout) findViewById(R.id.rel_gender);
        mRelBirthday = (RelativeLayout) findViewById(R.id.rel_birthday);
        mRelHeight = (RelativeLayout) findViewById(R.id.rel_height);
        mRelWeight = (RelativeLayout) findViewById(R.id.rel_weight);
        mRelPhone = (RelativeLayout) findViewById(R.id.rlyt_phone);
        mRelEmail = (RelativeLayout) findViewById(R.id.rel_email);
        mSetPressure = (RelativeLayout) findViewById(R.id.pressure_layout);
        mLogout = (LinearLayout) findViewById(R.id.ll_logout);

        mLlSetnamePage = (ChildClickableLinearLayout) findViewById(R.id.ll_setname_page);
        mLlChangePage = (LinearLayout) findViewById(R.id.ll_change_page);
        mTvDialogNegative = (TextView) findViewById(R.id.tv_dialog_negative);
        mTvDialogPositive = (TextView) findViewById(R.id.tv_dialog_positive);

        mGender = (TextView) findViewById(R.id.gender_tv);
        mBirthday = (TextView) findViewById(R.id.birthday_tv);
        mHeight = (TextView) findViewById(R.id.height_tv);
        mWeight = (TextView) findViewById(R.id.weight_tv);
        mPressureValue = (TextView) findViewById(R.id.pressure_range_value);
        mPhone = (TextView) findViewById(R.id.phone_tv);
        mEmail = (TextView) findViewById(R.id.email_tv);
    }

    @Override
    public void initData() {
        mSelectPicPopupWindow = new SelectPicPopupWindow(this, this);
        mPresenter = new UserInfoPresenter(this);
        // mPresenter has to exist before onResume, which calls writeUserInfo on it.
        mPresenter.start();
    }

    @Override
    public void initListener() {
        // Every row shares this activity as listener, and processClick tells the taps apart by
        // view id.
        mLogout.setOnClickListener(this);
        mHeadImage.setOnClickListener(this);
        mRelGender.setOnClickListener(this);
        mRelBirthday.setOnClickListener(this);
        mRelHeight.setOnClickListener(this);
        mRelWeight.setOnClickListener(this);
        mRelPhone.setOnClickListener(this);
        mRelEmail.setOnClickListener(this);
        mSetPressure.setOnClickListener(this);

        mUserNameEdit.setOnClickListener(this);
        mRlSetName.setOnClickListener(this);
        mTvDialogNegative.setOnClickListener(this);
        mTvDialogPositive.setOnClickListener(this);

        TitleBar mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                // The title bar's back arrow behaves like the system back key.
                UserInfoActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread on every resume, so values changed in screens opened from here show when the user
        // returns.
        UserInfo user = AppConfig.getUserInfo();
        if (user != null) {
            mPresenter.writeUserInfo();
            mUserId.setText(getString(R.string.user) + "ID：" + String.valueOf(user.getUserId()));
            // getNickname must not be null, since equals is called on it; an empty name shows a
            // fixed default name.
            mUserNameTV.setText(user.getNickname().equals("") ? "HeyBand" : user.getNickname());
            // Gender 0 shows the man label and any other value shows the woman label.
            mGender.setText(getString(user.getGender() == 0 ? R.string.man : R.string.woman));
            String birthday = TextUtils.isEmpty(user.getBirthday()) ? "1990-1-1" : user.getBirthday();
            // Only year and month are shown: "1990-1-1" splits into {"1990","1","1"} and displays
            // "1990 - 1". A stored birthday with no hyphen leaves a single element, and
            // birthdays[1] then throws.
            String[] birthdays = birthday.split("[-]");
            mBirthday.setText(birthdays[0] + " - " + birthdays[1]);

            if (TextUtils.isEmpty(user.getHeight())) {
                mHeight.setText(MetricChangeUtil.getCurrentValueString(this, 1, 170.0));
            } else {
                // A non-numeric stored height makes parseDouble throw; an empty one falls back to
                // 170.0.
                mHeight.setText(MetricChangeUtil.getCurrentValueString(this, 1, Double.parseDouble(user.getHeight())));
            }
            if (TextUtils.isEmpty(user.getWeight())) {
                mWeight.setText(MetricChangeUtil.getCurrentValueString(this, 0, 60.0));
            } else {
                // The stored weight is divided by 1000 before formatting, so "65000" is shown from
                // 65.0; an empty value falls back to 60.0.
                mWeight.setText(MetricChangeUtil.getCurrentValueString(this, 0, Double.parseDouble(user.getWeight()) / 1000.0));
            }
            // Empty phone or email shows the p_null placeholder, and processClick compares against
            // that same text to choose between adding and showing a value.
            mPhone.setText((user.getMobile().equals("") ? getString(R.string.p_null) : user.getMobile()));
            mEmail.setText(user.getEmail().equals("") ? getString(R.string.p_null) : user.getEmail());

            ImageLoader.getInstance().displayImage(AppConfig.getAvatar(), mHeadImage, mImageOptions);
        }

        // An SBP lower bound of 0 means no range is set and clears the text; otherwise the four
        // bounds form text such as "90~140/60~90mmHg".
        if (AppConfig.getSbpFrom() == 0) {
            mPressureValue.setText(null);
        } else {
            String bpValue = "" + AppConfig.getSbpFrom() + "~" + AppConfig.getSbpTo() + "/" + AppConfig.getDbpFrom() + "~" + AppConfig.getDbpTo() + "mmHg";
            mPressureValue.setText(bpValue);
        }
    }


    @Override
    protected void processClick(View v) {
        int id = v.getId();
        if (id == R.id.rel_gender) {
            SetInfoActivity.showSetInfoActivity(this, SetInfoActivity.GENDER);
        } else if (id == R.id.rel_birthday) {
            SetInfoActivity.showSetInfoActivity(this, SetInfoActivity.BIRTHDAY);
        } else if (id == R.id.rel_height) {
            SetInfoActivity.showSetInfoActivity(this, SetInfoActivity.HEIGHT);
        } else if (id == R.id.rel_weight) {
            SetInfoActivity.showSetInfoActivity(this, SetInfoActivity.WEIGHT);
        } else if (id == R.id.iv_user_name_edit) {
            // The pencil icon opens the editor with the current text kept and the cursor at its
            // end; the row tap below does the same but clears the text first.
            mLlChangePage.setVisibility(View.VISIBLE);
            mLlSetnamePage.setChildClickable(false);
            mUserName.requestFocus();
            mUserName.setCursorVisible(true);
            setCursorLocation(mUserName);
            showKeyInput();
        } else if (id == R.id.rl_setname) {
            mLlChangePage.setVisibility(View.VISIBLE);
            mLlSetnamePage.setChildClickable(false);
            mUserName.requestFocus();
            mUserName.setCursorVisible(true);
            mUserName.getEditableText().clear();
            setCursorLocation(mUserName);
            showKeyInput();
        } else if (id == R.id.rlyt_phone) {
            if (mPhone.getText().toString().equals("") || mPhone.getText().toString().equals(getString(R.string.p_null))) {
                UIHelper.showUpdatePhoneDialog(this);
            } else {
                UIHelper.showCurrentPhone(this);
            }
        } else if (id == R.id.rel_email) {
            // Empty text or the placeholder opens the dialog for adding an email; a real address
            // opens the dialog showing the current one.
            if (TextUtils.isEmpty(mEmail.getText().toString()) || mEmail.getText().toString().equals(getString(R.string.p_null))) {
                UIHelper.showUpdateEmailDialog(this);
            } else {
                UIHelper.showCurrentEmail(this);
            }
        } else if (id == R.id.pressure_layout) {
            UIHelper.showSetPressure(this);
        } else if (id == R.id.iv_user_image) {
            // With camera permission the popup opens at once; on API 23 and above any of the three
            // permissions still missing are also requested, and the answer arrives in
            // onRequestPermissionsResult. Without camera permission only the rationale dialog
            // appears.
            if (checkCameraPermission()) {
                //全部允许了直接显示
                mSelectPicPopupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                //取出申请的权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mPermissionArray.clear();
                    for (String permession : permissions) {
                        if (ContextCompat.checkSelfPermission(this, permession) != PackageManager.PERMISSION_GRANTED) {
                            mPermissionArray.add(permession);
                        }
                    }
                    if (mPermissionArray.size() > 0) {
                        //申请权限
                        startRequestPermission(mPermissionArray.toArray(new String[mPermissionArray.size()]));
                    }
                }
            } else {
                showCameraDialog();
            }
        } else if (id == R.id.btn_take_photo) {
            // The popup is closed before the camera or gallery screen starts.
            mSelectPicPopupWindow.dismiss();
            startCamera();
        } else if (id == R.id.btn_pick_photo) {
            mSelectPicPopupWindow.dismiss();
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // The gallery result comes back under REQUEST_CROP, which sends the picked image on to
            // the crop step.
            startActivityForResult(intent, REQUEST_CROP);
        } else if (id == R.id.ll_logout) {
            showLoginOutDialog();
        } else if (id == R.id.tv_dialog_negative) {
            // Cancel closes the editor and gives clicks back to the rows; the nickname stays as it
            // was.
            mLlChangePage.setVisibility(View.GONE);
            mLlSetnamePage.setChildClickable(true);
            hideInput(this, mUserName);
        } else if (id == R.id.tv_dialog_positive) {
            hideInput(this, mUserName);
            mLlChangePage.setVisibility(View.GONE);
            mLlSetnamePage.setChildClickable(true);
            // The trimmed name is saved locally and the label is set from that saved value right
            // away, without waiting for mUpdateInfoHandler; a blank or all-space entry trims to ""
            // and shows the default name.
            AppConfig.setNickName(mUserName.getText().toString().trim());
            OkHttpUtils.updateInfo(mUpdateInfoHandler);
            mUserNameTV.setText(AppConfig.getNickName().equals("") ? "HeyBand" : AppConfig.getNickName());
        }
    }

    private boolean checkCameraPermission() {
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED);
    }

    private void showCameraDialog() {
        Log.i(TAG, "showCameraDialog..");

        // The builder subclass sets up its view in an instance initializer, so the view exists as
        // soon as the builder is constructed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this) {
            {
                View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_tip, null);
                TextView tip = (TextView) dialogView.findViewById(R.id.tip);
                tip.setText(R.string.permission_camera);
                dialogView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling rather than dismissing fires the cancel listener, so both the
                        // OK button and the back key lead to the camera permission request below.
                        if (mDialog != null) {
                            mDialog.cancel();
                        }
                    }
                });
                setView(dialogView);
                setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ActivityCompat.requestPermissions(UserInfoActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                99);
                    }
                });
            }
        };

        // Showing a dialog for an activity that is finishing or destroyed would fail, so the
        // dialog is skipped in that state.
        if (!isFinishing() && !isDestroyed()) {
            // After the first call the builder made above is unused and the earlier dialog is
            // shown again.
            if (mDialog == null) {
                mDialog = builder.create();
            }
            mDialog.show();
        }
    }

    /**
     * 光标移动到文字末端
     *
     * @param edit
     */
    public void setCursorLocation(EditText edit) {
        CharSequence text = edit.getText();
        if (text != null) {
            // An EditText's text is Editable, which is Spannable, so the cast holds; for the text
            // "abc" the cursor goes to position 3.
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * 弹出软键盘
     */
    public void showKeyInput() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput flips the keyboard state; it runs right after requestFocus so the
            // keyboard types into mUserName.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * 隐藏软键盘
     */
    private void hideInput(Context context, View editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token of the given view selects which window's keyboard is hidden.
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public void showLoginOutDialog() {
        // A new dialog is made on each call, replacing the field's previous value.
        dialog = new Dialog(this, R.style.TransparenceTheme);
        dialog.setContentView(R.layout.dialog_login_out);
        dialog.show();
        dialog.findViewById(R.id.btn_loginout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logout order: drop the BLE link if connected, reset the connection model, clear
                // AppConfig, clear stored cookies, finish all activities, post to the root URL,
                // then open the login screen.
                if (BleOperateManager.getInstance(UserInfoActivity.this).isConnected()) {
                    BleOperateManager.getInstance(UserInfoActivity.this).disconnect();
                }
                BleOperateManager.getInstance(UserInfoActivity.this).setConnModel(new MyConnModel(null, null, false));
                AppConfig.logout();
                //清除Cookie
                PersistentCookieStore store = new PersistentCookieStore(UserInfoActivity.this);
                store.removeAll();
                AppManager.getAppManager().finishAllActivity();
                try {
                    // The reply goes to mHandler, which only updates the server time offset; a
                    // throw here is caught so the login screen still opens.
                    OkHttpUtils.post(URLs.ROOT_URL, "", mHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                UIHelper.showLogin(UserInfoActivity.this);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "getPhoneInfo.. " + "MODEL: " + Build.MODEL + ", " + "BRAND: " + Build.BRAND);
        Log.i(TAG, "onActivityResult.. " + "data: " + data + ", dataExtras: " + (data == null ? null : data.getExtras()));
        switch (requestCode) {
            // Returning from the app settings screen: if any of the three permissions is still
            // denied the popup is closed, and the early return skips the super call on that path.
            case REQUEST_SETTING:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    for (String permission : permissions) {

                        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

                            if (mSelectPicPopupWindow != null) {
                                mSelectPicPopupWindow.dismiss();
                            }
                            return;
                        }
                    }
                }
                break;
            // vFile must still hold the file set by startCamera in this same instance. With no photo
            // taken, the media entry startCamera added for it is removed.
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    startPhotoCrop(Uri.fromFile(vFile));
                } else {
                    getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media.DATA + "=?", new String[]{vFile.getAbsolutePath()});
                }
                break;
            // Result of the gallery pick: the picked image's URI goes to the crop step, and a
            // cancelled pick brings null data and does nothing.
            case REQUEST_CROP:
                if (data != null) {
                    startPhotoCrop(data.getData());
                }
                break;
            // For one device brand, matched by Build.BRAND, a finished crop returns an Intent
            // whose text is exactly "Intent {  }", so that text is accepted; other devices need
            // non-null extras. Both paths read the crop from mHeadCacheFile, show it, save it back
            // to the same path, show the progress dialog and upload it.
            case REQUEST_RESULT:
                //只有小米手机的data是"Intent {  }"
                if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {
                    if (data != null && "Intent {  }".equals(data.toString())) {
                        Log.i(TAG, "mHeadCacheFile: " + mHeadCacheFile + ", data: " + data);
                        if (mHeadCacheFile != null) {
                            String headPath = mHeadCacheFile.getAbsolutePath();
                            Bitmap copyBitmap = BitmapFactory.decodeFile(headPath);
                            mHeadImage.setImageBitmap(copyBitmap);
                            FileUtils.saveBitmap(copyBitmap, headPath);
                            showMyDialog();
                            uploadImage(new File(headPath));
                        }
                    }
                } else {
                    if (data != null && data.getExtras() != null) {
                        Log.i(TAG, "mHeadCacheFile: " + mHeadCacheFile + ", data: " + data);
                        if (mHeadCacheFile != null) {
                            String headPath = mHeadCacheFile.getAbsolutePath();
                            Bitmap copyBitmap = BitmapFactory.decodeFile(headPath);
                            mHeadImage.setImageBitmap(copyBitmap);
                            FileUtils.saveBitmap(copyBitmap, headPath);
                            showMyDialog();
                            uploadImage(new File(headPath));

                        }
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void startPhotoCrop(Uri uri) {
        // Asks for a square 1:1 crop scaled to 200x200, written as JPEG to mHeadCacheFile through
        // EXTRA_OUTPUT; with return-data false the image is not carried in the result Intent,
        // which is why REQUEST_RESULT reads the file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);

        // Has to run before mHeadCacheFile is used below, since it sets that field.
        createHeadCache();
        Log.i(TAG, "mHeadCacheFile: " + mHeadCacheFile.getAbsolutePath());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + mHeadCacheFile.getAbsolutePath()));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        startActivityForResult(intent, REQUEST_RESULT);
    }

    /**
     * 创建头像的存储地址
     */
    private void createHeadCache() {
        // The folder and file name are fixed, so each new crop overwrites the previous cache file.
        String headCachePath = Environment.getExternalStorageDirectory().getPath() + "/HeadCache";
        File fileParent = new File(headCachePath);
        if (!fileParent.exists()) {
            boolean makeDir = fileParent.mkdirs();
            Log.i(TAG, "makeParent: " + makeDir);
        }
        mHeadCacheFile = new File(fileParent, "headCache.png");//将要保存图片的路径
        if (!mHeadCacheFile.exists()) {
            try {
                // A failed mkdirs is only logged and an IOException is only printed;
                // mHeadCacheFile is set in both cases.
                boolean makeFile = mHeadCacheFile.createNewFile();
                Log.i(TAG, "makeHeadCache: " + makeFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void uploadImage(File file) {
        // Both callback methods run off the main thread, so the avatar reload is posted with
        // runOnUiThread.
        OkHttpUtils.uploadImage(file, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                dismissMyDialog();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                dismissMyDialog();
                int code = response.code();
                // The body is read once into msg and parsed from there.
                String msg = response.body().string();
                if (code != HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        showToast(jsonObject.optString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        // The server's "head-pic-url" becomes the stored avatar; if the body is
                        // not JSON the avatar stays unchanged, yet the success toast below still
                        // shows.
                        AppConfig.setAvatar(jsonObject.optString("head-pic-url"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance().displayImage(AppConfig.getAvatar(), mHeadImage, mImageOptions);
                            showToast(R.string.unpload_succedd);
                        }
                    });

                }
            }
        });
    }

    /**
     * 开启权限申请
     */
    private void startRequestPermission(String[] permissions) {
        // The answer arrives in onRequestPermissionsResult under REQUEST_PERMISSIONS.
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
    }

    /**
     * 系统请求权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first denied permission decides: when no rationale should be shown the
            // settings dialog opens, otherwise the popup closes; the return stops the loop so only
            // one reaction happens. If every permission is granted the popup stays open.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {//权限被拒绝
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        showSettingPermissionDialog();
                    } else {
                        if (mSelectPicPopupWindow != null) {
                            mSelectPicPopupWindow.dismiss();
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * 开启相机照相
     */
    private void startCamera() {
        // Each capture gets a name from the current time in milliseconds, such as APP_PHOTO +
        // "123.jpg", and its parent folders are created when the file does not exist.
        vFile = new File(Constant.APP_PHOTO + System.currentTimeMillis() + ".jpg");
        if (!vFile.exists()) {
            boolean makeDir = vFile.getParentFile().mkdirs();
            Log.i(TAG, "makeParent: " + makeDir);
        }
        ContentValues contentValues = new ContentValues(1);
        contentValues.put(MediaStore.Images.Media.DATA,
                vFile.getAbsolutePath());
        // The new MediaStore entry carries vFile's path in its DATA column, and the camera writes
        // to that entry's URI, so REQUEST_CAMERA can crop Uri.fromFile(vFile).
        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void showSettingPermissionDialog() {
        // Not cancelable, so the user must either open settings, with the return handled under
        // REQUEST_SETTING, or choose cancel, which closes the popup.
        new android.app.AlertDialog.Builder(this)
                .setTitle(R.string.camera_available_title)
                .setMessage(R.string.camera_available_message_tip)
                .setPositiveButton(R.string.open_right_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToSetting();
                    }
                })
                .setNegativeButton(R.string.setting_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mSelectPicPopupWindow != null) {
                            mSelectPicPopupWindow.dismiss();
                        }
                    }
                })
                .setCancelable(false).show();
    }

    private void goToSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI holding this app's package name opens this app's own details page in
        // settings.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_SETTING);
    }


    /**
     * Reply to the nickname update: both paths close the progress dialog and hide the editor
     * cursor on the UI thread; a non-200 reply shows the server's "message", while a 200 reply is
     * only logged.
     */
    com.squareup.okhttp.Callback mUpdateInfoHandler = new com.squareup.okhttp.Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            dismissMyDialog();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mUserName.setCursorVisible(false);
                }
            });
        }

        @Override
        public void onResponse(Response response) throws IOException {
            dismissMyDialog();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mUserName.setCursorVisible(false);
                }
            });

            int code = response.code();
            String msg = response.body().string();
            if (code != HttpURLConnection.HTTP_OK) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    showToast(jsonObject.optString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                KLog.json(msg + "");
            }

        }
    };

    /**
     * Reply to the post made at logout, used only to learn the server time; failures are ignored.
     */
    com.squareup.okhttp.Callback mHandler = new com.squareup.okhttp.Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
        }

        @Override
        public void onResponse(Response response) throws IOException {
            int code = response.code();
            String msg = response.body().string();
            if (code == HttpURLConnection.HTTP_OK) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    long time = jsonObject.optLong("time");
                    long now = System.currentTimeMillis();
                    if (now - time != 0) {
                        // Stores server time minus local time: "time" 5000 with now 4000 stores
                        // 1000, and an exact match stores nothing.
                        AppConfig.setTimeDiff(time - now);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public Context getContext() {
        return this;
    }

}
