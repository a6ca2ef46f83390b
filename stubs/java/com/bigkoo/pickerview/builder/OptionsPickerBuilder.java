/*
 * Stand-in for Android-PickerView's OptionsPickerBuilder (com.bigkoo.pickerview, not served): only
 * the members the app calls. It collects the options for the picker that build() makes.
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {

    /**
     * Settings sit in public fields that this stub's OptionsPickerView reads; the library keeps
     * them in a private PickerOptions object.
     */
    public final Context context;
    public final OnOptionsSelectListener listener;
    public int textSize;
    public int selectOption;
    public int layoutRes;
    public CustomListener customListener;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsPickerBuilder setContentTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public OptionsPickerBuilder setSelectOptions(int option1) {
        this.selectOption = option1;
        return this;
    }

    public OptionsPickerBuilder setLayoutRes(int layoutRes, CustomListener listener) {
        this.layoutRes = layoutRes;
        this.customListener = listener;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(this);
    }
}
