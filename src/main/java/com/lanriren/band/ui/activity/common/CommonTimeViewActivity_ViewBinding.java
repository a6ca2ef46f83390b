/*
 * Connects CommonTimeViewActivity's view fields to views found under a source view, and routes
 * clicks on eight image views to its onViewClicked. The constructor looks up each view and casts
 * it to the field's type. For each clickable view it also keeps the view in a field here and
 * installs a debouncing click listener. unbind undoes all of this: it nulls the activity's fields,
 * removes each listener and drops its own references, and it may run only once.
 */
package com.lanriren.band.ui.activity.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanriren.band.R;
import com.lanriren.band.ui.view.TitleBar;

public class CommonTimeViewActivity_ViewBinding<T extends CommonTimeViewActivity> implements Unbinder {
  /**
   * The bound activity; it becomes null after unbind, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * Each of the eight view fields keeps one clicked view so unbind can remove its listener without
   * looking it up again.
   */
  private View view2131493525;

  private View view2131493600;

  private View view2131493472;

  private View view2131493473;

  private View view2131493662;

  private View view2131492992;

  private View view2131494161;

  private View view2131493133;

  @UiThread
  public CommonTimeViewActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is not found or the view has the wrong type; the
    // quoted text names the field in that error.
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'mLayout'", ViewGroup.class);
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", TitleBar.class);
    // A clickable view is found once, cast for the field, then reused for the listener. The
    // message names both the field and the method.
    view = Utils.findRequiredView(source, R.id.normal, "field 'mNormal' and method 'onViewClicked'");
    target.mNormal = Utils.castView(view, R.id.normal, "field 'mNormal'", ImageView.class);
    view2131493525 = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled on
    // the main thread, so a quick double tap reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.picture, "field 'mPicture' and method 'onViewClicked'");
    target.mPicture = Utils.castView(view, R.id.picture, "field 'mPicture'", ImageView.class);
    view2131493600 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.masking_none, "field 'mMaskingNone' and method 'onViewClicked'");
    target.mMaskingNone = Utils.castView(view, R.id.masking_none, "field 'mMaskingNone'", ImageView.class);
    view2131493472 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.masking_yes, "field 'mMaskingYes' and method 'onViewClicked'");
    target.mMaskingYes = Utils.castView(view, R.id.masking_yes, "field 'mMaskingYes'", ImageView.class);
    view2131493473 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The binding order differs from the activity's field order, which does not matter because
    // each view is looked up by its own id.
    view = Utils.findRequiredView(source, R.id.rate, "field 'mRate' and method 'onViewClicked'");
    target.mRate = Utils.castView(view, R.id.rate, "field 'mRate'", ImageView.class);
    view2131493662 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.calorie, "field 'mCalorie' and method 'onViewClicked'");
    target.mCalorie = Utils.castView(view, R.id.calorie, "field 'mCalorie'", ImageView.class);
    view2131492992 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.weather, "field 'mWeather' and method 'onViewClicked'");
    target.mWeather = Utils.castView(view, R.id.weather, "field 'mWeather'", ImageView.class);
    view2131494161 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.distance, "field 'mDistance' and method 'onViewClicked'");
    target.mDistance = Utils.castView(view, R.id.distance, "field 'mDistance'", ImageView.class);
    view2131493133 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Subclasses overriding unbind must call this implementation.
   */
  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second call throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the activity's fields drops its references to the views.
    target.mLayout = null;
    target.mTitleBar = null;
    target.mNormal = null;
    target.mPicture = null;
    target.mMaskingNone = null;
    target.mMaskingYes = null;
    target.mRate = null;
    target.mCalorie = null;
    target.mWeather = null;
    target.mDistance = null;

    // Each listener is removed so the view no longer holds an anonymous listener that refers to
    // target, then the reference here is dropped.
    view2131493525.setOnClickListener(null);
    view2131493525 = null;
    view2131493600.setOnClickListener(null);
    view2131493600 = null;
    view2131493472.setOnClickListener(null);
    view2131493472 = null;
    view2131493473.setOnClickListener(null);
    view2131493473 = null;
    view2131493662.setOnClickListener(null);
    view2131493662 = null;
    view2131492992.setOnClickListener(null);
    view2131492992 = null;
    view2131494161.setOnClickListener(null);
    view2131494161 = null;
    view2131493133.setOnClickListener(null);
    view2131493133 = null;

    // Clearing target marks the bindings as released.
    this.target = null;
  }
}
