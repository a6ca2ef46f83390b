/*
 * Connects a FragmentAstigmatism to its inflated view: the constructor fills mStep and gives the
 * same and differ buttons listeners that both call onViewClicked with the clicked view, which the
 * fragment tells apart by id; unbind empties mStep, detaches both listeners and clears target,
 * after which a second call throws.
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
 * Binds the step text and sends the two answers to onViewClicked.
 */
public class FragmentAstigmatism_ViewBinding<T extends FragmentAstigmatism> implements Unbinder {
  protected T target;

  private View view2131492960;

  private View view2131492961;

  @UiThread
  public FragmentAstigmatism_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mStep = Utils.findRequiredViewAsType(source, R.id.step, "field 'mStep'", TextView.class);
    view = Utils.findRequiredView(source, R.id.same, "method 'onViewClicked'");
    view2131492960 = view;
    // The debouncing listener drops a second click until the first one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked button, so a differ click can mark astigmatism while a same click does
        // not.
        target.onViewClicked(p0);
      }
    });
    // The local view is reused; each button is also kept in its own field so unbind can reach it.
    view = Utils.findRequiredView(source, R.id.differ, "method 'onViewClicked'");
    view2131492961 = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mStep = null;

    view2131492960.setOnClickListener(null);
    view2131492960 = null;
    view2131492961.setOnClickListener(null);
    view2131492961 = null;

    this.target = null;
  }
}
