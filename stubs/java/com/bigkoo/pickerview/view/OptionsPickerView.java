/*
 * Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview, not served): only
 * the members the app calls. A dialog holding the caller's layout (or a plain one) with a
 * NumberPicker as the wheel, placed in the layout's view named "optionspicker" when it has one,
 * else at its end. returnData() hands the chosen index to the OnOptionsSelectListener.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.List;

public class OptionsPickerView<T> {

    private final OptionsPickerBuilder mBuilder;
    private final Dialog mDialog;
    private final NumberPicker mWheel;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        mBuilder = builder;
        mDialog = new Dialog(builder.context);
        mWheel = new NumberPicker(builder.context);
        mWheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if (builder.textSize > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) mWheel.setTextSize(builder.textSize);
        View content;
        if (builder.layoutRes != 0) {
            content = LayoutInflater.from(builder.context).inflate(builder.layoutRes, null);
        } else {
            LinearLayout plain = new LinearLayout(builder.context);
            plain.setOrientation(LinearLayout.VERTICAL);
            content = plain;
        }
        int slotId = builder.context.getResources().getIdentifier("optionspicker", "id", builder.context.getPackageName());
        View slot = slotId == 0 ? null : content.findViewById(slotId);
        ViewGroup parent = slot instanceof ViewGroup ? (ViewGroup) slot : content instanceof ViewGroup ? (ViewGroup) content : null;
        if (parent != null) parent.addView(mWheel);
        mDialog.setContentView(content);
        if (builder.customListener != null) builder.customListener.customLayout(content);
    }

    public void setPicker(List<T> items) {
        String[] names = new String[Math.max(1, items.size())];
        names[0] = "";
        for (int i = 0; i < items.size(); i++) names[i] = String.valueOf(items.get(i));
        mWheel.setDisplayedValues(null);
        mWheel.setMinValue(0);
        mWheel.setMaxValue(names.length - 1);
        mWheel.setDisplayedValues(names);
        mWheel.setValue(Math.max(0, Math.min(mBuilder.selectOption, names.length - 1)));
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public void returnData() {
        if (mBuilder.listener != null) mBuilder.listener.onOptionsSelect(mWheel.getValue(), 0, 0, null);
    }
}
