/*
 * Shows the colour-blind verdict as a coloured tip and passes the restart button on to its
 * listener. setColorBlind stores the verdict in mIsColorBlind, and initView draws it; initView
 * runs from both setColorBlind and onCreateView, so whichever comes second paints it. Drawing
 * needs the fragment attached (mAttach, kept by onAttach and onDetach) and the tip bound (mTip,
 * cleared by unbind in onDestroyView).
 */
package com.lanriren.smart_assistant.eye;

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

/**
 * 色盲检测结果
 */
public class FragmentColorBlindResult extends Fragment {

    /**
     * Shows whether colour blindness is likely. setColorBlind can come before the view exists; then
     * onCreateView renders it.
     */
    @BindView(R.id.tip)
    TextView mTip;
    /**
     * onViewClicked calls this directly, so newInstance or onAttach must have set it before the
     * button is pressed.
     */
    private OnFragmentInteractionListener mListener;
    private Unbinder unbinder;

    /**
     * True from onAttach to onDetach; while false, setColorBlind only stores the value.
     */
    private boolean mAttach = false;
    /**
     * If the view is drawn before any setColorBlind, the "no" text shows; a later
     * setColorBlind(true) repaints it.
     */
    private boolean mIsColorBlind = false;

    public FragmentColorBlindResult() {
        // Required empty public constructor
    }

    public static FragmentColorBlindResult newInstance(OnFragmentInteractionListener listener) {
        FragmentColorBlindResult fragment = new FragmentColorBlindResult();
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_blind_result, container, false);
        unbinder = ButterKnife.bind(this, view);

        initView();

        return view;
    }

    public void setColorBlind(boolean isColorBlind) {
        mIsColorBlind = isColorBlind;
        initView();
    }

    private void initView() {
        // mTip is null before binding and again after unbind, so both checks are needed.
        if (mAttach && mTip != null) {
            mTip.setText(mIsColorBlind ? R.string.eye_color_blind_yes : R.string.eye_color_blind_no);
            mTip.setTextColor(mIsColorBlind ? 0xffe04e4c : 0xff3b7eb4);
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
        // This nulls mTip. Calling it a second time throws IllegalStateException.
        unbinder.unbind();
    }

    @OnClick(R.id.start)
    public void onViewClicked() {
        // The activity resets the test and swaps it back into slot 1.
        mListener.onColorBlindRestart();
    }

    public interface OnFragmentInteractionListener {
        void onColorBlindRestart();
    }
}
