/*
 * Connects ActivityEye to its layout. The constructor looks up each view in source, stores seven
 * of them in the activity's fields, and gives five of them a listener that forwards clicks to
 * target.onViewClicked. Every lookup is required, so the layout must already contain all eight
 * ids. unbind can run only once, because it clears target last and checks it first.
 */
package com.lanriren.smart_assistant.eye;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanriren.band.R;
import com.lanriren.band.ui.view.TabIndicator;
import com.lanriren.band.ui.view.TitleBar;

/**
 * Binds the eye test's title bar, tabs, indicator and pager, and sends the four tabs and the tab
 * row (tab_layout) to onViewClicked. unbind undoes all of it.
 */
public class ActivityEye_ViewBinding<T extends ActivityEye> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the binding has already been
   * released.
   */
  protected T target;

  /**
   * Each clicked view is kept here only so unbind can detach its listener.
   */
  private View view2131492952;

  private View view2131492953;

  private View view2131492954;

  private View view2131492955;

  private View view2131492950;

  @UiThread
  public ActivityEye_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // If the id is absent or the view has a different type, the lookup throws with a message that
    // names this field.
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTitleBar'", TitleBar.class);
    // The description names both the field and the click method, so an error about a missing tab
    // mentions both uses.
    view = Utils.findRequiredView(source, R.id.tab_01, "field 'mTab01' and method 'onViewClicked'");
    target.mTab01 = Utils.castView(view, R.id.tab_01, "field 'mTab01'", TextView.class);
    view2131492952 = view;
    // The debouncing listener drops a second click until the first one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on, so this one handler serves all five views.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_02, "field 'mTab02' and method 'onViewClicked'");
    target.mTab02 = Utils.castView(view, R.id.tab_02, "field 'mTab02'", TextView.class);
    view2131492953 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_03, "field 'mTab03' and method 'onViewClicked'");
    target.mTab03 = Utils.castView(view, R.id.tab_03, "field 'mTab03'", TextView.class);
    view2131492954 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_04, "field 'mTab04' and method 'onViewClicked'");
    target.mTab04 = Utils.castView(view, R.id.tab_04, "field 'mTab04'", TextView.class);
    view2131492955 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", TabIndicator.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    // tab_layout has no field in the activity; it is looked up only to attach a click listener.
    view = Utils.findRequiredView(source, R.id.tab_layout, "method 'onViewClicked'");
    view2131492950 = view;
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
    // A second call throws here rather than failing on a null view further down.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After this the activity's view fields are null, so code that runs after unbind must not
    // touch them.
    target.mTitleBar = null;
    target.mTab01 = null;
    target.mTab02 = null;
    target.mTab03 = null;
    target.mTab04 = null;
    target.mIndicator = null;
    target.mViewPager = null;

    // Removing the listeners means a click after unbind no longer reaches the activity.
    view2131492952.setOnClickListener(null);
    view2131492952 = null;
    view2131492953.setOnClickListener(null);
    view2131492953 = null;
    view2131492954.setOnClickListener(null);
    view2131492954 = null;
    view2131492955.setOnClickListener(null);
    view2131492955 = null;
    view2131492950.setOnClickListener(null);
    view2131492950 = null;

    // Cleared last, so a repeated unbind is caught by the check at the top.
    this.target = null;
  }
}
