/*
 * Sends locally stored health readings that have not yet reached the server, for four kinds: heart
 * rate, blood oxygen, blood pressure and fatigue. The constructor runs start(), which builds one
 * DAL and one API client per kind. upload() then queues four independent jobs. Each job reads that
 * kind's unsent rows, uploads them with the kind's current sync cursor from AppConfig, and on
 * success hands the returned rows to a small AsyncTask that flags them as synced and writes them
 * back. A failure in one kind only logs and leaves the other kinds unaffected.
 */
package com.lanriren.band.mvp.presenter;

import android.os.AsyncTask;
import android.util.Log;

import com.lanriren.band.common.AppConfig;
import com.lanriren.band.common.thread.Executable;
import com.lanriren.band.common.thread.ThreadHelper;
import com.lanriren.band.db.bean.BloodOxygen;
import com.lanriren.band.db.bean.BloodPressure;
import com.lanriren.band.db.bean.Fatigue;
import com.lanriren.band.db.bean.HeartRate;
import com.lanriren.band.db.sqlitedal.BloodOxygenDAL;
import com.lanriren.band.db.sqlitedal.BloodPressureDAL;
import com.lanriren.band.db.sqlitedal.FatigueDAL;
import com.lanriren.band.db.sqlitedal.HeartRateDAL;
import com.lanriren.band.mvp.base.BasePresenter;
import com.lanriren.band.ui.api.BloodOxygenApi;
import com.lanriren.band.ui.api.BloodPressApi;
import com.lanriren.band.ui.api.FatigueApi;
import com.lanriren.band.ui.api.HeartRateApi;
import com.lanriren.band.ui.api.impl.BloodOxygenApiImpl;
import com.lanriren.band.ui.api.impl.BloodPressureApiImpl;
import com.lanriren.band.ui.api.impl.FatigueApiImpl;
import com.lanriren.band.ui.api.impl.HeartRateApiImpl;

import java.util.List;

/**
 * 上传Band的运动健康数据
 *
 */

public class HeyHealthUploadPresenter implements BasePresenter {

    // Api
    private HeartRateApi mHeartRateApi;
    private BloodOxygenApi mBloodOxygenApi;
    private BloodPressApi mBloodPressureApi;
    private FatigueApi mFatigueApi;

    // Database
    private HeartRateDAL mHeartRateDAL;
    private BloodOxygenDAL mBloodOxygenDAL;
    private BloodPressureDAL mBloodPressureDAL;
    private FatigueDAL mFatigueDAL;

    /**
     * Calls start() at once so the fields are set before upload(); this presenter has no view and
     * reports nothing back to the UI.
     */
    public HeyHealthUploadPresenter() {
        start();
    }

    /**
     * Creates fresh DAL and API objects each time it runs; calling it again replaces the ones
     * later uploads will use.
     */
    @Override
    public void start() {
        // Database and Api
        this.mHeartRateDAL = new HeartRateDAL();
        this.mHeartRateApi = new HeartRateApiImpl();
        this.mBloodOxygenDAL = new BloodOxygenDAL();
        this.mBloodOxygenApi = new BloodOxygenApiImpl();
        this.mBloodPressureDAL = new BloodPressureDAL();
        this.mBloodPressureApi = new BloodPressureApiImpl();
        this.mFatigueDAL = new FatigueDAL();
        this.mFatigueApi = new FatigueApiImpl();
    }

