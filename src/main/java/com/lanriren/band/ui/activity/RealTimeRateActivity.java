/*
 * Runs a real-time heart-rate measurement with the connected band and records its readings. Clicks
 * in processClick send start, pause, continue or finish commands through OdmHandle and move
 * mCurrentStep between NONE, MEASURE and PAUSE, which updateView turns into layout visibility.
 * Readings arrive through mNotifyListener into two parallel lists, which a 300 ms main-thread loop
 * summarizes on screen. Ending saves the lists as a RealRate in the background, then uploads a
 * record, marks it synced and opens the report screen. Command failures, band error notifications
 * and disconnects all drop the state back to NONE.
 */
package com.lanriren.band.ui.activity;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.common.UIHelper;
import com.lanriren.band.common.thread.Executable;
import com.lanriren.band.common.thread.ThreadHelper;
import com.lanriren.band.db.bean.RealRate;
import com.lanriren.band.db.sqlitedal.RealRateDAL;
import com.lanriren.band.ui.activity.base.HomeBaseActivity;
import com.lanriren.band.ui.api.RealRateApi;
import com.lanriren.band.ui.api.impl.RealRateApiImpl;
import com.lanriren.band.ui.view.Fsgifview;
import com.lanriren.band.ui.view.TitleBar;
import com.lanriren.band.utils.LogUtil;
import com.lanriren.bandapi.Constants;
import com.lanriren.bandapi.IOdmOpResponse;
import com.lanriren.bandapi.OdmHandle;
import com.lanriren.bandapi.req.StartHeartRateReq;
import com.lanriren.bandapi.rsp.StartHeartRateRsp;
import com.lanriren.nble.base.BleOperateManager;
import com.lanriren.nble.base.SimpleConnectionChangeListener;
import com.zhy.autolayout.AutoLinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/***
 *
 * 实时心率测量页面
 *
 */
public class RealTimeRateActivity extends HomeBaseActivity {

    /**
     * Command bytes passed to StartHeartRateReq.getRealtimeHeartRate. Each is sent from its own
     * branch of processClick, and CMD_FINISH is also sent from measureInterrupt and onDestroy.
     */
    private static final byte CMD_START = 0x01;
    private static final byte CMD_PAUSE = 0x02;
    private static final byte CMD_CONTINUE = 0x03;
    private static final byte CMD_FINISH = 0x04;

    /**
     * Values of mCurrentStep. MEASURE and PAUSE both show the measuring layout and block the back
     * key.
     */
    private static final int NONE = 0;
    private static final int MEASURE = 1;
    private static final int PAUSE = 2;

    private Button mStarMeasure;
    private Button mEndMeasure;
    private Button mContinueMeasure;
    private TextView mAverageRate;
    private TextView mHighRate;
    private TextView mRealTimeRate;
    private Fsgifview mMeasureGif;

    private AutoLinearLayout mNoneLayout;
    private AutoLinearLayout mMeasureLayout;
    private ImageView mNormalIcon;

    private OdmHandle odmHandle;

    /**
     * Parallel with mTimeList: both get an entry only for nonzero readings, so index i of one
     * matches index i of the other. They are cleared at each start, not at the end, so
     * saveRealTimeRate can still read them.
     */
    private List<Integer> mRateList = new ArrayList<>();
    private List<Long> mTimeList = new ArrayList<>();
    /**
     * Set when the start command is sent, and becomes the saved session's start time.
     */
    private long mStartTime = 0;
    /**
     * Latest reading shown live; 0 is shown as "- -". Pausing and a zero notification both reset
     * it.
     */
    private int mRealTimeValue = 0;

    private final RealRateDAL mRealRateDAL = new RealRateDAL();
    private RealRateApi mRealRateApi = new RealRateApiImpl();

    private int mCurrentStep = NONE;

    @Override
    public void initUI() {
        mPageName = this.getClass().getSimpleName();
        setContentView(R.layout.activity_realtime_heart_rate);
        mStarMeasure = (Button) findViewById(R.id.btn_measure_hr);
        mContinueMeasure = (Button) findViewById(R.id.btn_continue_measure);
        mEndMeasure = (Button) findViewById(R.id.btn_end_measure);

        mAverageRate = (TextView) findViewById(R.id.average_rate);
        mHighRate = (TextView) findViewById(R.id.high_rate);
        mRealTimeRate = (TextView) findViewById(R.id.real_time_rate);
        mMeasureGif = (Fsgifview) findViewById(R.id.real_time_measure);

        mNoneLayout = (AutoLinearLayout) findViewById(R.id.none_layout);
        mMeasureLayout = (AutoLinearLayout) findViewById(R.id.measure_layout);
        mNormalIcon = (ImageView) findViewById(R.id.real_time_normal);

        // Shows the NONE layout before any data arrives, then starts the refresh loop that
        // onDestroy stops.
        updateView();
        mHandler.post(mCycleUpdate);
    }

