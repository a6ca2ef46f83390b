package com.lanriren.band.ui.activity.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanriren.band.R;
import com.lanriren.band.event.ConnectStateChangedEvent;
import com.lanriren.band.ui.activity.MainActivity;
import com.lanriren.nble.base.BleOperateManager;

import de.greenrobot.event.EventBus;

/**
 * Base of the pages: initView makes the view, then initData and initListener run. While the view
 * exists the page gets its EventBus events (its onEventMainThread methods), and the band's
 * connection changes reach onConnectBle / onDisconnectBle.
 */
public abstract class HomeBaseFragment extends Fragment implements View.OnClickListener {

    protected String mPageName = getClass().getSimpleName();
    private Dialog mLoadingDialog;

    protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initListener();

    protected abstract void processClick(View v);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        initListener();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        dismissMyDialog();
        super.onDestroyView();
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

    /**
     * True while the page measures; MainActivity does not leave such a page.
     */
    public boolean isMeasuring() {
        return false;
    }

    /**
     * MainActivity hands a home page the tab to open and its RequestListener before showing it,
     * later a tab to open, and locks or frees its paging while the band syncs or measures. A
     * page with tabs of its own overrides these.
     */
    public void setInitListener(int index, MainActivity.RequestListener listener) {
    }

    public void setCurrentIndex(int index) {
    }

    public void setCanScroll(boolean can) {
    }

    /**
     * True once the page has left its activity: answers that come later are dropped.
     */
    public boolean isNotAttach() {
        return !isAdded() || getActivity() == null;
    }

    public boolean isBluetoothEnable() {
        return BleOperateManager.getInstance(getContext()).isBleEnable();
    }

    /**
     * True when the band is connected; otherwise asks the user to connect it first.
     */
    public boolean checkBleConnected() {
        if (BleOperateManager.getInstance(getContext()).isConnected()) {
            return true;
        }
        showToast(R.string.request_connect);
        return false;
    }

    public void showMyDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = HomeBaseActivity.createLoadingDialog(getContext());
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissMyDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public void showToast(int resId) {
        if (getContext() != null) {
            showToast(getString(resId));
        }
    }

    public void showToast(String text) {
        if (getContext() != null) {
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
