/*
 * Swaps the right compound drawable in and out as focus and text change. A tap that lands in the
 * right padding, while the mark is shown, empties the text. The other three compound drawables are
 * kept as they are.
 */
package com.lanriren.band.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.lanriren.band.R;

/**
 * An EditText with a clear mark at its right end, shown while it has focus and text; a tap on
 * the mark empties the text.
 */
public class ClearEditText extends EditText {

    private final Drawable mClear;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        // Passes the platform editTextStyle so the view keeps its normal EditText look and
        // behaviour.
        super(context, attrs, android.R.attr.editTextStyle);
        mClear = getResources().getDrawable(R.drawable.view_clear);
        // Bounds must be set by hand because showClear uses setCompoundDrawables, which draws each
        // drawable at its own bounds.
        mClear.setBounds(0, 0, mClear.getIntrinsicWidth(), mClear.getIntrinsicHeight());
        showClear(false);
    }

    private void showClear(boolean show) {
        Drawable[] d = getCompoundDrawables();
        // Slot 2 is the right-hand drawable. Slots 0, 1 and 3 are passed back unchanged.
        setCompoundDrawables(d[0], d[1], show ? mClear : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A right drawable that is present means the mark is showing. The right padding includes
        // the drawable's width, so a lift anywhere in that strip counts as a tap on the mark.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Hides the mark when focus is lost, and shows it on focus only if the text is not empty.
        showClear(focused && length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // also called from the super constructor, before mClear is set
        if (mClear != null) showClear(hasFocus() && text.length() > 0);
    }
}
