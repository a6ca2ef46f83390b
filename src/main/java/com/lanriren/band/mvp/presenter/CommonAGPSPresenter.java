/*
 * Reads and writes the band's AGPS switch through OdmHandle. Reads and writes share one response
 * handler, which tells them apart by the answer's action. Any nonzero status goes to the view as a
 * failure code.
 */
package com.lanriren.band.mvp.presenter;

import android.content.Context;

import com.lanriren.band.mvp.base.BasePresenter;
import com.lanriren.bandapi.Constants;
import com.lanriren.bandapi.IOdmOpResponse;
import com.lanriren.bandapi.OdmHandle;
import com.lanriren.bandapi.req.AgpsSettingReq;
import com.lanriren.bandapi.rsp.AgpsSettingRsp;

/**
 * The band's AGPS switch: start() reads it, writeAgps writes it; the band's answers go to the
 * CommonAGPSView.
 */
public class CommonAGPSPresenter implements BasePresenter {

    private final CommonAGPSView mView;

    private final OdmHandle mOdmHandle;

    /**
     * A nonzero status wins over the action, so a failed read never reaches readAGPSSuccess.
     */
    private final IOdmOpResponse<AgpsSettingRsp> mOdmOpResponse = new IOdmOpResponse<AgpsSettingRsp>() {
        @Override
        public void onDataResponse(AgpsSettingRsp data) {
            if (data.getStatus() != 0) {
                mView.onExecuteCmdFailure(data.getStatus());
            } else if (data.getAction() == Constants.ACTION_READ) {
                mView.readAGPSSuccess(data.isEnable());
            } else {
                mView.writeAGPSSuccess();
            }
        }

        @Override
        public void onActionResult(int state) {
            // A zero result does nothing here; success is reported only when onDataResponse brings
            // the band's answer.
            if (state != 0) {
                mView.onExecuteCmdFailure(state);
            }
        }
    };

    public CommonAGPSPresenter(CommonAGPSView view) {
        mView = view;
        // The handle comes from the view's context, so getContext must already work when the
        // presenter is built.
        mOdmHandle = OdmHandle.getInstance(view.getContext());
    }

    @Override
    public void start() {
        mOdmHandle.executeReqCmd(AgpsSettingReq.getReadInstance(), mOdmOpResponse);
    }

    public void writeAgps(boolean enable) {
        mOdmHandle.executeReqCmd(AgpsSettingReq.getWriteInstance(enable), mOdmOpResponse);
    }

    public interface CommonAGPSView {
        Context getContext();

        void readAGPSSuccess(boolean enable);

        void writeAGPSSuccess();

        void onExecuteCmdFailure(int code);
    }
}
