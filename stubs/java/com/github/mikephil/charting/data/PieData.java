/*
 * Stand-in for MPAndroidChart's PieData (com.github.mikephil.charting, not served): the slices'
 * names and their data set.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData {

    private final List<String> mXVals;
    private final PieDataSet mDataSet;
    private int mValueTextColor;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        mXVals = xVals;
        mDataSet = dataSet;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public PieDataSet getDataSet() {
        return mDataSet;
    }
}
