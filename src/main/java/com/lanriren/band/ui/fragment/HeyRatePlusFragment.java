/*
 * Shows one day of heart-rate samples as a line chart, plus a six-zone pie chart with a matching
 * list, read from the local database. New samples are pulled from the band when the user pulls to
 * refresh or changes the day. mCalendar holds midnight of the selected day and drives two things:
 * the database date string and the device request time in seconds. Each device response is saved
 * by a background task, which then reloads the view and uploads the rows from query(false). A
 * 25-second main-thread timeout ends the refresh and re-enables the sync listener if the band does
 * not answer.
 */
package com.lanriren.band.ui.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XRefreshViewFooter;
import com.andview.refreshview.XRefreshViewHeader;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.jxr202.colorful_ui.DateSelectView;
import com.lanriren.bandapi.IOdmOpResponse;
import com.lanriren.bandapi.OdmHandle;
import com.lanriren.bandapi.req.ReadHeartRateReq;
import com.lanriren.bandapi.rsp.ReadHeartRateRsp;
import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.common.thread.Executable;
import com.lanriren.band.common.thread.ThreadHelper;
import com.lanriren.band.db.bean.TimingHeartRate;
import com.lanriren.band.db.sqlitedal.TimingHeartRateDAL;
import com.lanriren.band.event.HasHeartRateDataEvent;
import com.lanriren.band.ui.activity.MainActivity;
import com.lanriren.band.ui.activity.base.HomeBaseFragment;
import com.lanriren.band.ui.adapter.HeyRatePlusAdapter;
import com.lanriren.band.ui.api.TimingHeartRateApi;
import com.lanriren.band.ui.api.impl.TimingHeartRateApiImpl;
import com.lanriren.band.ui.view.HeyRatePlusChartView;
import com.lanriren.band.utils.DateUtils;
import com.lanriren.band.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HeyRatePlusFragment extends HomeBaseFragment {
    private static final String TAG = "jxr";
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Samples above this value count in the last, "other" slice, together with samples below 100.
     */
    private static final float MAX_RATE = 200;

    @BindView(R.id.refresh_layout)      XRefreshView mXRefreshView;
    @BindView(R.id.dateSelectView)      DateSelectView mDateSelectView;
    @BindView(R.id.rate_chart)          HeyRatePlusChartView mRateChart;
    @BindView(R.id.piechart)            PieChart mPieChart;
    @BindView(R.id.lv_hr_piechart)      ListView mPieChartList;

    private Unbinder mUnbinder;
    /**
     * Record last drawn by the rate chart. When there is no data, its values are set to "" and it
     * is drawn again, so the chart is cleared without passing null.
     */
    private TimingHeartRate mRealRate = new TimingHeartRate();

    private OdmHandle odmHandle;
    private HeyRatePlusAdapter mAdapter;
    /**
     * mColors and mNames are filled in the same order by initColors. Position i colours and names
     * pie slice i and the entry with x index i built in onLoadComplete, so all three must stay
     * aligned at six items.
     */
    private ArrayList<Integer> mColors = new ArrayList<>();
    private ArrayList<String> mNames = new ArrayList<>();
    private ArrayList<Entry> mEntries = new ArrayList<>();
    /**
     * Local midnight of the selected day. It is reset by initCalendar and moved one day at a time
     * by the date arrows.
     */
    private Calendar mCalendar;

    /**
     * Rounds a slice share to two decimals. US symbols keep the decimal point a dot, so
     * Float.valueOf can parse the text back; 1/3 formats as ".33" and parses to 0.33.
     */
    private DecimalFormat mFormat = new DecimalFormat(".00", new DecimalFormatSymbols(Locale.US));

    private TimingHeartRateDAL mHeartRateDAL = new TimingHeartRateDAL();
    private TimingHeartRateApi mHeartRateApi = new TimingHeartRateApiImpl();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hey_rate, null);
        // Kept so onDestroyView can clear the bound view fields.
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void processClick(View view) {
        // no op
    }

    @Override
    protected void initData() {
        initCalendar();
        initColors();
        initRefreshView();
        initPieChart();
        initListView();

        // obtainHeartRate uses this handle, so device requests work only after initData has run.
        odmHandle = OdmHandle.getInstance(getContext());
    }

    private void initCalendar() {
        // Truncates the current time to today's local midnight. All four time fields must be
        // zeroed so the date string and the seconds value sent to the band both name the start of
        // the day.
        mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
    }

    private void initColors() {
        // 颜色
        mColors.add(Color.parseColor("#e04e4c"));
        mColors.add(Color.parseColor("#df694c"));
        mColors.add(Color.parseColor("#59aada"));
        mColors.add(Color.parseColor("#df4f72"));
        mColors.add(Color.parseColor("#4fbfbb"));
        mColors.add(Color.parseColor("#a4a7a7"));

        // 强度
        mNames.add("极限训练");
        mNames.add("肌肉强化");
        mNames.add("心肺强化");
        mNames.add("脂肪燃烧");
        mNames.add("轻度运动");
        mNames.add("其他");
    }

    private void initRefreshView() {
        mXRefreshView.setPullLoadEnable(false);
        mXRefreshView.setPullRefreshEnable(true);
        mXRefreshView.setXRefreshViewListener(mRefreshListener);
    }

    private void initPieChart() {
        mPieChart.setTouchEnabled(true);
        // Entries hold fractions of the day's samples that sum to about 1; the chart shows each
        // one as a share of the total.
        mPieChart.setUsePercentValues(true);
        mPieChart.setDragDecelerationFrictionCoef(0.95f);

        mPieChart.setDescription("");

        mPieChart.setHoleColorTransparent(true);

        mPieChart.setHoleRadius(50f);

        mPieChart.setDrawHoleEnabled(true);

        mPieChart.setHoleColor(Color.WHITE);
        mPieChart.setTransparentCircleColor(Color.WHITE);
        mPieChart.setTransparentCircleAlpha(110);
        mPieChart.setTransparentCircleRadius(50f);

        // disable rotation of the chart by touch
        mPieChart.setRotationEnabled(false);
        mPieChart.setRotationAngle(0);

        mPieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        // No placeholder text and no legend: the list view below shows the names and colours
        // instead.
        mPieChart.setNoDataText("");
        Legend l = mPieChart.getLegend();
        l.setEnabled(false);
    }

    private void initListView() {

        mAdapter = new HeyRatePlusAdapter(getContext());
        mAdapter.setColors(mColors);
        mAdapter.setNames(mNames);
        mPieChartList.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        mDateSelectView.setOnDateClickListener(mDateSelectClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so rows saved while the fragment was hidden show up.
        startLoadData();
    }

    public void startLoadData() {
        // Formats mCalendar as yyyy-MM-dd, which is the key LoadDataTask looks up. The result
        // arrives on the main thread in onLoadComplete.
        String date = DateUtils.dateToString(mCalendar.getTime(), DATE_FORMAT);
        Log.i(TAG, "----> 开始加载心率数据... date: " + date);
        new LoadDataTask(this, mHeartRateDAL, date).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private DateSelectView.SimpleDateClickListener mDateSelectClickListener = new DateSelectView.SimpleDateClickListener() {
        @Override
        public void onDateLeftClick() {
            Log.i(TAG, "onDateLeftClick...");
            // Removing before posting restarts the 25-second timeout, so only one is ever pending
            // however fast the arrows are pressed.
            mHandler.removeCallbacks(mTimeOut);
            mHandler.postDelayed(mTimeOut, 1000 * 25);
            mCalendar = DateUtils.getBeforeDay(mCalendar);
            // Seconds since the epoch of the new day's midnight, the unit ReadHeartRateReq takes.
            obtainHeartRate(mCalendar.getTimeInMillis() / 1000);
            // Shows what is already stored at once; a device response for this day reloads again
            // through SaveHeartRateTask.
            startLoadData();
        }

        @Override
        public void onDateRightClick() {
            Log.i(TAG, "onDateRightClick...");
            mHandler.removeCallbacks(mTimeOut);
            mHandler.postDelayed(mTimeOut, 1000 * 25);
            mCalendar = DateUtils.getAfterDay(mCalendar);
            obtainHeartRate(mCalendar.getTimeInMillis() / 1000);
            startLoadData();
        }

        @Override
        public void onDateTitleClick() {
            Log.i(TAG, "onDateTitleClick...");
        }

        @Override
        public void onDateTodayClick() {
            Log.i(TAG, "onDateTodayClick...");
            // Jumps back to today and reloads from the database only, with no device request and
            // no timeout.
            initCalendar();
            startLoadData();
        }
    };

    /**
     * Bound to the main looper, so the timeout runs on the UI thread and may touch views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTimeOut = new Runnable() {
        @Override
        public void run() {
            // After unbind the bound fields are null, so a late timeout leaves the views alone.
            if(mXRefreshView != null) {
                showToast(R.string.band_timeout_toast);
                mXRefreshView.stopRefresh();
                mSyncBleListener.onEnable();
            }
        }
    };
    private MainActivity.RequestListener mSyncBleListener;
    private boolean mHasSetBackground = false;
    private final XRefreshView.SimpleXRefreshListener mRefreshListener = new XRefreshView.SimpleXRefreshListener() {
        @Override
        public void onRefresh() {
            // Without a connection the pull is ended at once and no request or timeout is started.
            if(checkBleConnected()) {
                Log.i(TAG, "onRefresh");
                // The sync listener is disabled for the request's duration. The end response, a
                // data response or the timeout enables it again.
                mSyncBleListener.onUnEnable();
                obtainHeartRate(mCalendar.getTimeInMillis()/1000);
                mHandler.removeCallbacks(mTimeOut);
                mHandler.postDelayed(mTimeOut, 1000 * 25);
            }else {
                mXRefreshView.stopRefresh();
            }
        }

        @Override
        public void onHeaderMove(double headerMovePercent, int offsetY) {
            // Repaints the refresh layout's children with the window background while the header
            // is dragged; the flag is cleared once the header returns to offset 0.
            if (!mHasSetBackground) {
                setNewBackground(mXRefreshView);
            }
            if (offsetY == 0) {
                mHasSetBackground = false;
            }
        }
    };

    @Override
    public void onDestroyView() {
        mHandler.removeCallbacks(mTimeOut);
        mUnbinder.unbind();
        super.onDestroyView();
    }

    private void setNewBackground(ViewGroup view) {
        // Paints every direct child, and recurses only into the header and footer, so their inner
        // views are painted too.
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            child.setBackgroundColor(getResources().getColor(R.color.window_bg));
            if (child instanceof XRefreshViewHeader || child instanceof XRefreshViewFooter) {
                setNewBackground((ViewGroup) child);
            }
        }
    }

    private void obtainHeartRate(long targetTime) {
        odmHandle.executeReqCmd(new ReadHeartRateReq(targetTime), new IOdmOpResponse<ReadHeartRateRsp>() {
            @Override
            public void onDataResponse(ReadHeartRateRsp resultEntity) {
                // Responses can arrive after the fragment is detached; returning early keeps them
                // away from views and resources.
                if (isNotAttach()) return;
                // A status other than 0 only logs through onGetFailed; the refresh and timeout are
                // left as they are.
                if(resultEntity.getStatus() == 0) {
                    Log.i(TAG, "onDataResponse.. isEndFlag: " + resultEntity.isEndFlag());
                    // The end flag means the transfer is finished: it reports success and uploads.
                    // Any other response carries samples to save. Both paths cancel the timeout
                    // and end the refresh.
                    if(resultEntity.isEndFlag()) {
                        LogUtil.log("运动 + 同步结束");
                        mHandler.removeCallbacks(mTimeOut);
                        mXRefreshView.stopRefresh();
                        mSyncBleListener.onEnable();
                        showToast(R.string.band_success_toast);
                        uploadHeartRate();
                    }else {
                        onGetSuccess(resultEntity);
                        mHandler.removeCallbacks(mTimeOut);
                        mXRefreshView.stopRefresh();
                        mSyncBleListener.onEnable();
                    }

                }else {
                    onGetFailed();
                }
            }

            @Override
            public void onActionResult(int actionCode) {
                if (isNotAttach()) return;
                // Only a non-zero action code counts as a failure; 0 is ignored because the data
                // comes through onDataResponse.
                if (actionCode != 0) {
                    onGetFailed();
                }
            }
        });
    }

    public void onGetSuccess(ReadHeartRateRsp resultEntity) {
        Log.i(TAG, "心率+ 同步设备成功");
        // A response with no sample array saves nothing and causes no reload.
        if(resultEntity.getmHeartRateArray() != null) {
            new SaveHeartRateTask(this, mHeartRateDAL, resultEntity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void onGetFailed() {
        Log.i(TAG, "心率+ 同步设备失败");
    }

    private void uploadHeartRate() {
        // Runs the database query and the upload call off the main thread. Exceptions are caught
        // and printed, and the return value is unused.
        ThreadHelper.executeInQThreadPool(new Executable<Object>() {
            @Override
            public Object execute() throws Exception {
                try {
                    List<TimingHeartRate> list = mHeartRateDAL.query(false);
                    // Nothing is sent when the query returns null or an empty list.
                    if (list != null && list.size() > 0) {
                        mHeartRateApi.uploadHeartRateList(list, new TimingHeartRateApi.UploadListListener() {
                            @Override
                            public void onUploadSuccess(List<TimingHeartRate> list) {
                                Log.i(TAG, "上传定时心率数据成功");
                                // Writes back the list that the API hands to the callback, not the
                                // list queried above.
                                new UpdateHeartRateDBTask(mHeartRateDAL, list)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                            @Override
                            public void onUploadFailed() {
                                LogUtil.log("上传心率数据失败");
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

    private void onLoadComplete(TimingHeartRate heartRate) { // 加载完成之后回调
        Log.i(TAG, "HeyRatePlusFragment -> onLoadComplete..");
        // With no record or an empty values string, the else branch clears both charts and the
        // list. Otherwise the samples are split on commas and counted into zones.
        if(heartRate != null && !TextUtils.isEmpty(heartRate.getValues())) {
            String[] values = heartRate.getValues().split(",");
            if(values.length == 0) {
                mRealRate.setValues("");    // 凑数的
                mRateChart.refreshView(mRealRate);
                mEntries.clear();
                updatePieChart(mEntries);
                mAdapter.setEntries(mEntries);
                mAdapter.notifyDataSetChanged();
            }else {
                // The stored record becomes the chart's data from here on, so a later empty load
                // blanks this same object.
                mRealRate = heartRate;
                mRateChart.refreshView(mRealRate);

                /**
                 * 180 ~ 200
                 * 160 ~ 180
                 * 140 ~ 160
                 * 120 ~ 140
                 * 100 ~ 120
                 *   0 ~ 100
                 */
                float mCell0 = 0;       // 180 ~200
                float mCell1 = 0;       // 160 ~ 180
                float mCell2 = 0;       // 140 ~160
                float mCell3 = 0;       // 120 ~140
                float mCell4 = 0;       // 100 ~ 120
                float mCell5 = 0;       // 其他
                // Every sample adds the same share to its zone, so the six zones sum to about 1.
                // With 4 samples each one adds 0.25.
                float cell = 1F/values.length;  // 饼状图每个格子的百分比
                for(String v : values) {
                    int value = Integer.parseInt(v);
                    // Zones are checked from the top down, so each sample lands in one zone only.
                    // For samples 90, 130, 185, 210: 90 and 210 go to mCell5 (0.5), 130 to mCell3
                    // (0.25), and 185 to mCell0 (0.25).
                    if(value > MAX_RATE || value < 100) {
                        mCell5 = mCell5 + cell;
                    }else {
                        if(value >= 180) {
                            mCell0 = mCell0 + cell;
                        }else if(value >= 160) {
                            mCell1 = mCell1 + cell;
                        }else if(value >= 140) {
                            mCell2 = mCell2 + cell;
                        }else if(value >= 120) {
                            mCell3 = mCell3 + cell;
                        }else if(value >= 100) {
                            mCell4 = mCell4 + cell;
                        }
                    }
                }
                Log.i(TAG, "----> cell: " + cell);
                Log.i(TAG, "----> mCell0: " + mCell0 + ", mCell1: " + mCell1 + ", mCell2: " + mCell2);
                Log.i(TAG, "----> mCell3: " + mCell3 + ", mCell4: " + mCell4 + ", mCell5: " + mCell5);

                mEntries.clear();
                // Entry(value, x index); the index ties each slice to the colour and name at that
                // position in mColors and mNames.
                mEntries.add(new Entry(Float.valueOf(mFormat.format(mCell0)), 0));
                mEntries.add(new Entry(Float.valueOf(mFormat.format(mCell1)), 1));
                mEntries.add(new Entry(Float.valueOf(mFormat.format(mCell2)), 2));
                mEntries.add(new Entry(Float.valueOf(mFormat.format(mCell3)), 3));
                mEntries.add(new Entry(Float.valueOf(mFormat.format(mCell4)), 4));
                mEntries.add(new Entry(Float.valueOf(mFormat.format(mCell5)), 5));
                updatePieChart(mEntries);
                mAdapter.setEntries(mEntries);
                mAdapter.notifyDataSetChanged();
            }
        }else {
            mRealRate.setValues("");    // 凑数的
            mRateChart.refreshView(mRealRate);
            mEntries.clear();
            updatePieChart(mEntries);
            mAdapter.setEntries(mEntries);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void updatePieChart(List<Entry> entries) {
        // An empty entry list yields a chart with no slices. It is built again on every load
        // instead of updating the old data.
        PieDataSet dataSet = new PieDataSet(entries, "hr chart");

        dataSet.setColors(mColors);

        PieData data = new PieData(mNames, dataSet);
        // Slice labels are made invisible; the list view shows the values next to the names and
        // colours.
        data.setValueTextColor(Color.TRANSPARENT);
        mPieChart.setData(data);

        // undo all highlights
        mPieChart.highlightValues(null);
        mPieChart.invalidate();
    }

    public void setInitListener(MainActivity.RequestListener listener) {
        // Must be set before any refresh, timeout or device response, because those call it
        // directly.
        mSyncBleListener = listener;
    }

    /**
     * The home page's rate tab: a refresh as if the user had pulled.
     */
    public void xRefreshViewStartRefresh() {
        mXRefreshView.startRefresh();
    }

    private static class LoadDataTask extends AsyncTask<Void, Void, TimingHeartRate> {
        /**
         * A weak reference, so a pending task does not keep a destroyed fragment alive;
         * onPostExecute skips the callback if it has been collected.
         */
        private final WeakReference<HeyRatePlusFragment> mReference;
        private final TimingHeartRateDAL mHeartRateDAL;
        private String mDate;
        private boolean mHasHeartRate = false;

        public LoadDataTask(HeyRatePlusFragment fragment, TimingHeartRateDAL heartRateDAL, String date) {
            mReference = new WeakReference<>(fragment);
            mHeartRateDAL = heartRateDAL;
            mDate = date;
        }

        @Override
        protected TimingHeartRate doInBackground(Void... params) {
            // Loads every row only to learn whether any data exists at all; the event posted
            // afterwards carries that flag.
            List<TimingHeartRate> list = mHeartRateDAL.queryAll();
            mHasHeartRate = list != null && list.size() > 0;
            // The selected day's record, or whatever the DAL returns when there is none;
            // onLoadComplete handles null.
            return mHeartRateDAL.query(mDate);
        }

        @Override
        protected void onPostExecute(TimingHeartRate heartRate) {
            HeyRatePlusFragment fragment = mReference.get();
            if(fragment != null) {
                fragment.onLoadComplete(heartRate);
                EventBus.getDefault().post(new HasHeartRateDataEvent(mHasHeartRate));
            }
        }
    }

    private static class SaveHeartRateTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<HeyRatePlusFragment> mReference;
        private final TimingHeartRateDAL mHeartRateDAL;
        private final ReadHeartRateRsp mHeartRate;

        SaveHeartRateTask(HeyRatePlusFragment fragment, TimingHeartRateDAL heartRateDAL, ReadHeartRateRsp heartRate) {
            mReference = new WeakReference<>(fragment);
            mHeartRateDAL = heartRateDAL;
            mHeartRate = heartRate;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The band's time is in seconds; multiplying by 1000 gives milliseconds for Date.
            // Truncating to local midnight yields the date key, so all samples for a day are
            // stored under one row.
            long heartRateUtcTime = mHeartRate.getmUtcTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(heartRateUtcTime * 1000));
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            long startTime = calendar.getTimeInMillis();
            Log.i(TAG, "startTime: " + startTime + ", heartRateUtcTime: " + heartRateUtcTime);

            TimingHeartRate heartRate = new TimingHeartRate();
            heartRate.setDate(DateUtils.dateToString(calendar.getTime(), DATE_FORMAT));
            heartRate.setDeviceId(AppConfig.getDeviceMacAddress());
            heartRate.setDeviceType("Hey_BAND");
            heartRate.setSync(false);

            StringBuilder indexs = new StringBuilder();
            StringBuilder values = new StringBuilder();
            byte[] heartRateArray = mHeartRate.getmHeartRateArray();
            // Each sample's position becomes its index. Three samples 72, 75, -56 give indexs
            // "0,1,2" and values "72,75,200", since -56 & 0xFF is 200.
            for(int index = 0; index < heartRateArray.length; index++) {
                indexs.append(index).append(",");
                // heart rates above 127 arrive as negative signed bytes
                values.append(heartRateArray[index] & 0xFF).append(",");
            }

            // Drops only the trailing comma. An empty array leaves both strings empty with nothing
            // to delete.
            if(indexs.length() > 0) {
                indexs.deleteCharAt(indexs.length() - 1);
                values.deleteCharAt(values.length() - 1);
            }
            heartRate.setIndexs(indexs.toString());
            heartRate.setValues(values.toString());

            // Replaces or adds the row for this date and device, marked with sync false.
            mHeartRateDAL.insertOrUpdate(heartRate);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            HeyRatePlusFragment fragment = mReference.get();
            Log.i(TAG, "SaveHeartRateTask -> onPostExecute.. fragment: " + fragment);
            if(fragment != null) {
                // Reloads the selected day from the database and then uploads, both on the main
                // thread after the row is saved.
                fragment.startLoadData();
                fragment.uploadHeartRate();
            }
        }
    }

    private static class UpdateHeartRateDBTask extends AsyncTask<Void, Void, Void> {
        private final TimingHeartRateDAL mHeartRateDAL;
        private List<TimingHeartRate> mHeartRateList;

        UpdateHeartRateDBTask(TimingHeartRateDAL heartRateDAL, List<TimingHeartRate> list) {
            mHeartRateDAL = heartRateDAL;
            mHeartRateList = list;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Stores the uploaded rows as returned by the upload API. This task holds no fragment
            // because it only touches the database.
            mHeartRateDAL.insertOrUpdateAll(mHeartRateList);
            return null;
        }
    }
}
