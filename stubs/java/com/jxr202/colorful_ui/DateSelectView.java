/*
 * Stand-in for the maker's DateSelectView (com.jxr202.colorful_ui, not served), written from its
 * caller: a row with a back arrow, the day shown, a forward arrow and a today button. Each arrow
 * moves the day shown by one and tells the listener; today goes back to the current day.
 */
package com.jxr202.colorful_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanriren.band.R;

import java.text.DateFormat;
import java.util.Calendar;

public class DateSelectView extends LinearLayout implements View.OnClickListener {

    public static class SimpleDateClickListener {
        public void onDateLeftClick() {
        }

        public void onDateRightClick() {
        }

        public void onDateTitleClick() {
        }

        public void onDateTodayClick() {
        }
    }

    private final Button mLeft;
    private final TextView mTitle;
    private final Button mRight;
    private final Button mToday;
    private Calendar mDay = Calendar.getInstance();
    private SimpleDateClickListener mListener;

    public DateSelectView(Context context) {
        this(context, null);
    }

    public DateSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mLeft = button(R.string.stub_date_before);
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setOnClickListener(this);
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mRight = button(R.string.stub_date_after);
        mToday = button(R.string.stub_date_today);
        showDay();
    }

    private Button button(int text) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setOnClickListener(this);
        addView(b);
        return b;
    }

    private void showDay() {
        mTitle.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(mDay.getTime()));
    }

    public void setOnDateClickListener(SimpleDateClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == mLeft) {
            mDay.add(Calendar.DAY_OF_MONTH, -1);
        } else if (v == mRight) {
            mDay.add(Calendar.DAY_OF_MONTH, 1);
        } else if (v == mToday) {
            mDay = Calendar.getInstance();
        }
        showDay();
        if (mListener == null) return;
        if (v == mLeft) mListener.onDateLeftClick();
        else if (v == mRight) mListener.onDateRightClick();
        else if (v == mToday) mListener.onDateTodayClick();
        else mListener.onDateTitleClick();
    }
}
