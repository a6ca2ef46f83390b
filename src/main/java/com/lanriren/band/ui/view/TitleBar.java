/*
 * Builds its children in code and reads titleText, rightText and rightImage from the layout
 * attributes. The optional right-side views are hidden when their attribute is missing. Every
 * child routes clicks to this bar's onClick, which finds the matching callback by comparing view
 * references.
 */
package com.lanriren.band.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanriren.band.R;

/**
 * The bar at the top of a screen: the back button on the left, the title (attribute titleText),
 * and on the right an optional text (rightText) and an optional image (rightImage), each shown
 * only when given. Clicks go to the SimpleTitleBarClickListener.
 */
public class TitleBar extends LinearLayout implements View.OnClickListener {

    /**
     * A class with empty methods rather than an interface, so a screen overrides only the clicks
     * it handles.
     */
    public static class SimpleTitleBarClickListener {
        public void onLeftImageClick() {
        }

        public void onRightImageClick() {
        }

        public void onRightTextClick() {
        }
    }

    /**
     * Despite its name this is a TextView showing the back text, and it is always present unless
     * hidden through setLeftImageVisibility.
     */
    private final TextView mLeftImage;
    private final TextView mTitle;
    private final TextView mRightText;
    private final ImageView mRightImage;
    private SimpleTitleBarClickListener mListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.color.view_title_bg);
        int pad = dp(8);
        setPadding(pad, 0, pad, 0);
        setMinimumHeight(dp(48));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        CharSequence title = a.getText(R.styleable.TitleBar_titleText);
        CharSequence rightText = a.getText(R.styleable.TitleBar_rightText);
        Drawable rightImage = a.getDrawable(R.styleable.TitleBar_rightImage);
        // The attribute values are read into locals before recycle, since the TypedArray must not
        // be used afterwards.
        a.recycle();

        mLeftImage = text(R.string.view_title_back);
        mLeftImage.setBackgroundResource(R.drawable.view_title_button);
        mLeftImage.setPadding(pad, pad / 2, pad, pad / 2);
        addView(mLeftImage);
        mTitle = text(0);
        mTitle.setText(title);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Weight 1 with zero width lets the title take all width the other children leave, and its
        // gravity centres the text in that space.
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mRightText = text(0);
        mRightText.setText(rightText);
        // A null value means the attribute was not given, so the view takes no room.
        mRightText.setVisibility(rightText == null ? GONE : VISIBLE);
        addView(mRightText);
        mRightImage = new ImageView(context);
        mRightImage.setImageDrawable(rightImage);
        mRightImage.setVisibility(rightImage == null ? GONE : VISIBLE);
        // Set here because the image is not built by text(), which is where the TextViews get
        // their listener.
        mRightImage.setOnClickListener(this);
        addView(mRightImage, new LayoutParams(dp(32), dp(32)));
    }

    private TextView text(int res) {
        TextView v = new TextView(getContext());
        // A resource id of 0 means no initial text; the title and right text set theirs
        // afterwards.
        if (res != 0) v.setText(res);
        v.setTextColor(getResources().getColor(R.color.view_title_text));
        v.setOnClickListener(this);
        return v;
    }

    private int dp(int dp) {
        // Truncates to whole pixels. At density 2, dp(48) gives 96 and dp(8) gives 16.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    public void setOnTitleBarClickListener(SimpleTitleBarClickListener listener) {
        mListener = listener;
    }

    public void setTitleText(String title) {
        mTitle.setText(title);
    }

    public void setRightTextVisibility(int visibility) {
        mRightText.setVisibility(visibility);
    }

    /**
     * Shows this image on the right, as the rightImage attribute does.
     */
    public void setRightImage(int resId) {
        mRightImage.setImageResource(resId);
        mRightImage.setVisibility(VISIBLE);
    }

    public void setLeftImageVisibility(int visibility) {
        mLeftImage.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, every click is ignored.
        if (mListener == null) return;
        // Clicks on the title view match no branch and do nothing.
        if (v == mLeftImage) {
            mListener.onLeftImageClick();
        } else if (v == mRightText) {
            mListener.onRightTextClick();
        } else if (v == mRightImage) {
            mListener.onRightImageClick();
        }
    }
}
