/*
 * Binds TargetHomeActivity to its layout. The constructor stores the title bar and the four value
 * labels on the activity as required views. It then attaches a debounced click listener to each of
 * the sport, weight, calorie and distance rows, and each listener forwards to onViewClicked. The
 * row views are held in fields so that unbind can remove those listeners and clear every
 * reference.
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
import com.lanriren.band.ui.view.TitleBar;

public class TargetHomeActivity_ViewBinding<T extends TargetHomeActivity> implements Unbinder {
    protected T target;

    /**
     * One field per clickable row, in the order sport, weight, calorie, distance. They are kept
     * only for unbind.
     */
    private View view2131493862;
    private View view2131494173;
    private View view2131492992;
    private View view2131493133;

    @UiThread
    public TargetHomeActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", TitleBar.class);
        target.mTargetSport = Utils.findRequiredViewAsType(source, R.id.target_sport, "field 'mTargetSport'", TextView.class);
        target.mTargetWeight = Utils.findRequiredViewAsType(source, R.id.target_weight, "field 'mTargetWeight'", TextView.class);
        target.mTargetCalorie = Utils.findRequiredViewAsType(source, R.id.target_calorie, "field 'mTargetCalorie'", TextView.class);
        target.mTargetDistance = Utils.findRequiredViewAsType(source, R.id.target_distance, "field 'mTargetDistance'", TextView.class);
        view = Utils.findRequiredView(source, R.id.sport, "method 'onViewClicked'");
        view2131493862 = view;
        // All four rows share onViewClicked, which tells them apart by view id. Debouncing drops a
        // tap that follows right after another, so a quick double tap opens an editor once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.weight, "method 'onViewClicked'");
        view2131494173 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.calorie, "method 'onViewClicked'");
        view2131492992 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.distance, "method 'onViewClicked'");
        view2131493133 = view;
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
        // A second unbind throws, because target is set to null at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clears the activity's view fields, so the activity no longer refers to views from this
        // layout after unbinding.
        target.mTitleBar = null;
        target.mTargetSport = null;
        target.mTargetWeight = null;
        target.mTargetCalorie = null;
        target.mTargetDistance = null;

        // Each listener is removed before its reference is dropped, so a later tap on a row cannot
        // reach the activity.
        view2131493862.setOnClickListener(null);
        view2131493862 = null;
        view2131494173.setOnClickListener(null);
        view2131494173 = null;
        view2131492992.setOnClickListener(null);
        view2131492992 = null;
        view2131493133.setOnClickListener(null);
        view2131493133 = null;

        this.target = null;
    }
}
