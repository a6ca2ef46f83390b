/*
 * Shows the astigmatism verdict as an image and a sentence whose key phrase is drawn bold and
 * colored. setAstigmatism may arrive before the view exists. The flag is then stored, and initView
 * renders it once attachment and the bound views allow, from the setter or from onCreateView. The
 * start button asks the listener to restart the test.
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
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanriren.band.R;

/**
 * 散光测试
 */
public class FragmentAstigmatismResult extends Fragment {

    private static final String TAG = "Jxr35";

    @BindView(R.id.tip)
    TextView mTip;
    @BindView(R.id.image)
    ImageView mImage;
    /**
     * Set by newInstance, not saved in arguments.
     */
    private OnFragmentInteractionListener mListener;
    private Unbinder unbinder;

    /**
     * setAstigmatism can come before attach or while the view is destroyed. In that case only the
     * flag is stored, and onCreateView renders it later.
     */
    private boolean mAttach = false;
    /**
     * Last verdict set; false until setAstigmatism runs, so a fresh view shows the no-astigmatism
     * text.
     */
    private boolean mIsAstigmatism = false;

    public FragmentAstigmatismResult() {
        // Required empty public constructor
    }

    public static FragmentAstigmatismResult newInstance(OnFragmentInteractionListener listener) {
        FragmentAstigmatismResult fragment = new FragmentAstigmatismResult();
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_astigmatism_result, container, false);
        unbinder = ButterKnife.bind(this, view);

        initView();

        return view;
    }

    public void setAstigmatism(boolean isAstigmatism) {
        mIsAstigmatism = isAstigmatism;
        initView();
    }

    private void initView() {
        Log.i(TAG, "initView.. mAttach: " + mAttach);
        // mImage is null before the first bind and after onDestroyView unbinds, so in both cases
        // rendering waits for onCreateView.
        if (mAttach && mImage != null) {
            int id = R.string.eye_astigmatism_yes;
            String str = "可能有";
            if (mIsAstigmatism) {
                id = R.string.eye_astigmatism_yes;
                str = "可能有";
                mImage.setImageResource(R.mipmap.astigmatism_img_yes);
            } else {
                id = R.string.eye_astigmatism_no;
                str = "没有";
                mImage.setImageResource(R.mipmap.astigmatism_img_no);
            }
            String string = getResources().getString(id);
            // The phrase must occur in the resource text; indexOf would otherwise return -1 and
            // setSpan would reject the range. Only its first occurrence is highlighted.
            int index = string.indexOf(str);
            int length = str.length();
            Log.i(TAG, "index: " + index + ", length: " + length);
            SpannableString spannableString = new SpannableString(string);

            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            // Bold covers just the phrase: with index 3 and a 2-character phrase the span runs
            // from 3 to 5, end exclusive.
            spannableString.setSpan(styleSpan, index, index + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xff3b7eb4);
            // EXCLUSIVE_INCLUSIVE lets text inserted right after the phrase take the color, while
            // the bold span does not grow.
            spannableString.setSpan(colorSpan, index, index + length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            mTip.setText(spannableString);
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
        // Cleared so later setAstigmatism calls only store the flag.
        mAttach = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound views, which makes initView skip until the view is rebuilt.
        unbinder.unbind();
    }

    @OnClick(R.id.start)
    public void onViewClicked() {
        // mListener comes from newInstance, or from the host once the system recreated this page.
        mListener.onAstigmatismRestart();
    }

    public interface OnFragmentInteractionListener {
        void onAstigmatismRestart();
    }
}