    private void updateView() {
        switch (mCurrentStep) {
            case NONE:
                mNoneLayout.setVisibility(View.VISIBLE);
                mNormalIcon.setVisibility(View.VISIBLE);
                mMeasureGif.setVisibility(View.GONE);
                mMeasureLayout.setVisibility(View.GONE);
                break;
            case MEASURE:
                mNoneLayout.setVisibility(View.GONE);
                mNormalIcon.setVisibility(View.GONE);
                mMeasureGif.setVisibility(View.VISIBLE);
                // Only MEASURE sets the animation resource; PAUSE keeps the gif visible without
                // setting it again.
                mMeasureGif.setImageResource(R.drawable.heart_gif);
                mMeasureLayout.setVisibility(View.VISIBLE);
                mContinueMeasure.setText(R.string.pause);
                break;
            case PAUSE:
                mNoneLayout.setVisibility(View.GONE);
                mNormalIcon.setVisibility(View.GONE);
                mMeasureGif.setVisibility(View.VISIBLE);
                mMeasureLayout.setVisibility(View.VISIBLE);
                mContinueMeasure.setText(R.string.goon);
                break;
        }
    }

    /**
     * Bound to the main looper so the runnable can touch views. The runnable reposts itself every
     * 300 ms until onDestroy removes it, so the screen lags the listener by at most that interval.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mCycleUpdate = new Runnable() {
        @Override
        public void run() {
            updateRateView();
            mHandler.postDelayed(mCycleUpdate, 300);
        }
    };

    /**
     * Recomputes highest and average over all stored readings on every tick. Example: readings 70,
     * 80 and 90 give highest 90 bpm and average 240/3 = 80 bpm.
     */
    private void updateRateView() {
        mRealTimeRate.setText(mRealTimeValue == 0 ? "- -" : (mRealTimeValue +""));
        int max = 0;
        int total = 0;
        for (int i : mRateList) {
            if (i > max) {
                max = i;
            }
            total += i;
        }
        int average = 0;
        // An empty list gives total 0, so this guard also prevents division by zero.
        if (total > 0) {
            average = total / mRateList.size();
        }
        mHighRate.setText((max == 0) ? "- -" : (max + "bpm"));
        mAverageRate.setText((average == 0) ? "- -" : (average + "bpm"));
    }

    @Override
    public void initData() {
        // The notify listener is registered here for the screen's whole life and again on each
        // start, because ending a measurement removes it.
        odmHandle = OdmHandle.getInstance(this);
        odmHandle.addNotifyListener(Constants.CMD_HEART_RATE, mNotifyListener);
        BleOperateManager.getInstance(this).addOnConnectionChangeListener(mConnectCallback);
    }

    private final SimpleConnectionChangeListener mConnectCallback
            = new SimpleConnectionChangeListener() {

        @Override
        public void onConnected() {

        }

        @Override
        public void onConnecting() {

        }

        // A lost connection ends the measurement on screen without sending a finish command or
        // saving the readings.
        @Override
        public void onDisconnected() {
            showToast(R.string.excption_testing);
            mCurrentStep = NONE;
            updateView();
        }

        @Override
        public void onConnectedFailed(int errorCode) {

        }
    };

    /**
     * Shared by every command, including finish. A nonzero status or action result aborts through
     * measureInterrupt.
     */
    private IOdmOpResponse<StartHeartRateRsp> mStartMeasureCallback = new IOdmOpResponse<StartHeartRateRsp>() {
        @Override
        public void onDataResponse(StartHeartRateRsp startHeartRateRsp) {
            if (startHeartRateRsp.getStatus() != 0) {
                measureInterrupt();
            }
        }

        @Override
        public void onActionResult(int result) {
            if (result != 0) {
                measureInterrupt();
            }
        }
    };

