/*
 * Runs a color-difference game: an n by n grid of buttons shares one random color except for one
 * slightly darker cell. Pressing the start text or finding the odd cell starts a 60-second
 * countdown, driven by a Handler that posts one message every second. Each correct tap counts a
 * stage, grows the grid up to 8 by 8 and recolors it. A wrong tap or the clock reaching zero stops
 * the countdown and reports the stage count to the listener, and reStart resets time, stages and
 * grid for another round.
 */
package com.lanriren.smart_assistant.eye;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lanriren.band.R;

import java.util.Random;

/**
 * 色彩敏感度测试
 */
public class FragmentColorSensitivity extends Fragment implements View.OnClickListener {

    private static final String TAG = "Jxr35";

    @BindView(R.id.next)
    TextView mNext;
    @BindView(R.id.second)
    TextView mSecond;
    @BindView(R.id.table)
    TableLayout mTable;

    /**
     * Grid side length: 2 at the start and after reStart, grown by next() and capped at 8.
     */
    private int mStep = 2;  // 格子：n*n
    private int mColor;     // 正常颜色
    private int mDiffColor; // 不同的颜色

    private int mStage = 0; // 阶段
    /**
     * Cell index that holds the odd color, compared with the tapped button's id; -1 until
     * initColor first runs.
     */
    private int mIndex = -1;
    /**
     * Counted down by the handler and reset only by reStart.
     */
    private int mTime = 60;  // 剩余时间
    /**
     * True while a tick chain runs; start, next and reStart check it so only one chain is
     * scheduled.
     */
    private boolean mStart = false;
    private boolean mAttach = false;

    private Random mRandom = new Random();

    private OnFragmentInteractionListener mListener;
    private Unbinder unbinder;

    public FragmentColorSensitivity() {
        // Required empty public constructor
    }

    public static FragmentColorSensitivity newInstance(OnFragmentInteractionListener listener) {
        FragmentColorSensitivity fragment = new FragmentColorSensitivity();
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_color_sensitivity, container, false);
        unbinder = ButterKnife.bind(this, view);

        initView();
        initCells();

        return view;
    }

    private void initView() {

        mNext.setOnClickListener(this);

        mSecond.setText(mTime + "s");
    }

    private void initCells() {
        // Each stage rebuilds the grid from scratch with fresh colors.
        mTable.removeAllViews();

        initColor();
        for (int i = 0; i < mStep; i++) {
            TableRow tableRow = new TableRow(getActivity());
            for (int j = 0; j < mStep; j++) {
                // Weight 1 gives every cell an equal share of the row, with 5 px margins on all
                // sides.
                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                layoutParams.leftMargin = 5;
                layoutParams.topMargin = 5;
                layoutParams.rightMargin = 5;
                layoutParams.bottomMargin = 5;

                // Row-major index that also becomes the button id: in a 3 by 3 grid, row 1 column
                // 2 is 5.
                int index = i * mStep + j;
                Button button = new Button(getActivity());
                button.setOnClickListener(this);
                button.setId(index);
                Log.i(TAG, "mIndex: " + mIndex + ", index: " + index + ", mColor: " + mColor + ", mDiffColor: " + mDiffColor);
                if (index == mIndex) {
                    button.setBackgroundColor(mDiffColor);
                } else {
                    button.setBackgroundColor(mColor);
                }
                tableRow.addView(button, layoutParams);
            }
            TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            mTable.addView(tableRow, layoutParams);
        }
    }

    private void initColor() {
        int left = 20;
        int right = 254;
        int step = 15;
        // Math.random() * 234 rounds to 0..234, so each channel lies in 20..254.
        int r = (int) (left + Math.round(Math.random() * (right - left)));
        int g = (int) (left + Math.round(Math.random() * (right - left)));
        int b = (int) (left + Math.round(Math.random() * (right - left)));

        mColor = Color.rgb(r, g, b);
        // Each channel drops by 15, and the floor of 20 keeps the result at 5 or more. Example:
        // (100, 150, 200) gives (85, 135, 185).
        mDiffColor = Color.rgb(r - step, g - step, b - step);

        // Uniform over all n² cells, for 3 by 3 a value from 0 to 8.
        mIndex = mRandom.nextInt(mStep * mStep);

        Log.i(TAG, "initColor.. mIndex: " + mIndex + ", r: " + r + ", g: " + g + ", b: " + b);
    }

    /**
     * One tick per second, all as message 0. At zero it stops and reports the stages passed.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mAttach) {
                // 时间到，切换页面
                if (mTime == 0) {
                    mStart = false;
                    // Drops any tick still queued so none follows the report.
                    mHandler.removeMessages(0);
                    mListener.onColorSensitivityResult(mStage);
                } else {
                    // 倒计时
                    mTime--;
                    // Without a view (destroyed while attached) onCreateView shows the time left.
                    if (mSecond != null) {
                        mSecond.setText(mTime + "s");
                    }
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
            return true;
        }
    });

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAttach = true;
        // A fragment the system recreated has no listener from newInstance: its host is the one.
        if (mListener == null && context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mAttach = false;
        // Removing the pending tick halts the countdown while detached.
        mHandler.removeMessages(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void start() {
        if (!mStart) {
            mHandler.sendEmptyMessageDelayed(0, 1000);
            mSecond.setText(mTime + "s");
            mSecond.setVisibility(View.VISIBLE);
            mNext.setVisibility(View.GONE);

            mStart = true;
        }
    }

    private void next() {
        mStage++;
        // Stage 1 gives a 3 by 3 grid; from stage 6 on the grid stays 8 by 8.
        mStep++;
        if (mStep >= 8) {
            mStep = 8;
        }

        initCells();

        // Finding the odd cell before pressing the start text also starts the clock.
        if (!mStart) {
            mHandler.sendEmptyMessageDelayed(0, 1000);
            mSecond.setText(mTime + "s");
            mSecond.setVisibility(View.VISIBLE);
            mNext.setVisibility(View.GONE);

            mStart = true;
        }
    }

    private void error() {
        mStart = false;
        mHandler.removeMessages(0);
        // A wrong tap on the first grid reports 0 stages.
        mListener.onColorSensitivityResult(mStage);
    }

    @Override
    public void onClick(View view) {
        // R.id.next is checked first; every other clickable view here is a grid cell whose id is
        // its index.
        if (view.getId() == R.id.next) {
            start();
        } else if (view.getId() == mIndex) {
            next();
        } else {
            error();
        }
    }

    public void reStart() {
        // The reset comes before initCells, so the new grid is 2 by 2; the countdown resumes
        // because error and time-out left mStart false.
        mTime = 60;
        mStage = 0;
        mStep = 2;

        initCells();

        if (!mStart) {
            mHandler.sendEmptyMessageDelayed(0, 1000);
            mSecond.setText(mTime + "s");
            mSecond.setVisibility(View.VISIBLE);
            mNext.setVisibility(View.GONE);

            mStart = true;
        }
    }

    public interface OnFragmentInteractionListener {
        void onColorSensitivityResult(int totalStage);
    }
}
