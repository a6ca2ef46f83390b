package com.lanriren.smart_assistant.eye;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanriren.band.R;

/**
 * 视力检测说明
 */
public class FragmentVisionTip extends Fragment {

    /**
     * Tells how to hold the phone; its start button asks the activity to put the vision test in
     * slot 0.
     */
    private OnFragmentInteractionListener mListener;
    private Unbinder unbinder;

    public FragmentVisionTip() {
        // Required empty public constructor
    }

    public static FragmentVisionTip newInstance(OnFragmentInteractionListener listener) {
        FragmentVisionTip fragment = new FragmentVisionTip();
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vision_tip, container, false);
        unbinder = ButterKnife.bind(this, view);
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

    @OnClick(R.id.start)
    public void onViewClicked() {
        mListener.onVisionTestStart();
    }

    public interface OnFragmentInteractionListener {
        void onVisionTestStart();
    }
}
