/*
 * Writes the views it finds straight into the target's fields when constructed. Unbind reverses
 * that once and rejects any later call.
 */
package com.lanriren.band.ui.activity.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanriren.band.R;
import com.lanriren.band.ui.view.SettingItemView;
import com.lanriren.band.ui.view.TitleBar;

/**
 * Binds the activity's title bar, update-time text and AGPS switch row from the inflated layout,
 * and clears them again on unbind.
 */
public class CommonAGPSActivity_ViewBinding<T extends CommonAGPSActivity> implements Unbinder {
  protected T target;

  @UiThread
  public CommonAGPSActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws IllegalStateException naming the field if the id is
    // absent from the layout or the view has another type.
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", TitleBar.class);
    target.mUpdate = Utils.findRequiredViewAsType(source, R.id.update, "field 'mUpdate'", TextView.class);
    target.mAgpsState = Utils.findRequiredViewAsType(source, R.id.agps_state, "field 'mAgpsState'", SettingItemView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleBar = null;
    target.mUpdate = null;
    target.mAgpsState = null;

    // Clearing target is what makes a second unbind fail the null check above.
    this.target = null;
  }
}
