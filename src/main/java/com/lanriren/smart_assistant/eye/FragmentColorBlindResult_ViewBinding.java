/*
 * Connects a FragmentColorBlindResult to its inflated view: the constructor fills mTip and sends
 * start-button clicks to the no-argument onViewClicked; unbind clears mTip, the listener and
 * target in that order, so a repeated unbind throws.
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
 * Binds the result text and sends restart to onViewClicked.
 */
public class FragmentColorBlindResult_ViewBinding<T extends FragmentColorBlindResult> implements Unbinder {
  protected T target;

  private View view2131492889;

  @UiThread
  public FragmentColorBlindResult_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTip = Utils.findRequiredViewAsType(source, R.id.tip, "field 'mTip'", TextView.class);
    // The start button is kept only in view2131492889, not in a fragment field, so that unbind can
    // detach its listener.
    view = Utils.findRequiredView(source, R.id.start, "method 'onViewClicked'");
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

    target.mTip = null;

    // Detaching the listener also drops its reference to the fragment, held through the
    // constructor's final parameter.
    view2131492889.setOnClickListener(null);
    view2131492889 = null;

    this.target = null;
  }
}