    private IOdmOpResponse<StartHeartRateRsp> mNotifyListener = new IOdmOpResponse<StartHeartRateRsp>() {
        @Override
        public void onDataResponse(StartHeartRateRsp startHeartRateRsp) {
            // Notifications with another type or a nonzero status are ignored entirely: they
            // neither update the display nor abort.
            if (startHeartRateRsp.getStatus() == 0
                    && startHeartRateRsp.getType() == 0x06) {
                if (startHeartRateRsp.getErrCode() == 0x02) {
                    measureInterrupt();
                } else {
                    // Masking keeps the low eight bits, so the reading is always 0–255. A zero
                    // still updates the live display as "- -" but is not stored, which keeps zeros
                    // out of the highest and average figures and out of the saved string.
                    int value = startHeartRateRsp.getValue() & 0xff;
                    if (value != 0) {
                        mTimeList.add(System.currentTimeMillis());
                        mRateList.add(value);
                    }
                    mRealTimeValue = value;
                }
            }
        }

        @Override
        public void onActionResult(int result) {

        }
    };

    /**
     * Limits measureInterrupt to one finish command per activity. The finish uses the same
     * callback, which calls measureInterrupt again on failure, so without this limit a failing
     * finish would repeat. Each new measurement resets the counter.
     */
    private int endCmdCount = 0;

    /**
     * Resets to NONE without saving the readings or removing the notify listener. The toast shows
     * on every call, but the finish command goes out at most once per measurement.
     */
    private void measureInterrupt() {
        showToast(R.string.excption_testing);
        if (endCmdCount == 0) {
            odmHandle.executeReqCmd(StartHeartRateReq.getRealtimeHeartRate(CMD_FINISH),
                    mStartMeasureCallback);
            endCmdCount ++;
        }
        mCurrentStep = NONE;
        updateView();
    }

