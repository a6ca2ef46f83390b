/*
 * Connects TargetCalorieActivity to its layout. The constructor looks up the title bar, picker and
 * unit label as required views and stores them on the activity. It then routes clicks on the reset
 * and setting buttons to onViewClicked. unbind reverses all of this and may run only once.
 */
package com.lanriren.band.ui.activity.target;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanriren.band.R;
import com.lanriren.band.ui.view.PickerView;
import com.lanriren.band.ui.view.TitleBar;

public class TargetCalorieActivity_ViewBinding<T extends TargetCalorieActivity> implements Unbinder {
    protected T target;

    /**
     * Holds the reset and setting views so that unbind can detach their listeners.
     */
    private View view2131493730;
    private View view2131493816;

    @UiThread
    public TargetCalorieActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", TitleBar.class);
        target.mPickView = Utils.findRequiredViewAsType(source, R.id.pick_view, "field 'mPickView'", PickerView.class);
        target.mUnit = Utils.findRequiredViewAsType(source, R.id.unit, "field 'mUnit'", TextView.class);
        view = Utils.findRequiredView(source, R.id.reset, "method 'onViewClicked'");
        view2131493730 = view;
        // A debouncing listener ignores a click that comes right after another, so a quick double
        // tap calls onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.setting, "method 'onViewClicked'");
        view2131493816 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // Throws on a second call, because target is set to null at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTitleBar = null;
        target.mPickView = null;
        target.mUnit = null;

        // Removing the listeners stops the click lambdas from reaching the activity after
        // unbinding.
        view2131493730.setOnClickListener(null);
        view2131493730 = null;
        view2131493816.setOnClickListener(null);
        view2131493816 = null;

        this.target = null;
    }
}
