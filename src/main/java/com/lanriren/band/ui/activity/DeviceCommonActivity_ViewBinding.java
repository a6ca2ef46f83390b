/*
 * Wires a DeviceCommonActivity to its layout with Butter Knife. The constructor looks up twelve
 * views by id and stores them in the activity's fields. It also attaches click listeners to
 * thirteen views, and every one of them calls the activity's single onViewClicked. Five views are
 * both a field and a click source; the other eight clickable views are kept only in this binding's
 * view fields. unbind undoes both halves, must come after the constructor, and can succeed once
 * per binding.
 */
package com.lanriren.band.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jxr202.colorful_ui.ItemView;
import com.lanriren.band.R;
import com.lanriren.band.ui.view.TitleBar;

public class DeviceCommonActivity_ViewBinding<T extends DeviceCommonActivity> implements Unbinder {
  /**
   * The activity being bound; it stays set from the constructor until unbind, and null afterwards
   * marks the bindings as cleared.
   */
  protected T target;

  /**
   * Each view field like this one holds a view that was given a click listener, so unbind can
   * detach that listener later; they are assigned only in the constructor.
   */
  private View view2131624584;

  private View view2131624587;

  private View view2131624594;

  private View view2131624596;

  private View view2131624608;

  private View view2131624613;

  private View view2131624617;

  private View view2131624619;

  private View view2131624621;

  private View view2131624625;

  private View view2131624627;

  private View view2131624629;

  private View view2131624631;

  @UiThread
  public DeviceCommonActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each view that needs both a lookup and a listener, so it holds only the latest
    // one.
    View view;
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", TitleBar.class);
    target.mFlipState = Utils.findRequiredViewAsType(source, R.id.flip_state, "field 'mFlipState'", TextView.class);
    target.mTimeFormat = Utils.findRequiredViewAsType(source, R.id.time_format, "field 'mTimeFormat'", TextView.class);
    // A view that is both a field and a click target is looked up once and then cast, so the field
    // and the listener refer to the same instance; the description names both uses for the error
    // message.
    view = Utils.findRequiredView(source, R.id.weather_forecast, "field 'mWeatherForecast' and method 'onViewClicked'");
    target.mWeatherForecast = Utils.castView(view, R.id.weather_forecast, "field 'mWeatherForecast'", ItemView.class);
    view2131624587 = view;
    // Butter Knife's debouncing listener ignores a second click that arrives before the first has
    // been handled, so a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every listener forwards to the same onViewClicked, so the activity must tell the sources
        // apart by the id of p0.
        target.onViewClicked(p0);
      }
    });
    target.mWeatherState = Utils.findRequiredViewAsType(source, R.id.forecast_state, "field 'mWeatherState'", TextView.class);
    view = Utils.findRequiredView(source, R.id.music_command, "field 'mMusicCommand' and method 'onViewClicked'");
    target.mMusicCommand = Utils.castView(view, R.id.music_command, "field 'mMusicCommand'", ItemView.class);
    view2131624594 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mMusicState = Utils.findRequiredViewAsType(source, R.id.music_command_state, "field 'mMusicState'", TextView.class);
    view = Utils.findRequiredView(source, R.id.display_time, "field 'mDisplayTime' and method 'onViewClicked'");
    target.mDisplayTime = Utils.castView(view, R.id.display_time, "field 'mDisplayTime'", ItemView.class);
    view2131624596 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mDisplayState = Utils.findRequiredViewAsType(source, R.id.display_time_state, "field 'mDisplayState'", TextView.class);
    view = Utils.findRequiredView(source, R.id.time_view, "field 'mTimeView' and method 'onViewClicked'");
    target.mTimeView = Utils.castView(view, R.id.time_view, "field 'mTimeView'", ItemView.class);
    view2131624608 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.agps, "field 'mAGPS' and method 'onViewClicked'");
    target.mAGPS = Utils.castView(view, R.id.agps, "field 'mAGPS'", ItemView.class);
    view2131624613 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mAGPSState = Utils.findRequiredViewAsType(source, R.id.agps_state, "field 'mAGPSState'", TextView.class);
    // From here on the views are needed only for clicks, so nothing is written to the activity and
    // the view fields are their only reference.
    view = Utils.findRequiredView(source, R.id.flip_settings, "method 'onViewClicked'");
    view2131624584 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lost_settings, "method 'onViewClicked'");
    view2131624617 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.time_settings, "method 'onViewClicked'");
    view2131624619 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rate_settings, "method 'onViewClicked'");
    view2131624621 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.reset_settings, "method 'onViewClicked'");
    view2131624625 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.restore_settings, "method 'onViewClicked'");
    view2131624627 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.we_chat_sport, "method 'onViewClicked'");
    view2131624629 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.brightness_settings, "method 'onViewClicked'");
    view2131624631 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Subclasses that override this must call it, or the listeners and fields set in the constructor
   * stay attached.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target null and throws, so unbind is one-shot.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields stops the activity from reaching views after unbinding; the views
    // themselves stay in the layout.
    target.mTitleBar = null;
    target.mFlipState = null;
    target.mTimeFormat = null;
    target.mWeatherForecast = null;
    target.mWeatherState = null;
    target.mMusicCommand = null;
    target.mMusicState = null;
    target.mDisplayTime = null;
    target.mDisplayState = null;
    target.mTimeView = null;
    target.mAGPS = null;
    target.mAGPSState = null;

    // The listener is removed before the reference is dropped, so a later click on this view can
    // no longer call into the activity.
    view2131624587.setOnClickListener(null);
    view2131624587 = null;
    view2131624594.setOnClickListener(null);
    view2131624594 = null;
    view2131624596.setOnClickListener(null);
    view2131624596 = null;
    view2131624608.setOnClickListener(null);
    view2131624608 = null;
    view2131624613.setOnClickListener(null);
    view2131624613 = null;
    view2131624584.setOnClickListener(null);
    view2131624584 = null;
    view2131624617.setOnClickListener(null);
    view2131624617 = null;
    view2131624619.setOnClickListener(null);
    view2131624619 = null;
    view2131624621.setOnClickListener(null);
    view2131624621 = null;
    view2131624625.setOnClickListener(null);
    view2131624625 = null;
    view2131624627.setOnClickListener(null);
    view2131624627 = null;
    view2131624629.setOnClickListener(null);
    view2131624629 = null;
    view2131624631.setOnClickListener(null);
    view2131624631 = null;

    // Cleared last, so the null check above only passes while fields and listeners are still
    // attached.
    this.target = null;
  }
}