    @Override
    public void initListener() {
        mStarMeasure.setOnClickListener(this);
        mContinueMeasure.setOnClickListener(this);
        mEndMeasure.setOnClickListener(this);

        // The title-bar back arrow goes through onBackPressed, so it is also blocked during a
        // measurement.
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the loop and unregisters both listeners before telling the band to finish, so
        // later notifications no longer reach this activity. The finish is sent even when no
        // measurement ran.
        mHandler.removeCallbacks(mCycleUpdate);
        BleOperateManager.getInstance(this).removeOnConnectionChangeListener(mConnectCallback);
        odmHandle.removeNotifyListener(Constants.CMD_HEART_RATE, mNotifyListener);
        odmHandle.executeReqCmd(StartHeartRateReq.getRealtimeHeartRate(CMD_FINISH),
                mStartMeasureCallback);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaving is refused while measuring or paused; the user must end the measurement first.
        if (mCurrentStep == MEASURE || mCurrentStep == PAUSE) {
            showToast(R.string.measuring_toast);
        } else {
            finish();
        }
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.btn_measure_hr:
                // With Bluetooth off, the user gets the enable prompt; enabled but not connected
                // gives a toast. A measurement starts only with a connected band.
                if (!isBluetoothEnable()) {
                    UIHelper.enableByTip(this);
                } else {
                    if (isBluetoothConnected()) {
                        // 开始测量
                        mTimeList.clear();
                        mRateList.clear();
                        mRealTimeValue = 0;
                        // The old session is cleared and endCmdCount reset before the start
                        // command, so a failure of this start can still send one finish.
                        endCmdCount = 0;
                        odmHandle.executeReqCmd(
                                StartHeartRateReq.getRealtimeHeartRate(CMD_START), mStartMeasureCallback);
                        odmHandle.addNotifyListener(Constants.CMD_HEART_RATE, mNotifyListener);
                        mCurrentStep = MEASURE;
                        mStartTime = System.currentTimeMillis();
                        updateView();
                    } else {
                        showToast(R.string.request_connect);
                    }
                }
                break;
            case R.id.btn_continue_measure:
                // Toggle: from PAUSE it continues, and from any other state it pauses, with the
                // button label flipped to match.
                if (mCurrentStep == PAUSE) {
                    mCurrentStep = MEASURE;
                    // 继续测量
                    odmHandle.executeReqCmd(
                            StartHeartRateReq.getRealtimeHeartRate(CMD_CONTINUE), mStartMeasureCallback);
                    mContinueMeasure.setText(getResources().getString(R.string.pause));
                } else {
                    mCurrentStep = PAUSE;
                    // 暂停测量
                    mRealTimeValue = 0;
                    odmHandle.executeReqCmd(
                            StartHeartRateReq.getRealtimeHeartRate(CMD_PAUSE), mStartMeasureCallback);
                    mContinueMeasure.setText(getResources().getString(R.string.goon));
                }
                break;
            case R.id.btn_end_measure:
                // 结束测量
                odmHandle.executeReqCmd(StartHeartRateReq.getRealtimeHeartRate(CMD_FINISH), mStartMeasureCallback);
                // Removing the listener before saving stops the lists from growing while
                // saveRealTimeRate joins them.
                odmHandle.removeNotifyListener(Constants.CMD_HEART_RATE, mNotifyListener);
                mCurrentStep = NONE;
                saveRealTimeRate();
                break;
        }
        // Runs after every button, so the state set above always reaches the layout.
        updateView();
    }

    /**
     * An empty reading list saves nothing, so no report screen opens. Otherwise both lists are
     * joined with commas and the trailing comma is dropped: readings 72 and 75 become "72,75",
     * with the matching timestamps in the time string.
     */
    private void saveRealTimeRate() {
        if (mRateList.size() == 0) {
            return;
        }
        StringBuilder rateString = new StringBuilder();
        for (Integer i : mRateList) {
            rateString.append(i + ",");
        }
        StringBuilder timeString = new StringBuilder();
        for (Long l : mTimeList) {
            timeString.append(l + ",");
        }
        String rate = "";
        String time = "";
        if (rateString.length() > 0) {
            rate = rateString.substring(0, rateString.length() - 1);
        }
        if (timeString.length() > 0) {
            time = timeString.substring(0, timeString.length() - 1);
        }
        RealRate entity = new RealRate();
        entity.setDeiveType("Hey_BAND");
        entity.setDeviceId(AppConfig.getDeviceMacAddress());
        entity.setStartTime(mStartTime);
        // End time is taken at save, after the finish command, and the report uses end minus start
        // as the session length.
        entity.setEndTime(System.currentTimeMillis());
        entity.setTimeString(time);
        entity.setValueString(rate);
        // Saved as not synced; UpdateRateTask sets this to true after a successful upload.
        entity.setIsSync(false);
        new SaveTask(this, mRealRateDAL, entity).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Static, with a weak reference, so a pending insert does not hold the activity. If the
     * activity is gone when the insert finishes, neither the upload nor the report runs.
     */
    private static class SaveTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<RealTimeRateActivity> mReference;
        private final RealRateDAL mRealRateDAL;
        private final RealRate mEntity;

        public SaveTask(RealTimeRateActivity act, RealRateDAL dal, RealRate e) {
            mReference = new WeakReference<>(act);
            mRealRateDAL = dal;
            mEntity = e;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread; onPostExecute follows on the main thread only after this
            // insert completes.
            mRealRateDAL.insertOrUpdate(mEntity);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            RealTimeRateActivity act = mReference.get();
            if (act != null) {
                act.onSaveComplete();
                RealRateReportActivity.showRealRateReport(act, mEntity);
            }
        }
    }

    private void onSaveComplete() {
        upLoadData();
    }

    private void upLoadData() {
        // The query and upload run on ThreadHelper's pool, off the main thread.
        ThreadHelper.executeInQThreadPool(new Executable<Object>() {
            @Override
            public Object execute() throws Exception {
                try {
                    List<RealRate> list = mRealRateDAL.query(false);
                    if (list != null && list.size() > 0) {
                        // Only the first record returned by query(false) is uploaded on each save;
                        // a null or empty result uploads nothing.
                        mRealRateApi.uploadRealRate(list.get(0), new RealRateApi.DataListener() {
                            @Override
                            public void onUploadSuccess(RealRate entity) {
                                updateRate(entity);
                            }

                            @Override
                            public void onUploadFailed() {
                                // A failed upload only logs, and the record stays marked as not
                                // synced.
                                LogUtil.log("上传实时心率数据失败");
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, null);
    }

    private void updateRate(RealRate entity) {
        new UpdateRateTask(entity, mRealRateDAL).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Holds no activity reference, so it can complete after the screen closes.
     */
    private static class UpdateRateTask extends AsyncTask<Void, Void, Void> {
        private final RealRate mEntity;
        private final RealRateDAL mDal;

        public UpdateRateTask(RealRate entity, RealRateDAL dal) {
            mEntity = entity;
            mDal = dal;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Marks the entity passed back by the upload callback as synced and writes it back
            // through the DAL.
            mEntity.setIsSync(true);
            mDal.insertOrUpdate(mEntity);
            return null;
        }
    }
}
