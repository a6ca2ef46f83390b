/*
 * Binds DeviceSedentaryActivity's annotated fields and click handlers. The constructor looks up
 * each view in source, assigns the view to the matching field on the target, and routes ten
 * clickable views to target.onViewClicked through debouncing listeners. unbind undoes all of this
 * and may be called only once.
 */
package com.lanriren.band.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanriren.band.R;
import com.lanriren.band.ui.view.TitleBar;

public class DeviceSedentaryActivity_ViewBinding<T extends DeviceSedentaryActivity> implements Unbinder {
  /**
   * Held until unbind; a null target means the bindings have already been cleared.
   */
  protected T target;

  /**
   * Each clickable view is kept in its own field only so that unbind can remove its listener.
   */
  private View view2131492975;

  private View view2131493237;

  private View view2131493495;

  private View view2131493756;

  private View view2131493757;

  private View view2131493768;

  private View view2131493932;

  private View view2131494016;

  private View view2131494055;

  private View view2131494171;

  @UiThread
  public DeviceSedentaryActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup also checks the view against the field's type, so a layout that uses a different
    // widget fails here instead of at first use.
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", TitleBar.class);
    target.mTvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_sit_long_start_time, "field 'mTvStartTime'", TextView.class);
    target.mTvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_sit_long_end_time, "field 'mTvEndTime'", TextView.class);
    target.mBtn30min = Utils.findRequiredViewAsType(source, R.id.rbtn_sit_long_30min, "field 'mBtn30min'", RadioButton.class);
    target.mBtn60min = Utils.findRequiredViewAsType(source, R.id.rbtn_sit_long_60min, "field 'mBtn60min'", RadioButton.class);
    target.mBtn90min = Utils.findRequiredViewAsType(source, R.id.rbtn_sit_long_90min, "field 'mBtn90min'", RadioButton.class);
    target.mMonday = Utils.findRequiredViewAsType(source, R.id.monday_image, "field 'mMonday'", ImageView.class);
    target.mTuesday = Utils.findRequiredViewAsType(source, R.id.tuesday_image, "field 'mTuesday'", ImageView.class);
    target.mWednesday = Utils.findRequiredViewAsType(source, R.id.wednesday_image, "field 'mWednesday'", ImageView.class);
    target.mThursday = Utils.findRequiredViewAsType(source, R.id.thursday_image, "field 'mThursday'", ImageView.class);
    target.mFriday = Utils.findRequiredViewAsType(source, R.id.friday_image, "field 'mFriday'", ImageView.class);
    target.mSaturday = Utils.findRequiredViewAsType(source, R.id.saturday_image, "field 'mSaturday'", ImageView.class);
    target.mSunday = Utils.findRequiredViewAsType(source, R.id.sunday_image, "field 'mSunday'", ImageView.class);
    // Each clickable view goes through the same three steps: it is found, kept for unbind, and
    // given a listener that passes it to onViewClicked, which branches on the view's id.
    view = Utils.findRequiredView(source, R.id.rlyt_sit_long_start_time, "method 'onViewClicked'");
    view2131493757 = view;
    // DebouncingOnClickListener ignores clicks that arrive while an earlier click is still being
    // handled, until the main thread has run again, and only then calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlyt_sit_long_end_time, "method 'onViewClicked'");
    view2131493756 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sit_long_confirm, "method 'onViewClicked'");
    view2131492975 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The day rows bound here are separate from the day images bound above: the rows receive taps,
    // while the images only show whether a day is on.
    view = Utils.findRequiredView(source, R.id.monday, "method 'onViewClicked'");
    view2131493495 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tuesday, "method 'onViewClicked'");
    view2131494055 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.wednesday, "method 'onViewClicked'");
    view2131494171 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.thursday, "method 'onViewClicked'");
    view2131494016 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.friday, "method 'onViewClicked'");
    view2131493237 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.saturday, "method 'onViewClicked'");
    view2131493768 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sunday, "method 'onViewClicked'");
    view2131493932 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Any override of this method must call it.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Reading target into a local and checking it for null makes a second unbind throw
    // IllegalStateException.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the view fields drops the activity's references to its views, so the activity must
    // not use these fields after unbinding.
    target.mTitleBar = null;
    target.mTvStartTime = null;
    target.mTvEndTime = null;
    target.mBtn30min = null;
    target.mBtn60min = null;
    target.mBtn90min = null;
    target.mMonday = null;
    target.mTuesday = null;
    target.mWednesday = null;
    target.mThursday = null;
    target.mFriday = null;
    target.mSaturday = null;
    target.mSunday = null;

    // Each listener is removed before its reference is dropped, so the view stops calling into the
    // target.
    view2131493757.setOnClickListener(null);
    view2131493757 = null;
    view2131493756.setOnClickListener(null);
    view2131493756 = null;
    view2131492975.setOnClickListener(null);
    view2131492975 = null;
    view2131493495.setOnClickListener(null);
    view2131493495 = null;
    view2131494055.setOnClickListener(null);
    view2131494055 = null;
    view2131494171.setOnClickListener(null);
    view2131494171 = null;
    view2131494016.setOnClickListener(null);
    view2131494016 = null;
    view2131493237.setOnClickListener(null);
    view2131493237 = null;
    view2131493768.setOnClickListener(null);
    view2131493768 = null;
    view2131493932.setOnClickListener(null);
    view2131493932 = null;

    // Clearing target last is what makes a repeated call fail at the check above.
    this.target = null;
  }
}
