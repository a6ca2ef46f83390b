package com.lanriren.smart_assistant.eye;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanriren.band.R;

import java.util.Locale;
import java.util.Random;

/**
 * 视力检测
 */
public class FragmentVision extends Fragment {

    /**
     * One E a line of the five-grade chart, from 4.0 to 5.3, each line 10^0.1 times smaller. The
     * arrow that matches the E's opening passes the line; any other ends the test on the last line
     * passed, and the result shows in this page.
     */
    @BindView(R.id.test_layout)
    View mTestLayout;
    @BindView(R.id.line)
    TextView mLine;
    @BindView(R.id.letter)
    TextView mLetter;
    @BindView(R.id.result_layout)
    View mResultLayout;
    @BindView(R.id.result)
    TextView mResult;

    private static final int LINES = 14;  // 4.0 .. 5.3

    private int mLevel = 0;      // 当前行，0 为 4.0
    private int mDirection = 0;  // 开口：0 右，1 下，2 左，3 上

    private Random mRandom = new Random();
    private Unbinder unbinder;

    public FragmentVision() {
        // Required empty public constructor
    }

    public static FragmentVision newInstance() {
        return new FragmentVision();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vision, container, false);
        unbinder = ButterKnife.bind(this, view);

        reStart();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private static String score(int level) {
        return String.format(Locale.US, "%.1f", 4 + level / 10.0);
    }

    private void initLetter() {
        mDirection = mRandom.nextInt(4);
        // 4.0 is 100sp tall, 5.3 5sp. The E opens to the right; each quarter turn is clockwise.
        mLetter.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (5 * Math.pow(10, (LINES - 1 - mLevel) / 10.0)));
        mLetter.setRotation(mDirection * 90);
        mLine.setText(score(mLevel));
    }

    private void answer(int direction) {
        if (direction != mDirection) {
            showResult(mLevel - 1);
        } else if (mLevel == LINES - 1) {
            showResult(mLevel);
        } else {
            mLevel++;
            initLetter();
        }
    }

    private void showResult(int passed) {
        mResult.setText(passed < 0 ? getString(R.string.eye_vision_low)
                : getString(R.string.eye_vision_result, score(passed)));
        mTestLayout.setVisibility(View.GONE);
        mResultLayout.setVisibility(View.VISIBLE);
    }

    private void reStart() {
        mLevel = 0;
        initLetter();
        mTestLayout.setVisibility(View.VISIBLE);
        mResultLayout.setVisibility(View.GONE);
    }

    @OnClick({R.id.right, R.id.down, R.id.left, R.id.up, R.id.start})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.right:
                answer(0);
                break;
            case R.id.down:
                answer(1);
                break;
            case R.id.left:
                answer(2);
                break;
            case R.id.up:
                answer(3);
                break;
            default:
                reStart();
                break;
        }
    }
}
