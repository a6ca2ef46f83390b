/*
 * Finds FragmentVision's test and result panels, line label, E letter and result text, and stores
 * them in its fields. It routes the four arrows and the start button to one onViewClicked, which
 * tells them apart by the clicked view's id. The constructor binds, and unbind, from
 * onDestroyView, clears the five fields, then the five listeners, then target.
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
 * Binds the test and result panels and sends the four arrows and restart to onViewClicked.
 */
public class FragmentVision_ViewBinding<T extends FragmentVision> implements Unbinder {
  /**
   * Non-null from construction until unbind; the null check in unbind relies on this.
   */
  protected T target;

  /**
   * Each clicked view is kept here only so unbind can detach its listener.
   */
  private View view2131492888;

  private View view2131492978;

  private View view2131492887;

  private View view2131492977;

  private View view2131492889;

  @UiThread
  public FragmentVision_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The panels are bound as plain View because the fragment only toggles their visibility.
    target.mTestLayout = Utils.findRequiredViewAsType(source, R.id.test_layout, "field 'mTestLayout'", View.class);
    target.mLine = Utils.findRequiredViewAsType(source, R.id.line, "field 'mLine'", TextView.class);
    target.mLetter = Utils.findRequiredViewAsType(source, R.id.letter, "field 'mLetter'", TextView.class);
    target.mResultLayout = Utils.findRequiredViewAsType(source, R.id.result_layout, "field 'mResultLayout'", View.class);
    target.mResult = Utils.findRequiredViewAsType(source, R.id.result, "field 'mResult'", TextView.class);
    // Arrows are bound right, down, left, up; the fragment maps those ids to directions 0 to 3, so
    // tapping down gives answer(1).
    view = Utils.findRequiredView(source, R.id.right, "method 'onViewClicked'");
    view2131492888 = view;
    // The debouncing listener drops a second click until the first one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view goes on as it is; its id picks the branch in onViewClicked's switch.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.down, "method 'onViewClicked'");
    view2131492978 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.left, "method 'onViewClicked'");
    view2131492887 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.up, "method 'onViewClicked'");
    view2131492977 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.start, "method 'onViewClicked'");
    view2131492889 = view;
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
    // A repeat unbind finds target null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTestLayout = null;
    target.mLine = null;
    target.mLetter = null;
    target.mResultLayout = null;
    target.mResult = null;

    // Each listener is detached and its field nulled, so the binding holds no views after unbind.
    view2131492888.setOnClickListener(null);
    view2131492888 = null;
    view2131492978.setOnClickListener(null);
    view2131492978 = null;
    view2131492887.setOnClickListener(null);
    view2131492887 = null;
    view2131492977.setOnClickListener(null);
    view2131492977 = null;
    view2131492889.setOnClickListener(null);
    view2131492889 = null;

    this.target = null;
  }
}
