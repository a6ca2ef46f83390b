/*
 * Sets the five bound view fields of a HeyRatePlusFragment from its inflated layout by id, and
 * clears them again on unbind.
 */
package com.lanriren.band.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;
import com.github.mikephil.charting.charts.PieChart;
import com.jxr202.colorful_ui.DateSelectView;
import com.lanriren.band.R;
import com.lanriren.band.ui.view.HeyRatePlusChartView;

public class HeyRatePlusFragment_ViewBinding<T extends HeyRatePlusFragment> implements Unbinder {
  protected T target;

  @UiThread
  public HeyRatePlusFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup finds the view by id and casts it to the field's type; the quoted field name
    // appears in the error raised when a view is missing.
    target.mXRefreshView = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mXRefreshView'", XRefreshView.class);
    target.mDateSelectView = Utils.findRequiredViewAsType(source, R.id.dateSelectView, "field 'mDateSelectView'", DateSelectView.class);
    target.mRateChart = Utils.findRequiredViewAsType(source, R.id.rate_chart, "field 'mRateChart'", HeyRatePlusChartView.class);
    target.mPieChart = Utils.findRequiredViewAsType(source, R.id.piechart, "field 'mPieChart'", PieChart.class);
    target.mPieChartList = Utils.findRequiredViewAsType(source, R.id.lv_hr_piechart, "field 'mPieChartList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields leaves the fragment holding no views once its view is destroyed; the
    // fragment's timeout checks mXRefreshView for null.
    target.mXRefreshView = null;
    target.mDateSelectView = null;
    target.mRateChart = null;
    target.mPieChart = null;
    target.mPieChartList = null;

    this.target = null;
  }
}