    /**
     * Returns as soon as the four jobs are queued; nothing waits for them or their upload
     * callbacks, so the caller learns nothing of the outcome.
     */
    public void upload() {
        // Each kind is its own job, so an exception in one kind, caught inside that job, leaves
        // the other three running.
        ThreadHelper.executeInQThreadPool(new Executable<Object>() {
            @Override
            public Object execute() throws Exception {
                try {
                    // 查询所有未上传至服务器的数据
                    final List<HeartRate> list = mHeartRateDAL.query(false);
                    Log.i("Jxr35", "uploadHeartRates.. size: " + (list != null ? list.size() : 0));
                    // A null or empty result skips the request, so no call is made when every row
                    // is already flagged.
                    if (list != null && list.size() > 0) {
                        // 上传数据
                        mHeartRateApi.uploadHeartRates(list, AppConfig.getSyncRateId(), new HeartRateApi.DataListener() {
                            @Override
                            public void onUploadSuccess(List<HeartRate> list) {
                                // This list parameter hides the queried one, so the task flags and
                                // saves the list the API hands back, not the query result.
                                Log.i("Jxr35", "uploadHeartRates success.. size: " + (list == null ? 0 : list.size()));
                                // 将上传成功的数据标记为已上传，并保存在数据库中
                                new UpdateHeartRateTask(mHeartRateDAL, list).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                            @Override
                            public void onUploadFailed() {
                                // Nothing is written on failure, so the rows keep their unsynced
                                // flag and the next upload() reads and sends them again.
                                Log.i("Jxr35", "uploadHeartRates failed...");
                            }
                        });
                    }
                } catch (Exception e) {
                    // Catches failures from the query or from starting the upload; the job then
                    // returns null just as a normal run does.
                    e.printStackTrace();
                }
                return null;
            }
        }, null);

        ThreadHelper.executeInQThreadPool(new Executable<Object>() {
            @Override
            public Object execute() throws Exception {
                try {
                    // 查询所有未上传至服务器的数据
                    final List<BloodOxygen> list = mBloodOxygenDAL.query(false);
                    Log.i("Jxr35", "uploadBloodOxygen.. size: " + (list != null ? list.size() : 0));
                    // Same steps as heart rate, using the blood-oxygen DAL, API and cursor.
                    if (list != null && list.size() > 0) {
                        // 上传数据
                        mBloodOxygenApi.uploadBloodOxygen(list, AppConfig.getSyncBloodOxygenId(), new BloodOxygenApi.DataListener() {
                            @Override
                            public void onUploadSuccess(List<BloodOxygen> list) {
                                Log.i("Jxr35", "uploadBloodOxygen success.. size: " + (list == null ? 0 : list.size()));
                                // 将上传成功的数据标记为已上传，并保存在数据库中
                                new UpdateBloodOxygenTask(mBloodOxygenDAL, list).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                            @Override
                            public void onUploadFailed() {
                                Log.i("Jxr35", "uploadBloodOxygen failed...");
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, null);

        ThreadHelper.executeInQThreadPool(new Executable<Object>() {
            @Override
            public Object execute() throws Exception {
                try {
                    // Blood pressure follows the heart-rate steps with its own DAL, API and
                    // AppConfig cursor.
                    final List<BloodPressure> list = mBloodPressureDAL.query(false);
                    Log.i("Jxr35", "uploadBloodPressure.. size: " + (list != null ? list.size() : 0));
                    if (list != null && list.size() > 0) {
                        mBloodPressureApi.uploadBloodPressure(list, AppConfig.getSyncBloodPressId(), new BloodPressApi.DataListener() {
                            @Override
                            public void onUploadSuccess(List<BloodPressure> list) {
                                Log.i("Jxr35", "uploadBloodPressure success.. size: " + (list == null ? 0 : list.size()));
                                // 将上传成功的数据标记为已上传，并保存在数据库中
                                new UpdateBloodPressureTask(mBloodPressureDAL, list).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                            @Override
                            public void onUploadFailed() {
                                Log.i("Jxr35", "uploadBloodPressure failed...");
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, null);

        ThreadHelper.executeInQThreadPool(new Executable<Object>() {
            @Override
            public Object execute() throws Exception {
                try {
                    // Fatigue follows the heart-rate steps with its own DAL, API and AppConfig
                    // cursor.
                    final List<Fatigue> list = mFatigueDAL.query(false);
                    Log.i("Jxr35", "uploadFatigues.. size: " + (list != null ? list.size() : 0));
                    if (list != null && list.size() > 0) {
                        mFatigueApi.uploadFatigues(list, AppConfig.getSyncFatigueId(), new FatigueApi.DataListener() {
                            @Override
                            public void onUploadSuccess(List<Fatigue> list) {
                                Log.i("Jxr35", "uploadFatigues success.. size: " + (list == null ? 0 : list.size()));
                                // 将上传成功的数据标记为已上传，并保存在数据库中
                                new UpdateFatigueTask(mFatigueDAL, list).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                            @Override
                            public void onUploadFailed() {
                                Log.i("Jxr35", "uploadFatigues failed...");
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

    /** 上传心率成功，更新数据 */
    private static class UpdateHeartRateTask extends AsyncTask<Void, Void, Void> {
        private final HeartRateDAL mHeartRateDAL;
        private final List<HeartRate> mData;

        /**
         * Keeps references to the given DAL and list; the flags are later set on these same
         * objects.
         */
        private UpdateHeartRateTask(HeartRateDAL mHeartRateDAL, List<HeartRate> mData) {
            this.mHeartRateDAL = mHeartRateDAL;
            this.mData = mData;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Every item is flagged before the single batch write, so insertOrUpdateAll stores
            // them already marked as synced.
            for (HeartRate heartRate : this.mData) {
                heartRate.setIsSync(true);
            }
            // One batch write per successful upload, through the same insertOrUpdateAll that the
            // sync presenter uses to store downloaded pages.
            mHeartRateDAL.insertOrUpdateAll(mData);
            return null;
        }

        /**
         * Empty: the write in doInBackground is the whole effect, and no result reaches the UI.
         */
        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    /** 上传血氧成功，更新数据 */
    private static class UpdateBloodOxygenTask extends AsyncTask<Void, Void, Void> {
        private final BloodOxygenDAL mBloodOxygenDAL;
        private final List<BloodOxygen> mData;

        /**
         * Keeps references to the given DAL and list; the flags are later set on these same
         * objects.
         */
        private UpdateBloodOxygenTask(BloodOxygenDAL mBloodOxygenDAL, List<BloodOxygen> mData) {
            this.mBloodOxygenDAL = mBloodOxygenDAL;
            this.mData = mData;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Flags every returned row before the one batch write below, as the heart-rate task
            // does.
            for (BloodOxygen bloodOxygen : this.mData) {
                bloodOxygen.setIsSync(true);
            }
            mBloodOxygenDAL.insertOrUpdateAll(mData);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    /** 上传血压成功，更新数据 */
    private static class UpdateBloodPressureTask extends AsyncTask<Void, Void, Void> {
        private final BloodPressureDAL mBloodPressureDAL;
        private final List<BloodPressure> mData;

        /**
         * Keeps references to the given DAL and list; the flags are later set on these same
         * objects.
         */
        private UpdateBloodPressureTask(BloodPressureDAL mBloodPressureDAL, List<BloodPressure> mData) {
            this.mBloodPressureDAL = mBloodPressureDAL;
            this.mData = mData;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Flags every returned row before the one batch write below, as the heart-rate task
            // does.
            for (BloodPressure bloodPressure : this.mData) {
                bloodPressure.setIsSync(true);
            }
            mBloodPressureDAL.insertOrUpdateAll(mData);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    /**
     * Marks uploaded fatigue rows as synced and writes them back, in the same way as the three
     * tasks above.
     */
    private static class UpdateFatigueTask extends AsyncTask<Void, Void, Void> {
        private final FatigueDAL mFatigueDAL;
        private final List<Fatigue> mData;

        /**
         * Keeps references to the given DAL and list; the flags are later set on these same
         * objects.
         */
        private UpdateFatigueTask(FatigueDAL mFatigueDAL, List<Fatigue> mData) {
            this.mFatigueDAL = mFatigueDAL;
            this.mData = mData;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Flags every returned row first, so the batch write stores them already marked as
            // synced.
            for (Fatigue fatigue : this.mData) {
                fatigue.setIsSync(true);
            }
            mFatigueDAL.insertOrUpdateAll(mData);
            return null;
        }

        /**
         * Empty: the write in doInBackground is the whole effect, and no result reaches the UI.
         */
        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }
}
