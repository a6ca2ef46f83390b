/*
 * Runs a one-off health measurement on the band and stores its result. startMeasureHealth sends a
 * type-5 start-heart-rate request and registers a notify listener. The listener forwards each
 * reading to the fragment and ends the test on device error codes. The fragment then passes the
 * collected heart rates to startSaveOne. That method averages them, builds blood oxygen and
 * fatigue records, stops the measurement, writes the values to AppConfig, updates the UI and saves
 * the records on a background AsyncTask. The constructor calls start, so the handle and DAL
 * objects exist before any other method runs.
 */
package com.lanriren.band.mvp.presenter;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.db.bean.BloodOxygen;
import com.lanriren.band.db.bean.BloodPressure;
import com.lanriren.band.db.bean.Fatigue;
import com.lanriren.band.db.bean.HeartRate;
import com.lanriren.band.db.sqlitedal.BloodOxygenDAL;
import com.lanriren.band.db.sqlitedal.BloodPressureDAL;
import com.lanriren.band.db.sqlitedal.FatigueDAL;
import com.lanriren.band.db.sqlitedal.HeartRateDAL;
import com.lanriren.band.mvp.base.BasePresenter;
import com.lanriren.band.ui.fragment.HeyHealth2Fragment;
import com.lanriren.bandapi.Constants;
import com.lanriren.bandapi.IOdmOpResponse;
import com.lanriren.bandapi.OdmHandle;
import com.lanriren.bandapi.req.StartHeartRateReq;
import com.lanriren.bandapi.req.StopHeartRateReq;
import com.lanriren.bandapi.rsp.StartHeartRateRsp;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;

public class HeyHealthPresenter implements BasePresenter {
    private OdmHandle odmHandle;
    private HeyHealth2Fragment mView;
    private HeartRateDAL mHeartRateDAL;
    private BloodOxygenDAL mBloodOxygenDAL;
    private FatigueDAL mFatigueDAL;

    public HeyHealthPresenter(HeyHealth2Fragment mView) {
        this.mView = mView;
        // Called here so odmHandle and the DAL objects are set before any other method uses them.
        start();
    }

    @Override
    public void start() {
        odmHandle = OdmHandle.getInstance(mView.getActivity());
        mHeartRateDAL = new HeartRateDAL();
        mBloodOxygenDAL = new BloodOxygenDAL();
        mFatigueDAL = new FatigueDAL();
    }


    private IOdmOpResponse<StartHeartRateRsp> startHeartRateRspIOdmOpResponse = new IOdmOpResponse<StartHeartRateRsp>() {
        @Override
        public void onDataResponse(StartHeartRateRsp startHeartRateRsp) {
            // Status 0 means the device accepted the start; any other status is ignored.
            if (startHeartRateRsp.getStatus() == 0) {
                mView.onTestHeartRateSuccess();
            }
        }

        @Override
        public void onActionResult(int errCode) {

        }
    };

    public void startMeasureHealth() {
        // type 5: health test
        odmHandle.executeReqCmd(StartHeartRateReq.getSimpleReq((byte) 5), startHeartRateRspIOdmOpResponse);
        // The listener stays registered until removeNotifyListener is called with the same event
        // type.
        odmHandle.addNotifyListener(Constants.CMD_HEART_RATE, mNotifyHeartRateOpResponse);
    }


    private IOdmOpResponse<StartHeartRateRsp> mNotifyHeartRateOpResponse = new IOdmOpResponse<StartHeartRateRsp>() {
        @Override
        public void onDataResponse(StartHeartRateRsp startHeartRateRsp) {
            // The type-5 check drops notifications from other measurement types on the same
            // command.
            if (startHeartRateRsp.getStatus() == 0 && startHeartRateRsp.getType() == 5) {
                // Masking reads the value as unsigned; for example, a byte of -128 becomes 128.
                // The value is reported before the error-code checks below, so it reaches the view
                // even on an interrupt.
                mView.onHealthValueAvailable(startHeartRateRsp.getValue() & 0xFF);
                // error code 2: measurement interrupted
                if (startHeartRateRsp.getErrCode() == 2) {
                    showToast(mView.getString(R.string.excption_testing));
                    mView.onMeasureHealthInterrupt();
                }

                // error code 1: band not worn
                if (startHeartRateRsp.getErrCode() == 1) {
                    showToast(mView.getString(R.string.no_wear_testing));
                    mView.onMeasureHealthInterrupt();
                }
            }

        }

        @Override
        public void onActionResult(int errCode) {

        }
    };

