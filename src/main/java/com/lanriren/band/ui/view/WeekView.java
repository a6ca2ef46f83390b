package com.lanriren.band.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.text.DateFormatSymbols;

/**
 * A row of the seven week days, Sunday (index 0) to Saturday (6), each a toggle; every change
 * of a day goes to the OnWeekListener with its index.
 */
public class WeekView extends LinearLayout {

    public interface OnWeekListener {
        void onWeekCheckedChanged(int index, boolean isChecked);
    }

    private OnWeekListener mListener;

    public WeekView(Context context) {
        this(context, null);
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // getShortWeekdays holds Sunday at 1 through Saturday at 7
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            final int index = i;
            ToggleButton day = new ToggleButton(context);
            day.setText(names[i + 1]);
            day.setTextOn(names[i + 1]);
            day.setTextOff(names[i + 1]);
            day.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mListener != null) mListener.onWeekCheckedChanged(index, isChecked);
                }
            });
            addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnWeekListener(OnWeekListener listener) {
        mListener = listener;
    }
}
