/*
 * Connects DeviceAlarmActivity to its layout. The constructor finds each annotated view in source
 * by id, checks its type and assigns it into the activity. It then attaches a click listener to
 * each of the nine clickable views that forwards to onViewClicked. The clickable views are kept in
 * fields so unbind can detach their listeners. unbind clears all of this and may run only once; a
 * second call throws IllegalStateException.
 */
package com.lanriren.band.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanriren.band.R;
import com.lanriren.band.ui.view.TitleBar;

public class DeviceAlarmActivity_ViewBinding<T extends DeviceAlarmActivity> implements Unbinder {
  /**
   * The activity that receives the views; unbind sets it to null, which is how a repeat unbind is
   * detected.
   */
  protected T target;

  /**
   * One field per clickable view, kept only so unbind can remove its listener.
   */
  private View view2131493693;

  private View view2131493495;

  private View view2131494055;

  private View view2131494171;

  private View view2131494016;

  private View view2131493237;

  private View view2131493768;

  private View view2131493932;

  private View view2131492960;

  @UiThread
  public DeviceAlarmActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each clickable view in turn before it is copied into its own field.
    View view;
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", TitleBar.class);
    target.mTvAlarmTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvAlarmTime'", TextView.class);
    target.mEtAlarmName = Utils.findRequiredViewAsType(source, R.id.et_alarm_name, "field 'mEtAlarmName'", EditText.class);
    target.mMonday = Utils.findRequiredViewAsType(source, R.id.monday_image, "field 'mMonday'", ImageView.class);
    target.mTuesday = Utils.findRequiredViewAsType(source, R.id.tuesday_image, "field 'mTuesday'", ImageView.class);
    target.mWednesday = Utils.findRequiredViewAsType(source, R.id.wednesday_image, "field 'mWednesday'", ImageView.class);
    target.mThursday = Utils.findRequiredViewAsType(source, R.id.thursday_image, "field 'mThursday'", ImageView.class);
    target.mFriday = Utils.findRequiredViewAsType(source, R.id.friday_image, "field 'mFriday'", ImageView.class);
    target.mSaturday = Utils.findRequiredViewAsType(source, R.id.saturday_image, "field 'mSaturday'", ImageView.class);
    target.mSunday = Utils.findRequiredViewAsType(source, R.id.sunday_image, "field 'mSunday'", ImageView.class);
    // The layout behind rel_alarm is what opens the time picker in onViewClicked.
    view = Utils.findRequiredView(source, R.id.rel_alarm, "method 'onViewClicked'");
    view2131493693 = view;
    // DebouncingOnClickListener collapses rapid repeat taps into one; the clicked view is passed
    // on so onViewClicked can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The seven weekday containers are bound in the same way, each forwarding to onViewClicked.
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
    // The confirm button uses the same forwarding, so validation and the write to the band happen
    // in onViewClicked.
    view = Utils.findRequiredView(source, R.id.btn_alarm_clock_confirm, "method 'onViewClicked'");
    view2131492960 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Subclasses that override this must call it so these bindings are still cleared.
   */
  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Fails on a second call, since target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Drops the activity's view references so the activity no longer holds its layout's views.
    target.mTitleBar = null;
    target.mTvAlarmTime = null;
    target.mEtAlarmName = null;
    target.mMonday = null;
    target.mTuesday = null;
    target.mWednesday = null;
    target.mThursday = null;
    target.mFriday = null;
    target.mSaturday = null;
    target.mSunday = null;

    // Detaches each listener before dropping the field, so the views no longer hold the listener
    // or the activity it calls.
    view2131493693.setOnClickListener(null);
    view2131493693 = null;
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
    view2131492960.setOnClickListener(null);
    view2131492960 = null;

    // Marks the binding as cleared for the check at the top of this method.
    this.target = null;
  }
}