    /**
     * Removes only the heart-rate notify listener, under whichever event type the caller passes.
     */
    public void removeNotifyListener(int eventType) {
        odmHandle.removeNotifyListener(eventType, mNotifyHeartRateOpResponse);
    }


    public void executeStopCmd() {
        odmHandle.executeReqCmd(StopHeartRateReq.stopHealthCheck(), null);
    }

    public void startSaveOne(List<Integer> heartRateLists) {
        // With a null or empty list it shows an error toast and resets the test view, and nothing
        // is stopped, stored or saved.
        if (heartRateLists == null || heartRateLists.size() == 0) {
            showToast(mView.getString(R.string.heart_test_error));
            mView.updateTestView(false);
            return;
        }


        //心率
        int rateSum = 0;
        for (Integer rate : heartRateLists) {
            rateSum += rate;
        }
        // Integer division truncates: [70, 71] sums to 141, and 141 / 2 gives 70. A null element
        // would throw while unboxing in the loop above.
        int rateAverage = rateSum / heartRateLists.size();

        HeartRate mHeartRate = new HeartRate();
        mHeartRate.setDeiveType("Hey_BAND");
        mHeartRate.setDeviceId(AppConfig.getDeviceMacAddress());
        mHeartRate.setTime(System.currentTimeMillis());
        mHeartRate.setValue(rateAverage);
        mHeartRate.setIsSync(false);

        //血氧
        int[] bloodOxygenData = new int[]{96, 97, 98, 99};
        // nextInt(4) gives an index from 0 to 3, so the value is one of 96, 97, 98 or 99.
        int bloodOxygen = bloodOxygenData[new Random().nextInt(4)];
        BloodOxygen mBloodOxygen = new BloodOxygen();
        mBloodOxygen.setDeiveType("Hey_BAND");
        mBloodOxygen.setDeviceId(AppConfig.getDeviceMacAddress());
        mBloodOxygen.setTime(System.currentTimeMillis());
        mBloodOxygen.setValue(bloodOxygen);
        mBloodOxygen.setIsSync(false);


        //疲劳
        Fatigue mFatigue = new Fatigue();
        mFatigue.setDeiveType("Hey_BAND");
        mFatigue.setDeviceId(AppConfig.getDeviceMacAddress());
        mFatigue.setTime(System.currentTimeMillis());

        String[] fatigueData = new String[]
                {mView.getContext().getResources().getString(R.string.history_fatigue_level1),
                        mView.getContext().getResources().getString(R.string.history_fatigue_level2),
                        mView.getContext().getResources().getString(R.string.history_fatigue_level3),
                };
        // A random level index from 0 to 2 selects the value range. Level 1 gives 80 to 99, level
        // 2 gives 40 to 59, and level 3 gives 1 to 19, because 0 is raised to 1.
        int fatigue = new Random().nextInt(3);
        if (fatigueData[fatigue].equals(mView.getContext().getResources().getString(R.string.history_fatigue_level1))) {
            fatigue = new Random().nextInt(20) + 80;
            mFatigue.setValue(fatigue);
        } else if (fatigueData[fatigue].equals(mView.getContext().getResources().getString(R.string.history_fatigue_level2))) {
            fatigue = new Random().nextInt(20) + 40;
            mFatigue.setValue(fatigue);
        } else if (fatigueData[fatigue].equals(mView.getContext().getResources().getString(R.string.history_fatigue_level3))) {
            fatigue = new Random().nextInt(20);
            if (fatigue == 0) {
                fatigue = fatigue + 1;
            }
            mFatigue.setValue(fatigue);
        }
        mFatigue.setIsSync(false);

        Fatigue lastFatigue = mFatigueDAL.queryLatest();

        // 最后一次测量时间到现在 < 5分钟 ， 疲劳则保持现状
        if (lastFatigue != null && System.currentTimeMillis() - lastFatigue.getTime() <= 300000) {
            mFatigue.setValue(lastFatigue.getValue());
        }

        //存储之前先停止测量心率
        odmHandle.executeReqCmd(StopHeartRateReq.stopHealthCheck(), null);

        // Each value is stored twice, as the single-test value and as the latest value.
        AppConfig.setOneRate(mHeartRate.getValue());
        AppConfig.setOneOxygen((int) mBloodOxygen.getValue());
        AppConfig.setOneFatigue(mFatigue.getValue());


        AppConfig.setHeartRate(mHeartRate.getValue());
        AppConfig.setBloodOxygen((int) mBloodOxygen.getValue());
        AppConfig.setFatigue(mFatigue.getValue());

        // All four measurement times share one timestamp.
        long measureTime = System.currentTimeMillis();
        AppConfig.setMeasureRateTime(measureTime);
        AppConfig.setMeasureOxygenTime(measureTime);
        AppConfig.setMeasurePressureTime(measureTime);
        AppConfig.setMeasureFatigueTime(measureTime);


        mView.updateUI(mHeartRate.getValue(),
                (int) mBloodOxygen.getValue(),
                mFatigue.getValue());


        // null is passed for the pressure DAL and record; doInBackground skips the pressure insert
        // when the record is null.
        SaveOneTask task = new SaveOneTask(mView, mHeartRateDAL, mBloodOxygenDAL, null, mFatigueDAL,
                mHeartRate, mBloodOxygen, null, mFatigue

        );
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Static with a weak reference, so the task does not keep the fragment alive. onPostExecute
     * skips the callback once the fragment is gone.
     */
    private static class SaveOneTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<HeyHealth2Fragment> mReference;
        private final HeartRateDAL mHeartRateDAL;
        private final BloodOxygenDAL mBloodOxygenDAL;
        private final BloodPressureDAL mBloodPressureDAL;
        private final FatigueDAL mFatigueDAL;

        private final HeartRate mRate;
        private final BloodOxygen mOxygen;
        private final BloodPressure mPressure;
        private final Fatigue mFatigue;

        private SaveOneTask(HeyHealth2Fragment view,
                            HeartRateDAL heartRateDAL,
                            BloodOxygenDAL bloodOxygenDAL,
                            BloodPressureDAL bloodPressureDAL,
                            FatigueDAL fatigueDAL,
                            HeartRate mRate,
                            BloodOxygen mOxygen,
                            BloodPressure mPressure,
                            Fatigue mFatigue
        ) {
            mReference = new WeakReference<>(view);
            mHeartRateDAL = heartRateDAL;
            mBloodOxygenDAL = bloodOxygenDAL;
            mBloodPressureDAL = bloodPressureDAL;
            mFatigueDAL = fatigueDAL;

            this.mRate = mRate;
            this.mOxygen = mOxygen;
            this.mPressure = mPressure;
            this.mFatigue = mFatigue;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Inserts run in sequence on the pool thread, with pressure only when present.
            mHeartRateDAL.insertOrUpdate(mRate);
            mBloodOxygenDAL.insertOrUpdate(mOxygen);
            if (mPressure != null) {
                mBloodPressureDAL.insertOrUpdate(mPressure);
            }
            mFatigueDAL.insertOrUpdate(mFatigue);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            HeyHealth2Fragment view = mReference.get();
            if (view != null) {
                view.onSaveComplete();
            }
        }
    }

    /**
     * Nothing is shown for empty text or a detached fragment. runOnUiThread posts the toast to the
     * UI thread, so callers on any thread can use it.
     */
    protected void showToast(final String text) {
        if (TextUtils.isEmpty(text) || mView.isNotAttach() || mView.getContext() == null) {
            return;
        }
        mView.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mView.getContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
