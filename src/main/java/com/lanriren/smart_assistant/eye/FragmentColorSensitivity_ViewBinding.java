/*
 * Finds the next button, the countdown text and the grid table in FragmentColorSensitivity's
 * layout and stores them in its fields; unbind clears them once. No listeners are set here, so
 * unbind has only fields to null.
 */
package com.lanriren.smart_assistant.eye;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanriren.band.R;

/**
 * Binds the start button, the countdown and the grid. The fragment sets its own click listeners.
 */
public class FragmentColorSensitivity_ViewBinding<T extends FragmentColorSensitivity> implements Unbinder {
  protected T target;

  @UiThread
  public FragmentColorSensitivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mNext = Utils.findRequiredViewAsType(source, R.id.next, "field 'mNext'", TextView.class);
    target.mSecond = Utils.findRequiredViewAsType(source, R.id.second, "field 'mSecond'", TextView.class);
    target.mTable = Utils.findRequiredViewAsType(source, R.id.table, "field 'mTable'", TableLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The first unbind leaves target null, so a second one throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mNext = null;
    target.mSecond = null;
    target.mTable = null;

    this.target = null;
  }
}
