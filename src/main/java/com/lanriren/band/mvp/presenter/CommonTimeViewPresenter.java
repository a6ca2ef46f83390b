/*
 * Lets a CommonTimeView read, write and delete the band's display-time setting, and send it a
 * background image file. The constructor takes an OdmHandle and a FileHandle from the view's
 * context and registers the file callback, so writeBackgroundFile works right after construction
 * and clear releases the file handle. All three setting commands share one response object. It
 * tells them apart by the action in the reply and calls the matching view method.
 */
package com.lanriren.band.mvp.presenter;

import android.content.Context;
import android.util.Log;

import com.lanriren.band.cache.TimeViewCache;
import com.lanriren.band.mvp.base.BasePresenter;
import com.lanriren.bandapi.Constants;
import com.lanriren.bandapi.IOdmOpResponse;
import com.lanriren.bandapi.OdmHandle;
import com.lanriren.bandapi.file.FileHandle;
import com.lanriren.bandapi.req.DisplayTimeReq;
import com.lanriren.bandapi.rsp.DisplayTimeRsp;
import com.lanriren.nble.base.BleOperateManager;

@SuppressWarnings("All")
public class CommonTimeViewPresenter implements BasePresenter {

    /**
     * The name under which the background image is sent to the device.
     */
    private static final String FILE_NAME = "time2_bg_img.ui";

    private CommonTimeView mTimeView;

    private OdmHandle odmHandle;

    private FileHandle mFileHandle;

    /**
     * The view must already return a usable context here, because both handles are built from it.
     */
    public CommonTimeViewPresenter(CommonTimeView timeView){
        mTimeView = timeView;
        odmHandle = OdmHandle.getInstance(mTimeView.getContext());
        mFileHandle = new FileHandle(BleOperateManager.getInstance(mTimeView.getContext()));
        // mCallback is a field initializer, so it is already set when this line runs.
        mFileHandle.init(mCallback);
    }

    @Override
    public void start() {

    }



    /**
     * The transfer starts only if checkData accepts the bytes. If it rejects them, or either call
     * throws, nothing is sent and the view gets no callback.
     */
    public void writeBackgroundFile(byte[] fileData){
        try {
            if(mFileHandle.checkData(fileData)) {
                mFileHandle.cmdFileInit(FILE_NAME);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void readTimeView(){
        odmHandle.executeReqCmd(DisplayTimeReq.getReadInstance(), mOdmOpResponse);
    }

    public void writeTimeView(TimeViewCache timeViewCache){
        // The first argument is fixed at 0. The display type and alpha come from the cache, and
        // success comes back as writeTimeViewSuccess.
        odmHandle.executeReqCmd(DisplayTimeReq.getWriteInstance(0, timeViewCache.mDisplayType, timeViewCache.mAlpha), mOdmOpResponse);
    }

    public void deleteTimeView(){
        odmHandle.executeReqCmd(DisplayTimeReq.getDeleteInstance(), mOdmOpResponse);
    }

    /**
     * Only the file handle is released; the OdmHandle and its pending command replies are left
     * alone.
     */
    public void clear(){
        Log.i("Jxr35", "CommonTimeViewPresenter.. clear");
        mFileHandle.endAndRelease();
    }


    private FileHandle.SimpleCallback mCallback = new FileHandle.SimpleCallback() {
        @Override
        public void onProgress(int percent) {
            // Progress is only logged; the view hears of the file transfer only when it completes.
            Log.i("Jxr35", "onProgress.. percent: "+percent);
        }

        @Override
        public void onComplete() {
            Log.i("Jxr35", "onComplete..");
            mTimeView.writeBackgroundSuccess();
        }
    };


    private IOdmOpResponse<DisplayTimeRsp> mOdmOpResponse = new IOdmOpResponse<DisplayTimeRsp>() {
        @Override
        public void onDataResponse(DisplayTimeRsp data) {
            // Status 0 means success. Any other status reports -1 to the view, whatever the
            // action. A successful reply with some other action is ignored.
            if(data.getStatus() == 0){
                if(data.getAction() == Constants.ACTION_READ){
                    mTimeView.readTimeViewSuccess(data.isCustom(), data.getAlpha(), data.getDisplayType());
                }else if(data.getAction() == Constants.ACTION_WRITE){
                    mTimeView.writeTimeViewSuccess();
                }else if(data.getAction() == Constants.ACTION_DELETE){
                    mTimeView.deleteTimeViewSuccess();
                }
            }else {
                mTimeView.onExecuteCmdFailure(-1);
            }
        }

        @Override
        public void onActionResult(int state) {
            // A non-zero state is passed straight to the view. State 0 is ignored, since results
            // arrive through onDataResponse.
            if(state != 0){
                mTimeView.onExecuteCmdFailure(state);
            }
        }
    };


    public interface CommonTimeView{
        Context getContext();
        void writeBackgroundSuccess();

        void readTimeViewSuccess(boolean isCustom, int alpha, int dispayType);

        void writeTimeViewSuccess();

        void deleteTimeViewSuccess();

        void onExecuteCmdFailure(int status);
    }


}
