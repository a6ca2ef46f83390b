/*
 * Binds the personalization screen's views with ButterKnife. The constructor looks up a title bar
 * and nine image views in the source view and stores them in the activity's fields. unbind clears
 * those fields again. The binding must be constructed before unbind is called, and unbind may run
 * only once.
 */
package com.lanriren.band.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanriren.band.R;
import com.lanriren.band.ui.view.TitleBar;

public class PersonalizationSettingActivity_ViewBinding<T extends PersonalizationSettingActivity> implements Unbinder {
  /**
   * Activity whose fields receive the views; unbind sets it to null, which marks the binding as
   * cleared.
   */
  protected T target;

  @UiThread
  public PersonalizationSettingActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class, and the
    // quoted field name appears only in that error message.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBar.class);
    target.clockDefault = Utils.findRequiredViewAsType(source, R.id.clock_default, "field 'clockDefault'", ImageView.class);
    target.clockWord = Utils.findRequiredViewAsType(source, R.id.clock_word, "field 'clockWord'", ImageView.class);
    target.clockPicture = Utils.findRequiredViewAsType(source, R.id.clock_picture, "field 'clockPicture'", ImageView.class);
    target.powerOnDefault = Utils.findRequiredViewAsType(source, R.id.power_on_default, "field 'powerOnDefault'", ImageView.class);
    target.powerOnWord = Utils.findRequiredViewAsType(source, R.id.power_on_word, "field 'powerOnWord'", ImageView.class);
    target.powerOnPicture = Utils.findRequiredViewAsType(source, R.id.power_on_picture, "field 'powerOnPicture'", ImageView.class);
    target.powerOffDefault = Utils.findRequiredViewAsType(source, R.id.power_off_default, "field 'powerOffDefault'", ImageView.class);
    target.powerOffWord = Utils.findRequiredViewAsType(source, R.id.power_off_word, "field 'powerOffWord'", ImageView.class);
    target.powerOffPicture = Utils.findRequiredViewAsType(source, R.id.power_off_picture, "field 'powerOffPicture'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target null and throws, rather than silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.clockDefault = null;
    target.clockWord = null;
    target.clockPicture = null;
    target.powerOnDefault = null;
    target.powerOnWord = null;
    target.powerOnPicture = null;
    target.powerOffDefault = null;
    target.powerOffWord = null;
    target.powerOffPicture = null;

    this.target = null;
  }
}
