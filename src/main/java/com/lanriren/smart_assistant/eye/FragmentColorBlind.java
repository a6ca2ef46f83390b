package com.lanriren.smart_assistant.eye;

import android.graphics.drawable.GradientDrawable;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanriren.band.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 色盲检测
 */
public class FragmentColorBlind extends Fragment {

    /**
     * Five plates, each a number in a colour that a colour-blind eye confuses with the plate's.
     * Three numbers and "看不清" to choose from; more than one miss reports colour blindness.
     */
    @BindView(R.id.progress)
    TextView mProgress;
    @BindView(R.id.plate)
    TextView mPlate;
    @BindView(R.id.option_1)
    TextView mOption1;
    @BindView(R.id.option_2)
    TextView mOption2;
    @BindView(R.id.option_3)
    TextView mOption3;

    // 数字，数字颜色，底色
    private static final int[][] PLATES = {
            {12, 0xffc0504d, 0xff8a9a3c},
            {8, 0xffd2691e, 0xff7fa05a},
            {29, 0xff6b8e23, 0xffcd853f},
            {45, 0xffb5651d, 0xff5f9e6e},
            {74, 0xff8c6bb1, 0xff4f86c6},
    };

    private int mIndex = 0;   // 当前图
    private int mErrors = 0;  // 答错数

    private Random mRandom = new Random();

    private OnFragmentInteractionListener mListener;
    private Unbinder unbinder;

    public FragmentColorBlind() {
        // Required empty public constructor
    }

    public static FragmentColorBlind newInstance(OnFragmentInteractionListener listener) {
        FragmentColorBlind fragment = new FragmentColorBlind();
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_blind, container, false);
        unbinder = ButterKnife.bind(this, view);

        initPlate();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fragment the system recreated has no listener from newInstance: its host is the one.
        if (mListener == null && context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void initPlate() {
        int[] plate = PLATES[mIndex];
        mProgress.setText((mIndex + 1) + "/" + PLATES.length);
        mPlate.setText(String.valueOf(plate[0]));
        mPlate.setTextColor(plate[1]);
        ((GradientDrawable) mPlate.getBackground().mutate()).setColor(plate[2]);

        // The plate's number in a random slot, other numbers in the rest.
        List<Integer> numbers = new ArrayList<>();
        for (int n = 1; n < 100; n++) {
            if (n != plate[0]) {
                numbers.add(n);
            }
        }
        Collections.shuffle(numbers, mRandom);
        numbers.set(mRandom.nextInt(3), plate[0]);
        TextView[] options = {mOption1, mOption2, mOption3};
        for (int i = 0; i < options.length; i++) {
            options[i].setText(String.valueOf(numbers.get(i)));
        }
    }

    /**
     * "看不清" never matches the plate's number, so it counts as a miss.
     */
    @OnClick({R.id.option_1, R.id.option_2, R.id.option_3, R.id.unclear})
    public void onViewClicked(View view) {
        if (!((TextView) view).getText().toString().equals(mPlate.getText().toString())) {
            mErrors++;
        }
        mIndex++;
        if (mIndex < PLATES.length) {
            initPlate();
        } else {
            mListener.onColorBlindResult(mErrors > 1);
        }
    }

    public void reStart() {
        mIndex = 0;
        mErrors = 0;
        initPlate();
    }

    public interface OnFragmentInteractionListener {
        void onColorBlindResult(boolean isColorBlind);
    }
}
