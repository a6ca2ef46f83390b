/*
 * Shows how many color sensitivity stages were passed, with the number drawn bold and colored
 * inside a formatted sentence. setTotalStage stores the count and renders at once when attached
 * with a bound view, otherwise onCreateView renders it. The start button asks the listener to
 * restart the test.
 */
package com.lanriren.smart_assistant.eye;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanriren.band.R;

/**
 * 色彩敏感度测试
 */
public class FragmentColorSensitivityResult extends Fragment {

    private static final String TAG = "Jxr35";

    @BindView(R.id.stage)
    TextView mStage;
    @BindView(R.id.start)
    TextView start;
    /**
     * Set by newInstance and kept only in this field.
     */
    private OnFragmentInteractionListener mListener;
    private Unbinder unbinder;

    /**
     * Set in onAttach, cleared in onDetach; initView renders only while it is true.
     */
    private boolean mAttach = false;

    /**
     * Shown as 0 until setTotalStage runs.
     */
    private int mTotalStage = 0;

    public FragmentColorSensitivityResult() {
        // Required empty public constructor
    }

    public static FragmentColorSensitivityResult newInstance(OnFragmentInteractionListener listener) {
        FragmentColorSensitivityResult fragment = new FragmentColorSensitivityResult();
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_color_sensitivity_result, container, false);
        unbinder = ButterKnife.bind(this, view);

        initView();

        return view;
    }

    /**
     * The text appears at once while the view exists, otherwise when onCreateView renders it.
     */
    public void setTotalStage(int totalStage) {
        mTotalStage = totalStage;

        initView();
    }

    private void initView() {
        Log.i(TAG, "initView.. mAttach: " + mAttach);
        if (mAttach && mStage != null) {
            // The count fills the string resource's placeholder.
            String string = getResources().getString(R.string.color_sensitivity_stage, mTotalStage);
            String str = String.valueOf(mTotalStage);
            // Only the first occurrence of the number's text is highlighted, so for 12 the span
            // covers the first "12" in the sentence, from index to index + 2.
            int index = string.indexOf(str);
            int length = str.length();
            Log.i(TAG, "index: " + index + ", length: " + length);
            SpannableString spannableString = new SpannableString(string);

            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            spannableString.setSpan(styleSpan, index, index + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xff3b7eb4);
            // EXCLUSIVE_INCLUSIVE lets text inserted right after the number take the color; the
            // bold span stays fixed.
            spannableString.setSpan(colorSpan, index, index + length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            mStage.setText(spannableString);
        }
    }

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
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears mStage, which makes later setTotalStage calls only store the count.
        unbinder.unbind();
    }

    @OnClick(R.id.start)
    public void onViewClicked() {
        // The listener comes from newInstance or, after recreation, from the host in onAttach.
        mListener.onColorSensitivityRestart();
    }

    public interface OnFragmentInteractionListener {
        void onColorSensitivityRestart();
    }
}
