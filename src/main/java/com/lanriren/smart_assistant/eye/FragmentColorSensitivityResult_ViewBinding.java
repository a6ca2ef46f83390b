/*
 * Connects a FragmentColorSensitivityResult to its inflated view: the constructor fills mStage and
 * keeps the start button both as the fragment's start field and as the click source for
 * onViewClicked; unbind clears both fields, the listener and target, so a second unbind throws.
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
 * Binds the stage text and the restart button, which goes to onViewClicked.
 */
public class FragmentColorSensitivityResult_ViewBinding<T extends FragmentColorSensitivityResult> implements Unbinder {
  protected T target;

  private View view2131492889;

  @UiThread
  public FragmentColorSensitivityResult_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mStage = Utils.findRequiredViewAsType(source, R.id.stage, "field 'mStage'", TextView.class);
    // One lookup serves both uses; its text names the field and the method, so a missing id is
    // reported for both.
    view = Utils.findRequiredView(source, R.id.start, "field 'start' and method 'onViewClicked'");
    // castView throws if the found view is not a TextView.
    target.start = Utils.castView(view, R.id.start, "field 'start'", TextView.class);
    view2131492889 = view;
    // The debouncing listener drops a second click until the first one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mStage = null;
    target.start = null;

    view2131492889.setOnClickListener(null);
    view2131492889 = null;

    this.target = null;
  }
}
