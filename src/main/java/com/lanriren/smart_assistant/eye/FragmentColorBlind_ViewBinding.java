/*
 * Finds the progress text, the plate and the three option views in FragmentColorBlind's layout and
 * stores them in its fields. It also routes clicks on the options and on the unclear view to
 * onViewClicked, passing the clicked view. The constructor does all the binding, and unbind, from
 * the fragment's onDestroyView, undoes it once. Lookups go through ButterKnife's required-view
 * helpers, which throw when an id is missing from the layout.
 */
package com.lanriren.smart_assistant.eye;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanriren.band.R;

/**
 * Binds the plate, its progress and the three number choices, and sends the choices and
 * "看不清" to onViewClicked.
 */
public class FragmentColorBlind_ViewBinding<T extends FragmentColorBlind> implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterwards marks the binding as cleared.
   */
  protected T target;

  /**
   * Each clicked view is kept here only so unbind can detach its listener.
   */
  private View view2131492966;

  private View view2131492967;

  private View view2131492968;

  private View view2131492969;

  @UiThread
  public FragmentColorBlind_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", TextView.class);
    target.mPlate = Utils.findRequiredViewAsType(source, R.id.plate, "field 'mPlate'", TextView.class);
    // Each option is both a field and a click source, so one lookup serves both: castView types it
    // for the field, and the same view gets the listener.
    view = Utils.findRequiredView(source, R.id.option_1, "field 'mOption1' and method 'onViewClicked'");
    target.mOption1 = Utils.castView(view, R.id.option_1, "field 'mOption1'", TextView.class);
    view2131492966 = view;
    // The debouncing listener drops a second click until the first one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view goes on as it is; onViewClicked compares its text with the plate's
        // number to count a miss.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.option_2, "field 'mOption2' and method 'onViewClicked'");
    target.mOption2 = Utils.castView(view, R.id.option_2, "field 'mOption2'", TextView.class);
    view2131492967 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.option_3, "field 'mOption3' and method 'onViewClicked'");
    target.mOption3 = Utils.castView(view, R.id.option_3, "field 'mOption3'", TextView.class);
    view2131492968 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The unclear view has no field, so only its listener is kept, for unbind.
    view = Utils.findRequiredView(source, R.id.unclear, "method 'onViewClicked'");
    view2131492969 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // After the first unbind target is null, so a repeat call fails here instead of touching
    // cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mProgress = null;
    target.mPlate = null;
    target.mOption1 = null;
    target.mOption2 = null;
    target.mOption3 = null;

    // The anonymous listeners hold target; detaching them lets the fragment go once its view is
    // gone.
    view2131492966.setOnClickListener(null);
    view2131492966 = null;
    view2131492967.setOnClickListener(null);
    view2131492967 = null;
    view2131492968.setOnClickListener(null);
    view2131492968 = null;
    view2131492969.setOnClickListener(null);
    view2131492969 = null;

    this.target = null;
  }
}
