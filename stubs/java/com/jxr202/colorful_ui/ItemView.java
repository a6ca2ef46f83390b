/*
 * Stand-in for the maker's ItemView (com.jxr202.colorful_ui, not served), written from the
 * binding that uses it: a clickable settings row showing its title (attribute itemText), followed
 * by the views the layout puts in it, such as a state text.
 */
package com.jxr202.colorful_ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanriren.band.R;

public class ItemView extends LinearLayout {

    public ItemView(Context context) {
        this(context, null);
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight((int) (48 * context.getResources().getDisplayMetrics().density));
        setClickable(true);
        TextView title = new TextView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemView);
        title.setText(a.getText(R.styleable.ItemView_itemText));
        a.recycle();
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
}
