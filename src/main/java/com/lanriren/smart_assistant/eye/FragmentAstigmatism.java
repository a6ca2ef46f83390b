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
 * 散光测试
 */
public class FragmentAstigmatism extends Fragment {

    /**
     * The dial is looked at with one eye at a time, the right eye first. If either eye sees some
     * lines darker than others, astigmatism is likely.
     */
    @BindView(R.id.step)
    TextView mStep;

    private int mEye = 0;  // 0 右眼，1 左眼
    private boolean mIsAstigmatism = false;

    private OnFragmentInteractionListener mListener;
    private Unbinder unbinder;

    public FragmentAstigmatism() {
        // Required empty public constructor
    }

    public static FragmentAstigmatism newInstance(OnFragmentInteractionListener listener) {
        FragmentAstigmatism fragment = new FragmentAstigmatism();
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_astigmatism, container, false);
        unbinder = ButterKnife.bind(this, view);

        initView();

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

    private void initView() {
        mStep.setText(mEye == 0 ? R.string.eye_astigmatism_right : R.string.eye_astigmatism_left);
    }

    @OnClick({R.id.same, R.id.differ})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.differ) {
            mIsAstigmatism = true;
        }
        if (mEye == 0) {
            mEye = 1;
            initView();
        } else {
            mListener.onAstigmatismResult(mIsAstigmatism);
        }
    }

    public void reStart() {
        mEye = 0;
        mIsAstigmatism = false;
        initView();
    }

    public interface OnFragmentInteractionListener {
        void onAstigmatismResult(boolean isAstigmatism);
    }
}
