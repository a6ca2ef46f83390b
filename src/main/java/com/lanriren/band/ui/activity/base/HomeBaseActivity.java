package com.lanriren.band.ui.activity.base;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanriren.band.MyApplication;
import com.lanriren.band.R;
import com.lanriren.band.common.AppManager;
import com.lanriren.band.event.ConnectStateChangedEvent;
import com.lanriren.band.utils.DimenUtil;
import com.lanriren.nble.base.BleOperateManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.event.EventBus;

/**
 * Base of the app's screens: onCreate runs initUI, initData and initListener in that order, clicks
 * of views that take this activity as listener go to processClick, and the band's connection
 * changes (ConnectStateChangedEvent from BleConnectService) go to onConnectBle / onDisconnectBle.
 * Each screen is kept in AppManager from creation until it finishes.
 */
public abstract class HomeBaseActivity extends FragmentActivity implements View.OnClickListener {

    protected String mPageName = getClass().getSimpleName();
    /**
     * How the screens show pictures with ImageLoader: the app's options (MyApplication.initImageLoader).
     */
    protected DisplayImageOptions mImageOptions = MyApplication.getInstance().mImageOptions;
    private Dialog mLoadingDialog;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mDialogTimeOut = new Runnable() {
        @Override
        public void run() {
            dismissMyDialog();
        }
    };

    public abstract void initUI();

    public abstract void initData();

    public abstract void initListener();

    protected abstract void processClick(View v);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        initUI();
        initData();
        initListener();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("Jxr35", "onResume.. " + mPageName);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        dismissMyDialog();
        // Only a finishing screen leaves the stack; one recreated for a configuration change is
        // added again by its new instance.
        if (isFinishing()) {
            AppManager.getAppManager().finishActivity(this);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        processClick(v);
    }

    public void onEventMainThread(ConnectStateChangedEvent event) {
        if (event.isConnected) {
            onConnectBle();
        } else {
            onDisconnectBle();
        }
    }

    public void onConnectBle() {
    }

    public void onDisconnectBle() {
    }

    public boolean isBluetoothEnable() {
        return BleOperateManager.getInstance(this).isBleEnable();
    }

    public boolean isBluetoothConnected() {
        return BleOperateManager.getInstance(this).isConnected();
    }

    /**
     * True when the band is connected; otherwise asks the user to connect it first.
     */
    public boolean checkBleConnected() {
        if (isBluetoothConnected()) {
            return true;
        }
        showToast(R.string.request_connect);
        return false;
    }

    /**
     * The waiting dialog shown while the band or the server answers; back closes it. This and
     * dismissMyDialog and showToast may be called from any thread (the server's callbacks).
     */
    public void showMyDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog == null) {
                    mLoadingDialog = createLoadingDialog(HomeBaseActivity.this);
                }
                if (!mLoadingDialog.isShowing() && !isFinishing()) {
                    mLoadingDialog.show();
                }
                mHandler.removeCallbacks(mDialogTimeOut);
                mHandler.postDelayed(mDialogTimeOut, getTimeOutCount());
            }
        });
    }

    /**
     * How long, in ms, the waiting dialog waits for an answer before it closes by itself.
     */
    protected int getTimeOutCount() {
        return 20 * 1000;
    }

    public void dismissMyDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(mDialogTimeOut);
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    static Dialog createLoadingDialog(android.content.Context context) {
        Dialog dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        int padding = DimenUtil.dp2px(context, 16);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(R.string.loading);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HomeBaseActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
