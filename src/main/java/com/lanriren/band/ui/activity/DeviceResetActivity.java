/*
 * Resets the band after the user confirms in a popup. It sends a SimpleKeyReq with key byte 0x08,
 * turns off four intelligent-alert settings in AppConfig, and shows a spinning loading popup.
 * After 3000 ms it closes the screen, disconnects, clears the stored device name and MAC address,
 * and installs a DefaultConnModel. While either popup is showing, the activity window is dimmed to
 * alpha 0.5, and the shared dismiss listener restores full alpha.
 */
package com.lanriren.band.ui.activity;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.ui.activity.base.DeviceBaseActivity;
import com.lanriren.band.ui.view.TitleBar;
import com.lanriren.bandapi.OdmHandle;
import com.lanriren.bandapi.req.SimpleKeyReq;
import com.lanriren.nble.base.BleOperateManager;
import com.lanriren.nble.base.DefaultConnModel;
import com.lanriren.nble.base.IBleManagerSrv;

public class DeviceResetActivity extends DeviceBaseActivity {

    private IBleManagerSrv iBleManagerSrv;
    private OdmHandle odmHandle;

    @Override
    public void initUI() {
        setContentView(R.layout.activity_reset);
        mPageName = getClass().getSimpleName();
    }

    @Override
    public void initListener() {
        findViewById(R.id.reset_action).setOnClickListener(this);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        iBleManagerSrv = BleOperateManager.getInstance(this);
        odmHandle = OdmHandle.getInstance(this);
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.reset_action:
                showConfirmDialog();
                break;
            default:
                break;
        }
    }

    private void showConfirmDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_reset, null);
        final TextView trueButton = (TextView) view.findViewById(R.id.btn_true);
        final TextView cancelButton = (TextView) view.findViewById(R.id.btn_cancel);
        // The final true makes the popup focusable, so it takes touches, and outside touches do
        // not close it.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.dr_action_button_bg));
        popupWindow.setOnDismissListener(mDismissListener);
        // Dims the window before the popup appears. mDismissListener brightens it again however
        // the popup is closed.
        setWindowBackground(0.5f);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        trueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No response callback is given, so the reset goes ahead without waiting for the
                // band's reply.
                odmHandle.executeReqCmd(new SimpleKeyReq((byte) 0x08), null);
                clearSettings();
                // The dismiss comes before showLoadingWindow. Its listener resets alpha to 1.0
                // first, and then the loading popup dims the window again. The reverse order would
                // leave the loading popup on a bright window.
                popupWindow.dismiss();
                showLoadingWindow();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    private void clearSettings() {
        AppConfig.setIsIntelligent(false);
        AppConfig.setIsIntelligentNotif(false);
        AppConfig.setIsIntelligentBell(false);
        AppConfig.setIsIntelligentVibration(false);
    }

    private void showLoadingWindow() {
        // The spinner is already running when the popup is built, before it is shown.
        final PopupWindow mPopupWindow = getLoadingWindow(this);
        setWindowBackground(0.5f);
        mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // The delay is posted on the decor view, so the loading popup stays up for 3000 ms before
        // teardown.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any exception from dismiss is ignored, so the finish and disconnect steps below
                // still run.
                try {
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                } catch (Exception e) {
                }
                // finish only schedules the close, so the remaining steps in this callback still
                // run.
                finish();
                if(iBleManagerSrv.isConnected()) {
                    iBleManagerSrv.disconnect();
                }
                iBleManagerSrv.disconnect();
                // Clearing the stored name and MAC and setting a fresh DefaultConnModel leaves the
                // app with no remembered band.
                AppConfig.setDeviceName("");
                AppConfig.setDeviceMacAddress("");
                iBleManagerSrv.setConnModel(new DefaultConnModel());
            }
        }, 3000);
    }

    /**
     * Builds, but does not show, a popup with the same touch settings and dismiss listener as the
     * confirm popup. The caller shows it and must dim the window itself.
     */
    private PopupWindow getLoadingWindow(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_reset_loading, null);
        final ImageView img = (ImageView) view.findViewById(R.id.img);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        img.startAnimation(animation);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.dr_action_button_bg));
        popupWindow.setOnDismissListener(mDismissListener);
        return popupWindow;
    }

    /**
     * Shared by both popups. Whichever one closes, the window returns to full opacity.
     */
    private final PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            setWindowBackground(1.0f);
        }
    };

    /**
     * Changes the alpha of the whole activity window: 0.5 dims it behind a popup and 1.0 restores
     * it.
     */
    private void setWindowBackground(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onDisconnectBle() {
        finish();
    }
}
