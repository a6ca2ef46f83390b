/*
 * Wires HeyHealth2Fragment to its inflated layout. Each required view is looked up, cast and
 * stored in the fragment's fields, and the circle plus the three value layouts get click listeners
 * that all forward to onViewClicked. The kept view references let unbind detach those listeners;
 * after that the fragment's view fields are null and a second unbind throws.
 */
package com.lanriren.band.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanriren.band.R;
import com.lanriren.band.ui.view.Fsgifview;
import com.lanriren.band.ui.view.InnerDonutsView;

public class HeyHealth2Fragment_ViewBinding<T extends HeyHealth2Fragment> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can remove the click listener; each of the four fields pairs with one
   * clicked view: the circle, then the rate, oxygen and fatigue layouts.
   */
  private View view2131493535;

  private View view2131493667;

  private View view2131493552;

  private View view2131493205;

  @UiThread
  public HeyHealth2Fragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The circle is both a bound field and a click target, so it is found once as a plain View,
    // then cast for the field and given the listener; findRequiredView fails if the id is missing
    // from the layout.
    view = Utils.findRequiredView(source, R.id.one_key_circle, "field 'mCircle' and method 'onViewClicked'");
    target.mCircle = Utils.castView(view, R.id.one_key_circle, "field 'mCircle'", InnerDonutsView.class);
    view2131493535 = view;
    // The debouncing listener drops further clicks that arrive before the previous click has been
    // handled, so a quick double tap does not launch the same action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mMeasureGif = Utils.findRequiredViewAsType(source, R.id.health_measure_gif, "field 'mMeasureGif'", Fsgifview.class);
    target.mHealthLogo = Utils.findRequiredViewAsType(source, R.id.health_logo, "field 'mHealthLogo'", ImageView.class);
    target.mMeasureTime = Utils.findRequiredViewAsType(source, R.id.measure_time, "field 'mMeasureTime'", TextView.class);
    target.mRateValue = Utils.findRequiredViewAsType(source, R.id.rate_value, "field 'mRateValue'", TextView.class);
    target.mOxygenValue = Utils.findRequiredViewAsType(source, R.id.oxygen_value, "field 'mOxygenValue'", TextView.class);
    target.mFatigueValue = Utils.findRequiredViewAsType(source, R.id.fatigue_value, "field 'mFatigueValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rate_layout, "method 'onViewClicked'");
    view2131493667 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.oxygen_layout, "method 'onViewClicked'");
    view2131493552 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fatigue_layout, "method 'onViewClicked'");
    view2131493205 = view;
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
    // A second unbind throws here instead of failing on null fields further down.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCircle = null;
    target.mMeasureGif = null;
    target.mHealthLogo = null;
    target.mMeasureTime = null;
    target.mRateValue = null;
    target.mOxygenValue = null;
    target.mFatigueValue = null;

    // Clearing the listeners drops the views' references back to the fragment held by the
    // anonymous listeners.
    view2131493535.setOnClickListener(null);
    view2131493535 = null;
    view2131493667.setOnClickListener(null);
    view2131493667 = null;
    view2131493552.setOnClickListener(null);
    view2131493552 = null;
    view2131493205.setOnClickListener(null);
    view2131493205 = null;

    this.target = null;
  }
}
