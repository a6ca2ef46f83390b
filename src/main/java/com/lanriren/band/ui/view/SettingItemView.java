package com.lanriren.band.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lanriren.band.R;

/**
 * A settings row: a label (attribute leftText), a value (middleText) and a switch, whose id the
 * layout gives (toggleId) so that a screen tells its switches apart. A click on the row goes to
 * the ItemClickListener with the row; a change of the switch, by the user or by
 * setToggleChecked, goes to the CheckChangeListener with the switch.
 */
public class SettingItemView extends LinearLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    public interface CheckChangeListener {
        void onToggleCheckedChanged(CompoundButton buttonView, boolean isChecked);
    }

    public interface ItemClickListener {
        void onItemClick(View view);
    }

    private final TextView mMiddle;
    private final Switch mToggle;
    private CheckChangeListener mCheckListener;
    private ItemClickListener mItemListener;

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        setMinimumHeight(pad * 4);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        TextView left = new TextView(context);
        left.setText(a.getText(R.styleable.SettingItemView_leftText));
        addView(left, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mMiddle = new TextView(context);
        mMiddle.setText(a.getText(R.styleable.SettingItemView_middleText));
        mMiddle.setPadding(pad, 0, pad, 0);
        addView(mMiddle);
        mToggle = new Switch(context);
        mToggle.setId(a.getResourceId(R.styleable.SettingItemView_toggleId, View.NO_ID));
        a.recycle();
        mToggle.setOnCheckedChangeListener(this);
        addView(mToggle);
        setOnClickListener(this);
    }

    public void setOnCheckChangeListener(CheckChangeListener listener) {
        mCheckListener = listener;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        mItemListener = listener;
    }

    public void setToggleChecked(boolean checked) {
        mToggle.setChecked(checked);
    }

    public void setMiddleText(String text) {
        mMiddle.setText(text);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mCheckListener != null) mCheckListener.onToggleCheckedChanged(buttonView, isChecked);
    }

    @Override
    public void onClick(View v) {
        if (mItemListener != null) mItemListener.onItemClick(this);
    }
}
