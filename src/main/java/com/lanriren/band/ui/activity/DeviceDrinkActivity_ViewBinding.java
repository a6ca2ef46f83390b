/*
 * Connects a DeviceDrinkActivity to its layout: the constructor looks up the title bar, eight
 * setting items and seven day images in the given view tree and stores them in the activity's
 * fields. It also sends clicks from seven day views and a confirm button to the activity's single
 * onViewClicked method. Each lookup names the field or method it serves, so a missing or mistyped
 * id fails at bind time rather than later. unbind undoes all of this, and it can run only once per
 * binding.
 */
package com.lanriren.band.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanriren.band.R;
import com.lanriren.band.ui.view.SettingItemView;
import com.lanriren.band.ui.view.TitleBar;

/**
 * The clickable views are held here as well as in the activity, because the activity keeps only
 * the day images and not the day buttons themselves.
 */
public class DeviceDrinkActivity_ViewBinding<T extends DeviceDrinkActivity> implements Unbinder {
  protected T target;

  /**
   * These references exist only so unbind can remove the listeners that the constructor installed
   * on the same views.
   */
  private View mMondayView;

  private View mTuesdayView;

  private View mWednesdayView;

  private View mThursdayView;

  private View mFridayView;

  private View mSaturdayView;

  private View mSundayView;

  private View mConfirmView;

  @UiThread
  public DeviceDrinkActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", TitleBar.class);
    target.mSettingItem1 = Utils.findRequiredViewAsType(source, R.id.custom_drink_setting_item1, "field 'mSettingItem1'", SettingItemView.class);
    target.mSettingItem2 = Utils.findRequiredViewAsType(source, R.id.custom_drink_setting_item2, "field 'mSettingItem2'", SettingItemView.class);
    target.mSettingItem3 = Utils.findRequiredViewAsType(source, R.id.custom_drink_setting_item3, "field 'mSettingItem3'", SettingItemView.class);
    target.mSettingItem4 = Utils.findRequiredViewAsType(source, R.id.custom_drink_setting_item4, "field 'mSettingItem4'", SettingItemView.class);
    target.mSettingItem5 = Utils.findRequiredViewAsType(source, R.id.custom_drink_setting_item5, "field 'mSettingItem5'", SettingItemView.class);
    target.mSettingItem6 = Utils.findRequiredViewAsType(source, R.id.custom_drink_setting_item6, "field 'mSettingItem6'", SettingItemView.class);
    target.mSettingItem7 = Utils.findRequiredViewAsType(source, R.id.custom_drink_setting_item7, "field 'mSettingItem7'", SettingItemView.class);
    target.mSettingItem8 = Utils.findRequiredViewAsType(source, R.id.custom_drink_setting_item8, "field 'mSettingItem8'", SettingItemView.class);
    target.mMonday = Utils.findRequiredViewAsType(source, R.id.monday_image, "field 'mMonday'", ImageView.class);
    target.mTuesday = Utils.findRequiredViewAsType(source, R.id.tuesday_image, "field 'mTuesday'", ImageView.class);
    target.mWednesday = Utils.findRequiredViewAsType(source, R.id.wednesday_image, "field 'mWednesday'", ImageView.class);
    target.mThursday = Utils.findRequiredViewAsType(source, R.id.thursday_image, "field 'mThursday'", ImageView.class);
    target.mFriday = Utils.findRequiredViewAsType(source, R.id.friday_image, "field 'mFriday'", ImageView.class);
    target.mSaturday = Utils.findRequiredViewAsType(source, R.id.saturday_image, "field 'mSaturday'", ImageView.class);
    target.mSunday = Utils.findRequiredViewAsType(source, R.id.sunday_image, "field 'mSunday'", ImageView.class);
    // The day buttons are separate views from the day images bound above. Every button goes to the
    // same onViewClicked, so the activity must tell them apart by the clicked view's id.
    view = Utils.findRequiredView(source, R.id.monday, "method 'onViewClicked'");
    mMondayView = view;
    // DebouncingOnClickListener filters out rapid repeat clicks, so one tap reaches onViewClicked
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tuesday, "method 'onViewClicked'");
    mTuesdayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.wednesday, "method 'onViewClicked'");
    mWednesdayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.thursday, "method 'onViewClicked'");
    mThursdayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.friday, "method 'onViewClicked'");
    mFridayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.saturday, "method 'onViewClicked'");
    mSaturdayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sunday, "method 'onViewClicked'");
    mSundayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The confirm button shares the same handler as the day buttons.
    view = Utils.findRequiredView(source, R.id.btn_drink_water_setting_confirm, "method 'onViewClicked'");
    mConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Clears every bound field and detaches every listener. It must not be called twice, because the
   * target is cleared at the end and the second call then throws.
   */
  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so the click views below are null too and cannot
    // be touched again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleBar = null;
    target.mSettingItem1 = null;
    target.mSettingItem2 = null;
    target.mSettingItem3 = null;
    target.mSettingItem4 = null;
    target.mSettingItem5 = null;
    target.mSettingItem6 = null;
    target.mSettingItem7 = null;
    target.mSettingItem8 = null;
    target.mMonday = null;
    target.mTuesday = null;
    target.mWednesday = null;
    target.mThursday = null;
    target.mFriday = null;
    target.mSaturday = null;
    target.mSunday = null;

    // Each listener is removed before its reference is dropped, so the view stops calling back
    // into an activity that is being torn down.
    mMondayView.setOnClickListener(null);
    mMondayView = null;
    mTuesdayView.setOnClickListener(null);
    mTuesdayView = null;
    mWednesdayView.setOnClickListener(null);
    mWednesdayView = null;
    mThursdayView.setOnClickListener(null);
    mThursdayView = null;
    mFridayView.setOnClickListener(null);
    mFridayView = null;
    mSaturdayView.setOnClickListener(null);
    mSaturdayView = null;
    mSundayView.setOnClickListener(null);
    mSundayView = null;
    mConfirmView.setOnClickListener(null);
    mConfirmView = null;

    this.target = null;
  }
}
